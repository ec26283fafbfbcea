/*
 * Shows a paged, sortable list of orders fetched from the "Order/Orderdone_List.asp" server call,
 * with an optional start/end date filter picked through dialogs. surroundList builds the request
 * from the current sort key, page number and (when searching) the six date buttons, then hands the
 * reply to parseMemberList, which appends rows to the shared list and refreshes the four count
 * labels. The scroll listener asks for the next page only while scrollLock is false, and
 * parseMemberList clears it only after a full page of 20 rows. Each sort or search tab first
 * replaces the list and adapter through setList and restarts at page 1, guarded by the inherited
 * clickable flag.
 */
package com.altalix.finish;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.altalix.cancel.CancelActivity;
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

/**
 * Relies on inherited state not declared here (context, IDX, nvp, jsonObj, jsonList, item, intent,
 * clickable, date formats, category arrays, notice counters), so these fields are shared by every
 * method below.
 */
public class FinishActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	private final String TAG = getClass().getSimpleName().trim();

	private TextView textReserv, textIng, textFinish, textCancel; // 텍스트
	private Button btnReserv, btnIng, btnFinish, btnCancel, btnMore;
	private Button btnDataOrder, btnAdressOrder, btnNameOrder, btnChanelOrder;
	private Button beforeYear,beforeMonth,beforeDay,nextYear,nextMonth,nextDay;

	private ListView listView; // 스크롤뷰
	private MainAdapter adapter; // 결과값 매핑
	private ArrayList<MainItem> list; // 리스트


	private Button btnSearch;
	private String[] categoryDay;

	/**
	 * True only during the few seconds after a first back press; a second press while true ends
	 * the app.
	 */
	private boolean killFlag = false;
	/**
	 * Blocks paging from the scroll listener; set by every request and cleared only when a reply
	 * brings a full page.
	 */
	private boolean scrollLock = false;
	private String orderBY;
	/**
	 * One-based page number sent as or_page; reset to 1 by each sort or search and pre-incremented
	 * by the scroll listener.
	 */
	private int msg_page = 1;
	/**
	 * Remembers whether the current list came from a date search, so later pages resend the same
	 * date range.
	 */
	private boolean searchFlag=false;
	private TextView tv_cnt;

	@SuppressLint("HandlerLeak")
	Handler killHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			killFlag = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(setScreenContentView(R.layout.list_finish));
		context = this;

		// Views must be looked up before listeners are attached and before the date buttons get
		// today's year, month and day.
		setContents();
		setListener();
		beforeYear.setText(CurYearFormat.format(date));
		beforeMonth.setText(CurMonthFormat.format(date));
		beforeDay.setText(CurDayFormat.format(date));
		nextYear.setText(CurYearFormat.format(date));
		nextMonth.setText(CurMonthFormat.format(date));
		nextDay.setText(CurDayFormat.format(date));


		// The list and adapter must exist before the first request, because parseMemberList
		// appends to list and notifies adapter.
		setList();
		orderBY="or_registdate";

		System.out.println(msg_page);
		surroundList(orderBY,msg_page,false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both counters are zeroed before checkNoti, so the badge reflects only what checkNoti
		// sets on this resume.
		notice_cnt = 0;
		notice_miss = 0;
		checkNoti();

		// A notice_miss of 0 hides the badge; any other value is shown as its number, e.g. 3 shows
		// "3".
		if (notice_miss == 0) {
			tv_cnt.setVisibility(View.GONE);
		} else {
			tv_cnt.setVisibility(View.VISIBLE);
			tv_cnt.setText(String.valueOf(notice_miss));
		}

	}

	/**
	 * Replaces, rather than clears, the list and adapter, so rows from an earlier sort or search
	 * are dropped and new rows start from an empty list.
	 */
	private void setList() {
		list = new ArrayList<MainItem>();
		adapter = new MainAdapter(context, setScreenContentView(R.layout.item_main), list,
				true);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void surroundList(String or_orderBY,int page,boolean search) {
		Log.i(TAG, "memberJoin");
		// Set before the request so that scroll events during it cannot ask for another page.
		scrollLock = true;
		System.out.println("IDX : " + IDX);
		System.out.println(or_orderBY);
		nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair("en_idx", IDX));
		if(search){
			// Dates are sent as the button texts joined by hyphens, year-month-day, exactly as
			// shown; no check is made that start is before end or that the day exists.
			nvp.add(new BasicNameValuePair("or_startdate", beforeYear.getText()
					.toString()
					+ "-"
					+ beforeMonth.getText().toString()
					+ "-"
					+ beforeDay.getText().toString()));
			Log.i("2016_0202_1550", "or_startdate : " + beforeYear.getText()
					.toString()
					+ "-"
					+ beforeMonth.getText().toString()
					+ "-"
					+ beforeDay.getText().toString());


			nvp.add(new BasicNameValuePair("or_enddate", nextYear.getText()
					.toString()
					+ "-"
					+ nextMonth.getText().toString()
					+ "-"
					+ nextDay.getText().toString()));
			Log.i("2016_0202_1554", "or_enddate : " + nextYear.getText()
					.toString()
					+ "-"
					+ nextMonth.getText().toString()
					+ "-"
					+ nextDay.getText().toString());

		}
		// The sort key is passed through as the column name chosen in onClick (or_registdate by
		// default).
		nvp.add(new BasicNameValuePair("or_orderBY", or_orderBY));
		// The page number is sent as text, e.g. page 2 becomes "2".
		nvp.add(new BasicNameValuePair("or_page", page+""));

		String mResult = getServerAPI("Order/Orderdone_List.asp", nvp, true);
		// An empty reply skips parsing, so the list, the counts and scrollLock keep their current
		// values; clickable is reset.
		if (!"".equals(mResult))
			parseMemberList(mResult);
		else
			clickable = false;
	}

	private void parseMemberList(String data) {
		Log.i(TAG, "parseMemberJoin");
		try {
			// Cleared first so the sort and search buttons work again whatever rtncode the reply
			// carries.
			clickable = false;
			jsonObj = new JSONObject(data); // json 객체에 담음
			String rtncode = jsonObj.getString("rtncode");
			String msg = jsonObj.getString("msg");

			if ("200".equals(rtncode)) {
				// The "data" field is read as a string and parsed again as an array.
				jsonList = new JSONArray(jsonObj.getString("data")); // json객체에서 데이터 부분을 배열에
																		// 담음
				if (jsonList != null && jsonList.length() >= 1) {
					for (int i = 0; i < jsonList.length(); i++) {
						jsonObj = new JSONObject(jsonList.getString(i));

						// Every row carries the four totals, so the labels are rewritten per row
						// and end with the last row's values.
						textReserv.setText("예약 " + jsonObj.getString("cnt1"));
						textIng.setText("진행 " + jsonObj.getString("cnt2"));
						textFinish.setText("완료 " + jsonObj.getString("cnt3"));
						textCancel.setText("취소 " + jsonObj.getString("cnt4"));

						// A new MainItem per row; any missing key makes getString throw, and rows
						// already added stay in the list without a notifyDataSetChanged.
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
						item.setOr_registdate(jsonObj.getString("or_registdate"));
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

						item.setOr_workmemo(jsonObj
								.getString("or_workmemo"));
						item.setOr_desorption(jsonObj
								.getString("or_desorption"));
						item.setOr_rvsuvinstall(jsonObj
								.getString("or_rvsuvinstall"));
						item.setOr_imported(jsonObj
								.getString("or_imported"));
						item.setOr_workdate(jsonObj
								.getString("or_workdate"));



						list.add(item);
					}

					// a full page means more pages may follow
					if(jsonList.length()==20){
						// A shorter page leaves scrollLock true from surroundList, e.g. a final
						// page of 7 rows stops further paging until a sort or search starts again.
						scrollLock = false;
					}
					adapter.notifyDataSetChanged();
				} else {
					// Reached when "data" is an empty array; scrollLock stays true, so scrolling
					// asks for nothing more.
					toast("데이터가 없습니다.");
				}
			} else if("104".equals(rtncode)){
				toast(msg);
				// Code 104 shows the server message, then returns to IntroActivity with the stack
				// above it cleared and closes this screen without animation.
				intent = new Intent(context, IntroActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			}else if("106".equals(rtncode)){

				// Code 106 carries only the totals at the top level; the list is left as it is.
				textReserv.setText("예약 " + jsonObj.getString("cnt1"));
				textIng.setText("진행 " + jsonObj.getString("cnt2"));
				textFinish.setText("완료 " + jsonObj.getString("cnt3"));
				textCancel.setText("취소 " + jsonObj.getString("cnt4"));

			}else
			{
				toast(msg);
			}
		} catch (JSONException e) {
			// Any JSON error, whether a malformed reply or a missing key, ends up here with a
			// generic toast.
			Log.e(TAG, e.getMessage());
			toast("통신이 원활하지 않습니다.");
		}
	}

	@Override
	public void onBackPressed() {
		// The first press shows a hint and starts a 3000 ms window; a press inside it sends the
		// task back and kills this process.
		if(!killFlag){
			Toast.makeText(this, "뒤로가기 키를 한번 더 누르시면 종료됩니다.", Toast.LENGTH_LONG).show();
			killFlag = true;
			killHandler.sendEmptyMessageDelayed(0, 3000);
		}else{
			moveTaskToBack(true);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	protected void onClickYear(final boolean yearFlag) {
		Log.i(TAG, "onClickCategory");
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// Index -1 leaves no entry preselected; which indexes categoryYear, and yearFlag picks the
		// start (true) or end (false) year button.
		builder.setTitle("검색할 '연도'를 선택해주세요").setSingleChoiceItems(categoryYear, -1, new

                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.out.println(which);

                        dialog.dismiss();
                        if (yearFlag) {
                            beforeYear.setText(categoryYear[which]);
                        } else {
                            nextYear.setText(categoryYear[which]);
                        }
                    }
                });

		builder.create().show();
	}
	protected void onClickMonth(final boolean monthFlag) {
		Log.i(TAG, "onClickCategory");
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// Same pattern as onClickYear, using categoryMonth and writing the start or end month
		// button.
		builder.setTitle("검색할 '월'을 선택해주세요").setSingleChoiceItems(categoryMonth, -1, new

				DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.out.println(which);

						dialog.dismiss();
						if (monthFlag) {
							beforeMonth.setText(categoryMonth[which]);

						} else {
							nextMonth.setText(categoryMonth[which]);
						}
					}
				});

		builder.create().show();
	}

	protected void onClickDay(final boolean monthFlag) {
		Log.i(TAG, "onClickCategory");
		if(monthFlag){
			// The day list depends on the month text shown when the dialog opens: 01, 03, 05, 07,
			// 08, 10 and 12 use categoryDay1, 02 uses categoryDay2, any other text uses
			// categoryDay3.
			if (beforeMonth.getText().toString().equals("01")	 || beforeMonth.getText().toString().equals("03") || beforeMonth.getText().toString().equals("05") || beforeMonth.getText().toString().equals("07") || beforeMonth.getText().toString().equals("08") || beforeMonth.getText().toString().equals("10") || beforeMonth.getText().toString().equals("12")) {
				categoryDay = categoryDay1;
			} else if (beforeMonth.getText().toString().equals("02")) {
				categoryDay = categoryDay2;
			} else {
				categoryDay = categoryDay3;
			}
		}else{
			if (nextMonth.getText().toString().equals("01")	 || nextMonth.getText().toString().equals("03") || nextMonth.getText().toString().equals("05") || nextMonth.getText().toString().equals("07") || nextMonth.getText().toString().equals("08") || nextMonth.getText().toString().equals("10") || nextMonth.getText().toString().equals("12")) {
				categoryDay = categoryDay1;
			} else if (nextMonth.getText().toString().equals("02")) {
				categoryDay = categoryDay2;
			} else {
				categoryDay = categoryDay3;
			}
		}
		// A day already chosen is not changed if the month is changed afterwards.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle("검색할 '일'을 선택해주세요").setSingleChoiceItems(categoryDay, -1, new

				DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.out.println(which);

						dialog.dismiss();
						if (monthFlag) {
							beforeDay.setText(categoryDay[which]);

						} else {
							nextDay.setText(categoryDay[which]);
						}
					}
				});

		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		// btnFinish has a listener but no case here, so its taps fall to default and do nothing.
		switch (v.getId()) {
		case R.id.btnReserv:
			// Each tab opens its screen with CLEAR_TOP and SINGLE_TOP, then closes this one with
			// no transition.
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
		case R.id.btnCancel:
			intent = new Intent(context, CancelActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.btnMore:

			// Passes the four count labels' current text to MoreActivity as extras, then closes
			// this screen.
			intent = new Intent(FinishActivity.this, MoreActivity.class);
			intent.putExtra("booking", textReserv.getText());
			intent.putExtra("ing", textIng.getText());
			intent.putExtra("finish", textFinish.getText());
			intent.putExtra("cancel", textCancel.getText());
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.btnSearch:
			// clickable is true from here until parseMemberList or an empty reply clears it, so
			// repeated taps meanwhile are ignored.
			if (!clickable) {
				// Search always orders by or_orddate and lights the date tab, and searchFlag keeps
				// the date range on later pages.
				searchFlag=true;
				clickable = true;
				setList();
				orderBY="or_orddate";
				msg_page=1;
				surroundList(orderBY,msg_page,true);

				btnDataOrder.setBackgroundResource(R.drawable.btn_tap_date_sel);
				btnAdressOrder.setBackgroundResource(R.drawable.btn_tap_addr_nor);
				btnNameOrder.setBackgroundResource(R.drawable.btn_tap_name_nor);
				btnChanelOrder.setBackgroundResource(R.drawable.btn_tap_channel_nor);
			}
			break;
		case R.id.btnDataOrder:
			// Each sort tab clears searchFlag, so the date range is dropped, rebuilds the list,
			// restarts at page 1 and highlights only its own tab.
			if (!clickable) {
				searchFlag=false;
				clickable = true;
				setList();
				orderBY="or_registdate";
				msg_page=1;
				surroundList(orderBY,msg_page,false);
				btnDataOrder.setBackgroundResource(R.drawable.btn_tap_date_sel);
				btnAdressOrder
						.setBackgroundResource(R.drawable.btn_tap_addr_nor);
				btnNameOrder.setBackgroundResource(R.drawable.btn_tap_name_nor);
				btnChanelOrder
						.setBackgroundResource(R.drawable.btn_tap_channel_nor);
			}
			break;
		case R.id.btnAdressOrder:
			if (!clickable) {
				searchFlag=false;
				clickable = true;
				setList();
				orderBY="or_address1";
				msg_page=1;
				surroundList(orderBY,msg_page,false);
				btnDataOrder.setBackgroundResource(R.drawable.btn_tap_date_nor);
				btnAdressOrder
						.setBackgroundResource(R.drawable.btn_tap_addr_sel);
				btnNameOrder.setBackgroundResource(R.drawable.btn_tap_name_nor);
				btnChanelOrder
						.setBackgroundResource(R.drawable.btn_tap_channel_nor);
			}
			break;
		case R.id.btnNameOrder:
			if (!clickable) {
				searchFlag=false;
				clickable = true;
				setList();
				orderBY="or_username";
				msg_page=1;
				surroundList(orderBY,msg_page,false);
				btnDataOrder.setBackgroundResource(R.drawable.btn_tap_date_nor);
				btnAdressOrder
						.setBackgroundResource(R.drawable.btn_tap_addr_nor);
				btnNameOrder.setBackgroundResource(R.drawable.btn_tap_name_sel);
				btnChanelOrder
						.setBackgroundResource(R.drawable.btn_tap_channel_nor);
			}
			break;
		case R.id.btnChanelOrder:
			if (!clickable) {
				searchFlag=false;
				clickable = true;
				setList();
				orderBY="or_chanel";
				msg_page=1;
				surroundList(orderBY,msg_page,false);
				btnDataOrder.setBackgroundResource(R.drawable.btn_tap_date_nor);
				btnAdressOrder
						.setBackgroundResource(R.drawable.btn_tap_addr_nor);
				btnNameOrder.setBackgroundResource(R.drawable.btn_tap_name_nor);
				btnChanelOrder
						.setBackgroundResource(R.drawable.btn_tap_channel_sel);
			}
			break;

			// The six date buttons each open a picker; true targets the start date, false the end
			// date.
			case R.id.beforeYear:
				onClickYear(true);

				break;
			case R.id.beforeMonth:
				onClickMonth(true);

				break;
			case R.id.beforeDay:
				onClickDay(true);

				break;
			case R.id.nextYear:
				onClickYear(false);
				break;
			case R.id.nextMonth:
				onClickMonth(false);
				break;
			case R.id.nextDay:
				onClickDay(false);
				break;
		default:
			break;
		}
	}

	private void setContents() {
		// Every view field is bound here; all later code assumes these lookups found views in
		// list_finish.
		btnReserv = (Button) findViewById(R.id.btnReserv);
		btnIng = (Button) findViewById(R.id.btnIng);
		btnFinish = (Button) findViewById(R.id.btnFinish);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnMore = (Button) findViewById(R.id.btnMore);
		textReserv = (TextView) findViewById(R.id.textReserv);
		textIng = (TextView) findViewById(R.id.textIng);
		textFinish = (TextView) findViewById(R.id.textFinish);
		textCancel = (TextView) findViewById(R.id.textCancel);
		btnDataOrder = (Button) findViewById(R.id.btnDataOrder);
		btnAdressOrder = (Button) findViewById(R.id.btnAdressOrder);
		btnNameOrder = (Button) findViewById(R.id.btnNameOrder);
		btnChanelOrder = (Button) findViewById(R.id.btnChanelOrder);
		listView = (ListView) findViewById(R.id.listView);

		beforeYear = (Button) findViewById(R.id.beforeYear);
		beforeMonth = (Button) findViewById(R.id.beforeMonth);
		beforeDay = (Button) findViewById(R.id.beforeDay);
		nextYear = (Button) findViewById(R.id.nextYear);
		nextMonth = (Button) findViewById(R.id.nextMonth);
		nextDay = (Button) findViewById(R.id.nextDay);

		btnSearch = (Button) findViewById(R.id.btnSearch);
		tv_cnt = (TextView) findViewById(R.id.tv_cnt);
	}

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
		beforeYear.setOnClickListener(this);
		beforeMonth.setOnClickListener(this);
		beforeDay.setOnClickListener(this);
		nextYear.setOnClickListener(this);
		nextMonth.setOnClickListener(this);
		nextDay.setOnClickListener(this);
		btnSearch.setOnClickListener(this);

		// Loads the next page when the last row comes into view.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView listView, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: 20 rows with 6 visible gives count 14, so a first visible position of
				// 14 or more triggers a load; totalItemCount != 0 stops an empty list (count 0,
				// first 0) from triggering.
				int count = totalItemCount - visibleItemCount;
				if (firstVisibleItem >= count && totalItemCount != 0 && !scrollLock) {
					// The page is pre-incremented, so after page 1 the request asks for page 2,
					// with or without the date range depending on searchFlag.
					if(searchFlag) {
						// Loading Data
						surroundList(orderBY, ++msg_page, true);
					}else{
						surroundList(orderBY, ++msg_page, false);
					}
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row is stored in the inherited item field; the intent carries no
				// extras.
				item = list.get(position);

				intent = new Intent(context, FinishDetail.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		});
	}

	/**
	 * Adapter bound to the activity's list object itself, so rows appended by parseMemberList show
	 * after notifyDataSetChanged.
	 */
	public class MainAdapter extends ArrayAdapter<MainItem> implements
			BaseInterface {
		private final String TAG = getClass().getSimpleName().trim();
		private final boolean D;
		private Context context;
		private int resource;
		private ArrayList<MainItem> list;
		private LayoutInflater inflater;
		private MainItem item;
		private TextView textAdress, textDate, textTradeName, textMemo,
				textBookingNum;
		private ImageView imgSystem, imgPayment;

		public MainAdapter(Context context, int resource,
				ArrayList<MainItem> list, boolean bool) {
			super(context, resource, list);
			this.context = context;
			this.resource = resource;
			this.list = list;
			this.D = bool;
			// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
			this.inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// The row view fields are instance fields and hold the views of whichever row was
			// bound last.
			item = list.get(position);

			// A recycled row view is reused; only a missing one is inflated, with no parent.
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

			// The date comes out as "YY.MM.DD": "YYYY-MM-DD hh:mm" becomes "YY.MM.DD hh:mm" after
			// replace, and substring(2,10) keeps "YY.MM.DD". A registdate shorter than 10
			// characters, such as "null", shows no date.
			if(item.getOr_registdate().length() >= 10) {
				textDate.setText(item.getOr_registdate().replace("-", ".").substring(2,10));
			}else{
				textDate.setText("");
			}
			 // Work types map to label images; any other value clears the image so a recycled row
			 // does not keep an earlier label.
			 if(item.getOr_workType().equals("장착")){
				 imgSystem.setImageResource(R.drawable.lbl_k_equip);
			 }else if(item.getOr_workType().equals("무상AS")) {
				 imgSystem.setImageResource(R.drawable.lbl_k_free);
			 }else if(item.getOr_workType().equals("유상AS")){
				 imgSystem.setImageResource(R.drawable.lbl_k_cost);
			 }else if(item.getOr_workType().equals("반품")){
				 imgSystem.setImageResource(R.drawable.lbl_k_return);
			 }else{
				 imgSystem.setImageDrawable(null);
			 }


			// Pay types other than these three show no image.
			if (item.getOr_payType().equals("무료장착")) {
				imgPayment.setImageResource(R.drawable.lbl_c_freedqu);
			} else if (item.getOr_payType().equals("현장결제")) {
				imgPayment.setImageResource(R.drawable.lbl_c_pay);
			}
			else if (item.getOr_payType().equals("무료쿠폰")) {
				imgPayment.setImageResource(R.drawable.lbl_c_paycomp);
			} else {
				imgPayment.setImageDrawable(null);
			}
			 String carmaker;
			// The server sends the text "null" for an empty car maker, which is shown as an empty
			// part.
			if("null".equals(item.getOr_carmaker())){
				carmaker="";
			}else {
				carmaker=item.getOr_carmaker();
			}

			// Joins order number, user name and car maker with slashes, e.g. "A1/Kim/" when the
			// maker is "null".
			textBookingNum.setText(item.getOr_ordernum() + "/" + item.getOr_username() + "/" + carmaker);
			textTradeName.setText(item.getOr_name() + "/" + item.getOr_chanel() + "/" + item.getOr_hp());
			textAdress.setText(item.getOr_address1() + " "
					+ item.getOr_address2());
			// A memo of "null" is shown as empty, as with the car maker.
			textMemo.setText("null".equals(item.getOr_memo()) ? "" : item.getOr_memo());


			return v;
		}
	}

}
