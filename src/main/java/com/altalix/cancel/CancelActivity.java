/*
 * Shows a paged list of orders filtered by the or_state value sent in surroundList, with buttons
 * that switch to the other order-state screens and four buttons that re-sort the list. onCreate
 * finds the views, wires the listeners and creates an empty list and adapter, then requests page 1
 * sorted by registration date. parseMemberList appends each returned row to the shared list,
 * updates the four count labels and refreshes the adapter. scrollLock and msg_page drive paging:
 * every request sets the lock, only a full page of 20 rows releases it, and reaching the end of
 * the list then fetches the next page. The inherited clickable flag keeps a sort button from
 * starting a new request until the previous response has been handled.
 */
package com.altalix.cancel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.altalix.R;
import com.altalix.finish.FinishActivity;
import com.altalix.ing.IngActivity;
import com.altalix.intro.IntroActivity;
import com.altalix.main.MainActivity;
import com.altalix.main.MainItem;
import com.altalix.more.MoreActivity;
import com.altalix.util.BaseActivity;
import com.altalix.util.BaseInterface;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener {
	private final String TAG = getClass().getSimpleName().trim();
	/**
	 * Set by the first back press and cleared by killHandler 3000 ms later; a second press while
	 * it is true ends the process.
	 */
	private boolean killFlag = false;
	private Button btnDataOrder;
	private Button btnAdressOrder;
	private Button btnNameOrder;
	private Button btnChanelOrder;
	private ListView listView;
	private TextView tv_cnt;
	private MainAdapter adapter;
	private ArrayList<MainItem> list;

	/**
	 * True from the start of each request until a full page arrives; onScroll fetches another page
	 * only while this is false.
	 */
	private boolean scrollLock = false;
	/**
	 * One-based page number sent as or_page; sort buttons reset it to 1 and onScroll increments it
	 * before each further fetch.
	 */
	private int msg_page = 1;
	/**
	 * Server column name sent as or_orderBY, kept so that scroll paging keeps the sort that
	 * fetched the first page.
	 */
	private String orderBY;

	// Main
	private Button btnReserv;
	private Button btnIng;
	private Button btnFinish;
	private Button btnCancel;
	private Button btnMore;
	private TextView textReserv;
	private TextView textIng;
	private TextView textFinish;
	private TextView textCancel;

	/**
	 * Receives the delayed empty message queued in onBackPressed, so the exit window closes three
	 * seconds after the first press.
	 */
	@SuppressLint("HandlerLeak")
	Handler killHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Reset the back-press flag
			killFlag = false;
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(setScreenContentView(R.layout.list_cancel));
		context = this;

		// setContents must run first because setListener and setList use the views it finds;
		// setList must run before surroundList because parsing appends to list and notifies
		// adapter.
		setContents();
		setListener();
		setList();

		orderBY = "or_registdate";
		System.out.println(msg_page);
		surroundList(orderBY, msg_page);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The inherited counters are zeroed before checkNoti, and the tv_cnt badge is hidden
		// whenever notice_miss is still 0 afterwards.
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

	/**
	 * Replaces both the list and the adapter with new empty ones, so a sort button starts from an
	 * empty list instead of appending new rows after the old ones.
	 */
	private void setList() {
		list = new ArrayList<MainItem>();
		adapter = new MainAdapter(context, setScreenContentView(R.layout.item_main), list,
				true);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * The lock is set before the request so that onScroll events fired meanwhile, including those
	 * from the adapter refresh, cannot request the same page again.
	 */
	private void surroundList(String or_orderBY, int page) {
		Log.i(TAG, "memberJoin");
		scrollLock = true;
		nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair("en_idx", IDX));
		nvp.add(new BasicNameValuePair("or_state", "취소"));
		nvp.add(new BasicNameValuePair("or_orderBY", or_orderBY));
		nvp.add(new BasicNameValuePair("or_page", page + ""));
		// An empty result skips parsing, so scrollLock keeps the value set before the call;
		// clickable is reset.
		String mResult = getServerAPI("Order/Order_List.asp", nvp, true);
		if (!"".equals(mResult)) {
			parseMemberList(mResult);
		} else {
			clickable = false;
		}
	}

	private void parseMemberList(String data) {
		Log.i(TAG, "parseMemberJoin");
		// clickable goes back to false here, or in surroundList on an empty result, which
		// re-enables the sort buttons.
		clickable = false;
		try {
			jsonObj = new JSONObject(data);
			// rtncode picks the branch: "200" carries rows in data, "104" returns to the intro
			// screen, "106" carries only the counts, and any other code shows msg.
			String rtncode = jsonObj.getString("rtncode");
			String msg = jsonObj.getString("msg");
			if ("200".equals(rtncode)) {
				jsonList = new JSONArray(jsonObj.getString("data"));
				if ((jsonList != null) && (jsonList.length() >= 1)) {
					for (int i = 0; i < jsonList.length(); i++) {
						// Each element is re-parsed into the inherited jsonObj, replacing the
						// response object. A missing key makes getString throw, which ends the
						// loop: rows already added stay in list, but the adapter is not notified
						// and scrollLock stays true.
						jsonObj = new JSONObject(jsonList.getString(i));
						// Every row carries cnt1 to cnt4, so the labels end up showing the values
						// of the last row.
						textReserv.setText("예약 " + jsonObj.getString("cnt1"));
						textIng.setText("진행 " + jsonObj.getString("cnt2"));
						textFinish.setText("완료 " + jsonObj.getString("cnt3"));
						textCancel.setText("취소 " + jsonObj.getString("cnt4"));
						item = new MainItem();
						item.setOr_idx(jsonObj.getString("or_idx"));
						item.setOr_ordernum(jsonObj.getString("or_ordernum"));
						item.setOr_maker(jsonObj.getString("or_maker"));
						item.setOr_type(jsonObj.getString("or_type"));
						item.setOr_name(jsonObj.getString("or_name"));
						item.setOr_chanel(jsonObj.getString("or_chanel"));
						item.setOr_orddate(jsonObj.getString("or_orddate"));
						item.setOr_ordtime_hour(jsonObj
								.getString("or_ordtime_hour"));
						item.setOr_ordtime_minite(jsonObj
								.getString("or_ordtime_minite"));
						item.setOr_username(jsonObj.getString("or_username"));
						item.setOr_carmaker(jsonObj.getString("or_carmaker"));
						item.setOr_carmodel(jsonObj.getString("or_carmodel"));
						item.setOr_grname(jsonObj.getString("or_grname"));
						item.setOr_groupPay(jsonObj.getString("or_groupPay"));
						item.setOr_comPay(jsonObj.getString("or_comPay"));
						item.setOr_hp(jsonObj.getString("or_hp"));
						item.setOr_registdate(jsonObj
								.getString("or_registdate"));
						item.setOr_address1(jsonObj.getString("or_address1"));
						item.setOr_address2(jsonObj.getString("or_address2"));
						item.setOr_workType(jsonObj.getString("or_workType"));
						item.setOr_state(jsonObj.getString("or_state"));
						item.setOr_payType(jsonObj.getString("or_payType"));
						item.setOr_payment(jsonObj.getString("or_payment"));
						item.setOr_memo(jsonObj.getString("or_memo"));
						item.setMainNum(jsonObj.getString("cnt1"));
						item.setIngNum(jsonObj.getString("cnt2"));
						item.setFinishNum(jsonObj.getString("cnt3"));
						item.setCancelNum(jsonObj.getString("cnt4"));
						item.setOr_workmemo(jsonObj.getString("or_workmemo"));
						item.setOr_desorption(jsonObj
								.getString("or_desorption"));
						item.setOr_rvsuvinstall(jsonObj
								.getString("or_rvsuvinstall"));
						item.setOr_imported(jsonObj.getString("or_imported"));
						item.setOr_workdate(jsonObj.getString("or_workdate"));
						list.add(item);
					}

					// A page of 20 rows is taken to mean more may follow. For example, 20 rows
					// release the lock so scrolling to the end requests page 2, while 7 rows leave
					// it locked and no later page is requested.
					if (jsonList.length() == 20) {
						scrollLock = false;
					}

					adapter.notifyDataSetChanged();
				} else {
					// An empty data array leaves scrollLock true, which also stops further paging.
					toast("데이터가 없습니다.");
				}
			} else if ("104".equals(rtncode)) {
				toast(msg);
				// Clears the activities above IntroActivity, opens it and closes this screen
				// without animation.
				intent = new Intent(context, IntroActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			} else if ("106".equals(rtncode)) {
				System.out.println(msg);
				// In this branch the counts are read from the top-level response object, not from
				// rows.
				textReserv.setText("예약 " + jsonObj.getString("cnt1"));
				textIng.setText("진행 " + jsonObj.getString("cnt2"));
				textFinish.setText("완료 " + jsonObj.getString("cnt3"));
				textCancel.setText("취소 " + jsonObj.getString("cnt4"));
			} else {
				toast(msg);
			}

		} catch (JSONException e) {
			// Any parse failure is logged, then a toast is shown; list and lock stay as they were
			// when the exception was thrown.
			Log.e(TAG, e.getMessage());
			toast("통신이 원할하지 않습니다.");
		}
	}

	@Override
	public void onBackPressed() {
		// moveTaskToBack runs before killProcess so the task leaves the screen before the process
		// ends.
		if (!killFlag) {
			Toast.makeText(this,
					"뒤로가기 키를 한번 더 누르시면 종료됩니다.",
					Toast.LENGTH_LONG)
					.show();
			killFlag = true;
			killHandler.sendEmptyMessageDelayed(0, 3000);
		} else {
			this.moveTaskToBack(true);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}


	// ====================================================================================
	// ==========================================Event=====================================
	@Override
	public void onClick(View v) {
		// The order-state buttons open their screens with CLEAR_TOP and SINGLE_TOP and finish this
		// one. btnCancel is registered as a listener but has no case here, so its clicks match
		// nothing and have no effect.
		switch (v.getId()) {

		// Main
		case R.id.btnReserv:
			intent = new Intent(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.btnIng:
			intent = new Intent(context, IngActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.btnFinish:
			intent = new Intent(context, FinishActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.btnMore:
			intent = new Intent(this, MoreActivity.class);
			// The four label texts are passed as CharSequence extras, so MoreActivity receives the
			// counts as they were last displayed.
			intent.putExtra("booking", textReserv.getText());
			intent.putExtra("ing", textIng.getText());
			intent.putExtra("finish", textFinish.getText());
			intent.putExtra("cancel", textCancel.getText());
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
			break;
		// List
		case R.id.btnDataOrder:
			// clickable is set before the request and is set back to false in parseMemberList or
			// on an empty result, so taps made before that point are ignored. The tapped button
			// then gets the selected background and the other three get the normal one.
			if (!clickable) {
				clickable = true;
				setList();
				orderBY = "or_registdate";
				msg_page = 1;
				surroundList(orderBY, msg_page);
				btnDataOrder.setBackgroundResource(R.drawable.btn_tap_date_sel);
				btnAdressOrder
						.setBackgroundResource(R.drawable.btn_tap_addr_nor);
				btnNameOrder
						.setBackgroundResource(R.drawable.btn_tap_name_nor);
				btnChanelOrder
						.setBackgroundResource(R.drawable.btn_tap_channel_nor);
			}
			break;
		case R.id.btnAdressOrder:
			// Same steps as the date sort, sorting by or_address1.
			if (!clickable) {
				clickable = true;
				setList();
				orderBY = "or_address1";
				msg_page = 1;
				surroundList(orderBY, msg_page);
				btnDataOrder.setBackgroundResource(R.drawable.btn_tap_date_nor);
				btnAdressOrder
						.setBackgroundResource(R.drawable.btn_tap_addr_sel);
				btnNameOrder
						.setBackgroundResource(R.drawable.btn_tap_name_nor);
				btnChanelOrder
						.setBackgroundResource(R.drawable.btn_tap_channel_nor);
			}
			break;
		case R.id.btnNameOrder:
			// Same steps as the date sort, sorting by or_username.
			if (!clickable) {
				clickable = true;
				setList();
				orderBY = "or_username";
				msg_page = 1;
				surroundList(orderBY, msg_page);
				btnDataOrder.setBackgroundResource(R.drawable.btn_tap_date_nor);
				btnAdressOrder
						.setBackgroundResource(R.drawable.btn_tap_addr_nor);
				btnNameOrder
						.setBackgroundResource(R.drawable.btn_tap_name_sel);
				btnChanelOrder
						.setBackgroundResource(R.drawable.btn_tap_channel_nor);
			}
			break;
		case R.id.btnChanelOrder:
			// Same steps as the date sort, sorting by or_chanel.
			if (!clickable) {
				clickable = true;
				setList();
				orderBY = "or_chanel";
				msg_page = 1;
				surroundList(orderBY, msg_page);
				btnDataOrder.setBackgroundResource(R.drawable.btn_tap_date_nor);
				btnAdressOrder
						.setBackgroundResource(R.drawable.btn_tap_addr_nor);
				btnNameOrder
						.setBackgroundResource(R.drawable.btn_tap_name_nor);
				btnChanelOrder
						.setBackgroundResource(R.drawable.btn_tap_channel_sel);

			}
			break;
		}
	}

	// =====================================================================================
	// ===================================View Object Element===============================
	// =====================================================================================
	private void setContents() {
		btnReserv = (Button) findViewById(R.id.btnReserv);
		btnIng = (Button) findViewById(R.id.btnIng);
		btnFinish = (Button) findViewById(R.id.btnFinish);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnMore = (Button) findViewById(R.id.btnMore);

		// Sub Tab Count Text
		textReserv = (TextView) findViewById(R.id.textReserv);
		textIng = (TextView) findViewById(R.id.textIng);
		textFinish = (TextView) findViewById(R.id.textFinish);
		textCancel = (TextView) findViewById(R.id.textCancel);

		// Get List Sorting Button
		btnDataOrder = (Button) findViewById(R.id.btnDataOrder);
		btnAdressOrder = (Button) findViewById(R.id.btnAdressOrder);
		btnNameOrder = (Button) findViewById(R.id.btnNameOrder);
		btnChanelOrder = (Button) findViewById(R.id.btnChanelOrder);

		// Get List Data
		listView = (ListView) findViewById(R.id.listView);

		// Notice Counter
		tv_cnt = (TextView) findViewById(R.id.tv_cnt);
	}

	// =====================================================================================
	// ============================Event Listener=========================================
	private void setListener() {
		btnReserv.setOnClickListener(this);
		btnIng.setOnClickListener(this);
		btnFinish.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		btnDataOrder.setOnClickListener(this);
		btnAdressOrder.setOnClickListener(this);
		btnNameOrder.setOnClickListener(this);
		btnChanelOrder.setOnClickListener(this);

		// The scroll callback, not a button, loads every page after the first.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Total Count - ListView Visible Count
				int count = totalItemCount - visibleItemCount;

				// Scroll Position == Last Item(List Data End) and list is not empty
				if ((firstVisibleItem >= count) && (totalItemCount != 0)) {
					// For example, with 20 rows and 6 visible, count is 14, so once
					// firstVisibleItem reaches 14 the last row is on screen and page msg_page + 1
					// is requested if unlocked.
					if (scrollLock == false) {
						surroundList(orderBY, ++msg_page);
					}
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped row is only stored in the inherited item field; the Intent itself
				// carries no extras.
				item = list.get(position);
				intent = new Intent(context, CancelDetail.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				overridePendingTransition(0, 0);

			}
		});

	}

	// ======================================================================================
	// ============================================Custom Adapter============================

	public class MainAdapter extends ArrayAdapter<MainItem> implements
			BaseInterface {

		private final String TAG = getClass().getSimpleName().trim();
		/**
		 * Stored from the constructor's Debug argument; getView does not read it.
		 */
		private final boolean D;
		private Context context;
		private int resource;
		private ArrayList<MainItem> list;
		private LayoutInflater inflater;
		/**
		 * These fields are overwritten on every getView call, so they refer only to the row bound
		 * most recently.
		 */
		private MainItem item;
		private TextView textDate;
		private TextView textTradeName;
		private TextView textBookingNum;
		private TextView textAdress;
		private TextView textMemo;
		private ImageView imgSystem;
		private ImageView imgPayment;

		public MainAdapter(Context context, int resource,
				ArrayList<MainItem> list, boolean Debug) {
			super(context, resource, list);
			this.context = context;
			this.resource = resource;
			this.list = list;
			this.D = Debug;
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			// A recycled view passed in as v is reused, otherwise one is inflated without a
			// parent. Child views are looked up again on every call because no holder is kept.
			item = list.get(position);
			if (v == null) {
				v = inflater.inflate(resource, null);
			}
			textDate = (TextView) v.findViewById(R.id.textDate);
			textTradeName = (TextView) v.findViewById(R.id.textTradeName);
			textBookingNum = (TextView) v.findViewById(R.id.textBookingNum);
			textAdress = (TextView) v.findViewById(R.id.textAdress);
			textMemo = (TextView) v.findViewById(R.id.textMemo);
			imgSystem = (ImageView) v.findViewById(R.id.imgSystem);
			imgPayment = (ImageView) v.findViewById(R.id.imgPayment);

			// org.json's getString returns the text "null" for a JSON null, which like any value
			// shorter than 10 characters shows no date.
			if (item.getOr_registdate().length() >= 10) {
				// Example: "2015-03-07 10:20" becomes "2015.03.07 10:20", and substring(2, 10)
				// gives "15.03.07".
				textDate.setText(item.getOr_registdate().replace("-", ".")
						.substring(2, 10));
			} else {
				textDate.setText("");
			}
			// Unmatched work types clear the image, so a recycled row never keeps the label of the
			// row it showed before.
			if (item.getOr_workType().equals("장착")) {
				imgSystem.setImageResource(R.drawable.lbl_k_equip);
			} else if (item.getOr_workType().equals("무상AS")) {
				imgSystem.setImageResource(R.drawable.lbl_k_free);
			} else if (item.getOr_workType().equals("유상AS")) {
				imgSystem.setImageResource(R.drawable.lbl_k_cost);
			} else if (item.getOr_workType().equals("반품")) {
				imgSystem.setImageResource(R.drawable.lbl_k_return);
			} else {
				imgSystem.setImageDrawable(null);
			}

			// The same clearing rule applies to the payment label for unmatched pay types.
			if (item.getOr_payType().equals("무료장착")) {
				imgPayment.setImageResource(R.drawable.lbl_c_freedqu);
			} else if (item.getOr_payType().equals("현장결제")) {
				imgPayment.setImageResource(R.drawable.lbl_c_pay);
			} else if (item.getOr_payType().equals("무료쿠폰")) {
				imgPayment.setImageResource(R.drawable.lbl_c_paycomp);
			} else {
				imgPayment.setImageDrawable(null);
			}


			String carmaker = "";
			// Only the car maker and the memo have the text "null" blanked. Other fields such as
			// the order number or address are shown as they arrive, "null" included.
			if ("null".equals(item.getOr_carmaker())) {
				carmaker = "";
			} else {
				carmaker = item.getOr_carmaker();
			}
			textBookingNum
					.setText(item.getOr_ordernum() + "/" + item.getOr_username() + "/" + carmaker);
			textTradeName
					.setText(item.getOr_name() + "/" + item.getOr_chanel() + "/" + item.getOr_hp());
			// The two address parts are joined with one space, even when the second part is empty.
			textAdress.setText(item.getOr_address1() + " "
					+ item.getOr_address2());
			textMemo.setText("null".equals(item.getOr_memo()) ? ""
					: item.getOr_memo());

			return v;
		}
	}

}
