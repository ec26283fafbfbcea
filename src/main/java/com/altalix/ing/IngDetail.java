/*
 * Shows one service order held in the inherited item and lets the user message, call or map the
 * customer, open the cancel dialog, the manual or the service-setting screen, set the order date
 * and append work memos. onCreate binds views in setContents, routes their clicks to onClick in
 * setListener, then fills the text fields from item. Date and memo changes each go through a
 * request/parse pair: memDateUpdate or memberMemo builds nvp and calls getServerAPI, and the
 * matching parse method reads rtncode and msg from the JSON reply. Both pairs share the clickable
 * flag and the pro dialog, and a child screen returning result code 200 closes this one.
 */
package com.altalix.ing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.altalix.R;
import com.altalix.intro.IntroActivity;
import com.altalix.main.CancelDialog;
import com.altalix.menual.MenualActivity;
import com.altalix.setservice.SetServiceActivity;
import com.altalix.util.BaseActivity;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state used here, such as item, nvp, intent, clickable, pro and jsonObj, is inherited from
 * BaseActivity and shared by every method below, so one request overwrites what the previous one
 * left.
 */
public class IngDetail extends BaseActivity{
	private final String TAG = getClass().getSimpleName().trim();
	private TextView textName,textPhone,textAdress,textPayment,textAdd,textSystem,textMemo,textUMemo;
	private TextView textModel,textTradeName;
	private Button btnOk,btnSms,btnCall,btnMap,btnCancel,btnMemo,btnBack,btnModel,btnTradeName,btn_day,btn_month,btn_year;
	private EditText editMemo;
	/**
	 * Set from the editor by both request methods; parseMemberMemo appends this saved copy on
	 * success rather than rereading the editor.
	 */
	private String memo;
	private LinearLayout bg;
	private ScrollView scbg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		// Must run before setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(setScreenContentView(R.layout.detail_service_ing));
		// Views must be bound before setListener and before any field below is filled, or those
		// calls hit null references.
		setContents();
		setListener();
		
		// The order date arrives as yyyy-MM-dd text, so fixed substrings 0-4, 5-7 and 8-10 give
		// year, month and day; the compared value marks an order with no date.
		if(!item.getOr_orddate().equals("1900-01-01")){
			btn_year.setText(item.getOr_orddate().substring(0, 4));
			btn_month.setText(item.getOr_orddate().substring(5,7));
			btn_day.setText(item.getOr_orddate().substring(8,10));
		}else{
			// No order date set yet: default to today and store it on the server
			btn_year.setText(CurYearFormat.format(date));
			btn_month.setText(CurMonthFormat.format(date));
			btn_day.setText(CurDayFormat.format(date));
			// Runs during onCreate, so opening an undated order immediately writes today's date to
			// the server.
			memDateUpdate(CurYearFormat.format(date),CurMonthFormat.format(date),CurDayFormat.format(date));
		}
		textName.setText(item.getOr_username());
		textPhone.setText(item.getOr_hp());
		textAdress.setText(item.getOr_address1()+" "+item.getOr_address2());
		// parseDouble throws on text that is not a number, so the catch shows the raw value
		// instead; for example a payment of "abc" is displayed as is, still in red.
		try{
			textPayment.setText(item.getOr_payType()+"("+df.format(Double.parseDouble(item.getOr_payment()))+"원)");
			textPayment.setTextColor(Color.RED);
		}catch (Exception e) {
			textPayment.setText(item.getOr_payType()+"("+item.getOr_payment()+"원)");
			textPayment.setTextColor(Color.RED);
		}
		
		// If any one of the three amounts fails to parse, all three fall back to their raw text.
		try{
			textAdd.setText("기존제품탈거("+df.format(Double.parseDouble(item.getOr_desorption()))+"원)"
					+"/RV,SUV장착("+df.format(Double.parseDouble(item.getOr_rvsuvinstall()))+"원)"
					+"/수입차,특수차량("+df.format(Double.parseDouble(item.getOr_imported()))+"원)");
			textAdd.setTextColor(Color.RED);
		}catch (Exception e) {
			textAdd.setText("기존제품탈거("+item.getOr_desorption()+"원)"
					+"/RV,SUV장착("+item.getOr_rvsuvinstall()+"원)"
					+"/수입차,특수차량("+item.getOr_imported()+"원)");
			textAdd.setTextColor(Color.RED);
		}
		
		textSystem.setText(item.getOr_workType());
		// These fields can hold the literal text "null", which is shown as empty; a "null" maker
		// blanks the whole model line, otherwise it reads "[maker] model".
		String carM = "null".equals(item.getOr_carmodel())?"":item.getOr_carmodel();
		textModel.setText("null".equals(item.getOr_carmaker())?"":"["+item.getOr_carmaker()+"] "+carM);
		textTradeName.setText(item.getOr_name()+"/"+item.getOr_chanel());
		textUMemo.setText("null".equals(item.getOr_memo())?"":item.getOr_memo());
		textMemo.setText("null".equals(item.getOr_workmemo())?"":item.getOr_workmemo());
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
	}
	@Override
	public void onBackPressed() {
		Log.i(TAG, "onBackPressed");
		finish();
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Log.i(TAG, "onClick");
		// bg and scbg are registered as listeners but reach the default case, so taps on them do
		// nothing here.
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			overridePendingTransition(0,0);
			break;
		case R.id.btnSms:
			Uri uri = Uri.parse("smsto:"+item.getOr_hp());
			// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the customer,
			// and the sms_body extra pre-fills the message.
			intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.setData(Uri.parse("smsto:"+item.getOr_hp()));
			intent.putExtra("sms_body", "블랙박스 장착기사입니다. 고객님과 전화연결이 되지않아 문자남깁니다. 연락부탁드립니다.");
			startActivity(intent);
			break;
		case R.id.btnCall:
			// ACTION_CALL places the call directly instead of opening the dialer, which needs the
			// CALL_PHONE permission.
			intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + item.getOr_hp()));
			startActivity(intent);
			break;
		case R.id.btnMap:
			// The two address parts are joined with a space, as the address is displayed.
			geoPointTask = new geoPointTask().execute(item.getOr_address1()+" "+item.getOr_address2());
			break;
		case R.id.btnCancel:
			// Request code 10; the order index is passed so the dialog knows which order to
			// cancel.
			intent = new Intent(context,CancelDialog.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("or_idx", item.getOr_idx());
			startActivityForResult(intent, 10);
			overridePendingTransition(0, 0);
			break;
		case R.id.btnModel:
			searchActivity();
			break;
		case R.id.btnTradeName:
			intent = new Intent(context,MenualActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			overridePendingTransition(0, 0);
			break;
		case R.id.btnOk:
			// Request code 30; onActivityResult does not tell the codes apart and only checks the
			// result code.
			intent = new Intent(context,SetServiceActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent, 30);
			overridePendingTransition(0, 0);
			break;
		case R.id.btn_year:
			onClickYear();
			break;
		case R.id.btn_month:
			onClickMonth();
			break;
		case R.id.btn_day:
			onClickDay();
			break;
		case R.id.btnMemo:
			// Blank input is rejected before any request is built.
			if(editMemo.getText().length() < 1){
				toast("메모를 입력 해주세요.");
			}else{
				// clickable stays true until a reply or an empty result comes back, so repeated
				// taps do not send the memo twice.
				if(!clickable){
					clickable = true;
					memberMemo();					
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends the chosen date as yyyy-MM-dd; item is only updated once the server answers with code
	 * 200.
	 */
	private void memDateUpdate(String yy,String mm,String dd){
		Log.i(TAG, "memberMemo");
		
			progressDialogShow();
			memo = editMemo.getText().toString();
			nvp = new ArrayList<>();
			nvp.add(new BasicNameValuePair("en_idx",IDX));
			nvp.add(new BasicNameValuePair("or_idx",item.getOr_idx()));
			nvp.add(new BasicNameValuePair("or_yymmdd",yy+"-"+mm+"-"+dd));
					
			// An empty string is treated as no reply: the guard flag is cleared and the progress
			// dialog closed without parsing.
			String mResult = getServerAPI("order/OrderDate_Update.asp",nvp,true);
			
			if(!"".equals(mResult)){
				parseMemberDateUpdate(mResult,yy+"-"+mm+"-"+dd);
			}else{
				clickable = false;
				pro.dismiss();
			}
	}
	
	private void parseMemberDateUpdate(String data,String date){
			Log.i(TAG, "parseMemberJoin");
			
			String rtncode = "";
			String msg = "";
			try {
				// The flag is cleared and the dialog closed before parsing, so both also happen
				// when the JSON is malformed.
				clickable = false;
				if(pro.isShowing()){	pro.dismiss(); }
				jsonObj = new JSONObject(data);
				rtncode = jsonObj.getString("rtncode");
				msg = jsonObj.getString("msg");
				
				
				// Keeping item in step with the server means a later read of the order date sees
				// the new value.
				if("200".equals(rtncode)){
					item.setOr_orddate(date);
				}else if("104".equals(rtncode)){
					toast(msg);
					intent = new Intent(context, IntroActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
					overridePendingTransition(0,0);
				}
				else{
					toast(msg);
				}
				
			} catch (JSONException e) {
				// Any missing rtncode or msg key also lands here, since getString throws when a
				// key is absent.
				Log.e(TAG,e.getMessage());
				toast("통신이 원활하지 않습니다.");
			}
	}
	
	private void memberMemo(){
		Log.i(TAG, "memberMemo");
		
			progressDialogShow();
			memo = editMemo.getText().toString();
			nvp = new ArrayList<>();
			nvp.add(new BasicNameValuePair("en_idx",IDX));
			nvp.add(new BasicNameValuePair("or_idx",item.getOr_idx()));
			// The whole memo is resent: the shown memo, a newline, then the new text; with "A"
			// shown and "B" typed it sends "A\nB", and with nothing shown it sends "\nB".
			nvp.add(new BasicNameValuePair("or_workmemo",textMemo.getText().toString()+"\n"+memo));
					
			String mResult = getServerAPI("Order/WorkMemo_Insert.asp",nvp,true);
			
			if(!"".equals(mResult)){
				parseMemberMemo(mResult);
			}else{
				clickable = false;
				pro.dismiss();
			}
	}
	
	private void parseMemberMemo(String data){
			Log.i(TAG, "parseMemberJoin");
			
			String rtncode = "";
			String msg = "";
			try {
				clickable = false;
				if(pro.isShowing()){	pro.dismiss(); }
				jsonObj = new JSONObject(data);
				rtncode = jsonObj.getString("rtncode");
				msg = jsonObj.getString("msg");
				
				
				if("200".equals(rtncode)){
					// Rebuilds the same concatenation that was sent, then clears the editor for
					// the next entry.
					textMemo.setText(textMemo.getText().toString()+"\n"+memo);
					editMemo.setText("");
				}else if("104".equals(rtncode)){
					toast(msg);
					intent = new Intent(context, IntroActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
					overridePendingTransition(0,0);
				}
				else{
					toast(msg);
				}
				
				
			} catch (JSONException e) {
				Log.e(TAG,e.getMessage());
				toast("통신이 원활하지 않습니다.");
			}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println(requestCode+"//"+resultCode);
		// Any child started for a result that returns 200 closes this screen too, regardless of
		// the request code.
		if(resultCode ==200 ){
			finish();
			overridePendingTransition(0,0);
		}
	}
	protected void onClickYear() {
		Log.i(TAG, "onClickCategory");
		// -1 preselects no item; picking a year only changes the button text, which is saved when
		// a day is next chosen.
		new AlertDialog.Builder(context).setTitle("검색조건을 선택해주세요.")
		.setSingleChoiceItems(categoryYear,-1, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.out.println(which);
				dialog.dismiss();
				btn_year.setText(categoryYear[which]);
			}
		}).create().show();
	}
	
	protected void onClickMonth() {
		Log.i(TAG, "onClickCategory");
		// As with the year, a month choice is not sent until a day is picked.
		new AlertDialog.Builder(context).setTitle("검색조건을 선택해주세요.")
		.setSingleChoiceItems(categoryMonth,-1, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.out.println(which);
				dialog.dismiss();
				btn_month.setText(categoryMonth[which]);
			}
		}).create().show();
	}
	
	protected void onClickDay() {
		Log.i(TAG, "onClickCategory");
		new AlertDialog.Builder(context).setTitle("검색조건을 선택해주세요.")
		.setSingleChoiceItems(categoryDay1,-1, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.out.println(which);
				dialog.dismiss();
				btn_day.setText(categoryDay1[which]);
				// Choosing a day is the only picker step that saves, using whatever year and month
				// the buttons show at that moment.
				memDateUpdate(btn_year.getText().toString(),btn_month.getText().toString(),btn_day.getText().toString());
			}
		}).create().show();
	}
	
	/**
	 * Looks up every view once; all the fields filled in onCreate and used by the handlers come
	 * from here.
	 */
	private void setContents() {
		Log.i(TAG, "setContents");
		bg = (LinearLayout)findViewById(R.id.bg);
		scbg = (ScrollView)findViewById(R.id.scbg);
		
		editMemo = (EditText)findViewById(R.id.editMemo);
		textName = (TextView)findViewById(R.id.textName);
		textPhone = (TextView)findViewById(R.id.textPhone);
		textAdress = (TextView)findViewById(R.id.textAdress);
		textPayment = (TextView)findViewById(R.id.textPayment);
		textAdd = (TextView)findViewById(R.id.textAdd);
		textSystem = (TextView)findViewById(R.id.textSystem);
		textModel = (TextView)findViewById(R.id.textModel);
		textTradeName = (TextView)findViewById(R.id.textTradeName);
		textUMemo = (TextView)findViewById(R.id.textUMemo);
		textMemo = (TextView)findViewById(R.id.textMemo);
		
		btnOk = (Button)findViewById(R.id.btnOk);
		btnSms = (Button)findViewById(R.id.btnSms);
		btnCall = (Button)findViewById(R.id.btnCall);
		btnMap = (Button)findViewById(R.id.btnMap);
		btnCancel = (Button)findViewById(R.id.btnCancel);
		btnMemo = (Button)findViewById(R.id.btnMemo);
		btnBack = (Button)findViewById(R.id.btnBack);
		btnModel = (Button)findViewById(R.id.btnModel);
		btnTradeName = (Button)findViewById(R.id.btnTradeName);
		btn_year = (Button)findViewById(R.id.btn_year);
		btn_month = (Button)findViewById(R.id.btn_month);
		btn_day = (Button)findViewById(R.id.btn_day);
		
	}
	/**
	 * Registers this activity as the single click handler, so every button is dispatched by id in
	 * onClick.
	 */
	private void setListener() {
		Log.i(TAG, "setListener");
		scbg.setOnClickListener(this);
		bg.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		btnSms.setOnClickListener(this);
		btnCall.setOnClickListener(this);
		btnMap.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnMemo.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnModel.setOnClickListener(this);
		btnTradeName.setOnClickListener(this);
		btn_year.setOnClickListener(this);
		btn_month.setOnClickListener(this);
		btn_day.setOnClickListener(this);
	}
}
