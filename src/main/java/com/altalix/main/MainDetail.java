/*
 * Shows one service order in detail and lets the user act on it: the order arrives as a 28-entry
 * string array in the launching intent, is copied into a MainItem, and fills the text views, while
 * onClick routes every button. Changing the date, advancing the progress state and adding a memo
 * all use the same pair of steps. First, a method builds en_idx/or_idx parameters, shows the
 * progress dialog and calls getServerAPI. Then a parse method resets clickable, closes the dialog
 * and branches on the JSON rtncode: 200 applies the change, 104 returns to IntroActivity, and any
 * other code toasts msg. The fields item, intent, nvp, jsonObj, pro and clickable are not declared
 * here and are shared by these steps.
 */
package com.altalix.main;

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
import com.altalix.ing.IngActivity;
import com.altalix.intro.IntroActivity;
import com.altalix.util.BaseActivity;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 메인 상세화면
 */
public class MainDetail extends BaseActivity {
	/**
	 * Log tag taken from the runtime class name, so subclasses log under their own name.
	 */
	private final String TAG = getClass().getSimpleName().trim();
	private LinearLayout bg;
	private ScrollView scbg;
	private Button btnBack;
	private Button btnIng, btnSms, btnCall, btnMap, btnCancel, btnMemo,
			btnModel, btnTradeName, btn_year, btn_month, btn_day;
	private EditText editMemo;

	private TextView textName, textPhone, textAdress, textPayment, textAdd,
			textSystem, textModel, textTradeName, textMemo, textUMemo;

	/**
	 * Memo text read from editMemo when a request is built; parseMemberMemo appends this same
	 * value to the screen, so it must not change between send and parse.
	 */
	private String memo;
	/**
	 * Holds the order fields by fixed position; onCreate replaces this array with the intent's
	 * array and reads indexes 0 to 27, so a shorter array throws ArrayIndexOutOfBoundsException,
	 * which the NullPointerException catch does not handle.
	 */
	private String[] str = new String[28];
	/**
	 * Launch mode from the "act" extra; it stays null when the extra is absent, and both back
	 * paths rely on catching the resulting NullPointerException to simply finish.
	 */
	private String act;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		// 타이틀바 없음
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(setScreenContentView(R.layout.detail_service_main));

		// 컨탠츠 설정
		setContents();
		// 리스너 설정
		setListener();

		// The order is only read from the intent when "act" is present; otherwise item keeps
		// whatever value it already held.
		intent = getIntent();
		act = intent.getStringExtra("act");
		if (act != null) {
			try {
				// Each array index maps to one MainItem setter, so the sender must build the array
				// in exactly this order.
				str = intent.getStringArrayExtra("str");
				item = new MainItem();
				item.setOr_idx(str[0]);
				item.setOr_ordernum(str[1]);
				item.setOr_maker(str[2]);
				item.setOr_type(str[3]);
				item.setOr_name(str[4]);
				item.setOr_chanel(str[5]);
				item.setOr_orddate(str[6]);
				item.setOr_ordtime_hour(str[7]);
				item.setOr_ordtime_minite(str[8]);
				item.setOr_username(str[9]);
				item.setOr_carmaker(str[10]);
				item.setOr_carmodel(str[11]);
				item.setOr_grname(str[12]);
				item.setOr_groupPay(str[13]);
				item.setOr_comPay(str[14]);
				item.setOr_hp(str[15]);
				item.setOr_registdate(str[16]);
				item.setOr_address1(str[17]);
				item.setOr_address2(str[18]);
				item.setOr_workType(str[19]);
				item.setOr_state(str[20]);
				item.setOr_payType(str[21]);
				item.setOr_payment(str[22]);
				item.setOr_memo(str[23]);
				item.setOr_workmemo(str[24]);
				item.setOr_desorption(str[25]);
				item.setOr_rvsuvinstall(str[26]);
				item.setOr_imported(str[27]);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		// 예약날짜 버튼 데이터 셋팅
		if (!item.getOr_orddate().equals("1900-01-01")) {
			// The order date is expected as YYYY-MM-DD, so characters 0-4, 5-7 and 8-10 give year,
			// month and day; "1900-01-01" marks an unset date, which instead shows today's date
			// and sends it to the server straight away.
			btn_year.setText(item.getOr_orddate().substring(0, 4));
			btn_month.setText(item.getOr_orddate().substring(5, 7));
			btn_day.setText(item.getOr_orddate().substring(8, 10));
		} else {
			// 날짜를 오늘날짜로 변경
			btn_year.setText(CurYearFormat.format(date));
			btn_month.setText(CurMonthFormat.format(date));
			btn_day.setText(CurDayFormat.format(date));
			// 날짜 서버에 업데이트
			memDateUpdate(CurYearFormat.format(date),
					CurMonthFormat.format(date), CurDayFormat.format(date));
		}

		// 전달받은 데이터를 -> 텍스트 뷰에 표시
		textName.setText(item.getOr_username());
		textPhone.setText(item.getOr_hp());
		textAdress.setText(item.getOr_address1() + " " + item.getOr_address2());
		// If the payment does not parse as a number, the exception path shows the raw text instead
		// of the df-formatted amount; both paths use red text.
		try {
			textPayment.setText(item.getOr_payType() + "("
					+ df.format(Double.parseDouble(item.getOr_payment()))
					+ "원)");
			textPayment.setTextColor(Color.RED);
		} catch (Exception e) {
			textPayment.setText(item.getOr_payType() + "("
					+ item.getOr_payment() + "원)");
			textPayment.setTextColor(Color.RED);
		}
		Log.i(TAG, "item.getOr_desorption() : " + item.getOr_desorption());
		Log.i(TAG, "item.getOr_rvsuvinstall(): " + item.getOr_rvsuvinstall());
		Log.i(TAG, "item.getOr_imported() : " + item.getOr_imported());
		// The three extra charges are formatted together, so if any one fails to parse, all three
		// are shown as raw text.
		try {
			textAdd.setText("기존제품탈거("
					+ df.format(Double.parseDouble(item.getOr_desorption()))
					+ "원)/RV,SUV장착("
					+ df.format(Double.parseDouble(item.getOr_rvsuvinstall()))
					+ "원)/수입차,특수차량("
					+ df.format(Double.parseDouble(item.getOr_imported()))
					+ "원)");
			textAdd.setTextColor(Color.RED);
		} catch (Exception e) {
			textAdd.setText("기존제품탈거(" + item.getOr_desorption()
					+ "원)/RV,SUV장착(" + item.getOr_rvsuvinstall()
					+ "원)/수입차,특수차량(" + item.getOr_imported() + "원)");
			textAdd.setTextColor(Color.RED);
		}

		textSystem.setText(item.getOr_workType());
		// null 처리
		String carM = "null".equals(item.getOr_carmodel()) ? "" : item
				.getOr_carmodel();
		// Fields arrive as the literal text "null" when unset; if the maker is "null" the whole
		// model line is blank even when a model exists, otherwise it reads "[maker] model".
		textModel
				.setText("null".equals(item.getOr_carmaker()) ? "" : "["
						+ item.getOr_carmaker() + "] " + carM);
		textTradeName.setText(item.getOr_name() + "/" + item.getOr_chanel());

		// Same "null" text check for the customer memo and the work memo.
		textUMemo.setText("null".equals(item.getOr_memo()) ? "" : item
				.getOr_memo());
		textMemo.setText("null".equals(item.getOr_workmemo()) ? "" : item
				.getOr_workmemo());
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
	}

	@Override
	public void onBackPressed() {
		// When opened with act "GCM", back reopens MainActivity with CLEAR_TOP and SINGLE_TOP
		// instead of returning to the previous screen; overridePendingTransition(0, 0) suppresses
		// the close animation.
		Log.i(TAG, "onBackPressed");
		try {
			if (act.equals("GCM")) {
				intent = new Intent(context, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			} else {
				finish();
				overridePendingTransition(0, 0);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			finish();
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Log.i(TAG, "onClick");
		Uri uri;
		switch (v.getId()) {
		// back
		case R.id.btnBack:
			// Mirrors onBackPressed so the on-screen back button and the system back key behave
			// alike; keep the two in step when changing either.
			try {
				if (act.equals("GCM")) {
					intent = new Intent(context, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				} else {
					finish();
					overridePendingTransition(0, 0);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				finish();
				overridePendingTransition(0, 0);
			}
			break;
		// 진행중 버튼
		case R.id.btnIng:
			memberIng();
			break;
		// 문자 보내기
		case R.id.btnSms:
			// Opens an SMS composer addressed to the customer's phone, with a preset body asking
			// them to call back; the user still sends it.
			uri = Uri.parse("smsto:" + item.getOr_hp());
			intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.setData(Uri.parse("smsto:" + item.getOr_hp()));
			intent.putExtra("sms_body",
					"블랙박스 장착기사입니다. 고객님과 전화연결이 되지않아 문자남깁니다. 연락부탁드립니다.");
			startActivity(intent);
			break;
		// 전화
		case R.id.btnCall:
			// ACTION_CALL places the call directly rather than opening the dialer, which needs the
			// CALL_PHONE permission.
			intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + item.getOr_hp()));
			startActivity(intent);
			break;
		// 지도보기
		case R.id.btnMap:
			// The two address parts are joined with a space, as the address is shown on screen.
			geoPointTask = new geoPointTask().execute(item.getOr_address1()
					+ " " + item.getOr_address2());
			break;
		// 예약취소
		case R.id.btnCancel:
			// CancelDialog receives the order index and answers through onActivityResult with
			// request code 10.
			intent = new Intent(context, CancelDialog.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("or_idx", item.getOr_idx());
			startActivityForResult(intent, 10);
			overridePendingTransition(0, 0);
			break;
		// 추천정보 차종
		case R.id.btnModel:
			searchActivity();
			break;
		// 추천정보 상호명
		case R.id.btnTradeName:
			samActivity();
			break;
		// 예약일 년
		case R.id.btn_year:
			onClickYear();
			break;
		// 예약일 월
		case R.id.btn_month:
			onClickMonth();
			break;
		// 예약일 일
		case R.id.btn_day:
			onClickDay();
			break;
		// 매모 등록
		case R.id.btnMemo:
			// An empty memo box only shows a toast; no request is made.
			if (editMemo.getText().length() < 1) {
				toast("메모를 입력 해주세요.");
			} else {
				// 중복클릭방지
				if (!clickable) {
					// The parse methods reset this flag, or memberMemo on an empty reply.
					clickable = true;
					memberMemo();
				}
			}
			break;
		default:
			break;
		}
	}

	// 설치날짜 수정
	private void memDateUpdate(String yy, String mm, String dd) {
		// Sends the install date as yy-mm-dd built from its three parts; it is called from
		// onCreate for an unset date and after a day is picked.
		Log.i(TAG, "memberMemo");
		progressDialogShow();
		memo = editMemo.getText().toString();
		nvp = new ArrayList<NameValuePair>();
		nvp.add(new BasicNameValuePair("en_idx", IDX));
		nvp.add(new BasicNameValuePair("or_idx", item.getOr_idx()));
		// The parts are joined as text, so the button labels must already be zero-padded where the
		// server expects it.
		nvp.add(new BasicNameValuePair("or_yymmdd", yy + "-" + mm + "-" + dd));

		// An empty reply skips parsing; the progress dialog closes and clickable is reset.
		String mResult = getServerAPI("order/OrderDate_Update.asp",
				nvp, true);
		if (!"".equals(mResult)) {
			parseMemberDateUpdate(mResult, yy + "-" + mm + "-" + dd);
		} else {
			clickable = false;
			pro.dismiss();
		}
	}

	// 설치날짜 수정(파싱)
	private void parseMemberDateUpdate(String data, String date) {
		// Resets clickable and closes the dialog before parsing, so a malformed reply still
		// releases the screen.
		Log.i(TAG, "parseMemberJoin");
		try {
			clickable = false;
			if (pro.isShowing())
				pro.dismiss();
			jsonObj = new JSONObject(data);
			String rtncode = jsonObj.getString("rtncode");
			String msg = jsonObj.getString("msg");

			if ("200".equals(rtncode)) {
				// Only a 200 reply updates the in-memory date; on other codes the date buttons
				// keep the picked values even though the server did not accept them.
				item.setOr_orddate(date);

			} else if ("104".equals(rtncode)) {
				toast(msg);
				intent = new Intent(context, IntroActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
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

	// 진행상태 변경
	private void memberIng() {
		// Asks the server to advance this order's progress state; only the two indexes are sent.
		Log.i(TAG, "memberJoin");
		progressDialogShow();
		memo = editMemo.getText().toString();
		nvp = new ArrayList<NameValuePair>();
		nvp.add(new BasicNameValuePair("en_idx", IDX));
		nvp.add(new BasicNameValuePair("or_idx", item.getOr_idx()));

		String mResult = getServerAPI("Order/OrderState_Update.asp",
				nvp, true);
		if (!"".equals(mResult)) {
			parseMemberIng(mResult);
		} else {
			clickable = false;
			pro.dismiss();
		}
	}

	// 진행상태 변경(파싱)
	private void parseMemberIng(String data) {
		// clickable is reset outside the try, so it is cleared even when parsing throws.
		Log.i(TAG, "parseMemberJoin");
		clickable = false;
		try {
			if (pro.isShowing())
				pro.dismiss();
			jsonObj = new JSONObject(data);
			String rtncode = jsonObj.getString("rtncode");
			String msg = jsonObj.getString("msg");

			// A 200 reply opens IngActivity and closes this screen.
			if ("200".equals(rtncode)) {
				// 진행중 화면으로 이동
				intent = new Intent(context, IngActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);

			} else if ("104".equals(rtncode)) {
				toast(msg);
				intent = new Intent(context, IntroActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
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

	// 메모업로드
	private void memberMemo() {
		Log.i(TAG, "memberMemo");
		progressDialogShow();
		memo = editMemo.getText().toString();
		nvp = new ArrayList<NameValuePair>();
		nvp.add(new BasicNameValuePair("en_idx", IDX));
		nvp.add(new BasicNameValuePair("or_idx", item.getOr_idx()));
		// The whole work memo is sent, not just the new line: with existing text "A" and new text
		// "B" the server gets "A\nB", and with an empty work memo it gets "\nB".
		nvp.add(new BasicNameValuePair("or_workmemo", textMemo.getText()
				.toString() + "\n" + memo));

		String mResult = getServerAPI("Order/WorkMemo_Insert.asp",
				nvp, true);
		if (!"".equals(mResult)) {
			parseMemberMemo(mResult);
		} else {
			clickable = false;
			pro.dismiss();
		}
	}

	// 메모업로드(파싱)
	private void parseMemberMemo(String data) {
		Log.i(TAG, "parseMemberJoin");
		clickable = false;
		try {
			if (pro.isShowing())
				pro.dismiss();
			jsonObj = new JSONObject(data);
			String rtncode = jsonObj.getString("rtncode");
			String msg = jsonObj.getString("msg");

			if ("200".equals(rtncode)) {
				// 화면의 메모에 추가
				textMemo.setText(textMemo.getText().toString() + "\n" + memo);
				editMemo.setText("");

			} else if ("104".equals(rtncode)) {
				toast(msg);
				intent = new Intent(context, IntroActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println(requestCode + "//" + resultCode);
		// Any child result with code 200 closes this screen, whatever the request code.
		if (resultCode == 200) {
			finish();
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Picking a year or a month only changes the button label; nothing is sent until a day is
	 * chosen.
	 */
	protected void onClickYear() {
		Log.i(TAG, "onClickCategory");
		new AlertDialog.Builder(context)
				.setTitle("검색조건을 선택해주세요.")
				.setSingleChoiceItems(categoryYear, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								System.out.println(which);
								dialog.dismiss();
								btn_year.setText(categoryYear[which]);
							}
						}).create().show();
	}

	protected void onClickMonth() {
		Log.i(TAG, "onClickCategory");
		new AlertDialog.Builder(context)
				.setTitle("검색조건을 선택해주세요.")
				.setSingleChoiceItems(categoryMonth, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								System.out.println(which);
								dialog.dismiss();
								btn_month.setText(categoryMonth[which]);
							}
						}).create().show();
	}

	/**
	 * The day dialog is the only picker that saves: choosing a day sends all three button labels
	 * through memDateUpdate.
	 */
	protected void onClickDay() {
		Log.i(TAG, "onClickCategory");
		new AlertDialog.Builder(context)
				.setTitle("검색조건을 선택해주세요.")
				.setSingleChoiceItems(categoryDay1, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								System.out.println(which);
								dialog.dismiss();
								btn_day.setText(categoryDay1[which]);
								memDateUpdate(btn_year.getText().toString(),
										btn_month.getText().toString(),
										btn_day.getText().toString());
							}
						}).create().show();
	}

	/**
	 * Must run before setListener and before onCreate writes to any view, since these fields are
	 * null until then.
	 */
	private void setContents() {
		Log.i(TAG, "setContents");
		bg = (LinearLayout) findViewById(R.id.bg);
		scbg = (ScrollView) findViewById(R.id.scbg);
		btnBack = (Button) findViewById(R.id.btnBack);
		editMemo = (EditText) findViewById(R.id.editMemo);
		textName = (TextView) findViewById(R.id.textName);
		textPhone = (TextView) findViewById(R.id.textPhone);
		textAdress = (TextView) findViewById(R.id.textAdress);
		textPayment = (TextView) findViewById(R.id.textPayment);
		textAdd = (TextView) findViewById(R.id.textAdd);
		textSystem = (TextView) findViewById(R.id.textSystem);
		textModel = (TextView) findViewById(R.id.textModel);
		textTradeName = (TextView) findViewById(R.id.textTradeName);
		textMemo = (TextView) findViewById(R.id.textMemo);
		textUMemo = (TextView) findViewById(R.id.textUMemo);
		btnIng = (Button) findViewById(R.id.btnIng);
		btnSms = (Button) findViewById(R.id.btnSms);
		btnCall = (Button) findViewById(R.id.btnCall);
		btnMap = (Button) findViewById(R.id.btnMap);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnMemo = (Button) findViewById(R.id.btnMemo);
		btnModel = (Button) findViewById(R.id.btnModel);
		btnTradeName = (Button) findViewById(R.id.btnTradeName);
		btn_year = (Button) findViewById(R.id.btn_year);
		btn_month = (Button) findViewById(R.id.btn_month);
		btn_day = (Button) findViewById(R.id.btn_day);
	}

	/**
	 * 리스너 설정
	 */
	private void setListener() {
		Log.i(TAG, "setListener");
		// The background and scroll view are registered too; in this class's switch their ids fall
		// to the default branch after super.onClick runs.
		scbg.setOnClickListener(this);
		bg.setOnClickListener(this);
		btnIng.setOnClickListener(this);
		btnSms.setOnClickListener(this);
		btnCall.setOnClickListener(this);
		btnMap.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnMemo.setOnClickListener(this);
		btnModel.setOnClickListener(this);
		btnTradeName.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btn_year.setOnClickListener(this);
		btn_month.setOnClickListener(this);
		btn_day.setOnClickListener(this);
	}
}
