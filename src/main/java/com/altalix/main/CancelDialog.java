/*
 * Confirmation popup that, on OK, posts IDX and the or_idx extra to Order/OrderCancel.asp and
 * reports the outcome through the activity result. A "200" reply sets result code 200 and closes.
 * A "104" reply shows the message and returns to IntroActivity, and any other code shows the
 * message and leaves the popup open. The inherited clickable flag blocks repeated OK taps while a
 * request is pending and is cleared on every path that ends the request.
 */
package com.altalix.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.altalix.R;
import com.altalix.intro.IntroActivity;
import com.altalix.util.BaseActivity;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelDialog extends BaseActivity {

	private final String TAG = getClass().getSimpleName().trim();

	private Button btnCancel, btnNo, btnOk;

	private String or_idx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		

		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(setScreenContentView(R.layout.pop_wcancel));
		setContents();
		setListener();
		
		// Read once here; memberCancel sends it unchanged, null included if the extra was absent.
		or_idx = intent.getStringExtra("or_idx");
		
	}
	
	@Override
	public void onBackPressed() {
		Log.i(TAG, "onBackPressed");
		finish();
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void onClick(View v) {
		Log.i(TAG, "onClick");
		
		switch (v.getId()) {
		case R.id.btnCancel:
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.btnOk:
			// The first tap sets the flag; later taps are ignored until the request path clears
			// it.
			if(!clickable) {
				clickable = true;
				memberCancel();
			}
			break;
		case R.id.btnNo:
			finish();
			overridePendingTransition(0, 0);
			break;
		default:
			break;
		}
		
	}
	
	private void memberCancel() {
		Log.i(TAG, "memberJoin");
		
		// Both outcomes of the request below dismiss this dialog.
		progressDialogShow();
		
		nvp = new ArrayList<NameValuePair>();
		nvp.add(new BasicNameValuePair("en_idx", IDX));
		nvp.add(new BasicNameValuePair("or_idx", or_idx));

		String mResult = getServerAPI("Order/OrderCancel.asp", nvp, true);
		if (!"".equals(mResult)) {
			parseMemberCancel(mResult);
		} else {
			// With no reply, the flag is reset and the dialog closed so the user can press OK
			// again; no message is shown.
			clickable = false;
			pro.dismiss();
		}
	}
	
	private void parseMemberCancel(String data) {
		Log.i(TAG, "parseMemberJoin");
		
		// Cleared before parsing, so a JSON failure still lets OK be pressed again.
		clickable = false;
		
		try {
			if (pro.isShowing()) {
				pro.dismiss();
			}
			
			jsonObj = new JSONObject(data);
			String rtncode = jsonObj.getString("rtncode");
			String msg = jsonObj.getString("msg");
			
			if ("200".equals(rtncode)) {
				
				// Callers see 200 through onActivityResult; every other exit leaves the default
				// result, RESULT_CANCELED.
				setResult(200);
				finish();
				overridePendingTransition(0, 0);
				
			} else if("104".equals(rtncode)) {
				toast(msg);
				
				intent = new Intent(context, IntroActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			} else {
				toast(msg);
			}
		} catch (JSONException je) {
			Log.e(TAG, je.getMessage());
			toast("통신이 원할하지 않습니다.");
		}
	}
	
	private void setContents() {
		Log.i(TAG, "setContents");
		
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnNo = (Button) findViewById(R.id.btnNo);
		btnOk = (Button) findViewById(R.id.btnOk);
	}
	
	private void setListener() {
		Log.i(TAG, "setListener");
		
		btnCancel.setOnClickListener(this);
		btnNo.setOnClickListener(this);
		btnOk.setOnClickListener(this);
	}
	
}
