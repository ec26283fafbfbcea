/*
 * Shows one notice passed in through Intent extras and, when the list screen marked it unread,
 * records it as read in the local database. onCreate binds the views before reading the extras
 * because the text setters below need them. The extras read are "nt_idx", "nt_registdate",
 * "nt_title", "nt_content", "readFlag" and "act". The back key and the back button share one exit
 * rule, chosen by the "act" extra.
 */
package com.altalix.notice;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.altalix.R;
import com.altalix.main.MainActivity;
import com.altalix.util.BaseActivity;

public class DetailNoticeActivity extends BaseActivity {

    private final String TAG = getClass().getSimpleName().trim();

    private Button btnBack;
    private TextView textTitle, textDate, textContent;
    private String idx, title, date, content, readFlag, act;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        context = this;
        setContentView(setScreenContentView(R.layout.detail_notice));
        setContents();
        setListener();
        intent = getIntent();
        idx = intent.getStringExtra("nt_idx");
        date = intent.getStringExtra("nt_registdate");
        title = intent.getStringExtra("nt_title");
        content = intent.getStringExtra("nt_content");
        readFlag = intent.getStringExtra("readFlag");

        act = intent.getStringExtra("act");

        textTitle.setText(title);
        textDate.setText(date);
        textContent.setText(content);
        // The list screen sends readFlag as the string "true" or "false", so only the exact string
        // "false" triggers the insert, and any other value skips it.
        if (readFlag.equals("false")) {
            System.out.println("////////////////////" + idx);
            // mark the notice as read for this member
            String sql = "insert into " + tableName + " values(NULL, ?, ?);";
            // The row gets NULL for its first column, then the notice index, then the member IDX,
            // in that order.
            dbb.execSQL(sql, new Object[]{idx, IDX});

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
        // When "act" is "noti", MainActivity is brought forward with CLEAR_TOP and SINGLE_TOP
        // instead of returning to whatever started this screen. The notice list sets no "act"
        // extra, so act is null, equals throws, and the catch simply finishes.
        try {
            if (act.equals("noti")) {
                intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                // Passing 0, 0 suppresses the transition animation.
                overridePendingTransition(0, 0);

            } else {
                finish();
                overridePendingTransition(0, 0);

            }
        } catch (Exception e) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick");
        switch (v.getId()) {
            case R.id.btnBack:
                // Same exit rule as onBackPressed, except that only NullPointerException is caught
                // here, which is the case of a missing "act" extra.
                try {
                    if (act.equals("noti")) {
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
        }
    }

    private void setContents() {
        Log.i(TAG, "setContents");
        btnBack = (Button) findViewById(R.id.btnBack);
        textTitle = (TextView) findViewById(R.id.textTitle);
        textDate = (TextView) findViewById(R.id.textDate);
        textContent = (TextView) findViewById(R.id.textContent);
    }

    private void setListener() {
        Log.i(TAG, "setListener");
        btnBack.setOnClickListener(this);
    }

}
