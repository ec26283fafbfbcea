/*
 * Shows a paged list of orders in the "예약" state for the user in IDX. It fetches them from
 * Order/Order_List.asp and offers four sort orders, status-count labels, tab buttons to the other
 * state screens, a notice badge and a double-back exit. onCreate finds the views, wires the
 * listeners and builds an empty list and adapter through setList, then asks surroundList for page
 * 1 ordered by or_registdate. surroundList posts the parameters and hands a non-empty reply to
 * parseMemberList, which appends rows to list and refreshes the adapter. The scroll listener
 * fetches the next page whenever scrollLock is clear, and a sort button starts over at page 1 with
 * a fresh list and adapter.
 */
package com.altalix.main;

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
import com.altalix.ing.IngActivity;
import com.altalix.intro.IntroActivity;
import com.altalix.more.MoreActivity;
import com.altalix.util.BaseActivity;
import com.altalix.util.BaseInterface;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	
	private final String TAG = getClass().getSimpleName().trim();
	
	private Button btnReserv, btnIng, btnFinish, btnCancel, btnMore;
	private TextView textReserv, textIng, textFinish, textCancel;
	private Button btnDataOrder, btnAdressOrder, btnNameOrder, btnChanelOrder;
	private ListView listView;
	/**
	 * Rows shown by the current adapter. setList replaces this together with the adapter and
	 * parseMemberList appends to it, so both must stay the same object.
	 */
	private ArrayList<MainItem> list;
	private MainAdapter adapter;
	
	/**
	 * Sort column sent with every request; the scroll listener reuses it so later pages keep the
	 * order the last sort button chose.
	 */
	private String orderBY;
	
	/**
	 * Page sent to the server; a sort button resets it to 1 and the scroll listener increments it
	 * before each further fetch.
	 */
	private int msg_page = 1;
	
	/**
	 * Set by the first back press and cleared by killHandler after 3000 ms; a second press while
	 * it is set exits.
	 */
	private boolean killFlag = false;
	/**
	 * Blocks scroll-triggered fetches: surroundList sets it on every request and only a full page
	 * of 20 rows clears it.
	 */
	private boolean scrollLock = false;
	
	/**
	 * Badge showing notice_miss, hidden when that count is 0.
	 */
	private TextView tv_cnt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(setScreenContentView(R.layout.list_main));
		
		// setList passes context to the adapter, so context must be assigned before setList runs.
		context = this;
				
		setContents();
		setListener();
		
		setList();
		
		// Initial load uses the same column and page as the date sort button.
		orderBY = "or_registdate";
		System.out.println(msg_page);
		surroundList(orderBY, msg_page);
	}
	
	/**
	 * Built on the UI thread during construction, so its messages run there; the delayed empty
	 * message from onBackPressed ends the double-press window.
	 */
	@SuppressLint("HandlerLeak")
	Handler killHandler = new Handler(){
		public void handleMessage(Message msg) {
			killFlag = false;
		}		
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Both counters are zeroed before checkNoti, so the badge reflects only what that call
		// leaves in notice_miss on each resume.
		notice_cnt = 0;
		notice_miss = 0;
		
		checkNoti();
	
		if(notice_miss == 0) {
			tv_cnt.setVisibility(View.GONE); //브로트케스트 0이면 안보임
		}
		
		else {
			tv_cnt.setVisibility(View.VISIBLE);
			tv_cnt.setText(String.valueOf(notice_miss));
		}
		
	}
	
	/**
	 * Builds a new empty list and a new adapter over it, dropping every row of the previous load;
	 * it runs at creation and on each sort change.
	 */
	private void setList() {

		list = new ArrayList<MainItem>();
		adapter = new MainAdapter(context, setScreenContentView(R.layout.item_main), list, true);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	// ------------------------------------- 리스트 뽑기 -------------------------------------
	private void surroundList(String or_orderBY, int page) {
		
		Log.i(TAG, "memberJoin");
		scrollLock = true;
		// Rebuilt on every call; or_state is fixed, so only that state's orders are requested, and
		// the page goes as decimal text, e.g. 2 becomes "2".
		nvp = new ArrayList<>();
		
		nvp.add(new BasicNameValuePair("en_idx", 		IDX));
		nvp.add(new BasicNameValuePair("or_state", 		"예약"));
		nvp.add(new BasicNameValuePair("or_orderBY", 	or_orderBY));
		nvp.add(new BasicNameValuePair("or_page", 		page+""));
		
		// The reply comes back as a string before the next line runs, so parsing and the adapter
		// refresh finish inside this call.
		final String mResult = getServerAPI("Order/Order_List.asp", nvp, true);
		// An empty response skips parsing, leaving scrollLock set; the sort buttons work again.
		if(!"".equals(mResult)) parseMemberList(mResult);
		else clickable = false;
	}
	
	
	private void parseMemberList(String data) {
		
		Log.i(TAG, "parseMemberJoin");
		
		String rtncode;
		String msg;
		
		// clickable is reset here, or in surroundList on an empty response. The sort buttons ignore
		// taps from the moment one sets it until a response comes back.
		clickable = false;
		
		try {
			jsonObj = new JSONObject(data);
			
			rtncode = jsonObj.getString("rtncode");
			msg = jsonObj.getString("msg");
			
			// 200 carries rows in "data", 104 sends the user back to IntroActivity, 106 carries
			// only the four counts, and any other code just shows msg.
			if("200".equals(rtncode)) {
				jsonList = new JSONArray(jsonObj.getString("data"));
	
				// --------------------------------------- 데이터 없을때 ---------------------------------------
				if(jsonList == null || jsonList.length() < 1) {
					toast("데이터가 없습니다.");
				}
				
				// --------------------------------------- 데이터 있을때 ---------------------------------------
				else {					
					// Every entry carries cnt1 to cnt4, so the four labels are rewritten per row
					// and end with the last row's values.
					for(int i=0; i<jsonList.length(); i++) {
						jsonObj = new JSONObject(jsonList.getString(i));
						
						textReserv.setText("예약 "+jsonObj.getString("cnt1"));
						textIng.setText("진행 "+jsonObj.getString("cnt2"));
						textFinish.setText("완료 "+jsonObj.getString("cnt3"));
						textCancel.setText("취소 "+jsonObj.getString("cnt4"));
						
	 					// A new MainItem per entry keeps each list element distinct even though
	 					// the inherited item field is reused.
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
					
					// Exactly 20 rows is treated as a full page. For example, if page 1 returns 20
					// rows, scrolling to the end requests page 2; if that returns 7, the lock
					// stays and no page 3 is asked for until a sort button restarts.
					if(jsonList.length() == 20) scrollLock = false;
					
					// Without this, the rows appended above would not show until the list redraws
					// for another reason.
					adapter.notifyDataSetChanged();
				}
			}
			else if("104".equals(rtncode)) {
				toast(msg);
				
				intent = new Intent(context, IntroActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			}
			else if("106".equals(rtncode)) {
				textReserv.setText("예약 "+jsonObj.getString("cnt1"));
				textIng.setText("진행 "+jsonObj.getString("cnt2"));
				textFinish.setText("완료 "+jsonObj.getString("cnt3"));
				textCancel.setText("취소 "+jsonObj.getString("cnt4"));
			}
			else {
				toast(msg);
			}
		}
		catch(JSONException e) {
			Log.e(TAG, e.getMessage());
			toast("통신이 원할하지 않습니다.");
		}
	}
	
	@Override
	public void onBackPressed() {
		
		// Example: a press at 0 s arms killFlag and schedules its reset at 3 s; a second press at
		// 2 s exits, but one at 4 s only shows the toast again.
		if(!killFlag) {	
			Toast.makeText(MainActivity.this, 
					"뒤로가기 키를 한번 더 누르시면 종료됩니다.", Toast.LENGTH_LONG).show();
			killFlag = true;
			killHandler.sendEmptyMessageDelayed(0, 3000);
		}
		else {
			// The task goes to the background first, then the process is killed, ending every
			// screen of the app rather than only this one.
			moveTaskToBack(true); // 태스크를 백그라운드로 이동
			android.os.Process.killProcess(android.os.Process.myPid()); // 앱 프로세스 종료
		}
	}
	
	@Override
	public void onClick(View v) {
		
		// btnReserv has a listener but no case here, so tapping it changes nothing on this screen.
		switch (v.getId()) {
		
			// Each state tab opens its own list screen with CLEAR_TOP and SINGLE_TOP, finishes
			// this one, and suppresses the transition animation.
			case R.id.btnIng: // 진행중
				intent = new Intent(context, IngActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
				break;
		
			case R.id.btnCancel: // 취소
				intent = new Intent(context, CancelActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
				break;
				
			case R.id.btnFinish: // 완료
				intent = new Intent(context, FinishActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
				break;
				
			// Passes the current label texts, such as "예약 3", so the next screen can show the
			// counts; no intent flags are set here.
			case R.id.btnMore: // 더보기
				intent = new Intent(MainActivity.this, MoreActivity.class);
				intent.putExtra("booking", textReserv.getText());
				intent.putExtra("ing", textIng.getText());
				intent.putExtra("finish", textFinish.getText());
				intent.putExtra("cancel", textCancel.getText());
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
				break;
				
			// --------------------------------- 정렬 버튼 ---------------------------------
			case R.id.btnDataOrder:
				
				if(!clickable) {
					clickable = true;
					
					setList();
					
					orderBY = "or_registdate";
					msg_page = 1;
					surroundList(orderBY, msg_page);
					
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
		}
	}
	
	/**
	 * Must run before setListener and setList, which use these fields.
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
		
		btnDataOrder = (Button) findViewById(R.id.btnDataOrder);
		btnAdressOrder = (Button) findViewById(R.id.btnAdressOrder);
		btnNameOrder = (Button) findViewById(R.id.btnNameOrder);
		btnChanelOrder = (Button) findViewById(R.id.btnChanelOrder);
		
		listView = (ListView) findViewById(R.id.listView);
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
		
		// Drives paging: each scroll callback checks whether the end of the list is on screen.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// True once the last row is visible. For example, with 20 rows and 8 visible, the
				// check passes when the first visible index reaches 12.
				boolean lastIndexInScreen = firstVisibleItem >= totalItemCount - visibleItemCount;
			
				// 마지막 항목이 보이면 다음 페이지 요청
				if(lastIndexInScreen && totalItemCount != 0 && scrollLock == false) {
					// Pre-increment sends the next page number and stores it, so the following
					// fetch asks for the one after.
					surroundList(orderBY, (++msg_page));
				}
			}
		});
		
		// The tapped row is only stored in the inherited item field; the intent to MainDetail
		// carries no extras.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				item = list.get(position);
				
				intent = new Intent(context, MainDetail.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		});
	}
	
	// ------------------------------------- 어댑터 -------------------------------------
	public class MainAdapter extends ArrayAdapter<MainItem> implements BaseInterface {

		private final String TAG = getClass().getSimpleName().trim();

		/**
		 * Holds the row being drawn; getView overwrites it on every call.
		 */
		private MainItem item;

		private TextView textDate, textTradeName, textBookingNum, textAdress, textMemo;
		private ImageView imgSystem, imgPayment;
		/**
		 * The same object as the activity's list, so rows appended there show after
		 * notifyDataSetChanged.
		 */
		private ArrayList<MainItem> list;
		private int resource;

		private Context context;
		private LayoutInflater inflater;

		private final boolean debug;

		/**
		 * Renders each MainItem into the item layout given as resource, with a label image for
		 * work type and pay type.
		 */
		public MainAdapter(Context context, int resource, ArrayList<MainItem> list, boolean debug) {
			super(context, resource, list);

			this.context = context;
			this.resource = resource;
			this.list = list;
			this.debug = debug;
			
			// Kept so getView can inflate new rows without asking the context each time.
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			
			// position always indexes the shared list the adapter was built over.
			item = list.get(position);
			
			// A recycled row view is reused as it is; only a null one is inflated from resource.
			if(v == null) {
				v = inflater.inflate(resource, null);
			}
			
			// Child views are looked up on every call, whether the row is new or recycled.
			textDate = (TextView) v.findViewById(R.id.textDate);
			textTradeName = (TextView) v.findViewById(R.id.textTradeName);
			textBookingNum = (TextView) v.findViewById(R.id.textBookingNum);
			textAdress = (TextView) v.findViewById(R.id.textAdress);
			textMemo = (TextView) v.findViewById(R.id.textMemo);
			imgSystem = (ImageView) v.findViewById(R.id.imgSystem);
			imgPayment = (ImageView) v.findViewById(R.id.imgPayment);
			
			// A JSON null arrives as the text "null"; the date needs its first 10 characters.
			if(item.getOr_registdate().length() >= 10)
				textDate.setText(item.getOr_registdate().replace("-", ".").substring(2, 10));
			else textDate.setText("");
			
			// A work type outside these four shows no label, so a recycled row drops the one it
			// showed before.
			if(item.getOr_workType().equals("장착")) imgSystem.setImageResource(R.drawable.lbl_k_equip); //장착
			else if(item.getOr_workType().equals("무상AS")) imgSystem.setImageResource(R.drawable.lbl_k_free); //무상AS
			else if(item.getOr_workType().equals("유상AS")) imgSystem.setImageResource(R.drawable.lbl_k_cost); //유상AS
			else if(item.getOr_workType().equals("반품")) imgSystem.setImageResource(R.drawable.lbl_k_return); //반품
			else imgSystem.setImageDrawable(null);
			
			// Likewise for any other pay type.
			if(item.getOr_payType().equals("무료장착")) imgPayment.setImageResource(R.drawable.lbl_c_freedqu); //무료장착
			else if(item.getOr_payType().equals("현장결제")) imgPayment.setImageResource(R.drawable.lbl_c_pay); //현장결제
			else if(item.getOr_payType().equals("무료쿠폰")) imgPayment.setImageResource(R.drawable.lbl_c_paycomp); //무료쿠폰
			else imgPayment.setImageDrawable(null);
			
			// A JSON null for the car maker arrives as the text "null" and is shown as blank, as
			// the memo is below.
			String carmaker;
			
			if("null".equals(item.getOr_carmaker())) carmaker = "";
			else carmaker = item.getOr_carmaker();
			
			// Joins order number, user name and car maker with slashes; name, channel and phone
			// are joined the same way on the next line.
			textBookingNum.setText(item.getOr_ordernum()+"/"+item.getOr_username()+"/"+carmaker);
			textTradeName.setText(item.getOr_name()+"/"+item.getOr_chanel()+"/"+item.getOr_hp());
			textAdress.setText(item.getOr_address1()+" "+item.getOr_address2());
			
			// A "null" memo is shown as empty; any other value is shown unchanged.
			textMemo.setText("null".equals(item.getOr_memo()) ? "" : item.getOr_memo());			

			return v;
		}
	}
}
