/*
 * Shows the server-side manual page for one entry inside a WebView, titled with the text passed in
 * by MenualActivity. The page URL is built from the shared IDX value and the "idx" extra. Links
 * that leave the page are routed by HelloWebViewClient: market links open outside the app, a link
 * to index.html closes this screen, and anything else stays in the WebView.
 */
package com.altalix.menual;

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
public class MenualWeb extends BaseActivity {
	
    private WebView web;
    
    private final String TAG = "Personal";
    
    private Button btn_back;
    private TextView textTradeName;
    private String pmIdx;
    private String titleText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        
        setContentView(setScreenContentView(R.layout.detail_menual));
        
        intent = getIntent();
        // Both extras come from MenualActivity's row click; if either is missing, the value is
        // null and is used as it is.
        pmIdx = intent.getStringExtra("idx");
        titleText = intent.getStringExtra("text");
   
        btn_back = (Button) findViewById(R.id.btn_back);
        web = (WebView) findViewById(R.id.imgWeb);
        textTradeName = (TextView) findViewById(R.id.textTradeName);
        textTradeName.setText(titleText);
        
        // setListener later installs another listener that does the same thing and replaces this
        // one.
        btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, 0);
			}
		});
        
        // JavaScript is turned on for the loaded manual page, which is why the class-level lint
        // warning is suppressed.
        web.getSettings().setUseWideViewPort(true);
        web.getSettings().setJavaScriptEnabled(true);

        web.loadUrl("http://manual-server.example/Manual/goods_manual.asp"
        		+ "?en_idx=" + IDX
        		+ "&pm_idx=" + pmIdx);
        web.setWebViewClient(new HelloWebViewClient());
        web.setVerticalScrollbarOverlay(true);
        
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
    
    @Override
    public void onBackPressed() {
    	Log.i(TAG, "onBackPressed()");
    	finish();
    	overridePendingTransition(0, 0);
    }

    // 새창으로 열리는걸 webview안에서 열리게 하기위해서
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	
        	System.out.println("url : " + url);
        	
        	// check stays true when this screen handles the URL itself, and is set to false only
        	// for URLs that are sent to the WebView.
        	boolean check = true;
        	
        	// Market links are handed to whichever activity handles ACTION_VIEW, and this screen
        	// closes.
        	if(url.contains("market://")){
        		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        		finish();
        	}else if(url.contains("index.html")){
        		finish();
        	}else{
        		check = false;
        		view.loadUrl(url);
        	}
			return check;
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			// Returning false lets the WebView handle every key event normally.
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			
		}
    }
}
