/*
 * Searchable, paged list of manual entries fetched from the server; tapping a row opens its detail
 * page in MenualWeb. onResume clears the list and loads page 1, scrolling near the bottom requests
 * the next page, and a search rebuilds the query fields and restarts at page 1. scrollLock stops
 * overlapping page requests and clickable stops repeated search taps; both are set before a
 * request and cleared when its result is handled.
 */
package com.altalix.menual;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altalix.R;
import com.altalix.intro.IntroActivity;
import com.altalix.util.BaseActivity;
import com.altalix.util.BaseInterface;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenualActivity extends BaseActivity implements AbsListView.OnScrollListener, View.OnTouchListener {

	private final String TAG = this.getClass().getSimpleName().trim();
	
	private Button btnSearch;
	private Button btnBack;
	private Button btnTitle;
	private EditText editSam;
	private ListView listView;
	
	private Adapter adapter;
	private MenualItem item;
	private ArrayList<MenualItem> list;
	
	/**
	 * Stays true while a page is loading and after a short last page, so onScroll does not ask for
	 * more.
	 */
	private boolean scrollLock = false;
	private int msg_page = 1;
	
	/**
	 * Parallel arrays: the labels in category pick which slot of categoryT receives the search
	 * text, as pm_name, pm_maker and pm_type in that order.
	 */
	private final String[] category = {"상품명", "업체명", "상품분류"};
	private final String[] categoryT = {"", "", ""};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		context = this;
		setContentView(setScreenContentView(R.layout.list_goodsma));
		setContents();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Each resume throws away the current rows and reloads page 1, so returning from MenualWeb
		// resets the scroll position.
		setList();
		System.out.println(msg_page);
		surroundList(msg_page);
	}
	
	private void setList(){
		
		// Resets paging so the next surroundList(msg_page) call loads page 1 into a fresh list
		// that the new adapter is bound to.
		msg_page = 1;
		list = new ArrayList<MenualItem>();
		adapter = new Adapter(context, 
							  setScreenContentView(R.layout.item_manual), 
							  list,
							  true);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	private void surroundList(int page){
		Log.i(TAG, "memberJoin");
		// Locks scrolling before the request; only parseMemberList unlocks it, and only when a
		// full page arrives.
		scrollLock = true;
		
		System.out.println("IDX : " + IDX);
		System.out.println(categoryT[0] + "//" + categoryT[1] + "//" + categoryT[2]);
	    nvp = new ArrayList<>();
	    nvp.add(new BasicNameValuePair("en_idx", IDX));
	    nvp.add(new BasicNameValuePair("pm_name", categoryT[0]));
	    nvp.add(new BasicNameValuePair("pm_maker", categoryT[1]));
	    nvp.add(new BasicNameValuePair("pm_type", categoryT[2]));
	    nvp.add(new BasicNameValuePair("pm_page", String.valueOf(page)));
	    
	    String mResult = getServerAPI("Manual/GoodsManual_List.asp", nvp, true);
	    
		// An empty response counts as failure: nothing is parsed, and clickable is cleared so the
		// search button works again, but scrollLock stays set.
		if(!"".equals(mResult)){
			parseMemberList(mResult);
		}else{
			clickable = false;
		}
	}

	private void parseMemberList(String data){
		Log.i(TAG, "parseMemberJoin");
		
		// Cleared at once so the search button is usable again whatever the response turns out to
		// be.
		clickable = false;
		
		try {
			jsonObj = new JSONObject(data);
			String rtncode = jsonObj.getString("rtncode");
			String msg = jsonObj.getString("msg");
			
			// "200" appends the rows and "104" returns to IntroActivity, clearing the activities
			// above it; any other code only shows the server's message.
			if("200".equals(rtncode)){
				jsonList = new JSONArray(jsonObj.getString("data"));
				System.out.println(jsonList);
				if(jsonList == null || jsonList.length() < 1){
					toast("데이터가 없습니다.");
				}else{
					
					for (int i = 0; i < jsonList.length(); i++) {
						jsonObj = new JSONObject(jsonList.getString(i));
						item = new MenualItem();
						
						item.setPm_idx(jsonObj.getString("pm_idx"));
						item.setPm_maker(jsonObj.getString("pm_maker"));
						item.setPm_type(jsonObj.getString("pm_type"));
						item.setPm_name(jsonObj.getString("pm_name"));
						item.setPm_registdate(jsonObj.getString("pm_registdate"));
						
						list.add(item);
					}
					
					// A page of exactly 20 rows means more may follow, so scrolling is unlocked;
					// for example, 20 rows on page 1 allows page 2 to be requested, while 7 rows
					// leaves the list locked.
					if(jsonList.length() == 20){
						scrollLock = false;
					}
					
					adapter.notifyDataSetChanged();
				}
			}else if("104".equals(rtncode)){
				toast(msg);
				intent = new Intent(context, IntroActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			}else{
				toast(msg);
			}
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
			toast("통신이 원할하지 않습니다.");
		}
	};
	
	@Override
	public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// count is how many rows lie above the visible window when the list is scrolled to the
		// end; with 20 rows and 8 visible, count is 12, so reaching firstVisibleItem 12 triggers
		// the next page.
		int count = totalItemCount - visibleItemCount;
		  // The totalItemCount check keeps an empty list from triggering a load as soon as it is
		  // laid out.
		  if(firstVisibleItem >= count && totalItemCount != 0)
		  {
		    if(!scrollLock)
		    {
		    	// The page number is incremented before the call, so page 1 is followed by pm_page
		    	// 2.
		    	surroundList(++msg_page);
		    }
		  }
	}

	
	@Override
	public void onScrollStateChanged(AbsListView v, int scrollState) {
		
	}
	
	private void onClickCategory(){
		Log.i(TAG, "onClickCategory");
			// -1 means no choice starts selected; picking one only changes the button label, and
			// categoryT is not updated until the next search.
			new AlertDialog.Builder(context)
			.setTitle("검색조건을 선택해주세요.")
			.setSingleChoiceItems(category, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					btnTitle.setText(category[which]);
					dialog.dismiss();
				}
			})
			.create()
			.show();
	}
	
	private void onClickSearch(){
		Log.i(TAG, "onClickSearch");
		
		// Blank or whitespace-only input is rejected, and clickable is cleared here because no
		// request will clear it.
		if("".equals(editSam.getText().toString().trim())){
			toast("검색하실 내용을 입력해주세요.");
			clickable = false;
		}else{
			if("상품명".equals(btnTitle.getText())){
				categoryT[0] = editSam.getText().toString().trim();
				categoryT[1] = "";
				categoryT[2] = "";
			}else if("업체명".equals(btnTitle.getText())){
				categoryT[0] = "";
				categoryT[1] = editSam.getText().toString().trim();
				categoryT[2] = "";
			}else{
				categoryT[0] = "";
				categoryT[1] = "";
				categoryT[2] = editSam.getText().toString().trim();
			}
			// setList sets msg_page back to 1, so the search always starts from the first page.
			setList();
			surroundList(msg_page);
		}
	}

	@Override
	public void onBackPressed() {
		Log.i(TAG, "onBackPressed");
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View v) {
		Log.i(TAG, "onClick");
		switch(v.getId()){
		case R.id.btnBack:
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.btnSearch:
			// The flag blocks repeated taps while a search is in progress; surroundList or
			// parseMemberList clears it.
			if(!clickable){
				clickable = true;
				onClickSearch();
			}
			break;
		case R.id.btnTitle:
			onClickCategory();
			break;
		}
	}

	private void setContents() {
		Log.i(TAG, "setContents");
		
		btnBack = (Button) findViewById(R.id.btnBack);
		btnTitle = (Button) findViewById(R.id.btnTitle);
		editSam = (EditText) findViewById(R.id.editSam);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		listView = (ListView) findViewById(R.id.listView);
	}
	
	private void setListener() {
		Log.i(TAG, "setListener");
		btnBack.setOnClickListener(this);
		btnTitle.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				System.out.println("position " + position + "//" + list.get(position));
				
				intent = new Intent(context, MenualWeb.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// MenualWeb reads "idx" to build its page URL and shows "text" as its title.
				intent.putExtra("idx", list.get(position).getPm_idx());
				intent.putExtra("text", "[" + list.get(position).getPm_maker() + "] " +
										list.get(position).getPm_type() + " " +
										list.get(position).getPm_name());
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		});
	}
	
	/**
	 * Renders each row as "[maker] type name" from the MenualItem at that position.
	 */
	private class Adapter extends ArrayAdapter<MenualItem> implements BaseInterface{

		private Context context;
		private LayoutInflater inflater;
		private ArrayList<MenualItem> list;
		private int resource;
		private MenualItem item;
		
		private TextView textMaker;
		
		public Adapter(Context context, int resource, ArrayList<MenualItem> list, boolean Debug) {
			super(context, resource, list);
			this.context = context;
			this.resource = resource;
			this.list = list;
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			item = list.get(position);
			// A recycled view is reused as it is, and only its text is replaced below, so a new
			// view is inflated only when none is passed in.
			if(v == null)	v = inflater.inflate(resource, null);
			
			textMaker = (TextView) v.findViewById(R.id.textMaker);
			textMaker.setText("[" + item.getPm_maker() + "] " + 
							  item.getPm_type() + " " + item.getPm_name());
			
			return v;
		}
	}

}
