/*
 * Shows a menu screen with four count labels taken from intent extras ("booking", "ing", "finish",
 * "cancel"), tab buttons that switch to sibling screens, an auto-login switch, password, notice,
 * manual, search and version actions, and logout. It relies on inherited BaseActivity state (spf,
 * spfEditor, intent, context, clickable, ID, PW, the notice counters), and onResume re-syncs the
 * switch and the notice badge every time the screen returns. Pressing back twice within three
 * seconds kills the process.
 */
package com.altalix.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.altalix.R;
import com.altalix.cancel.CancelActivity;
import com.altalix.finish.FinishActivity;
import com.altalix.ing.IngActivity;
import com.altalix.intro.IntroActivity;
import com.altalix.main.MainActivity;
import com.altalix.menual.MenualActivity;
import com.altalix.notice.NoticeActivity;
import com.altalix.util.BaseActivity;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends BaseActivity {

	private Button btnReserv, btnIng, btnFinish, btnCancel, btnMore;
	private TextView textReserv, textIng, textFinish, textCancel;
	private Button btnLogout, btnAuto, btnPw, btnNotice, btnSearch, btnSam, btnVersion;

	private boolean killFlag = false;
	private boolean autoFlag = false;
	private TextView textVersion;
	private TextView tv_cnt;

	/**
	 * Clears killFlag once a delayed message arrives, which ends the window in which a second back
	 * press exits.
	 */
	@SuppressLint("HandlerLeak")
	Handler killHandler = new Handler() {
		public void handleMessage(Message msg) {
			killFlag = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(setScreenContentView(R.layout.detail_more));
		context = this;

		setContents();
		setListener();
		intent = getIntent();
		textReserv.setText(intent.getStringExtra("booking"));
		textIng.setText(intent.getStringExtra("ing"));
		textFinish.setText(intent.getStringExtra("finish"));
		textCancel.setText(intent.getStringExtra("cancel"));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reading the stored preference on every resume keeps autoFlag and the switch drawable
		// consistent with what is saved.
		if (spf.getBoolean("bis_auto_login", false)) {
			btnAuto.setBackgroundResource(R.drawable.btn_switch_on);
			autoFlag = true;
		} else {
			btnAuto.setBackgroundResource(R.drawable.btn_switch_off);
			autoFlag = false;
		}
		
		textVersion.setText(getAppVersion());

		// Both counters are zeroed before checkNoti, so the badge appears only when checkNoti
		// leaves notice_miss non-zero.
		notice_cnt = 0;
		notice_miss = 0;

		checkNoti();

		if (notice_miss == 0) {
			tv_cnt.setVisibility(View.GONE);
		} else {
			tv_cnt.setVisibility(View.VISIBLE);
			tv_cnt.setText(String.valueOf(notice_miss));
		}
	}

	@Override
	public void onBackPressed() {
		if (!killFlag) {
			Toast.makeText(this, "뒤로가기 키를 한번 더 누르시면 종료됩니다.", Toast.LENGTH_LONG).show();
			killFlag = true;
			// For example, a press at 0 s sets the flag; a second press before 3 s exits, while
			// after 3 s the handler has cleared the flag and the toast shows again.
			killHandler.sendEmptyMessageDelayed(0, 3000);
		} else {
			moveTaskToBack(true);
			// moveTaskToBack comes first so the task leaves the screen before the process is
			// killed.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tab buttons use CLEAR_TOP|SINGLE_TOP to reuse an existing instance of the target, then
		// finish this screen so it is not left behind in the stack.
		case R.id.btnReserv:
			intent = new Intent(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.btnIng:
			intent = new Intent(context, IngActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.btnFinish:
			intent = new Intent(context, FinishActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.btnCancel:
			intent = new Intent(context, CancelActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.btnLogout:
			// clickable blocks repeat taps while a logout request is in flight; memberLogout or
			// parseMemberLogout sets it back to false.
			if (!clickable) {
				clickable = true;
				memberLogout();
			}
			break;
		case R.id.btnAuto:
			// Turning the switch off removes the saved password but keeps bis_id; turning it on
			// saves the current in-memory ID and PW.
			if (autoFlag) {
				autoFlag = false;
				btnAuto.setBackgroundResource(R.drawable.btn_switch_off);
				spfEditor = spf.edit();
				spfEditor.putBoolean("bis_auto_login", false);
				spfEditor.remove("bis_pw");
				spfEditor.commit();

			} else {
				autoFlag = true;
				btnAuto.setBackgroundResource(R.drawable.btn_switch_on);
				spfEditor = spf.edit();
				spfEditor.putBoolean("bis_auto_login", true);
				spfEditor.putString("bis_id", ID);
				spfEditor.putString("bis_pw", PW);
				spfEditor.commit();
			}
			break;
		// Unlike the tabs, this action and the notice and manual actions do not finish, so coming
		// back returns here and onResume runs again.
		case R.id.btnPw:
			intent = new Intent(context, PopPwSetting.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			overridePendingTransition(0, 0);
			
			break;
		case R.id.btnNotice:
			intent = new Intent(context, NoticeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			overridePendingTransition(0, 0);
			break;
		case R.id.btnSearch:
			searchActivity();
			break;
		case R.id.btnSam:
			intent = new Intent(context, MenualActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			overridePendingTransition(0, 0);
			break;
		case R.id.btnVersion:
			getNewAppVersion();
			break;
		default:
			break;
		}
	}

	/**
	 * getServerAPI signals failure with an empty string; in that case the guard and the progress
	 * dialog are reset here, because parseMemberLogout is never reached.
	 */
	private void memberLogout() {
		progressDialogShow();

		nvp = new ArrayList<NameValuePair>();
		String mResult = getServerAPI("Member/Logout.asp", nvp, true);
		if (!"".equals(mResult))
			parseMemberLogout(mResult);
		else {
			clickable = false;
			pro.dismiss();
		}
	}

	/**
	 * Success is decided only by whether the response parses as a JSONObject; no field is read. On
	 * success, auto-login is turned off, the stored password is removed, and the intro screen
	 * opens.
	 */
	private void parseMemberLogout(String data) {
		try {
			// The guard and the dialog are reset before parsing, so a JSONException leaves the
			// screen ready for another attempt.
			clickable = false;
			if (pro.isShowing())
				pro.dismiss();
			jsonObj = new JSONObject(data);
			toast("로그아웃 하였습니다.");

			spfEditor = spf.edit();
			spfEditor.putBoolean("bis_auto_login", false);
			spfEditor.remove("bis_pw");
			spfEditor.commit();

			intent = new Intent(context, IntroActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
		} catch (JSONException e) {
			toast("통신이 원할하지 않습니다.");
		}
	}

	/**
	 * btnMore is looked up but never given a listener in setListener.
	 */
	private void setContents() {
		btnReserv = (Button) findViewById(R.id.btnReserv);
		btnIng = (Button) findViewById(R.id.btnIng);
		btnFinish = (Button) findViewById(R.id.btnFinish);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnMore = (Button) findViewById(R.id.btnMore);

		textReserv = (TextView) findViewById(R.id.textReserv);
		textIng = (TextView) findViewById(R.id.textIng);
		textFinish = (TextView) findViewById(R.id.textFinish);
		textCancel = (TextView) findViewById(R.id.textCancel);

		btnLogout = (Button) findViewById(R.id.btnLogout);
		btnAuto = (Button) findViewById(R.id.btnAuto);
		btnPw = (Button) findViewById(R.id.btnPw);
		btnNotice = (Button) findViewById(R.id.btnNotice);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSam = (Button) findViewById(R.id.btnSam);

		btnVersion = (Button) findViewById(R.id.btnVersion);
		textVersion = (TextView) findViewById(R.id.textVersion);

		tv_cnt = (TextView) findViewById(R.id.tv_cnt);
	}

	private void setListener() {
		btnReserv.setOnClickListener(this);
		btnIng.setOnClickListener(this);
		btnFinish.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		btnLogout.setOnClickListener(this);
		btnAuto.setOnClickListener(this);
		btnPw.setOnClickListener(this);
		btnNotice.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		btnSam.setOnClickListener(this);

		btnVersion.setOnClickListener(this);
	}

}
