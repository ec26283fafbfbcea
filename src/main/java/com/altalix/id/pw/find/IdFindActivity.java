/*
 * Popup screen that recovers a user ID through SMS verification. The user enters a phone number
 * and requests a code, then submits name, phone and code. Each request builds a fresh parameter
 * list in the inherited nvp field and passes it to getServerAPI. A non-empty reply is parsed as
 * JSON by the matching parse method: rtncode "200" means success, any other code shows the
 * server's msg, and an unreadable reply shows a generic message. setContents must fill the view
 * fields before setListener registers this activity as their click listener.
 */
package com.altalix.id.pw.find;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.altalix.R;
import com.altalix.util.BaseActivity;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 아이디 찾기 팝업창
 * **/
public class IdFindActivity extends BaseActivity {
	/** Tag name */
	private final String TAG = getClass().getSimpleName().trim();
	
	private LinearLayout bg;
	/** 이름 입력창 */
	private EditText editName;
	/** 핸드폰번호 입력창 */
	private EditText editPhone;
	/** 인증번호 입력창 */
	private EditText editCertify;
	/** 인증번호 전송 버튼 */
	private Button btnCertify;
	/** 확인 버튼 */
	private Button btnOk;
	/** 취소 버튼 */
	private Button btnCancel;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		// Android only accepts window features before content is added, so this call must stay
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		
		setContentView(setScreenContentView(R.layout.pop_find_id));
		
		// setListener dereferences the fields that setContents fills, so swapping these two calls
		// would throw a NullPointerException.
		setContents();
		setListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// Assigned again on resume so the inherited context field points back to this screen after
		// another activity was in front.
		context = this;
	}
	
	/** 뒤로가기 버튼 클릭 */
	public void onBackPressed() {
		super.onBackPressed();
		Log.i(TAG, "onBackPressed");
		// Zero for both animations closes the popup instantly, with no exit transition.
		overridePendingTransition(0, 0);
	}
	
	public void onClick(View v) {
		// The base handler runs first for every click; bg has no case below, so its clicks reach
		// only that handler.
		super.onClick(v);
		Log.i(TAG, "onClick");
		switch (v.getId()) {
		/** 인증번호 전송 버튼 */
		case R.id.btnCertify:
			// length() counts characters, so only a completely empty field is rejected; a field of
			// spaces passes.
			if (editPhone.length() < 1) {
				toast("핸드폰번호를 입력해주세요.");
			} else {
				memberSms();
			}
			break;
		/** 확인 버튼 */
		case R.id.btnOk: 
			// The checks stop at the first empty field, so only one toast appears; with name and
			// phone both empty, only the name message shows.
			if (editName.length() < 1) {
				toast("이름를 입력해주세요.");
			} else if (editPhone.length() < 1) {
				toast("핸드폰번호를 입력해주세요.");
			} else if (editCertify.length() < 1) {
				toast("인증번호를 입력하세요.");
			} else {
				memberIdFind();
			}			
			break;
		/** 취소 버튼 */
		case R.id.btnCancel: 
			finish();
			overridePendingTransition(0, 0);
			break;
		}
	}
	
	/**
	 * 인증번호 SMS 전송 API
	 * **/
	private void memberSms() {
		Log.i(TAG, "memberIdFind");
		// A new list on every call keeps parameters from an earlier request out of this one.
		nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair("mem_hp", editPhone.getText().toString()));
		String mResult = getServerAPI("Member/SMS_Certi.asp", nvp, true);
		// An empty reply is never parsed, so the user sees no message here.
		if(!"".equals(mResult)) {
			parseMemberSms(mResult);
		}
	}
	
	private void parseMemberSms(String data) {
		Log.i(TAG, "parseMemberIdFind");
		try {
			jsonObj = new JSONObject(data);
			// getString throws JSONException when a key is absent, so a reply without rtncode or
			// msg ends in the catch block.
			String rtncode = jsonObj.getString("rtncode");			
			String msg = jsonObj.getString("msg");
			// org.json's getString turns a numeric 200 into "200", so this string comparison
			// matches whether the server sends a number or text.
			if("200".equals(rtncode)) {
				toast("발송 되었습니다.");
			} else {
				toast(msg);
			}
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
			toast("통신이 원활하지 않습니다.");
		}
	}
	
	/**
	 * 아이디찾기 API
	 * **/
	private void memberIdFind() {
		Log.i(TAG, "memberIdFind");
		nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair("en_name", editName.getText().toString()));
		nvp.add(new BasicNameValuePair("en_hp", editPhone.getText().toString()));
		nvp.add(new BasicNameValuePair("certnum", editCertify.getText().toString()));
		String mResult = getServerAPI("Member/Id_Find.asp", nvp, true);
		if(!"".equals(mResult)) {
			parseMemberIdFind(mResult);
		}
	}
	
	private void parseMemberIdFind(String data) {
		Log.i(TAG, "parseMemberIdFind");
		try {
			jsonObj = new JSONObject(data);
			String rtncode = jsonObj.getString("rtncode");			
			String msg = jsonObj.getString("msg");
			if("200".equals(rtncode)) {
				// en_userid is read only on success; if it is missing, the catch block shows the
				// generic message instead of a result.
				notiAlram("아이디는" + jsonObj.getString("en_userid") + "입니다.");				
			} else {
				toast(msg);
			}
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
			toast("통신이 원활하지 않습니다.");
		}
	}
	
	/** 화면 구성 하는 작업 */
	private void setContents() {
		Log.i(TAG, "setContents");
		bg = (LinearLayout) findViewById(R.id.bg);
		editName = (EditText) findViewById(R.id.editName);
		editPhone = (EditText) findViewById(R.id.editPhone);
		editCertify = (EditText) findViewById(R.id.editCertify);
		btnCertify = (Button) findViewById(R.id.btnCertify);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnCancel = (Button) findViewById(R.id.btnCancel);		
	}
	
	/** Listener를 연결하는 작업 */
	private void setListener() {
		Log.i(TAG, "setListener");
		bg.setOnClickListener(this);
		btnCertify.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);		
	}
}
