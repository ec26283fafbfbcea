/*
 * Shows a paged list of orders in one fixed state, fetched from Order/Order_List.asp, along with
 * four state counters and tab buttons that open the other state screens. onCreate looks up the
 * views, attaches listeners, builds an empty list and adapter, and requests page 1 sorted by
 * registration date. parseMemberList appends each returned row to list and refreshes the counter
 * labels. Scrolling to the bottom requests the next page while scrollLock is clear, and each sort
 * button empties the list and reloads from page 1. The shared fields orderBY, msg_page, scrollLock
 * and clickable tie these paths together.
 */
package com.altalix.ing;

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
import com.altalix.cancel.CancelActivity;
import com.altalix.finish.FinishActivity;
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
 * Several fields used below are not declared in this class: context, intent, item, nvp, jsonObj,
 * jsonList, clickable, IDX and the notice counters. They are inherited, so their values are shared
 * with the superclass.
 */
public class IngActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	private final String TAG = getClass().getSimpleName().trim();
	private Button btnReserv, btnIng, btnFinish, btnCancel;
	private Button btnDataOrder, btnAdressOrder, btnNameOrder, btnChanelOrder;
	private Button btnMore;
	private TextView textReserv, textIng, textFinish, textCancel;
	private ListView listView;
	private ArrayList<MainItem> list;
	private MainAdapter adapter;
	private String orderBY;
	// 뒤로가기 버튼
	private boolean killFlag = false;
	/**
	 * Set before every page request and cleared only when a reply holds exactly 20 rows. While it
	 * is set, reaching the bottom of the list requests nothing.
	 */
	private boolean scrollLock = false;
    /**
     * Number of the last page requested. Sort buttons reset it to 1 and the scroll listener
     * pre-increments it, so requests go 1, 2, 3 as the user scrolls.
     */
    private int msg_page = 1;
    private TextView tv_cnt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(setScreenContentView(R.layout.list_ing));
		context = this;
		// The views must be found before setListener attaches handlers to them and before setList
		// gives listView its adapter.
		setContents();
		setListener();
        // Must run before the first request, because parseMemberList appends to list and notifies
        // adapter.
        setList();
		// The default sort column is the same one the date sort button selects.
		orderBY = "or_registdate";
		System.out.println(msg_page);
		surroundList(orderBY, msg_page);
	}

	@Override
    protected void onResume() {
		super.onResume();

		// Both counters are zeroed before checkNoti, so the badge reflects only what they hold
		// after that call. Zero hides the badge and any other value is shown as its number.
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
	 * Replaces list and adapter with new empty ones, which is how the sort buttons drop the
	 * previous order's rows. The adapter holds this same list object, so rows added later appear
	 * after notifyDataSetChanged.
	 */
	private void setList(){
		list = new ArrayList<MainItem>();
		adapter = new MainAdapter(context, setScreenContentView(R.layout.item_main), list, true);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
	}

	/**
	 * Requests one page for the inherited IDX, the fixed state value, the given sort column and
	 * page number, and passes a non-empty reply to parseMemberList. scrollLock is set first so
	 * that repeated onScroll callbacks start no second request while this one is handled.
	 */
	@SuppressWarnings("unchecked")
	private void surroundList(String or_orderBY, int page) {
		Log.i(TAG, "memberJoin");
		scrollLock = true;
		System.out.println("IDX : "+IDX);
		System.out.println(or_orderBY);
		nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair("en_idx", IDX));
		nvp.add(new BasicNameValuePair("or_state", "진행"));
		nvp.add(new BasicNameValuePair("or_orderBY", or_orderBY));
		// The page number is sent as decimal text, for example 3 becomes "3".
		nvp.add(new BasicNameValuePair("or_page", ""+page));
		String mResult = getServerAPI("Order/Order_List.asp", nvp, true);
		// An empty result skips parsing, so scrollLock stays set; clickable is reset.
		if(!"".equals(mResult))
			parseMemberList(mResult);
		else
			clickable = false;
	}

	/**
	 * Cleared first so the sort buttons respond again whatever the reply holds. rtncode 200
	 * carries rows in data, 104 sends the user to IntroActivity and closes this screen, 106
	 * carries only the four counters at the top level, and any other code shows msg.
	 */
	private void parseMemberList(String data) {
		Log.i(TAG, "parseMemberJoin");
		clickable = false;
		try {
			jsonObj = new JSONObject(data);
			String rtncode = jsonObj.getString("rtncode");
			String msg = jsonObj.getString("msg");
			if("200".equals(rtncode)) {
                // getString returns the text of the data value, which is then parsed as an array.
                // Text that is not a JSON array throws JSONException and ends up in the catch.
                jsonList = new JSONArray(jsonObj.getString("data"));
                if (jsonList == null || jsonList.length() < 1)
                    toast("데이터가 없습니다.");
                else {

					// The counter labels are rewritten from every row, so they end with the last
					// row's values. Rows are appended, so each later page lands below the earlier
					// ones.
					for (int i = 0; i < jsonList.length(); i++) {
						jsonObj = new JSONObject(jsonList.getString(i));
						textReserv.setText("예약 "+jsonObj.getString("cnt1") );
						textIng.setText("진행 "+jsonObj.getString("cnt2") );
						textFinish.setText("완료 "+jsonObj.getString("cnt3") );
						textCancel.setText("취소 "+jsonObj.getString("cnt4") );

						// A fresh MainItem per row, held in the inherited item field, which the
						// item click handler later overwrites.
						item = new MainItem();

						item.setOr_idx(jsonObj.getString("or_idx"));
						item.setOr_ordernum(jsonObj.getString("or_ordernum"));
						item.setOr_maker(jsonObj.getString("or_maker"));
						item.setOr_type(jsonObj.getString("or_type"));
						item.setOr_name(jsonObj.getString("or_name"));
						item.setOr_chanel(jsonObj.getString("or_chanel"));
						item.setOr_orddate(jsonObj.getString("or_orddate"));
						item.setOr_ordtime_hour(jsonObj.getString("or_ordtime_hour"));
						item.setOr_ordtime_minite(jsonObj.getString("or_ordtime_minite"));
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

						item.setOr_workmemo(jsonObj.getString("or_workmemo"));
						item.setOr_desorption(jsonObj.getString("or_desorption"));
						item.setOr_rvsuvinstall(jsonObj.getString("or_rvsuvinstall"));
						item.setOr_imported(jsonObj.getString("or_imported"));
						list.add(item);
					}

					// a full page means more entries may follow on scroll
					if (jsonList.length() == 20) {
						// For example, page 1 with 20 rows unlocks scrolling, while page 2 with 7
						// rows leaves the lock set, so no further page is requested.
						scrollLock = false;
                    }

                    // Only this non-empty 200 branch redraws the list.
                    adapter.notifyDataSetChanged();
				}
			} else if("104".equals(rtncode)) {
				toast(msg);
				intent = new Intent(context, IntroActivity.class);
				// CLEAR_TOP with SINGLE_TOP brings back an existing IntroActivity from the back
				// stack instead of stacking a new one. finish removes this screen, and
				// overridePendingTransition(0, 0) turns off the transition animation.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			} else if("106".equals(rtncode)) {
				// Only the labels change in this case; list and adapter stay as they were.
				textReserv.setText("예약 "+jsonObj.getString("cnt1") );
				textIng.setText("진행 "+jsonObj.getString("cnt2") );
				textFinish.setText("완료 "+jsonObj.getString("cnt3") );
				textCancel.setText("취소 "+jsonObj.getString("cnt4") );
			}
			else
				toast(msg);
		} catch (JSONException e) {
			// Any missing key or malformed JSON ends here, and the user sees only a toast.
			Log.e(TAG, e.getMessage());
			toast("통신이 원할하지 않습니다.");
		}
	}

	/**
	 * The first press shows a toast, sets killFlag and schedules its reset after 3000 ms. A second
	 * press within that window moves the task back and kills the process.
	 */
	@Override
	public void onBackPressed() {
		if(!killFlag) {
			Toast.makeText(this, "뒤로가기 키를 한번 더 누르시면 종료됩니다.", Toast.LENGTH_LONG).show();
			killFlag = true;
			killHandler.sendEmptyMessageDelayed(0, 3000);
		} else {
			moveTaskToBack(true);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * The message content is ignored; any delivered message clears killFlag. The no-argument
	 * constructor binds the handler to the looper of the thread that builds the activity.
	 */
	@SuppressLint("HandlerLeak")
	Handler killHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			killFlag = false;
		}
	};

	@Override
	public void onClick(View v) {
		// btnIng is registered but has no case here, so tapping it falls to default and does
		// nothing.
		switch(v.getId()) {
			case R.id.btnReserv:
				intent = new Intent(context, MainActivity.class);
				// The tab buttons replace this screen rather than stacking on it: the flags reuse
				// an existing instance, and finish closes this one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
				break;
			case R.id.btnFinish:
				intent = new Intent(context, FinishActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
				break;
			case R.id.btnCancel:
				intent = new Intent(context, CancelActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
				break;
			case R.id.btnMore:
				intent = new Intent(this, MoreActivity.class);
				// Passes the current label texts, each a state word plus a space and a count,
				// rather than bare numbers.
				intent.putExtra("booking", textReserv.getText());
				intent.putExtra("ing", textIng.getText());
				intent.putExtra("finish", textFinish.getText());
				intent.putExtra("cancel", textCancel.getText());
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
				break;
			case R.id.btnDataOrder:
				// clickable is set before reloading and cleared once the reply is handled, either
				// in parseMemberList or by an empty reply in surroundList. While it is set,
				// further sort taps are ignored.
				if(!clickable) {
					clickable = true;
					setList();
					orderBY = "or_registdate";
					msg_page = 1;
					surroundList(orderBY, msg_page);
					// Highlights the chosen sort button and sets the other three back to their
					// normal look.
					btnDataOrder.setBackgroundResource(R.drawable.btn_tap_date_sel);
					btnAdressOrder.setBackgroundResource(R.drawable.btn_tap_addr_nor);
					btnNameOrder.setBackgroundResource(R.drawable.btn_tap_name_nor);
					btnChanelOrder.setBackgroundResource(R.drawable.btn_tap_channel_nor);
				}
				break;
			case R.id.btnAdressOrder:
				if(!clickable) {
					clickable = true;
					setList();
					orderBY = "or_address1";
                    msg_page = 1;
					surroundList(orderBY, msg_page);
					btnDataOrder.setBackgroundResource(R.drawable.btn_tap_date_nor);
					btnAdressOrder.setBackgroundResource(R.drawable.btn_tap_addr_sel);
					btnNameOrder.setBackgroundResource(R.drawable.btn_tap_name_nor);
					btnChanelOrder.setBackgroundResource(R.drawable.btn_tap_channel_nor);
				}
				break;
			case R.id.btnNameOrder:
				if(!clickable) {
					clickable = true;
					setList();
					orderBY = "or_username";
					msg_page = 1;
					surroundList(orderBY, msg_page);
					btnDataOrder.setBackgroundResource(R.drawable.btn_tap_date_nor);
					btnAdressOrder.setBackgroundResource(R.drawable.btn_tap_addr_nor);
					btnNameOrder.setBackgroundResource(R.drawable.btn_tap_name_sel);
					btnChanelOrder.setBackgroundResource(R.drawable.btn_tap_channel_nor);
				}
				break;
			case R.id.btnChanelOrder:
				if(!clickable) {
					clickable = true;
					setList();
					orderBY = "or_chanel";
					msg_page = 1;
					surroundList(orderBY, msg_page);
					btnDataOrder.setBackgroundResource(R.drawable.btn_tap_date_nor);
					btnAdressOrder.setBackgroundResource(R.drawable.btn_tap_addr_nor);
					btnNameOrder.setBackgroundResource(R.drawable.btn_tap_name_nor);
					btnChanelOrder.setBackgroundResource(R.drawable.btn_tap_channel_sel);
				}
				break;
			default:
				break;

		}
	}

	/**
	 * Caches every view this screen touches. All later methods assume these lookups have already
	 * run.
	 */
	private void setContents() {
		btnReserv = (Button)findViewById(R.id.btnReserv);
		btnIng = (Button)findViewById(R.id.btnIng);
		btnFinish = (Button)findViewById(R.id.btnFinish);
		btnCancel = (Button)findViewById(R.id.btnCancel);
		btnMore = (Button)findViewById(R.id.btnMore);

		textReserv = (TextView)findViewById(R.id.textReserv);
		textIng = (TextView)findViewById(R.id.textIng);
		textFinish = (TextView)findViewById(R.id.textFinish);
		textCancel = (TextView)findViewById(R.id.textCancel);
		btnDataOrder = (Button)findViewById(R.id.btnDataOrder);
		btnAdressOrder = (Button)findViewById(R.id.btnAdressOrder);
		btnNameOrder = (Button)findViewById(R.id.btnNameOrder);
		btnChanelOrder = (Button)findViewById(R.id.btnChanelOrder);

		listView = (ListView)findViewById(R.id.listView);
		tv_cnt = (TextView)findViewById(R.id.tv_cnt);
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
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// For example, with 20 rows loaded and 8 visible, count is 12. When
				// firstVisibleItem reaches 12, rows 12 to 19 are on screen and the last row is
				// visible.
				int count = totalItemCount - visibleItemCount;

				// Without the nonzero check, an empty list would give 0 >= 0 and keep requesting
				// pages.
				if (firstVisibleItem >= count && totalItemCount != 0) {
					if (!scrollLock) {
                        // The pre-increment stores the new page number before the request, so a
                        // following scroll asks for the page after it.
                        surroundList(orderBY, ++msg_page);
                    }
                }

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The intent carries no extras; the tapped row is kept only in the inherited item
				// field.
				item = list.get(position);
				intent = new Intent(context, IngDetail.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		});
	}

	/**
	 * Builds one row per MainItem. It reads from the same list object that setList hands it, so
	 * rows appended by parseMemberList show up here.
	 */
	public class MainAdapter extends ArrayAdapter<MainItem> implements BaseInterface {
		private final String TAG = getClass().getSimpleName().trim();
		private Context context;
		private int resource;
		private ArrayList<MainItem> list;
		private LayoutInflater inflater;
		private final boolean debug;
		private MainItem item;

		private TextView textDate, textTradeName, textBookingNum, textAdress, textMemo;
		private ImageView imgSystem, imgPayment;

		public MainAdapter(Context context, int resource, ArrayList<MainItem> list, boolean debug) {
			super(context, resource, list);

			this.context = context;
			this.resource = resource;
			this.list = list;
			this.debug = debug;
			inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// The item field is reassigned on every call, so it only holds the row being drawn.
			item =list.get(position);
			// A recycled row view is reused. Its child views are looked up again on every call.
			if(v == null)
				v = inflater.inflate(resource,null);

			textDate = (TextView)v.findViewById(R.id.textDate);
			textTradeName = (TextView)v.findViewById(R.id.textTradeName);
			textBookingNum = (TextView)v.findViewById(R.id.textBookingNum);
			textAdress = (TextView)v.findViewById(R.id.textAdress);
			textMemo = (TextView)v.findViewById(R.id.textMemo);

			imgSystem = (ImageView)v.findViewById(R.id.imgSystem);
			imgPayment = (ImageView)v.findViewById(R.id.imgPayment);

			// org.json's getString returns the text "null" for a JSON null, which like any value
			// shorter than 10 characters shows no date.
			if(item.getOr_registdate().length() >= 10){
				// Dashes become dots and characters 2 to 9 are kept, so a value with a four-digit
				// year, month and day becomes a two-digit year followed by month and day.
				textDate.setText(item.getOr_registdate().replace("-", ".").substring(2, 10));
			}else{
				textDate.setText("");
			}

			// Every branch sets the image, including null, so a recycled row never keeps the
			// previous row's label. An unknown work type or the text "null" shows no label.
			if(item.getOr_workType().equals("장착")) {
				imgSystem.setImageResource(R.drawable.lbl_k_equip);
			} else if(item.getOr_workType().equals("무상AS")) {
				imgSystem.setImageResource(R.drawable.lbl_k_free);
			} else if(item.getOr_workType().equals("유상AS")) {
				imgSystem.setImageResource(R.drawable.lbl_k_cost);
			} else if(item.getOr_workType().equals("반품")) {
				imgSystem.setImageResource(R.drawable.lbl_k_return);
			} else {
				imgSystem.setImageDrawable(null);
			}

			// Works like the work-type label: an unmatched pay type clears the image.
			if(item.getOr_payType().equals("무료장착")) {
				imgPayment.setImageResource(R.drawable.lbl_c_freedqu);
			} else if(item.getOr_payType().equals("현장결제")) {
				imgPayment.setImageResource(R.drawable.lbl_c_pay);
			} else if(item.getOr_payType().equals("무료쿠폰")) {
				imgPayment.setImageResource(R.drawable.lbl_c_paycomp);
			} else {
				imgPayment.setImageDrawable(null);
			}

			String carmaker;
			// The text "null" is shown as empty, and the memo below is handled the same way.
			if("null".equals(item.getOr_carmaker())) {
				carmaker = "";
			} else {
				carmaker = item.getOr_carmaker();
			}

			// Fields are joined with slashes as order number/user name/car maker. An empty car
			// maker leaves a trailing slash.
			textBookingNum.setText(item.getOr_ordernum()+"/"+item.getOr_username()+"/"+carmaker);
			textTradeName.setText(item.getOr_name()+"/"+item.getOr_chanel()+"/"+item.getOr_hp());
			// The two address parts are joined with one space.
			textAdress.setText(item.getOr_address1()+" "+item.getOr_address2());
			if("null".equals(item.getOr_memo())) {
				textMemo.setText("");
			} else {
				textMemo.setText(item.getOr_memo());
			}

			return v;
		}
	}

}
