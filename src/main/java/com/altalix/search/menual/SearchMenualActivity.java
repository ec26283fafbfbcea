/*
 * Lists service manuals from the server, optionally filtered by maker or by car name, and opens
 * the tapped one in SearchMenualWeb. onResume and each search reset the list to page 1 through
 * setList. surroundList then posts the filter and page, parseMemberList appends rows, and onScroll
 * fetches the next page when the bottom is reached. The filter lives in categoryT and survives
 * onResume, so returning from a manual reruns the last search. The clickable flag blocks repeated
 * searches until a response or blank input clears it.
 */
package com.altalix.search.menual;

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

/**
 * <pre>
 * 기능 : 서비스매뉴얼 리스트
 * </pre>
 */
public class SearchMenualActivity extends BaseActivity implements
        AbsListView.OnScrollListener, View.OnTouchListener {

    private final String TAG = getClass().getSimpleName().trim();
    private Button btnBack, btnTitle, btnSearch;
    private EditText editSam;
    private ListView listView;

    private ArrayList<SearchMenualItem> list;
    private SearchMenualItem item;
    private Adapter adapter;

    /**
     * Cleared only when a page of exactly 20 rows arrives, so a short, empty or failed page ends
     * scroll paging until a reload.
     */
    private boolean scrollLock = false;
    private int msg_page = 1;

    /**
     * category holds the two labels offered in the dialog. categoryT holds the term sent for each:
     * index 0 as "sm_carmaker" and index 1 as "sm_carname". Both start empty, and after a search
     * only one of them holds the term.
     */
    private final String[] category = {"제조사", "차종"};
    private final String[] categoryT = {"", ""};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        context = this;
        setContentView(setScreenContentView(R.layout.list_setma));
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

    private void setList() {
        msg_page = 1;
        list = new ArrayList<SearchMenualItem>();
        adapter = new Adapter(context, setScreenContentView(
                R.layout.item_manual), list, true);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends the member IDX, both filter slots and the page. An empty response clears clickable so
     * the search button works again, but leaves scrollLock set.
     */
    private void surroundList(int page) {
        Log.i(TAG, "memberJoin");
        scrollLock = true;
        System.out.println("IDX : " + IDX);
        System.out.println(categoryT[0] + "//" + categoryT[1]);
        nvp = new ArrayList<>();
        nvp.add(new BasicNameValuePair("en_idx", IDX));
        nvp.add(new BasicNameValuePair("sm_carmaker", categoryT[0]));
        nvp.add(new BasicNameValuePair("sm_carname", categoryT[1]));
        nvp.add(new BasicNameValuePair("sm_page", String.valueOf(page) + ""));
        String mResult = getServerAPI("Manual/SettingManual_List.asp", nvp,
                true);
        if (!"".equals(mResult)) {
            parseMemberList(mResult);
        } else {
            clickable = false;
        }
    }

    /**
     * 서비스매뉴얼 리스트 Json 파싱
     *
     * @param data
     */
    private void parseMemberList(String data) {
        Log.i(TAG, "parseMemberJoin");
        // Cleared before the try, so every outcome below, a JSON error included, re-enables the
        // search button.
        clickable = false;
        try {
            jsonObj = new JSONObject(data);
            String rtncode = jsonObj.getString("rtncode");
            String msg = jsonObj.getString("msg");
            if ("200".equals(rtncode)) {
                jsonList = new JSONArray(jsonObj.getString("data"));
                System.out.println(jsonList);
                if (jsonList != null && jsonList.length() >= 1) {
                    for (int i = 0; i < jsonList.length(); i++) {
                        jsonObj = new JSONObject(jsonList.getString(i));

                        item = new SearchMenualItem();
                        item.setSm_carmaker(jsonObj.getString("sm_carmaker"));
                        item.setSm_carname(jsonObj.getString("sm_carname"));
                        item.setSm_idx(jsonObj.getString("sm_idx"));
                        item.setSm_registdate(jsonObj
                                .getString("sm_registdate"));

                        list.add(item);
                    }

                    // With 45 manuals, pages 1 and 2 return 20 rows each and unlock paging. Page 3
                    // returns 5, so the lock stays and scrolling stops requesting.
                    if (jsonList.length() == 20)
                        scrollLock = false;

                    adapter.notifyDataSetChanged();
                } else {
                    toast("데이터가 없습니다.");
                }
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
    public void onScroll(AbsListView v, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // count is the first visible index at which the last row shows. With 25 rows and 10
        // visible, reaching index 15 requests the next page, and msg_page is incremented before
        // the call.
        int count = totalItemCount - visibleItemCount;
        // 스크롤 바닥 위치 값
        if (firstVisibleItem >= count && totalItemCount != 0 && !scrollLock) {
            surroundList(++msg_page);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView v, int scrollState) {
    }

    private void onClickCategory() {
        Log.i(TAG, "onClickCategory");

        // -1 means no item starts checked. Picking one only relabels btnTitle and dismisses the
        // dialog; nothing is fetched until onClickSearch reads that label.
        new AlertDialog.Builder(context)
                .setTitle("검색조건을 선택해주세요.")
                .setSingleChoiceItems(category, -1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                btnTitle.setText(category[which]);
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    private void onClickSearch() {
        Log.i(TAG, "onClickSearch");
        // Blank input clears clickable before returning, so the button is not left locked.
        if ("".equals(editSam.getText().toString().trim())) {
            toast("검색하실 내용을 입력해주세요.");
            clickable = false;
            return;
        } else {
            // Only a label equal to category[0] routes the term to the maker slot, and any other
            // label sends it as the car name. The other slot is emptied so an earlier filter does
            // not combine with the new one.
            if ("제조사".equals(btnTitle.getText())) {
                categoryT[0] = editSam.getText().toString().trim();
                categoryT[1] = "";
            } else {
                categoryT[0] = "";
                categoryT[1] = editSam.getText().toString().trim();
            }
            // setList must run first, so the results replace the current rows and the request
            // starts from page 1.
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
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.btnTitle:
                onClickCategory();
                break;
            case R.id.btnSearch:
                // The first tap sets clickable, and later taps are ignored until onClickSearch,
                // surroundList or parseMemberList clears it.
                if (!clickable) {
                    clickable = true;
                    onClickSearch();
                }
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
                System.out.println("position " + position + "//"
                        + list.get(position).getSm_idx());
                // Passes the manual index and the same "[maker] name" text the row shows. For
                // example, maker "A" and name "B" give "[A] B".
                intent = new Intent(context, SearchMenualWeb.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("idx", list.get(position).getSm_idx());
                intent.putExtra("text",
                        "[" + list.get(position).getSm_carmaker() + "] "
                                + list.get(position).getSm_carname());
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Binds each SearchMenualItem of the shared list to a row with a single text line.
     */
    private class Adapter extends ArrayAdapter<SearchMenualItem> implements
            BaseInterface {

        private Context context;
        private int resource;
        private ArrayList<SearchMenualItem> list;
        private final boolean D;
        private LayoutInflater inflater;
        private SearchMenualItem item;
        private TextView textMaker;

        /**
         * @param context  : CallActivty
         * @param resource : item View Layout
         * @param list     : DataList
         * @param Debug    : Debug Flag
         */
        public Adapter(Context context, int resource,
                       ArrayList<SearchMenualItem> list, boolean Debug) {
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
            this.item = list.get(position);

            // A recycled row view is reused and only a missing one is inflated, while the text is
            // set on every call so old rows never show stale labels.
            if (v == null) {
                v = inflater.inflate(resource, null);
            }
            textMaker = (TextView) v.findViewById(R.id.textMaker);

            textMaker.setText("[" + item.getSm_carmaker() + "] "
                    + item.getSm_carname());
            return v;
        }
    }

}
