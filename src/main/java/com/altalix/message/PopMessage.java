/*
 * Shows a popup with no title bar that displays the text passed in the launching intent's
 * "message" extra and closes, without animation, when either button is tapped. onNewIntent stores
 * the new intent so that onResume, which runs after it, always reads the latest message.
 * setContents must run before setListener, because the listeners attach to the views that
 * setContents looks up.
 */
package com.altalix.message;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.R;
import com.altalix.util.BaseActivity;

public class PopMessage extends BaseActivity{
	
	 private final String TAG = getClass().getSimpleName().trim();
	
	 private LinearLayout bg;
	 private TextView textMessage;
	 private Button btnOk,btnCancel;
	
	 private String message;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG,"onCreate");
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;	
		setContentView(setScreenContentView(R.layout.pop_message));
		setContents();
		setListener();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without this, getIntent() in onResume would still return the first intent, and a
		// repeated launch would show the old message.
		setIntent(intent);
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG,"onResume");
		context = this;	
		
		try{
			intent = getIntent();
			message=intent.getStringExtra("message");
			textMessage.setText(message);
		}catch(NullPointerException np){
			np.printStackTrace();
		}
		
	}
	
	@Override
    public void onBackPressed(){
    	super.onBackPressed();
    	Log.i(TAG, "onBackPressed");
    	overridePendingTransition(0, 0);
    }
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Log.i(TAG,"onClick");
		
		switch(v.getId()){
			case R.id.btnCancel:
				finish();
				overridePendingTransition(0, 0);
				break;
			case R.id.btnOk:
				finish();
				overridePendingTransition(0, 0);
				break;
			// The background is also registered as a listener, but its clicks end here, so tapping
			// outside the buttons does not close the popup.
			default:
				break;
		}
	}
	private void setContents() {
		Log.i(TAG,"setContents");
		
		
		bg = (LinearLayout) findViewById(R.id.bg);
		
		textMessage=(TextView)findViewById(R.id.textMessage);
		
		btnOk=(Button)findViewById(R.id.btnOk);
		btnCancel=(Button)findViewById(R.id.btnCancel);
	
	}

	private void setListener() {
		Log.i(TAG,"setListener");
		bg.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}
	
}
