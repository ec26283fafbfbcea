/*
 * Shows the details of one service order held in the inherited `item` field, and offers buttons to
 * text, call, map or leave. `onCreate` inflates the layout, binds the views in `setContents`,
 * registers click handling in `setListener`, and then fills each text view from `item`. Both
 * helpers must run before the fields are filled, because every later step uses the view references
 * they assign. Button presses go through `onClick`, which builds messaging, dialing or geocoding
 * requests from the same order data.
 */
package com.altalix.cancel;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.altalix.R;
import com.altalix.util.BaseActivity;

public class CancelDetail extends BaseActivity{
	/**
	 * Built from the runtime class, so a subclass logs under its own simple name.
	 */
	private final String TAG = this.getClass().getSimpleName().trim();
	
	private LinearLayout bg;
	private ScrollView scbg;
	
	private Button btnSms, btnCall, btnMap, btnBack;
	
	private TextView textName, textPhone, textAdress, textPayment, textAdd, textBookingDate, textSystem, textModel, textTradeName,
					 textUMemo, textMemo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // Window features must be requested before any content is set, otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE) ;
        context = this;
        
        setContentView(setScreenContentView(R.layout.detail_service_cancel));
        // The `findViewById` calls only find views after `setContentView` has inflated the layout;
        // running this later would leave the fields null for the calls below.
        setContents();
        setListener();
        
        // Treats the literal text "null" like a real null and leaves the view's layout default in
        // place.
        if(item.getOr_workdate() != null && !"null".equals(item.getOr_workdate())){
	        textBookingDate.setText(item.getOr_workdate());
	        Log.i(TAG, "item.getOr_workdate() : " + item.getOr_workdate());
        }
        
        textName.setText(item.getOr_username());
        textPhone.setText(item.getOr_hp());
        
        textAdress.setText(item.getOr_address1() + " " + item.getOr_address2());

        // Amounts are shown formatted when numeric, otherwise as received
        try{
        	// `parseDouble` throws on null or non-numeric text, so for example "abc" falls through
        	// to the catch, which shows the raw value. Both branches color the text red.
        	textPayment.setText(item.getOr_payType() + "(" + df.format(Double.parseDouble(item.getOr_payment())) + "원)");
        	textPayment.setTextColor(Color.RED);
        }catch(Exception e){
        	textPayment.setText(item.getOr_payType() + "(" + item.getOr_payment() + "원)");
        	textPayment.setTextColor(Color.RED);
        }
        
        try{
        	// If any one of the three amounts fails to parse, all three are shown unformatted.
        	textAdd.setText("기존제품탈거("+df.format(Double.parseDouble(item.getOr_desorption()))+"원)"+
		        			"/RV,SUV장착("+df.format(Double.parseDouble(item.getOr_rvsuvinstall()))+"원)"+
		        			"/수입차,특수차량("+df.format(Double.parseDouble(item.getOr_imported()))+"원)");
        	textAdd.setTextColor(Color.RED);
        }catch(Exception e){
        	textAdd.setText("기존제품탈거("+item.getOr_desorption()+"원)"+
        			"/RV,SUV장착("+item.getOr_rvsuvinstall()+"원)"+
        			"/수입차,특수차량("+item.getOr_imported()+"원)");
        	textAdd.setTextColor(Color.RED);
        }
        
        textSystem.setText(item.getOr_workType());
        // When the maker is "null", the whole model line is blank even if a model is present; a
        // maker of "K" with model "null" gives "[K] ".
        String carM = ( "null".equals(item.getOr_carmodel()) ? "" : item.getOr_carmodel());
		textModel.setText( ( "null".equals(item.getOr_carmaker()) ? "" : "[" + item.getOr_carmaker() + "] " + carM));
		textTradeName.setText(item.getOr_name() + "/" + item.getOr_chanel());
		textUMemo.setText( ( "null".equals(item.getOr_memo()) ? "" : item.getOr_memo()));
		textMemo.setText( ( "null".equals(item.getOr_workmemo()) ? "" : item.getOr_workmemo()));
	}

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");

    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
        // Passing 0, 0 right after `finish` suppresses the exit animation; `btnBack` does the
        // same.
        finish();
        overridePendingTransition(0, 0);
    }
    
    
    
	@Override
	public void onClick(View v) {
		// The base handler runs first for every click, including the `bg` and `scbg` clicks, which
		// then reach only the default case.
		super.onClick(v);
		Log.i(TAG, "onClick");
		
		switch (v.getId()) {
			case R.id.btnSms: 
				Uri uri = Uri.parse("smsto:" + item.getOr_hp());
				// `ACTION_SENDTO` with an `smsto:` URI opens a messaging app, and `sms_body`
				// prefills the message text.
				intent = new Intent(Intent.ACTION_SENDTO, uri);
				intent.setData(Uri.parse("smsto:" + item.getOr_hp()));
				intent.putExtra("sms_body", "블랙박스 장착기사입니다. 고객님과 전화연결이 되지않아 문자남깁니다. 연락부탁드립니다.");
				startActivity(intent);
				break;
			case R.id.btnMap: 
				// Geocodes the same joined address string shown in `textAdress`.
				geoPointTask = new geoPointTask().execute(item.getOr_address1() + " " + item.getOr_address2());
				break;
			case R.id.btnCall: 
				// `ACTION_CALL` dials at once instead of opening the dialer, and it needs the
				// CALL_PHONE permission; without it `startActivity` throws a SecurityException.
				intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + item.getOr_hp()));
				startActivity(intent);
				break;
			case R.id.btnBack: 
				finish();
				overridePendingTransition(0, 0);
		        break;
			default:
				break;
        }
	}

    
    
    private void setContents(){
        Log.i(TAG, "setContents");
        
        bg = (LinearLayout)findViewById(R.id.bg);
        scbg = (ScrollView)findViewById(R.id.scbg);
        
        textName = (TextView)findViewById(R.id.textName);
        textPhone = (TextView)findViewById(R.id.textPhone);
        textAdress = (TextView)findViewById(R.id.textAdress);
        textPayment = (TextView)findViewById(R.id.textPayment);
        textAdd = (TextView)findViewById(R.id.textAdd);
        textBookingDate = (TextView)findViewById(R.id.textBookingDate);
        textSystem = (TextView)findViewById(R.id.textSystem);
        textModel = (TextView)findViewById(R.id.textModel);
        textTradeName = (TextView)findViewById(R.id.textTradeName);
        textUMemo = (TextView)findViewById(R.id.textUMemo);
        textMemo = (TextView)findViewById(R.id.textMemo);
        
        btnSms = (Button)findViewById(R.id.btnSms);
        btnCall = (Button)findViewById(R.id.btnCall);
        btnMap = (Button)findViewById(R.id.btnMap);
        btnBack = (Button)findViewById(R.id.btnBack);
    }
    
    
    private void setListener(){
        Log.i(TAG, "setListener");
        
        // The background views are registered too, so taps on them reach `onClick`.
        scbg.setOnClickListener(this);
        bg.setOnClickListener(this);
        btnSms.setOnClickListener(this);
        btnCall.setOnClickListener(this);
        btnMap.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

}
