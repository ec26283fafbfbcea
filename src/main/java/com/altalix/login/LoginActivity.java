/*
 * Shows the login popup, checks that both fields are filled, posts the id, password and
 * deviceToken to Member/Login.asp, and on a "200" reply copies the returned member fields into the
 * inherited ID, PW, IDX, NICKNAME and JISA fields. The act and activity extras read in onResume
 * decide where a successful login leads. When activity is "intro" it forwards to the notice
 * detail, the push detail or the main screen; otherwise it just closes. The auto-login checkbox
 * state lives in loginCheckFlag, which is seeded from the bis_auto_login preference on every
 * resume and written back on success.
 */
package com.altalix.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.altalix.R;
import com.altalix.id.pw.find.IdFindActivity;
import com.altalix.id.pw.find.PwFindActivity;
import com.altalix.intro.IntroActivity;
import com.altalix.main.MainActivity;
import com.altalix.main.MainDetail;
import com.altalix.notice.DetailNoticeActivity;
import com.altalix.util.BaseActivity;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private final String TAG = getClass().getSimpleName().trim();

	private LinearLayout bg;
	private EditText editId, editPw;
	private Button autoLogin, btnLogin, btnSearchId, btnSearchPw, btnCancel;

	/**
	 * Mirrors the autoLogin background image; every change sets the flag and the drawable together
	 * so the two never disagree.
	 */
	private boolean loginCheckFlag = false;
	
	private String activity;
	private String act;
	private String nt_idx, nt_title, nt_content, nt_registdate;
	private String[] str;
	private String or_engeneeruserid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;

		setContentView(setScreenContentView(R.layout.pop_login));
		setContents();
		setListener();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that onResume, which runs after this, reads the new extras
		// instead of those from the first launch.
		setIntent(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		context = this;
		
		try {
			// Extras are read here rather than in onCreate so that an intent delivered through
			// onNewIntent is also picked up.
			intent = getIntent();
			activity = intent.getStringExtra("activity");
			act = intent.getStringExtra("act");
			System.out.println(act + "//" + activity);
			// If the act extra is absent, act.equals throws and the empty catch swallows it, so
			// the notice and push fields stay null; activity has already been assigned by then.
			if(act.equals("noti")) {
				nt_idx = intent.getStringExtra("nt_idx");
				nt_title = intent.getStringExtra("nt_title");
				nt_content = intent.getStringExtra("nt_content");
				nt_registdate = intent.getStringExtra("nt_registdate");
				
			} else if(act.equals("GCM")) {
				str = intent.getStringArrayExtra("str");
				or_engeneeruserid = intent.getStringExtra("or_engeneeruserid");
			}
		} catch (Exception e) { }

		// The checkbox is rebuilt from the stored preference on every resume, so a toggle that was
		// never saved by a successful login is reset when the screen returns.
		if (spf.getBoolean("bis_auto_login", false)) {
			loginCheckFlag = true;
			autoLogin.setBackgroundResource(R.drawable.btn_check_on);
		} else {
			loginCheckFlag = false;
			autoLogin.setBackgroundResource(R.drawable.btn_check_off);
		}
	}
	
	private void noticeActivity() {

		// Finishes a still-open IntroActivity so it is no longer in the back stack behind the
		// screen being opened.
		if (IntroActivity.getInContext() != null) {
			((IntroActivity) IntroActivity.getInContext()).finish();
		}

		intent = new Intent(context, DetailNoticeActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing DetailNoticeActivity in the task, clearing
		// whatever is above it, instead of stacking a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("nt_idx", nt_idx);
		intent.putExtra("nt_title", nt_title);
		intent.putExtra("nt_content", nt_content);
		intent.putExtra("nt_registdate", nt_registdate);
		intent.putExtra("act", "noti");
		intent.putExtra("activity", "intro");
		intent.putExtra("readFlag", "false");
		
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);

	}

	private void mainDetailActivity() {

		if (IntroActivity.getInContext() != null) {
			((IntroActivity) IntroActivity.getInContext()).finish();
		}

		// No flags are set here, so a new MainDetail is always pushed; str and or_engeneeruserid
		// are forwarded exactly as received in onResume.
		intent = new Intent(context, MainDetail.class);
		intent.putExtra("str", str);
		intent.putExtra("act", "GCM");
		intent.putExtra("or_engeneeruserid", or_engeneeruserid);
		
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);

	}
	
	private void mainActivity() {

		intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void onBackPressed() {
		Log.i(TAG, "onBackPressed");

		// When opened from intro, closing the login moves the task back and kills the process,
		// which exits the app entirely instead of returning to the intro screen.
		if(activity.equals("intro")) {
			moveTaskToBack(true);
			Process.killProcess(Process.myPid());
		} else {
			finish();
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		// bg is registered as a click target but has no case below, so only super.onClick reacts
		// to it.
		super.onClick(v);
		Log.i(TAG, "onClick");

		switch (v.getId()) {
		case R.id.btnCancel:
			if(activity.equals("intro")) {
				moveTaskToBack(true);
				Process.killProcess(Process.myPid());
			} else {
				finish();
				overridePendingTransition(0, 0);
			}
			
			break;
		case R.id.btnLogin:
			// length() counts raw characters, so whitespace-only input passes this check.
			if (editId.length() < 1) {
				toast("아이디를 입력해주세요.");
				return;
			}

			if (editPw.length() < 1) {
				toast("비밀번호를 입력해주세요.");
				return;
			}

			memberLogin();
			break;
		case R.id.autoLogin:
			if (!loginCheckFlag) {
				loginCheckFlag = true;
				autoLogin.setBackgroundResource(R.drawable.btn_check_on);
			} else {
				loginCheckFlag = false;
				autoLogin.setBackgroundResource(R.drawable.btn_check_off);
			}

			break;
		case R.id.btnSearchId:
			
			intent = new Intent(context, IdFindActivity.class);
			startActivity(intent);
			overridePendingTransition(0, 0);
			
			break;
		case R.id.btnSearchPw:
			
			intent = new Intent(context, PwFindActivity.class);
			startActivity(intent);
			overridePendingTransition(0, 0);
			
			break;
		default:
			break;
		}
		
	}

	private void memberLogin() {
		Log.i(TAG, "memberJoin");

		nvp = new ArrayList<NameValuePair>();
		nvp.add(new BasicNameValuePair("en_userid", editId.getText().toString()));
		nvp.add(new BasicNameValuePair("en_pwd", editPw.getText().toString()));
		nvp.add(new BasicNameValuePair("en_gcmId", deviceToken));

		// An empty string is treated as no response: nothing is parsed and no message is shown
		// here.
		String mResult = getServerAPI("Member/Login.asp", nvp, true);
		if (!"".equals(mResult)) {
			parseMemberLogin(mResult);
		}
	}

	private void parseMemberLogin(String data) {
		Log.i(TAG, "parseMemberJoin");

		try {
			jsonObj = new JSONObject(data);
			String rtncode = jsonObj.getString("rtncode");
			// msg is read before the code is checked, so a reply without "msg" goes to the
			// JSONException branch even when rtncode is "200".
			String msg = jsonObj.getString("msg");
			if ("200".equals(rtncode)) {
				toast("로그인 되었습니다.");
				System.out.println("아이디 =" + editId.getText().toString() + "//" + jsonObj.getString("en_idx"));
				ID = editId.getText().toString();
				PW = editPw.getText().toString();
				
				IDX = jsonObj.getString("en_idx");
				NICKNAME = jsonObj.getString("en_name");

				JISAIDX = jsonObj.getString("en_gmIdx");
				JISAGROUP = jsonObj.getString("en_gmGroup");
				JISANAME = jsonObj.getString("en_gmName");
				
				// When unchecked, only the password is removed; bis_id keeps whatever was saved by
				// an earlier checked login.
				if (loginCheckFlag) {
					spfEditor = spf.edit();
					spfEditor.putBoolean("bis_auto_login", true);
					spfEditor.putString("bis_id", editId.getText().toString());
					spfEditor.putString("bis_pw", editPw.getText().toString());
					spfEditor.commit();
				} else {
					spfEditor = spf.edit();
					spfEditor.putBoolean("bis_auto_login", false);
					spfEditor.remove("bis_pw");
					spfEditor.commit();
				}

				keepSessionAlive();

				if(activity.equals("intro")) {
					// This inner try exists because act may be null; the resulting exception is
					// caught and the user lands on MainActivity as the default.
					try {
						if(act.equals("noti")) {
							noticeActivity();
						} else if(act.equals("GCM")){
							mainDetailActivity();
						} else {
							mainActivity();
						}
					} catch (Exception e) {
						mainActivity();
					}
				} else {
					finish();
					overridePendingTransition(0, 0);
				}
				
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

		bg = (LinearLayout) findViewById(R.id.bg);
		
		editId = (EditText) findViewById(R.id.editId);
		editPw = (EditText) findViewById(R.id.editPw);
		autoLogin = (Button) findViewById(R.id.autoLogin);

		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnSearchId = (Button) findViewById(R.id.btnSearchId);
		btnSearchPw = (Button) findViewById(R.id.btnSearchPw);
		btnCancel = (Button) findViewById(R.id.btnCancel);
	}

	private void setListener() {
		Log.i(TAG, "setListener");

		bg.setOnClickListener(this);
		
		autoLogin.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnSearchId.setOnClickListener(this);
		btnSearchPw.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

}
