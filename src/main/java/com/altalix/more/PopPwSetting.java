/*
 * Shows a password-change popup that checks that two entered passwords are present and match, then
 * sends IDX and the new password to Member/Pw_Edit.asp. The response's rtncode selects the
 * outcome: "200" closes the popup after updating PW and, if auto-login is on, the stored
 * credentials; "104" shows the server message and opens IntroActivity; any other code only shows
 * the server message.
 */
package com.altalix.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.altalix.R;
import com.altalix.intro.IntroActivity;
import com.altalix.util.BaseActivity;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PopPwSetting extends BaseActivity {

	private final String TAG = getClass().getSimpleName().trim();

	private LinearLayout bg;
	private Button btnCancel, btnNo, btnOk;
	private EditText editPw, editRepw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		context = this;
		// This comes before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(setScreenContentView(R.layout.pop_repw));

		setContents();
		setListener();
	}

	/**
	 * super is not called; finish() plus a zero transition closes the popup without animation.
	 */
	@Override
	public void onBackPressed() {
		Log.i(TAG, "onBackPressed");
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.btnNo:
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.btnOk:
			// The checks run in order: empty new password, then empty confirmation, then mismatch.
			// For example, "abc" and "abd" both pass the length checks but fail equals, so no
			// request is sent.
			if (editPw.length() < 1) {
				toast("새로운 비밀번호를 입력하세요.");
			} else if (editRepw.length() < 1) {
				toast("새로운 비밀번호를 재입력해주세요.");
			} else if (!editPw.getText().toString().equals(editRepw.getText().toString())) {
				toast("서로 비밀번호가 일치 하지 않습니다. 확인해주세요.");
			} else {
				// clickable prevents a second request from double taps; it is reset on an empty
				// response or at the start of parsing.
				if (!clickable) {
					clickable = true;
					memberPwEdit();
				}
			}
			break;
		default:
			break;
		}
	}

	private void memberPwEdit() {
		Log.i(TAG, "memberJoin");
		progressDialogShow();

		nvp = new ArrayList<NameValuePair>();
		// The request carries only the member index and the new password; the current password is
		// not sent.
		nvp.add(new BasicNameValuePair("en_idx", IDX));
		nvp.add(new BasicNameValuePair("en_pwd", editPw.getText().toString()));
		String mResult = getServerAPI("Member/Pw_Edit.asp", nvp, true);
		if (!"".equals(mResult))
			parseMemberPwEdit(mResult);
		else {
			clickable = false;
			pro.dismiss();
		}

	}

	private void parseMemberPwEdit(String data) {
		Log.i(TAG, "parseMemberJoin");
		// Resetting the guard before parsing lets every outcome, including a JSONException, allow
		// another attempt.
		clickable = false;
		try {
			if (pro.isShowing())
				pro.dismiss();
			jsonObj = new JSONObject(data);
			// getString throws JSONException when "rtncode" or "msg" is missing, which leads to
			// the generic failure toast.
			String rtncode = jsonObj.getString("rtncode");
			String msg = jsonObj.getString("msg");
			if ("200".equals(rtncode)) {
				toast("수정완료 하였습니다.");
				// Updating PW keeps the in-memory password matching the server, so a later
				// auto-login toggle in MoreActivity saves the new value.
				PW = editPw.getText().toString();
				
				// Stored credentials are rewritten only while auto-login is on, so a saved
				// password is not created when the user has turned auto-login off.
				if (spf.getBoolean("bis_auto_login", false)) {
					spfEditor = spf.edit();
					spfEditor.putString("bis_id", ID);
					spfEditor.putString("bis_pw", editPw.getText().toString());
					spfEditor.commit();
					spfEditor.apply();
				}
				// 자동로그인이 켜져있으면 아이디와 수정된 비밀번호 세팅 변경하기.
				finish();
				overridePendingTransition(0, 0);
			} else if ("104".equals(rtncode)) {
				toast(msg);
				intent = new Intent(context, IntroActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			} else {
				toast(msg);
			}
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
			toast("통신이 원할하지 않습니다.");
		}
	}

	private void setContents() {
		Log.i(TAG, "setContents");
		// The background view uses the id bg11; its clicks reach onClick but fall through to
		// default and do nothing.
		bg = (LinearLayout) findViewById(R.id.bg11);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnNo = (Button) findViewById(R.id.btnNo);
		btnOk = (Button) findViewById(R.id.btnOk);

		editPw = (EditText) findViewById(R.id.editPw);
		editRepw = (EditText) findViewById(R.id.editRepw);

	}

	private void setListener() {
		Log.i(TAG, "setListener");
		bg.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnNo.setOnClickListener(this);
		btnOk.setOnClickListener(this);
	}

}
