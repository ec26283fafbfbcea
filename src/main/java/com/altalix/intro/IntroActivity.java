/*
 * Intro screen that gates app start-up. It first fetches the Play Store page for the app on a
 * worker thread and, if a newer version is listed, blocks with an update dialog. Otherwise it
 * waits for a GCM registration id, checking again every second, and then either logs in with the
 * saved credentials or opens LoginActivity. onResume copies the push payload from the current
 * intent into fields such as act, which later decide where to go after login. The two handlers run
 * these steps in order on the main thread, and newVersionFlag keeps the token step from running
 * before the version check ends.
 */
package com.altalix.intro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.altalix.R;
import com.altalix.login.LoginActivity;
import com.altalix.main.MainActivity;
import com.altalix.main.MainDetail;
import com.altalix.message.PopMessage;
import com.altalix.notice.DetailNoticeActivity;
import com.altalix.util.BaseActivity;
import com.google.android.gcm.GCMRegistrar;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 인트로 화면
 *
 */

@SuppressLint("HandlerLeak")
public class IntroActivity extends BaseActivity {

	/**
	 * Set to the instance in onResume and cleared in onDestroy, so other code can reach the intro
	 * screen while it is alive.
	 */
	public static Context InContext;
	
	private final String TAG = getClass().getSimpleName().trim();
	/**
	 * Push payload fields filled by onResume and read later by the handler and login callbacks;
	 * act picks the branch in each of them.
	 */
	private String act,nt_idx,nt_title,nt_content,nt_registdate;
	private String message;
	private String[] str;
	private String or_engeneeruserid;
	
	public static Context getInContext() {
		return InContext;
	}

	public static void setInContext(Context inContext) {
		InContext = inContext;
	}
	
	/**
	 * Becomes true once the version check passes or fails, so that from then on each onResume runs
	 * the token and login step again.
	 */
	private boolean newVersionFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(setScreenContentView(R.layout.intro_activity));
		getNewAppVersion();
	}
	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    // Without this, getIntent in onResume would keep returning the intent that first launched
	    // the screen and miss a newer push's extras.
	    setIntent(intent); 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		context=this;
		setInContext(this);
		if(newVersionFlag){
			tokenHandler.sendEmptyMessage(1);
		}
		try{
			// 공지사항 푸쉬
			intent = getIntent();
			// A launch with no "act" extra gives null, so act.equals throws. The catch then sets
			// "12", which matches none of "noti", "GCM" or "message", and later code takes the
			// default branches.
			act = intent.getStringExtra("act");
			if(act.equals("noti"))
			{
				nt_idx = intent.getStringExtra("nt_idx");
				nt_title = intent.getStringExtra("nt_title");
				nt_content = intent.getStringExtra("nt_content");
				nt_registdate = intent.getStringExtra("nt_registdate");
			} 	
			else if(act.equals("GCM"))
			{
				str = intent.getStringArrayExtra("str");
				or_engeneeruserid = intent.getStringExtra("or_engeneeruserid");
			}
			else if(act.equals("message"))
			{
				message = intent.getStringExtra("message");
			}
		} 
		catch(NullPointerException e)
		{
			act = "12";
		}		
	}
	
	// 스토어 버전 체크 시작----------------------------------------------------
	@Override
	protected void getNewAppVersion() {
		Log.i(TAG, "getNewAppVersion");
		Runnable task = new Runnable() {
			@Override
			public void run() {
				getStoreAppVersion();
			}
		};
		Thread thread = new Thread(task);
		// The fetch runs on a worker thread because network I/O is not allowed on the main thread;
		// its result comes back through runOnUiThread.
		thread.start();
	}

	@Override
	public void getStoreAppVersion() {
		Log.i(TAG, "getStoreAppVersion");
		try {
			URL url = new URL("https://play.google.com/store/apps/details?id=com.altalix");
			Source source = new Source(url);
			List<Element> list = source.getAllElements("div");
			System.out.println("list = "+list.size());
			for (int i = 0; i < list.size(); i++) {
				Element el = list.get(i);
				final String attr = el.getAttributeValue("itemprop");
				if (!"".equals(attr)
						&& attr != null
						&& attr.equalsIgnoreCase("softwareVersion")) {
					// Stored in a field so the UI runnable below can read the version text after
					// this worker method returns.
					textExtractor = el.getTextExtractor();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println(getAppVersion()+"////"+textExtractor.toString());
							// Only a newer store version, compared part by part as numbers, shows
							// the update dialog.
							if (isNewerVersion(textExtractor.toString(), getAppVersion())) {
								
								AlertDialog.Builder ad = new AlertDialog.Builder(context);
								ad.setTitle("업데이트");
								ad.setMessage("새로운 버전이 있습니다. \n 업데이트 하시겠습니까?");
								ad.setNegativeButton("확인",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int which) {
												dialog.dismiss();
												// Finishing after opening the store stops the app
												// here, so an outdated install never reaches login.
												intent = new Intent(
														Intent.ACTION_VIEW,
														Uri.parse("market://details?id=com.altalix"));
												startActivity(intent);
												finish();
											}
										});
								// With cancel turned off, the button is the only way to leave the
								// dialog.
								ad.setCancelable(false);
								ad.show();
							} else {
								newVersionFlag = true;
								tokenHandler.sendEmptyMessage(1);
							}
						}
					});
					// Only the first div with itemprop "softwareVersion" is used.
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// No version on the page, or a fetch or parse failure, is treated as "up to date" so the
		// app can still start. Like the check above it runs on the main thread, after onResume, so
		// the token step is queued once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				newVersionFlag = true;
				tokenHandler.sendEmptyMessage(1);
			}
		});
	}
	// 스토어 버전 체크 끝------------------------------------------------------
	
	@SuppressLint("HandlerLeak")
	public void getDeviceTokenAndLogin() {
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		
		deviceToken = GCMRegistrar.getRegistrationId(this);
		System.out.println("Intro_deviceToken : "+deviceToken);
		// With no id yet, it asks GCM to register and queues a retry one second later.
		// tokenHandler ignores the message code, so each retry calls this method again until an id
		// is stored.
		if ("".equals(deviceToken) || deviceToken == null) {
			System.out.println("DeviceToken Null");
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			tokenHandler.sendEmptyMessageDelayed(0, 1000);
			
		} else 
		{
			System.out.println("?????????????????????");
			// Drops any retry still queued so that a late one cannot start a second login once the
			// id is known.
			tokenHandler.removeMessages(0);
			HttpThread hthread = new HttpThread();
			// HttpThread is posted as a Runnable and never started, so its run executes on the
			// main thread after 500 ms and only sends message 0 to mHandler.
			mHandler.postDelayed(hthread, 500);
		}
	}
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// With auto-login on, routing happens after the server reply in parseMemberLogin;
				// otherwise it happens right here from act.
				if ( spf.getBoolean("bis_auto_login", false) ) {
					memberlogin();
				} else
				{
					if(act.equals("noti"))
					{
						loginActivity("noti");
					} 	
					else if(act.equals("GCM"))
					{
						loginActivity("GCM");
					}
					else if(act.equals("message"))
					{
						loginActivity("intro");
						// PopMessage is started after LoginActivity, so it opens on top of the
						// login screen.
						messageActivity();
					}
					else
					{
						loginActivity("intro");
					}
				}
			}
		}
	};

	/**
	 * Any message code leads to the same call; code 1 comes from the version check or onResume,
	 * and code 0 from the one-second retry.
	 */
	private Handler tokenHandler = new Handler() {
		public void handleMessage(Message msg) {
			getDeviceTokenAndLogin();
		}
	};
	
	/**
	 * "noti" and "GCM" forward their payload so LoginActivity can carry on after a manual login;
	 * any other value is passed on as the "activity" extra. The intro screen is not finished here.
	 */
	private void loginActivity(String from) {
		if(from.equals("noti")){
			intent = new Intent(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("nt_idx", nt_idx);
			intent.putExtra("nt_title", nt_title);
			intent.putExtra("nt_content", nt_content);
			intent.putExtra("nt_registdate", nt_registdate);
			intent.putExtra("act", "noti");
			intent.putExtra("activity", "intro");
			startActivity(intent);
			overridePendingTransition(0, 0);
			
		} else if(from.equals("GCM")){
			intent = new Intent(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("str", str);
			intent.putExtra("or_engeneeruserid", or_engeneeruserid);
			intent.putExtra("act", "GCM");
			intent.putExtra("activity", "intro");
			startActivity(intent);
			overridePendingTransition(0, 0);
		} else
		{
			intent = new Intent(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("activity", from);
			startActivity(intent);
			overridePendingTransition(0, 0);
		}		
	}
	
	private void messageActivity() {
		intent = new Intent(this, PopMessage.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("message", message);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Each of the post-login targets below finishes the intro screen, so Back does not return to
	 * it.
	 */
	private void mainActivity() {
		intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}
	
	private void noticActivity() {
		intent = new Intent(this, DetailNoticeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("nt_idx", nt_idx);
		intent.putExtra("nt_title", nt_title);
		intent.putExtra("nt_content", nt_content);
		intent.putExtra("nt_registdate", nt_registdate);
		intent.putExtra("readFlag", "false");
		intent.putExtra("act", "noti");
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}

	private void mainDetailActivity() {
		intent = new Intent(this, MainDetail.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("str", str);
		intent.putExtra("or_engeneeruserid", or_engeneeruserid);
		intent.putExtra("act", "noti");
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Sends the stored id, password and GCM id to the server. An empty reply skips parsing, and
	 * the screen then stays on the intro with no further step.
	 */
	private void memberlogin() {
		Log.i(TAG, "memberJoin");
		nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair("en_userid", spf.getString("bis_id", "")));
		nvp.add(new BasicNameValuePair("en_pwd", spf.getString("bis_pw", "")));
		nvp.add(new BasicNameValuePair("en_gcmId", deviceToken));
		String mResult = getServerAPI("Member/Login.asp", nvp, true);
		if (!"".equals(mResult)) {
			parseMemberLogin(mResult);
		}
	}

	private void parseMemberLogin(String data) {
		Log.i(TAG, "parseMemberJoin");
		try {
			jsonObj = new JSONObject(data);
			// A reply missing either key throws JSONException and ends in the catch below.
			String rtncode = jsonObj.getString("rtncode");
			String msg = jsonObj.getString("msg");
			if ( "200".equals(rtncode) ) {
				toast("로그인 되었습니다.");
				
				// Fills the session fields inherited from BaseActivity, which the next screens
				// read.
				ID = spf.getString("bis_id", "");
				PW = spf.getString("bis_pw", "");
				IDX = jsonObj.getString("en_idx");
				NICKNAME = jsonObj.getString("en_name");
				JISAIDX = jsonObj.getString("en_gmIdx");
				JISAGROUP = jsonObj.getString("en_gmGroup");
				JISANAME = jsonObj.getString("en_gmName");
				System.out.println("intro아이디 ="+spf.getString("bis_id", "")+"//"+IDX);
				
				keepSessionAlive();
				
				// For example, act "message" opens MainActivity and then PopMessage on top of it,
				// while "GCM" opens the detail screen only when the booking's user id matches ID.
				if(act.equals("noti"))
				{
					noticActivity();
				} 	
				else if(act.equals("message"))
				{
					mainActivity();
					messageActivity();
				}
				else 
				{
					if(act.equals("GCM"))
					{
						// 예약번호에 담긴 아이디와 로그인 아이디가 같다면
						if(or_engeneeruserid.equals(ID))
						{
							mainDetailActivity();
						} 
						else
						{
							toast("예약메시지에 기사 아이디가 다릅니다. 다시 로그인 해주세요.");
							mainActivity();
						}
					}
					else
					{
						mainActivity();
					}
				}
			} else {
				toast(msg);
				// Turning auto-login off means the next start goes to the manual login screen, not
				// back to the same failing request.
				spfEditor = spf.edit();
				spfEditor.putBoolean("bis_auto_login", false);
				spfEditor.commit();
				if(act.equals("noti"))
				{
					loginActivity("noti");
				} 	
				else if(act.equals("GCM"))
				{
					loginActivity("GCM");
				}
				else
				{
					loginActivity("intro");
				}
			}
		} catch (JSONException e) {
			// Any reply that is not JSON, or lacks a field, shows a toast, sends the task to the
			// back and ends the process.
			Log.e(TAG, e.getMessage());
			toast("통신이 원할하지 않습니다. 잠시후 다시 사용해주세요.");
			moveTaskToBack(true);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check stops an older instance being destroyed from clearing the reference that a
		// newer one has already set.
		if (InContext == this) {
			setInContext(null);
		}
	}

	@Override
	public void onBackPressed() {
		Log.i(TAG, "onBackPressed");
		// Closes the intro with no exit animation, which also leaves any pending handler steps
		// without a screen.
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Its run only hands control to mHandler with message 0.
	 */
	public class HttpThread extends Thread {
		public void run() {		
			mHandler.sendEmptyMessage(0);
		}
	}
}
