/*
 * Collects a service-setup record for one order (serial and USIM text, product and car checkboxes,
 * option choices, a work date, up to five photos and a drawn signature) and posts it as one
 * multipart request. Photo paths live in shared preferences under keys file_0 to file_4, where an
 * empty string marks an empty slot: onResume draws them into the pic views, picture() checks that
 * at least one exists, and the upload attaches them. onClick keeps each checkbox's state either as
 * a boolean plus a "Y"/"N" string or, for paired choices, as a single string, and those strings
 * are what the request sends. Pressing OK validates the form, saves the signature and starts
 * onClickDone's background upload, whose reply goes to parseDone; the clickable flag blocks a
 * second submit until that reply is handled.
 */
package com.altalix.setservice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.R;
import com.altalix.intro.IntroActivity;
import com.altalix.util.BaseActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's CutPasteId check is suppressed because setContents looks up each photo id twice, once for
 * a btn_photo field and once for a pic slot.
 */
@SuppressLint("CutPasteId")
public class SetServiceActivity extends BaseActivity {

    private final String 	TAG = this.getClass().getSimpleName().trim();
    private LinearLayout    ll_setservice;
    private TextView 	    text_bookno;
    private Button			btn_year;
    private Button			btn_month;
    private Button			btn_day;
    private EditText		edit_serial;
    private EditText		edit_usim;
    private Button			chekebox_goods_01;
    private Button	 		chekebox_goods_02;
    private Button			chekebox_goods_03;
    private Button			chekebox_goods_04;
    private Button			chekebox_goods_05;
    private EditText		edit_etc_01;
    private Button			chekebox_car_01;
    private Button			chekebox_car_02;
    private Button			chekebox_acc;
    private Button			chekebox_batt;
    private Button			chekebox_slip;
    private EditText		edit_etc_02;
    
    /**
     * The five photo views are offset by one from their ids: btn_photo_00 holds the view with id
     * btn_photo_01, and so on up to btn_photo_04, which holds btn_photo_05.
     */
    private ImageView		btn_photo_00;
    private ImageView		btn_photo_01;
    private ImageView		btn_photo_02;
    private ImageView		btn_photo_03;
    private ImageView		btn_photo_04;
    
    private Button			chekebox_gb16;
    private Button			chekebox_gb32;
    private Button			chekebox_connenct_y;
    private Button			chekebox_connenct_n;
    private Button			chekebox_battery_y;
    private Button			chekebox_battery_n;
    private Button			chekebox_gps_y;
    private Button			chekebox_gps_n;
    private Button				btnOk;
    private Button				btn_back;
    private SignView            SV;
    
    /**
     * Toggle state for the five product checkboxes; onClick keeps each one in step with the
     * matching goods01 to goods05 string.
     */
    private boolean 	        goods_01;
    private boolean 	        goods_02;
    private boolean 	        goods_03;
    private boolean 	        goods_04;
    private boolean 	        goods_05;
    /**
     * Toggle state for the ACC, battery and slip checkboxes, mirrored into good_1 to good_3.
     */
    private boolean 	        good_01;
    private boolean 	        good_02;
    private boolean 	        good_03;
    
    /**
     * Sent as or_pro_check1 to or_pro_check5; each starts at "N" and flips between "N" and "Y".
     */
    private String goods01 = "N";
    private String goods02 = "N";
    private String goods03 = "N";
    private String goods04 = "N";
    private String goods05 = "N";
    /**
     * car01 stays empty until one of the two car buttons is picked, and OK refuses to submit while
     * it is empty.
     */
    private String car01 = "";
    private String carACC = "";
    private String carBatt = "";
    private String carSlip = "";
    /**
     * Paired option choices: gb becomes "16" or "32" and the others become "Y" or "N". OK does not
     * check them, so a pair the user never touched is sent as an empty string.
     */
    private String gb = "";
    private String connenct = "";
    private String battery = "";
    private String gps = "";
    
    /**
     * The initializer copies the photo fields while they are still null, so the array holds five
     * nulls until setContents stores the real views; onResume indexes it by slot number 0 to 4.
     */
    private ImageView[] pic = {btn_photo_00,btn_photo_01,btn_photo_02,btn_photo_03,btn_photo_04};

    /**
     * Signature bitmap written by SignView.saveBMP just before the upload; it is sent as part pic6
     * when it is not null.
     */
    private File signFile;
    
    /**
     * Sent as or_car_power1 to or_car_power3 and toggled by the ACC, battery and slip checkboxes.
     */
    private String good_1 = "N";
    private String good_2 = "N";
    private String good_3 = "N";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setScreenContentView(R.layout.detail_setservice));
        context = this;
        
        // setContents has to run before setListener, which registers listeners on the fields it
        // fills, and before onResume, which uses pic.
        setContents();
        setListener();
        // Clearing clickable lets the first OK press through; onClick sets it to true before the
        // upload and parseDone sets it back to false.
        clickable = false;
        
        // The five photo slots are wiped unless fileFlag is true. onStop writes false and
        // onDestroy writes true, so paths survive into this instance only if the previous one went
        // through both; a missing or false flag clears them.
        if(!spf.getBoolean("fileFlag", false)) {
            for(int i=0;i<5;i++){
                spfEditor = spf.edit();
                spfEditor.putString("file_"+i,"");
                spfEditor.commit();
            }
        }
        
        // Any exception while reading the order, for example when item is null, is swallowed and
        // the label keeps its layout text.
        try{
            text_bookno.setText(item.getOr_orddate());
        }catch(Exception e){
            
        }
        
        // The three date buttons start from the formatted date and can be changed with the
        // pickers; their text is what goes out as or_workdate.
        btn_year.setText(CurYearFormat.format(date));
        btn_month.setText(CurMonthFormat.format(date));
        btn_day.setText(CurDayFormat.format(date));
        
    }
    
    /**
     * Back behaves like btn_back: all five photo slots are emptied, so abandoned pictures are
     * neither shown nor sent later, and the screen finishes without a transition animation.
     */
    @Override
    public void onBackPressed() {
        for(int i=0;i<5;i++){
            spfEditor = spf.edit();
            spfEditor.putString("file_"+i,"");
            spfEditor.commit();
        }
        finish();
        overridePendingTransition(0, 0);
    }
    
    /**
     * Marks the stored photo paths as kept, so the next onCreate sees fileFlag true and leaves the
     * slots alone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("onDestroy");
        
        spfEditor = spf.edit();
        spfEditor.putBoolean("fileFlag", true);
        spfEditor.commit();        
        
    }

    /**
     * Resets fileFlag on every stop, so the slots are cleared on the next onCreate unless
     * onDestroy later sets the flag back to true.
     */
    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("onStop");
        spfEditor = spf.edit();
        spfEditor.putBoolean("fileFlag", false);
        spfEditor.commit();
        
        
    }

    /**
     * Redraws each non-empty slot i into pic[i] from its stored path, so a picture chosen while
     * this screen was away appears once it resumes. Empty slots keep whatever image the view
     * already had.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onRemsume");
        for(int i=0;i<5;i++){
            if(!spf.getString("file_"+i,"").equals("")) {
                System.out.println(spf.getString("file_"+i,""));
                pic[i].setImageBitmap(decodeFile(new File(spf.getString("file_"+i,"")),0,false));
            }
        }
    }
    
    /**
     * Shows categoryYear as a single-choice list with nothing preselected (-1). The chosen entry
     * replaces the button text, which or_workdate is built from; onClickMonth and onClickDay work
     * the same way with categoryMonth and categoryDay1.
     */
    protected void onClickYear() {
        Log.i(TAG, "onClickCategory");

        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setTitle("검색조건을 선택해주세요.");
        ad.setSingleChoiceItems(categoryYear, -1, new DialogInterface.OnClickListener() {


            public void onClick(DialogInterface dialog, int which) {

                System.out.println(which);

                 /* 사용자가 선택한 검색조건을 버튼의 텍스트로 설정한다. */
                dialog.dismiss();
                // which indexes the same array that was passed to the dialog.
                btn_year.setText(categoryYear[which]);
            }
        });
        ad.create().show();
    }
    
    protected void onClickMonth() {
        Log.i(TAG, "onClickCategory");

        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setTitle("검색조건을 선택해주세요.");
        ad.setSingleChoiceItems(categoryMonth, -1, new DialogInterface.OnClickListener() {

            
            public void onClick(DialogInterface dialog, int which) {

                System.out.println(which);

                 /* 사용자가 선택한 검색조건을 버튼의 텍스트로 설정한다. */
                dialog.dismiss();
                btn_month.setText(categoryMonth[which]);
            }
        });
        ad.create().show();
    }
    
    protected void onClickDay() {
        Log.i(TAG, "onClickCategory");

        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setTitle("검색조건을 선택해주세요.");
        ad.setSingleChoiceItems(categoryDay1, -1, new DialogInterface.OnClickListener() {

            
            public void onClick(DialogInterface dialog, int which) {

                System.out.println(which);

                 /* 사용자가 선택한 검색조건을 버튼의 텍스트로 설정한다. */
                dialog.dismiss();
                btn_day.setText(categoryDay1[which]);
            }
        });
        ad.create().show();
    }
    
    /**
     * Dispatches every registered view by its id. Views registered in setListener that have no
     * case here, such as ll_setservice, text_bookno or the edit fields, fall through the switch
     * and do nothing.
     */
    @Override
    public void onClick(View v) {
        
        switch(v.getId()) {

        case R.id.btnOk:
            // The checks run in order and stop at the first failure: a car choice, then at least
            // one stored photo, then the signature. Only when all of them pass and no upload is
            // pending is the signature saved and onClickDone started; clickable stays true until
            // parseDone, so repeated taps during the upload are ignored.
            if(car01.equals("")) {
                toast("차량사항 체크해주세요.");
            }else if(!picture()) {
                toast("사진 1장 이상 등록 해주세요.");        
            }else if(SignView.useCanvas){
                toast("고객 서명 부탁드립니다.");            
            }else{
                if(!clickable) {
                    signFile = SignView.saveBMP(SV, "sign");
                    clickable = true;
                    onClickDone();
                }
            }
            break;
        case R.id.btn_back:
            // Clears the photo slots the same way onBackPressed does before closing.
            for(int i=0;i<5;i++){
                spfEditor = spf.edit();
                spfEditor.putString("file_"+i,"");
                spfEditor.commit();
            }
            finish();
            overridePendingTransition(0,0);
            break;
            
        case R.id.btn_year:
            onClickYear();    
            break;   
            
        case R.id.btn_month:
            onClickMonth();
            break;
            
        case R.id.btn_day:
            onClickDay();
            break;
            
        case R.id.chekebox_goods_01:
            // Each product checkbox toggles: the boolean picks the next state, the background
            // shows it and the string records it for the request. For example, a first tap on
            // chekebox_goods_01 makes goods_01 true and goods01 "Y", and a second tap returns them
            // to false and "N".
            if(goods_01) {
                chekebox_goods_01.setBackgroundResource(R.drawable.btn_check_off);
                goods_01 = false;
                goods01 = "N";
            }else {
                chekebox_goods_01.setBackgroundResource(R.drawable.btn_check_on);
                goods_01 = true;
                goods01 = "Y";
            }
            break;
            
        case R.id.chekebox_goods_02:
            if(goods_02) {
                chekebox_goods_02.setBackgroundResource(R.drawable.btn_check_off);
                goods_02 = false;
                goods02 = "N";
            }else {
                chekebox_goods_02.setBackgroundResource(R.drawable.btn_check_on);
                goods_02 = true;
                goods02 = "Y";
            }
            break;
            
        case R.id.chekebox_goods_03:
            if(goods_03) {
                chekebox_goods_03.setBackgroundResource(R.drawable.btn_check_off);
                goods_03 = false;
                goods03 = "N";
            }else {
                chekebox_goods_03.setBackgroundResource(R.drawable.btn_check_on);
                goods_03 = true;
                goods03 = "Y";
            }
            break;
        case R.id.chekebox_goods_04:
            if(goods_04) {
                chekebox_goods_04.setBackgroundResource(R.drawable.btn_check_off);
                goods_04 = false;
                goods04 = "N";
            }else {
                chekebox_goods_04.setBackgroundResource(R.drawable.btn_check_on);
                goods_04 = true;
                goods04 = "Y";
            }
            break;
            
        case R.id.chekebox_goods_05:
            if(goods_05) {
                chekebox_goods_05.setBackgroundResource(R.drawable.btn_check_off);
                goods_05 = false;
                goods05 = "N";
            }else {
                chekebox_goods_05.setBackgroundResource(R.drawable.btn_check_on);
                goods_05 = true;
                goods05 = "Y";
            }
            break;
        
        case R.id.chekebox_car_01:
            // The two car buttons act as a radio pair: choosing one lights it, clears the other
            // and sets car01 to "Y" or "N". Tapping the already chosen one again changes nothing.
            chekebox_car_01.setBackgroundResource(R.drawable.btn_check_on);
            chekebox_car_02.setBackgroundResource(R.drawable.btn_check_off);
            car01 = "Y";
            break;
            
        case R.id.chekebox_car_02:
            chekebox_car_01.setBackgroundResource(R.drawable.btn_check_off);
            chekebox_car_02.setBackgroundResource(R.drawable.btn_check_on);
            car01 = "N";
            break;
            
        case R.id.chekebox_acc:
            // ACC, battery and slip toggle like the product boxes but write good_1 to good_3.
            if(good_01) {
                chekebox_acc.setBackgroundResource(R.drawable.btn_check_off);
                good_01 = false;
                good_1 = "N";
            }else {
                chekebox_acc.setBackgroundResource(R.drawable.btn_check_on);
                good_01 = true;
                good_1 = "Y";
            }
            break;
            
        case R.id.chekebox_batt:
            if(good_02) {
                chekebox_batt.setBackgroundResource(R.drawable.btn_check_off);
                good_02 = false;
                good_2 = "N";
            }else {
                chekebox_batt.setBackgroundResource(R.drawable.btn_check_on);
                good_02 = true;
                good_2 = "Y";
            }
            break;
        case R.id.chekebox_slip:
            if(good_03) {
                chekebox_slip.setBackgroundResource(R.drawable.btn_check_off);
                good_03 = false;
                good_3 = "N";
            }else {
                chekebox_slip.setBackgroundResource(R.drawable.btn_check_on);
                good_03 = true;
                good_3 = "Y";
            }
            break;
        
        case R.id.btn_photo_01:
            // Each photo view's id maps to the slot index one lower, so btn_photo_01 stores picNum
            // 0 and btn_photo_05 stores 4. The commit finishes inside this handler, before the
            // started screen's own callbacks run on the main thread.
            imageDialog();
            spfEditor = spf.edit();
            spfEditor.putInt("picNum", 0);
            spfEditor.commit();
            break;
        case R.id.btn_photo_02:
            imageDialog();
            spfEditor = spf.edit();
            spfEditor.putInt("picNum", 1);
            spfEditor.commit();
            break;
        case R.id.btn_photo_03:
            imageDialog();
            spfEditor = spf.edit();
            spfEditor.putInt("picNum", 2);
            spfEditor.commit();
            break;
        case R.id.btn_photo_04:
            imageDialog();
            spfEditor = spf.edit();
            spfEditor.putInt("picNum", 3);
            spfEditor.commit();
            break;
        case R.id.btn_photo_05:
            imageDialog();
            spfEditor = spf.edit();
            spfEditor.putInt("picNum", 4);
            spfEditor.commit();
            break;
        case R.id.chekebox_gb16:
            // Memory option pair: gb becomes "16" or "32" and is sent as or_option_memory.
            chekebox_gb16.setBackgroundResource(R.drawable.btn_check_on);
            chekebox_gb32.setBackgroundResource(R.drawable.btn_check_off);
            gb = "16";
            break;
        case R.id.chekebox_gb32:
            chekebox_gb16.setBackgroundResource(R.drawable.btn_check_off);
            chekebox_gb32.setBackgroundResource(R.drawable.btn_check_on);
            gb = "32";
            break;
        case R.id.chekebox_connenct_y:
            // The connenct, battery and gps pairs work the same way with "Y" and "N" and go out as
            // or_option_link, or_option_subbattery and or_option_gps.
            chekebox_connenct_y.setBackgroundResource(R.drawable.btn_check_on);
            chekebox_connenct_n.setBackgroundResource(R.drawable.btn_check_off);
            connenct = "Y";
            break;
        case R.id.chekebox_connenct_n:
            chekebox_connenct_y.setBackgroundResource(R.drawable.btn_check_off);
            chekebox_connenct_n.setBackgroundResource(R.drawable.btn_check_on);
            connenct = "N";
            break;
        case R.id.chekebox_battery_y:
            chekebox_battery_y.setBackgroundResource(R.drawable.btn_check_on);
            chekebox_battery_n.setBackgroundResource(R.drawable.btn_check_off);
            battery = "Y";
            break;
        case R.id.chekebox_battery_n:
            chekebox_battery_y.setBackgroundResource(R.drawable.btn_check_off);
            chekebox_battery_n.setBackgroundResource(R.drawable.btn_check_on);
            battery = "N";
            break;
        case R.id.chekebox_gps_y:
            chekebox_gps_y.setBackgroundResource(R.drawable.btn_check_on);
            chekebox_gps_n.setBackgroundResource(R.drawable.btn_check_off);
            gps = "Y";
            break;
        case R.id.chekebox_gps_n:
            chekebox_gps_y.setBackgroundResource(R.drawable.btn_check_off);
            chekebox_gps_n.setBackgroundResource(R.drawable.btn_check_on);
            gps = "N";
            break;
        }
        
    }
    
    /**
     * Returns true when at least one of the five slots holds a non-empty path. For example, if
     * only file_3 is set the list has one entry and the result is true; if all five are empty the
     * result is false, and OK is blocked.
     */
    boolean picture() {
        ArrayList<String> testpicture = new ArrayList<String>();
        for(int i=0;i<5;i++){
            if(!spf.getString("file_"+i,"").equals(""))
                testpicture.add(spf.getString("file_"+i,""));
        }        
        if (testpicture.size() < 1) {
            return false;
        }
        return true;
    }
    
    /**
     * Builds the upload as an AsyncTask, keeps it in task and starts it. onPreExecute opens a
     * progress dialog on the main thread, doInBackground builds and posts the multipart body, and
     * onPostExecute closes the dialog and hands the raw reply to parseDone.
     */
    private void onClickDone() {
        Log.i(TAG, "onClickDone");
        try {
            // 서버접속
            task = new AsyncTask<Void, Void, String>() {
                protected void onPreExecute() {
                    // 로딩 다이얼로그 열기
                    pDialog = ProgressDialog.show(context, "", "Loading...", true);
                }

                // Runs off the main thread and reads the view texts and shared preferences
                // directly while the progress dialog is up.
                protected String doInBackground(Void... unused) {
                    String mResult = "";
                    try {
                        MultipartEntity p = new MultipartEntity();

                        // Slot i becomes part pic(i+1), so file_0 goes as pic1 and file_4 as pic5.
                        // Empty slots are skipped, so the numbering can have gaps: if only file_2
                        // is set, only pic3 is sent.
                        for(int i=0;i<5;i++){
                            if(!spf.getString("file_"+i,"").equals("")) {
                                FileBody fBody = new FileBody(new File(spf.getString("file_"+i,"")));
                                p.addPart("pic"+(i+1), fBody);
                            }
                        }
                        
                        // When signFile is null, no pic6 part is added.
                        if(signFile != null){
                            FileBody fBody = new FileBody(signFile);
                            p.addPart("pic6", fBody);
                        }
                        
                        System.out.println(IDX+"//"+item.getOr_idx()+"//"+edit_serial.getText().toString()+"//"+edit_usim.getText().toString()+goods01+"//"+goods02+"//"+goods03+"//"+goods04+"//"+goods05+"//"+edit_etc_01.getText().toString()+car01+"//"+good_1+"//"+good_2+"//"+good_3+"//"+edit_etc_02.getText().toString()+gb+"//"+connenct+"//"+battery+"//"+gps+btn_year.getText().toString()+"-"+btn_month.getText().toString()+"-"+btn_day.getText().toString());
                        
                        // Every text field is sent as a UTF-8 string part; en_idx and or_idx come
                        // from IDX and item.
                        p.addPart("en_idx", new StringBody(IDX, Charset.forName("UTF-8")));
                        p.addPart("or_idx", new StringBody(item.getOr_idx(), Charset.forName("UTF-8")));
                        p.addPart("or_serialnumber", new StringBody(edit_serial.getText().toString(), Charset.forName("UTF-8")));
                        p.addPart("or_usim",new StringBody(edit_usim.getText().toString(), Charset.forName("UTF-8")));
                        p.addPart("or_pro_check1", new StringBody(goods01, Charset.forName("UTF-8")));
                        p.addPart("or_pro_check2", new StringBody(goods02, Charset.forName("UTF-8")));
                        p.addPart("or_pro_check3", new StringBody(goods03, Charset.forName("UTF-8")));
                        p.addPart("or_pro_check4", new StringBody(goods04, Charset.forName("UTF-8")));
                        p.addPart("or_pro_check5", new StringBody(goods05, Charset.forName("UTF-8")));
                        p.addPart("or_pro_etc", new StringBody(edit_etc_01.getText().toString(), Charset.forName("UTF-8")));
                        p.addPart("or_car_check", new StringBody(car01, Charset.forName("UTF-8")));
                        p.addPart("or_car_power1", new StringBody(good_1, Charset.forName("UTF-8")));
                        p.addPart("or_car_power2", new StringBody(good_2, Charset.forName("UTF-8")));
                        p.addPart("or_car_power3", new StringBody(good_3, Charset.forName("UTF-8")));
                        p.addPart("or_car_memo", new StringBody(edit_etc_02.getText().toString(), Charset.forName("UTF-8")));
                        p.addPart("or_option_memory", new StringBody(gb, Charset.forName("UTF-8")));
                        p.addPart("or_option_link", new StringBody(connenct, Charset.forName("UTF-8")));
                        p.addPart("or_option_subbattery", new StringBody(battery, Charset.forName("UTF-8")));
                        // or_workdate joins the year, month and day button texts with hyphens,
                        // with no padding or checking beyond what the picker lists supply.
                        p.addPart("or_workdate", new StringBody(btn_year.getText().toString()+"-"+btn_month.getText().toString()+"-"+btn_day.getText().toString(), Charset.forName("UTF-8")));
                        p.addPart("or_option_gps", new StringBody(gps, Charset.forName("UTF-8")));                        
                        
                        // If any part or the request throws, mResult stays "". parseDone("") then
                        // fails JSON parsing, tells the user, and the user stays on this screen with
                        // clickable already reset.
                        mResult = getServerAPIResultFile("Order/OrderSetup_Insert.asp", p);
                    } catch (UnsupportedEncodingException e) {
                        Log.e(TAG, e.getMessage());
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }

                    return mResult;
                }

                // Runs on the main thread after doInBackground. The dialog is dismissed only if it
                // is still showing, and then the reply, possibly an empty string, goes to
                // parseDone.
                protected void onPostExecute(String mResult) {
                    // 로딩 다이얼로그 닫기
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    // 결과값 인계 및 화면처리
                    parseDone(mResult);
                }
            };

            task.execute();
            
        } catch (Exception e) {
            // This catch covers exceptions thrown while creating or starting the task; exceptions
            // inside doInBackground are caught there.
            Log.e(TAG, e.getMessage());
        }
    }
    
    /**
     * clickable is reset first, so OK works again whatever the outcome. The reply must be JSON
     * with rtncode and msg strings; a missing key or text that does not parse lands in the catch
     * and shows a connection-problem toast.
     */
    private void parseDone(String data) {
        Log.i(TAG, "parseDone");
        clickable = false;
        
        try {
            jsonObj = new JSONObject(data);
            System.out.println(data);
            String rtncode = jsonObj.getString("rtncode");
            String msg = jsonObj.getString("msg");

            // On "200", the photo slots are cleared so they are not reused on the next visit, and
            // the screen closes with result 200, which closes the in-progress detail too.
            if ("200".equals(rtncode)) {
                for(int i=0;i<5;i++){
                    spfEditor = spf.edit();
                    spfEditor.putString("file_"+i,"");
                    spfEditor.commit();
                }
                toast("완료 되었습니다.");
                setResult(200);
                finish();
                overridePendingTransition(0, 0);
                
            } else if ("104".equals(rtncode)) {
                // Code "104" shows the server message and returns to IntroActivity. CLEAR_TOP
                // together with SINGLE_TOP reuses an IntroActivity already in the task and
                // finishes the screens above it.
                toast(msg);
                intent = new Intent(context, IntroActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                
                finish();
                overridePendingTransition(0, 0);
            } else {
                // Any other code only shows msg and leaves the form filled in for another try.
                toast(msg);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
            toast("통신이 원할하지 않습니다.");
        }
    }
    
    /**
     * Opens ImageDialog with no animation; CLEAR_TOP and SINGLE_TOP reuse an ImageDialog already
     * in the task instead of stacking a new one.
     */
    private void imageDialog() {
        intent = new Intent(context, ImageDialog.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
    
    /**
     * Binds every view from detail_setservice. The photo views are fetched twice, into
     * btn_photo_00 to btn_photo_04 for listener registration and into pic[0] to pic[4] for
     * onResume; both lookups return the same view objects.
     */
    private void setContents() {
        ll_setservice = (LinearLayout) findViewById(R.id.ll_setservice);
        text_bookno = (TextView) findViewById(R.id.text_bookno);
        btn_year = (Button) findViewById(R.id.btn_year);
        btn_month = (Button) findViewById(R.id.btn_month);
        btn_day = (Button) findViewById(R.id.btn_day);
        edit_serial = (EditText) findViewById(R.id.edit_serial);
        edit_usim = (EditText) findViewById(R.id.edit_usim);
        chekebox_goods_01 = (Button) findViewById(R.id.chekebox_goods_01);
        chekebox_goods_02 = (Button) findViewById(R.id.chekebox_goods_02);
        chekebox_goods_03 = (Button) findViewById(R.id.chekebox_goods_03);
        chekebox_goods_04 = (Button) findViewById(R.id.chekebox_goods_04);
        chekebox_goods_05 = (Button) findViewById(R.id.chekebox_goods_05);
        edit_etc_01 = (EditText) findViewById(R.id.edit_etc_01);
        chekebox_car_01 = (Button) findViewById(R.id.chekebox_car_01);
        chekebox_car_02 = (Button) findViewById(R.id.chekebox_car_02);
        chekebox_acc = (Button) findViewById(R.id.chekebox_acc);
        chekebox_batt = (Button) findViewById(R.id.chekebox_batt);
        chekebox_slip = (Button) findViewById(R.id.chekebox_slip);
        edit_etc_02 = (EditText) findViewById(R.id.edit_etc_02);
        btn_photo_00 = (ImageView) findViewById(R.id.btn_photo_01);
        btn_photo_01 = (ImageView) findViewById(R.id.btn_photo_02);
        btn_photo_02 = (ImageView) findViewById(R.id.btn_photo_03);
        btn_photo_03 = (ImageView) findViewById(R.id.btn_photo_04);
        btn_photo_04 = (ImageView) findViewById(R.id.btn_photo_05);
        
        pic[0] = (ImageView) findViewById(R.id.btn_photo_01);
        pic[1] = (ImageView) findViewById(R.id.btn_photo_02);
        pic[2] = (ImageView) findViewById(R.id.btn_photo_03);
        pic[3] = (ImageView) findViewById(R.id.btn_photo_04);
        pic[4] = (ImageView) findViewById(R.id.btn_photo_05);
        
        chekebox_gb16 = (Button) findViewById(R.id.chekebox_gb16);
        chekebox_gb32 = (Button) findViewById(R.id.chekebox_gb32);
        chekebox_connenct_y = (Button) findViewById(R.id.chekebox_connenct_y);
        chekebox_connenct_n = (Button) findViewById(R.id.chekebox_connenct_n);
        chekebox_battery_y = (Button) findViewById(R.id.chekebox_battery_y);
        chekebox_battery_n = (Button) findViewById(R.id.chekebox_battery_n);
        chekebox_gps_y = (Button) findViewById(R.id.chekebox_gps_y);
        chekebox_gps_n = (Button) findViewById(R.id.chekebox_gps_n);
        // SV is the signature view that SignView.saveBMP renders to a file when OK passes.
        SV = (SignView)findViewById(R.id.frm_sign);
        btnOk = (Button) findViewById(R.id.btnOk);
        btn_back = (Button) findViewById(R.id.btn_back);
    }
    
    /**
     * Routes clicks from every bound view to onClick. setContents must have run first, or these
     * calls hit null fields and throw NullPointerException.
     */
    private void setListener() {
        ll_setservice.setOnClickListener(this);
        text_bookno.setOnClickListener(this);
        edit_serial.setOnClickListener(this);
        edit_usim.setOnClickListener(this);
        btn_year.setOnClickListener(this);
        btn_month.setOnClickListener(this);
        btn_day.setOnClickListener(this);
        chekebox_goods_01.setOnClickListener(this);
        chekebox_goods_02.setOnClickListener(this);
        chekebox_goods_03.setOnClickListener(this);
        chekebox_goods_04.setOnClickListener(this);
        chekebox_goods_05.setOnClickListener(this);
        edit_etc_01.setOnClickListener(this);
        chekebox_car_01.setOnClickListener(this);
        chekebox_car_02.setOnClickListener(this);
        chekebox_acc.setOnClickListener(this);
        chekebox_batt.setOnClickListener(this);
        chekebox_slip.setOnClickListener(this);
        edit_etc_02.setOnClickListener(this);
        btn_photo_00.setOnClickListener(this);
        btn_photo_01.setOnClickListener(this);
        btn_photo_02.setOnClickListener(this);
        btn_photo_03.setOnClickListener(this);
        btn_photo_04.setOnClickListener(this);
        chekebox_gb16.setOnClickListener(this);
        chekebox_gb32.setOnClickListener(this);
        chekebox_connenct_y.setOnClickListener(this);
        chekebox_connenct_n.setOnClickListener(this);
        chekebox_battery_y.setOnClickListener(this);
        chekebox_battery_n.setOnClickListener(this);
        chekebox_gps_y.setOnClickListener(this);
        chekebox_gps_n.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        btn_back.setOnClickListener(this);
    }
}
