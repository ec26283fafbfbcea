/*
 * Shows a paged list of notices fetched from the server and opens a tapped one in
 * DetailNoticeActivity. Each onResume discards the list and reloads page 1, so rows and their read
 * flags are rebuilt after returning from the detail screen. surroundList posts a page number, and
 * parseMemberList appends the parsed NoticeItems to the shared list that the Adapter renders.
 * onScroll asks for the next page when the last row comes into view. scrollLock and msg_page are
 * the state shared by these steps.
 */
package com.altalix.notice;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altalix.R;
import com.altalix.util.BaseActivity;
import com.altalix.util.BaseInterface;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends BaseActivity implements
        AbsListView.OnScrollListener, View.OnTouchListener {

    private final String TAG = getClass().getSimpleName().trim();
    private Button btnBack;
    private ListView listView;
    private ArrayList<NoticeItem> list;
    private NoticeItem item;
    private Adapter adapter;
    /**
     * Set before every request and cleared only when a full page of 20 rows arrives, so a short,
     * empty or failed page stops scroll paging until a later reload returns a full page.
     */
    private boolean scrollLock = false;
    private int msg_page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        context = this;
        setContentView(setScreenContentView(R.layout.list_notice));
        setContents();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setList();
        System.out.println(msg_page);
        surroundList(msg_page);
    }

    /**
     * Creates a new list and adapter instead of clearing the old ones, and resets the page to 1.
     * This must run before page 1 is fetched, or page 1 would be appended after the rows already
     * shown.
     */
    private void setList() {
        msg_page = 1;
        list = new ArrayList<NoticeItem>();
        adapter = new Adapter(context, setScreenContentView(
                R.layout.item_notice), list, true);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Posts the page as "nt_page" and parses the returned string at once. An empty result skips
     * parsing and leaves scrollLock set.
     */
    private void surroundList(int page) {
        Log.i(TAG, "memberJoin");
        scrollLock = true;
        System.out.println("IDX : " + IDX);
        nvp = new ArrayList<>();
        nvp.add(new BasicNameValuePair("nt_page", String.valueOf(page) + ""));
        String mResult = getServerAPI("Community/Notice_List.asp", nvp, true);
        if (!"".equals(mResult)) {
            parseMemberList(mResult);
        }
    }

    /**
     * 공지사항 리스트 Json 파싱
     *
     * @param data
     */
    private void parseMemberList(String data) {
        Log.i(TAG, "parseMemberJoin");
        try {
            clickable = false;
            jsonObj = new JSONObject(data);
            String rtncode = jsonObj.getString("rtncode");
            String msg = jsonObj.getString("msg");
            if ("200".equals(rtncode)) {
                jsonList = new JSONArray(jsonObj.getString("data"));
                System.out.println(jsonList);
                // An empty data array only shows a toast, and scrollLock stays set.
                if (jsonList != null && jsonList.length() >= 1) {
                    for (int i = 0; i < jsonList.length(); i++) {
                        jsonObj = new JSONObject(jsonList.getString(i));

                        item = new NoticeItem();
                        item.setNt_idx(jsonObj.getString("nt_idx"));
                        item.setNt_title(jsonObj.getString("nt_title"));
                        item.setNt_content(jsonObj.getString("nt_content"));
                        item.setNt_registdate(jsonObj
                                .getString("nt_registdate"));
                        // Set true when selectAll(item) returns true. A true flag selects
                        // img_read in the adapter and sends readFlag "true" to the detail screen.
                        if (selectAll(item)) {
                            item.setNt_readFlag(true);
                        } else {
                            System.out.println(jsonObj.getString("nt_idx") + "//////////////");
                            item.setNt_readFlag(false);

                        }

                        list.add(item);
                    }

                    // A page of exactly 20 rows unlocks paging. With 35 notices, page 1 returns 20
                    // and unlocks, page 2 returns 15 and keeps the lock, so scrolling stops
                    // asking.
                    if (jsonList.length() == 20)
                        scrollLock = false;

                    // The adapter wraps this same list object, so a notify is enough to show the
                    // appended rows.
                    adapter.notifyDataSetChanged();
                } else {
                    toast("데이터가 없습니다.");
                }
            } else {
                toast(msg);
            }
        } catch (JSONException e) {
            // Rows added before a malformed entry stay in the list, and scrollLock stays set.
            Log.e(TAG, e.getMessage());
            toast("통신이 원할하지 않습니다.");
        }
    }

    @Override
    public void onScroll(AbsListView v, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // count is the first visible index at which the last row is on screen. With 20 rows and 8
        // visible, count is 12, so reaching index 12 loads page 2. totalItemCount != 0 keeps an
        // empty list from triggering a load, and msg_page is incremented before the call, even if
        // the request then fails.
        int count = totalItemCount - visibleItemCount;
        // 스크롤 바닥 위치 값
        if (firstVisibleItem >= count && totalItemCount != 0 && !scrollLock) {
            surroundList(++msg_page);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView v, int scrollState) {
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
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                overridePendingTransition(0, 0);
                break;
        }
    }

    private void setContents() {
        Log.i(TAG, "setContents");
        btnBack = (Button) findViewById(R.id.btnBack);
        listView = (ListView) findViewById(R.id.listView);
    }

    private void setListener() {
        Log.i(TAG, "setListener");
        btnBack.setOnClickListener(this);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                System.out.println("position " + position + "//"
                        + list.get(position).getNt_idx());
                // Every field travels as an extra, so the detail screen shows it without another
                // request. The read flag goes as the string "true" or "false" because
                // DetailNoticeActivity compares strings. No "act" extra is set, so the detail
                // screen's back action just finishes.
                intent = new Intent(context, DetailNoticeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("nt_idx", list.get(position).getNt_idx());
                intent.putExtra("nt_title", list.get(position).getNt_title());
                intent.putExtra("nt_registdate",
                        list.get(position).getNt_registdate());
                intent.putExtra("nt_content", list.get(position).getNt_content());
                if (list.get(position).isNt_readFlag()) {
                    intent.putExtra("readFlag", "true");
                } else {
                    intent.putExtra("readFlag", "false");

                }
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Binds each NoticeItem of the shared list to a row showing title, date and a read or unread
     * icon.
     */
    private class Adapter extends ArrayAdapter<NoticeItem> implements BaseInterface {

        private Context context;
        private int resource;
        private ArrayList<NoticeItem> list;
        private final boolean D;
        private LayoutInflater inflater;
        private NoticeItem item;
        private TextView textTitle;
        private TextView textDate;
        private ImageView imgMessage;

        /**
         * @param context  : CallActivty
         * @param resource : item View Layout
         * @param list     : DataList
         * @param Debug    : Debug Flag
         */
        public Adapter(Context context, int resource,
                       ArrayList<NoticeItem> list, boolean Debug) {
            super(context, resource, list);
            this.context = context;
            this.resource = resource;
            this.list = list;
            D = Debug;
            inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // item and the view fields are overwritten on every call, so they only hold the row
            // being bound right now.
            this.item = list.get(position);

            // A recycled row view is reused as is and only a missing one is inflated. The lookups
            // below run either way because nothing is cached on the view.
            if (v == null) {
                v = inflater.inflate(resource, null);
            }
            textTitle = (TextView) v.findViewById(R.id.textTitle);
            textDate = (TextView) v.findViewById(R.id.textDate);
            imgMessage = (ImageView) v.findViewById(R.id.imgMessage);

            // Both branches set the background because a recycled view may still carry the
            // previous row's icon.
            if (item.isNt_readFlag()) {
                imgMessage.setBackgroundResource(R.drawable.img_read);
            } else {
                imgMessage.setBackgroundResource(R.drawable.img_unread);
            }

            textTitle.setText(item.getNt_title());
            textDate.setText(item.getNt_registdate());
            return v;
        }
    }

}
