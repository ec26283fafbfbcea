/*
 * Shows the details of one finished order. Fields already held in item are written to text views
 * in onCreate, then memberView asks the server for the completion record and parseView spreads its
 * JSON over photos, check marks and text fields. The four buttons send a text, place a call, look
 * up the address or close the screen. setContents must run right after the layout is set and
 * before setListener or any filling step, because they all use the view fields it binds.
 */
package com.altalix.finish;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.altalix.R;
import com.altalix.intro.IntroActivity;
import com.altalix.util.BaseActivity;
import com.altalix.util.ProfileImageLoad;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression silences Android's warning about findViewById calls that look copy-pasted,
 * which the long run of near-identical lookups in setContents would raise.
 */
@SuppressLint("CutPasteId") public class FinishDetail extends BaseActivity {
	/**
	 * Taken from the runtime class name, so subclasses log under their own name; every Log call in
	 * this activity uses it.
	 */
	private final String TAG = getClass().getSimpleName().trim();
	
	private Button btnSms, btnCall, btnMap, btnBack;
	private LinearLayout bg;
	private ScrollView scbg;
	private TextView textName, textPhone, textAdress, textPayment, textAdd, textBookingDate, 
	textSystem, textModel, textTradeName, textUMemo, textMemo, textSam, textDate,
	textSirial, textUsim, textBookingNum, textCar;
	
	private ImageView imgSam0, imgSam1, imgSam2, imgSam3, imgSam4,
	imgSearch0, imgSearch1, imgSearch2, imgSearch3, imgSearch4, imgSign,
	imgCar0, imgCar1, imgAcc, imgBatt, imgSlip
	, imgOption0_16, imgOption0_32, imgOption1_Y, imgOption1_N, imgOption2_Y, imgOption2_N, imgOption3_Y, imgOption3_N;
	
	/**
	 * Fills the screen in two stages: local order data first, then a server fetch whose result
	 * overwrites nothing set here except through the views that parseView fills.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		// Must come before setContentView; Android rejects window features requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Set before setContents and memberView, which pass context to lookups, intents and image
		// loaders.
		context = this;
		
		setContentView(setScreenContentView(R.layout.detail_completion));
		
		setContents();
		setListener();

		textBookingDate.setText(item.getOr_workdate());
		textName.setText(item.getOr_username());
		textPhone.setText(item.getOr_hp());
		textAdress.setText(item.getOr_address1() + " " + item.getOr_address2());
		try{	
			// If the payment is not a number, for example "abc", parseDouble throws and the catch
			// shows the raw text instead. Both branches use red.
			textPayment.setText(item.getOr_payType() + "(" + df.format(Double.parseDouble(item.getOr_payment())) + "원)");
			textPayment.setTextColor(Color.RED);
		}catch (Exception e) {
			textPayment.setText(item.getOr_payType() + "(" + item.getOr_payment() + "원)");
			textPayment.setTextColor(Color.RED);
		}
		try{			
			// All three amounts must parse; if any one fails, for example rvsuvinstall is empty,
			// the catch shows all three raw, including those that would have parsed.
			textAdd.setText("기존제품탈거(" + df.format(Double.parseDouble(item.getOr_desorption())) + "원)/RV,SUV장착("
							+ df.format(Double.parseDouble(item.getOr_rvsuvinstall())) + "원)/수입차,특수차량("
							+ df.format(Double.parseDouble(item.getOr_imported())) + "원)");
			textAdd.setTextColor(Color.RED);
		}catch (Exception e) {
			textAdd.setText("기존제품탈거(" + item.getOr_desorption() + "원)/RV,SUV장착("
					+ item.getOr_rvsuvinstall() + "원)/수입차,특수차량("
					+ item.getOr_imported() + "원)");
			textAdd.setTextColor(Color.RED);
		}
		textSystem.setText(item.getOr_workType());
		// The server sends the literal text "null" for missing values, so it is blanked here. When
		// the maker is "null" the whole model line is blank even if a model exists; maker "X" with
		// model "null" gives "[X] ".
		String carM = "null".equals(item.getOr_carmodel()) ? "" : item.getOr_carmodel();
		textModel.setText("null".equals(item.getOr_carmaker()) ? "" : "[" + item.getOr_carmaker() + "] " + carM);
		textTradeName.setText(item.getOr_name() + "/" + item.getOr_chanel());
		textUMemo.setText("null".equals(item.getOr_memo()) ? "" : item.getOr_memo());
		textMemo.setText("null".equals(item.getOr_workmemo()) ? "" : item.getOr_workmemo());
		textBookingNum.setText(item.getOr_ordernum());
		memberView();
	}
	
	/**
	 * Fetches the completion record for this order and the current member, then hands a non-empty
	 * reply to parseView.
	 */
	private void memberView(){
		Log.i(TAG, "memberView");
		progressDialogShow();
		nvp = new ArrayList<NameValuePair>();
		nvp.add(new BasicNameValuePair("en_idx", IDX));	
		nvp.add(new BasicNameValuePair("or_idx", item.getOr_idx()));	
		// The reply comes back as a return value, so parsing follows directly in the same call.
		String mResult = getServerAPI("Order/OrderDone_Detail.asp", nvp, true);
		// An empty reply skips parsing, leaving the fields filled in onCreate and the detail views
		// at their layout defaults.
		if(!"".equals(mResult)){
			parseView(mResult);	
			System.out.println(mResult);
		}
	}
	
	/**
	 * Reads rtncode and msg first; a reply missing either, or not valid JSON, goes to the outer
	 * catch, which logs and shows a fixed connection message.
	 */
	private void parseView(String data){
		Log.i(TAG, "parseMemberJoin");
		clickable = false;
		try {
			// Closes the progress dialog opened in memberView before any outcome is shown.
			if(pro.isShowing()){
				pro.dismiss();
			}
			jsonObj = new JSONObject(data);
			String rtncode = jsonObj.getString("rtncode");
			String msg = jsonObj.getString("msg");

			// "200" fills the views, "104" sends the user back to the intro screen, and any other
			// code only shows msg.
			if("200".equals(rtncode)){
				try {
					// Thumbnail names are built from the stored name, for example "abc.jpg"
					// becomes "abc_(80x80).jpg". Every ".jpg" in the name is removed, not only the
					// last one. Each picture loads in the background and shows when it arrives.
					showPicture(imgSearch0, false, "http://app-server.example/order/pic/" + jsonObj.getString("or_pic1").replace(".jpg", "") + "_(80x80).jpg");
					showPicture(imgSearch1, false, "http://app-server.example/order/pic/" + jsonObj.getString("or_pic2").replace(".jpg", "") + "_(80x80).jpg");
					showPicture(imgSearch2, false, "http://app-server.example/order/pic/" + jsonObj.getString("or_pic3").replace(".jpg", "") + "_(80x80).jpg");
					showPicture(imgSearch3, false, "http://app-server.example/order/pic/" + jsonObj.getString("or_pic4").replace(".jpg", "") + "_(80x80).jpg");
					showPicture(imgSearch4, false, "http://app-server.example/order/pic/" + jsonObj.getString("or_pic5").replace(".jpg", "") + "_(80x80).jpg");
					showPicture(imgSign, true, "http://app-server.example/order/pic/" + jsonObj.getString("or_sign"));
					
					// Any missing key in this block throws into the catch below, so views set
					// before the failure keep their values and later ones keep their defaults.
					textDate.setText(jsonObj.getString("or_workdate"));
					textSirial.setText(jsonObj.getString("or_serialnumber"));
					textUsim.setText(jsonObj.getString("or_usim"));
	
					if(jsonObj.getString("or_pro_check1").equals("Y")){imgSam0.setBackgroundResource(R.drawable.btn_check_on);
					}else{imgSam0.setBackgroundResource(R.drawable.btn_check_off);}
					
					if(jsonObj.getString("or_pro_check2").equals("Y")){imgSam1.setBackgroundResource(R.drawable.btn_check_on);
					}else{imgSam1.setBackgroundResource(R.drawable.btn_check_off);}
					
					if(jsonObj.getString("or_pro_check3").equals("Y")){imgSam2.setBackgroundResource(R.drawable.btn_check_on);
					}else{imgSam2.setBackgroundResource(R.drawable.btn_check_off);}
					
					if(jsonObj.getString("or_pro_check4").equals("Y")){imgSam3.setBackgroundResource(R.drawable.btn_check_on);
					}else{imgSam3.setBackgroundResource(R.drawable.btn_check_off);}
					
					if(jsonObj.getString("or_pro_check5").equals("Y")){imgSam4.setBackgroundResource(R.drawable.btn_check_on);
					}else{imgSam4.setBackgroundResource(R.drawable.btn_check_off);}
					
					textSam.setText(jsonObj.getString("or_pro_etc"));
					
					// Unlike the options below, any value other than "Y" here, including an empty
					// one, marks the second box.
					if(jsonObj.getString("or_car_check").equals("Y")){imgCar0.setBackgroundResource(R.drawable.btn_check_on);imgCar1.setBackgroundResource(R.drawable.btn_check_off);
					}else{imgCar0.setBackgroundResource(R.drawable.btn_check_off);imgCar1.setBackgroundResource(R.drawable.btn_check_on);}
					
					if(jsonObj.getString("or_car_power1").equals("Y")){imgAcc.setBackgroundResource(R.drawable.btn_check_on);
					}else{imgAcc.setBackgroundResource(R.drawable.btn_check_off);}
					
					if(jsonObj.getString("or_car_power2").equals("Y")){imgBatt.setBackgroundResource(R.drawable.btn_check_on);
					}else{imgBatt.setBackgroundResource(R.drawable.btn_check_off);}
	
					if(jsonObj.getString("or_car_power3").equals("Y")){imgSlip.setBackgroundResource(R.drawable.btn_check_on);
					}else{imgSlip.setBackgroundResource(R.drawable.btn_check_off);}
					
					textCar.setText(jsonObj.getString("or_car_memo"));
					
					// Only "16" and "32" change these icons; any other value leaves both at
					// whatever the layout set. The three Y/N options below follow the same rule.
					if(jsonObj.getString("or_option_memory").equals("16")){imgOption0_16.setBackgroundResource(R.drawable.btn_check_on);imgOption0_32.setBackgroundResource(R.drawable.btn_check_off);
					}else if(jsonObj.getString("or_option_memory").equals("32")){imgOption0_16.setBackgroundResource(R.drawable.btn_check_off);imgOption0_32.setBackgroundResource(R.drawable.btn_check_on);}
					
					if(jsonObj.getString("or_option_link").equals("Y")){imgOption1_Y.setBackgroundResource(R.drawable.btn_check_on);imgOption1_N.setBackgroundResource(R.drawable.btn_check_off);
					}else if(jsonObj.getString("or_option_link").equals("N")){imgOption1_Y.setBackgroundResource(R.drawable.btn_check_off);imgOption1_N.setBackgroundResource(R.drawable.btn_check_on);}
	
					if(jsonObj.getString("or_option_subbattery").equals("Y")){imgOption2_Y.setBackgroundResource(R.drawable.btn_check_on);imgOption2_N.setBackgroundResource(R.drawable.btn_check_off);
					}else if(jsonObj.getString("or_option_subbattery").equals("N")){imgOption2_Y.setBackgroundResource(R.drawable.btn_check_off);imgOption2_N.setBackgroundResource(R.drawable.btn_check_on);}
					
					if(jsonObj.getString("or_option_gps").equals("Y")){imgOption3_Y.setBackgroundResource(R.drawable.btn_check_on);imgOption3_N.setBackgroundResource(R.drawable.btn_check_off);
					}else if(jsonObj.getString("or_option_gps").equals("N")){imgOption3_Y.setBackgroundResource(R.drawable.btn_check_off);imgOption3_N.setBackgroundResource(R.drawable.btn_check_on);}
	
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}else if("104".equals(rtncode)){
				toast(msg);
				// CLEAR_TOP with SINGLE_TOP reuses an intro screen already in the stack and drops
				// everything above it; finish then also closes this screen.
				intent = new Intent(context, IntroActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				// Zero resources turn off the closing animation.
				overridePendingTransition(0,0);
			}else{
				toast(msg);
			}
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
			toast("통신이 원할하지 않습니다.");
		}
	}

	/**
	 * Loads one picture in the background and shows it when it arrives, as the image or, for the
	 * signature, as the background.
	 */
	private void showPicture(final ImageView view, final boolean background, String url) {
		// Each call starts its own loader, so the six pictures arrive in any order and each one
		// sets only the view it was given.
		new ProfileImageLoad(context, true, url, IDX) {
			@Override
			protected void onPostExecute(Bitmap result) {
				// The superclass hook runs first, then the bitmap is placed on the view.
				super.onPostExecute(result);
				// The flag and view are final so the anonymous subclass can read them when the
				// load finishes.
				if (background) {
					view.setBackgroundDrawable(new BitmapDrawable(result));
				} else {
					view.setImageBitmap(result);
				}
			}
		}.execute();
	}

	@Override protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
	}
	
	/**
	 * Closes without the default transition, the same as the back button in onClick.
	 */
	@Override public void onBackPressed() {
		Log.i(TAG, "onBackPressed");
		finish();
		overridePendingTransition(0,0);
	}

	/**
	 * The base class handles the click first; then only the four buttons registered in setListener
	 * reach this switch.
	 */
	@Override public void onClick(View v) {
		super.onClick(v);
		Log.i(TAG, "onClick");
		switch (v.getId()) {
			case R.id.btnBack:
				finish();
				overridePendingTransition(0,0);
			    break;
			case R.id.btnSms:
				// The smsto URI carries the customer's phone number; the body below prefills a
				// fixed message for the customer.
				Uri uri = Uri.parse("smsto:" + item.getOr_hp());
				intent = new Intent(Intent.ACTION_SENDTO, uri);
				intent.setData(Uri.parse("smsto:" + item.getOr_hp()));
				intent.putExtra("sms_body","블랙박스 장착기사입니다. 고객님과 전화연결이 되지않아 문자남깁니다. 연락부탁드립니다.");
				startActivity(intent);
			    break;
			case R.id.btnCall:
				// ACTION_CALL places the call at once with no dialer step, which on Android needs
				// the CALL_PHONE permission.
				intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:"+ item.getOr_hp()));
				startActivity(intent);
			    break;
			case R.id.btnMap:
				// Address parts are joined with a space, as the address is displayed.
				geoPointTask = new geoPointTask().execute(item.getOr_address1() + " " + item.getOr_address2());
			    break;
			default:
				break;
		}
	}
	
	/**
	 * Binds every view field from the layout by id; must run after setContentView, or each lookup
	 * returns null and later calls fail with NullPointerException.
	 */
	private void setContents() {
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
		imgSam0 = (ImageView)findViewById(R.id.imgSam0);
		imgSam1 = (ImageView)findViewById(R.id.imgSam1);
		imgSam2 = (ImageView)findViewById(R.id.imgSam2);
		imgSam3 = (ImageView)findViewById(R.id.imgSam3);
		imgSam4 = (ImageView)findViewById(R.id.imgSam4);
		imgSearch0 = (ImageView)findViewById(R.id.imgSearch0);
		imgSearch1 = (ImageView)findViewById(R.id.imgSearch1);
		imgSearch2 = (ImageView)findViewById(R.id.imgSearch2);
		imgSearch3 = (ImageView)findViewById(R.id.imgSearch3);
		imgSearch4 = (ImageView)findViewById(R.id.imgSearch4);
		imgSign = (ImageView)findViewById(R.id.imgSign);
		textBookingNum = (TextView)findViewById(R.id.textBookingNum);
		textDate = (TextView)findViewById(R.id.textDate);
		textSirial = (TextView)findViewById(R.id.textSirial);
		textUsim = (TextView)findViewById(R.id.textUsim);
		textSam = (TextView)findViewById(R.id.textSam);
		textCar = (TextView)findViewById(R.id.textCar);
		imgCar0 = (ImageView)findViewById(R.id.imgCar0);
		imgCar1 = (ImageView)findViewById(R.id.imgCar1);
		imgAcc = (ImageView)findViewById(R.id.imgAcc);
		imgBatt = (ImageView)findViewById(R.id.imgBatt);
		imgSlip = (ImageView)findViewById(R.id.imgSlip);
		imgOption0_16 = (ImageView)findViewById(R.id.imgOption0_16);
		imgOption0_32 = (ImageView)findViewById(R.id.imgOption0_32);
		imgOption1_Y = (ImageView)findViewById(R.id.imgOption1_Y);
		imgOption1_N = (ImageView)findViewById(R.id.imgOption1_N);
		imgOption2_Y = (ImageView)findViewById(R.id.imgOption2_Y);
		imgOption2_N = (ImageView)findViewById(R.id.imgOption2_N);
		imgOption3_Y = (ImageView)findViewById(R.id.imgOption3_Y);
		imgOption3_N = (ImageView)findViewById(R.id.imgOption3_N);
		btnBack = (Button)findViewById(R.id.btnBack);
	}
	
	/**
	 * All four buttons share this activity as their listener, so onClick tells them apart by view
	 * id.
	 */
	private void setListener() {
		Log.i(TAG, "setListener");
		btnSms.setOnClickListener(this);
		btnCall.setOnClickListener(this);
		btnMap.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}
	
}
