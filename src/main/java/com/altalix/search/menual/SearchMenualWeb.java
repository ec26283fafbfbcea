/*
 * Shows a manual page for one item in a WebView. onCreate reads the "idx" and "text" extras, puts
 * the text in the title view, and loads a page whose query carries the inherited IDX and the idx
 * extra. The nested WebViewClient then handles every later link: store links open outside and
 * close the screen, a link to index.html closes it, and anything else loads in the same WebView.
 * The on-screen back button and the hardware back key both finish with no transition animation.
 */
package com.altalix.search.menual;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.altalix.R;
import com.altalix.util.BaseActivity;

@SuppressLint("SetJavaScriptEnabled")
public class SearchMenualWeb extends BaseActivity {
	/****** 상수 ******/
	private final String TAG = "Personal";

	/****** 위젯 ******/
	private Button btn_back;
	private WebView web;
	private TextView textTradeName;
	private String titleText;
	/**
	 * Sent as the sm_idx query value; if the extra is missing it stays null and string
	 * concatenation writes the text null into the URL.
	 */
	private String smIdx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		setContentView(setScreenContentView(R.layout.detail_goodsma));

		intent = getIntent();
		smIdx = intent.getStringExtra("idx");
		titleText = intent.getStringExtra("text");

		btn_back = (Button) findViewById(R.id.btn_back);
		web = (WebView) findViewById(R.id.imgWeb);
		textTradeName = (TextView) findViewById(R.id.textTradeName);

		textTradeName.setText(titleText);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, 0);
			}
		});

		web.getSettings().setUseWideViewPort(true);
		// JavaScript is enabled for the loaded page, which is what the class-level SuppressLint
		// annotation covers.
		web.getSettings().setJavaScriptEnabled(true);

		/**** 웹페이지 로딩 ****/
		web.loadUrl("http://app.example/Manual/setting_manual.asp?en_idx="
				+ IDX + "&sm_idx=" + smIdx);
		web.setWebViewClient(new HelloWebViewClient());
		web.setVerticalScrollbarOverlay(true);
		// Sets btn_back's listener again; the later setOnClickListener call replaces the earlier
		// one, and both only finish the screen.
		setListener();
	}

	public void setListener() {
		Log.i(TAG, "setListener");
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, 0);
			}
		});
	}

	/*** 백버튼 이벤트 ***/
	public void onBackPressed() {
		Log.i(TAG, "onBackPressed()");
		finish();
		overridePendingTransition(0, 0);
	}

	private class HelloWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return false;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			System.out.println("url : " + url);
			// checkUrl stays true for the two branches that leave the screen, telling the WebView
			// not to load those URLs itself; the last branch loads the URL explicitly and returns
			// false.
			boolean checkUrl = true;

			if (url.contains("market://")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				finish();
			} else if (url.contains("index.html")) { // index.html 로 이동하면 화면 종료.
				finish();
			} else {
				view.loadUrl(url);
				checkUrl = false;
			}
			return checkUrl;
		}
	}
}
