/*
 * Shared base screen that the app's activities extend. On creation it opens a local SQLite
 * database and creates its read-notice table once, using a preference flag to remember that this
 * was done. It also offers helpers for server calls, images, notifications, store version checks
 * and address geocoding. Server requests go through getServerAPIResult or getServerAPIResultFile,
 * which post to a fixed base address and turn JSON nulls into empty strings; login,
 * keepSessionAlive and checkNoti build their parameters and parse the replies. Much state lives in
 * public and static fields that the methods overwrite, and the context field must be assigned
 * before any helper that shows UI runs.
 */
package com.altalix.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.mtp.MtpConstants;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.altalix.R;
import com.altalix.main.MainItem;
import com.altalix.map.MapActivity;
import com.altalix.menual.MenualActivity;
import com.altalix.notice.NoticeItem;
import com.altalix.search.menual.SearchMenualActivity;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.maps.GoogleMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutionException;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;
import net.htmlparser.jericho.TextExtractor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listener interfaces, so a screen can register itself on its views; onClick only
 * hides the keyboard and onTouch never consumes the event.
 */
@SuppressLint({"HandlerLeak", "NewApi", "SdCardPath", "UseValueOf"})
public class BaseActivity extends FragmentActivity implements BaseInterface, View.OnClickListener, View.OnTouchListener {

    // Built from the runtime class, so log lines carry the name of the concrete subclass rather
    // than this base class.
    private final String TAG = getClass().getSimpleName().trim();

    public GoogleMap gmap;
    public Location location = null;
    public AsyncTask<String, Void, String> geoPointTask;
    // Passed as the mode to openOrCreateDatabase in onCreate.
    int dbMode = MODE_PRIVATE;

    // Static session identity shared by every screen; IDX is sent by keepSessionAlive and is
    // matched against the idd column in selectAll.
    public static String IDX = "";
    public static String ID = "";
    public static String PW = "";
    public static String NICKNAME = "";

    public static String JISAIDX = "";
    public static String JISAGROUP = "";
    public static String JISANAME = "";

    // Filled in by getDeviceToken; it is static, so a registration found on one screen is visible
    // on all the others.
    public static String deviceToken;
    public static String strstr;

    public static boolean readFlag = false;
    public static CookieManager cookieManager;

    public Context context;
    public List<Cookie> cookies;
    // Set to false at the start of parseMemberList.
    public static boolean clickable = true;
    public static InputMethodManager imm;

    // Request objects shared by getServerAPIResult and getServerAPIResultFile; every call replaces
    // them, so two requests running at once on the same screen overwrite each other's values.
    private HttpResponse res;
    private HttpPost post;
    private BasicResponseHandler myHandler;
    private HttpParams params;

    // Holds the most recent task started by login or keepSessionAlive; each call replaces the
    // reference.
    public AsyncTask<Void, Void, String[]> taskList;
    public AsyncTask<Void, Void, String> task;
    public ProgressDialog pDialog;
    public ProgressDialog pDialog1;
    // Shared parameter list: login and checkNoti replace it, and keepSessionAlive posts whatever
    // it holds at that moment.
    public List<NameValuePair> nvp;
    public JSONObject jsonObj;
    public JSONArray jsonList;
    public JSONArray jsonList1;

    public ViewFlipper flipperAdvertise;

    public MultipartEntity me;
    public Animation.AnimationListener mAnimationListener;

    private NoticeItem noticeItem;
    // Static counters that parseMemberList only increments, so repeated checkNoti calls keep
    // adding to them. For example, three notices with one of them already stored add 3 to
    // notice_cnt and 2 to notice_miss.
    public static int notice_cnt = 0;
    public static int notice_miss = 0;

    Timer timer;
    double x, y;

    // 지오코딩 결과 좌표
    public Double lat;
    // Written by getGeoPoint; both stay 0 when the lookup returns no usable result.
    public Double lon;

    /*	===================================
     *						이미지 처리 Object
	 =====================================*/

    // 이미지 저장
    public File chatFile;
    // Set by getImageFile to the file it resolved.
    public String chatImg;

    // DB 저장
    public static String dbName = "SettingList.db";
    // In tableName, each row stores a notice id in voca and a user index in idd; selectAll reads
    // them by column position 1 and 2.
    public static String tableName = "BISTable";
    public static String tableName2 = "newNoti";
    public SQLiteDatabase dbb;
    public Cursor C;
    public SharedPreferences spf;
    public SharedPreferences.Editor spfEditor;

    // Created by progressDialogShow and dismissed in geoPointTask.onPostExecute.
    protected ProgressDialog pro;            // 지도 에 넘어갈 때 progress dialog

    public TextExtractor textExtractor;

    // One static intent that the navigation methods reuse and overwrite.
    public static Intent intent;

    public static MainItem item;

    /**
     * getter & setter
     */
    public static boolean isReadFlag() {
        return readFlag;
    }

    public static void setReadFlag(boolean flag) {
        readFlag = flag;
    }

    public static String getID() {
        return ID;
    }

    public static void setID(String id) {
        ID = id;
    }

    /**
     * 디바이스 토큰 가져오기
     */
    // 장치 토큰
    public void getDeviceToken() {
        // Reads the stored GCM registration id. If none exists yet, it starts registration and
        // asks tokenHandler to call this method again after 1000 ms, so it keeps polling once a
        // second until an id appears. A non-empty id cancels any retry still pending.
        Log.i(TAG, "getDeviceToken");

        // gcm id가져오기
        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);

        deviceToken = GCMRegistrar.getRegistrationId(this);

        System.out.println("deviceToken : " + deviceToken);
        // A null id fails the second test, so both null and empty ids take the retry branch.
        if (!"".equals(deviceToken) && deviceToken != null) {
            tokenHandler.removeMessages(0);
        } else {
            System.out.println("DeviceToken Null");
            GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
            tokenHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    /*	===================================
     *				Activity의 Life Cycles
	 =====================================*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preference flag records that the table exists. The create statement has no "if not
        // exists" clause and would fail if run a second time.
        spf = PreferenceManager.getDefaultSharedPreferences(this);
        dbb = openOrCreateDatabase(dbName, dbMode, null);
        if (!spf.getBoolean("tablecreate", false)) {
            String sql = "create table " + tableName + "(id integer primary key autoincrement, voca text not null,idd text not null)";
            dbb.execSQL(sql);
            spfEditor = spf.edit();
            spfEditor.putBoolean("tablecreate", true);
            spfEditor.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate; dbb must not be used after this.
        dbb.close();
    }

    @Override
    public void onClick(View v) {
        try {
            // Uses the context field; if it is still null, the exception is caught and printed and
            // the keyboard stays open.
            imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the touch continue to the view's normal handling.
        return false;
    }

    /**
     * 로그인
     */
    public void login(final String id, final String pw, final String clsName) {
        Log.i(TAG, "login");
		/*	===================================
		 *				Server API ==> Json
				member/Login.asp
				파라미터: mem_userid, mem_pwd
				리턴: rtncode(200성공)
						msg(에러시)
			=====================================*/
        try {
            // The progress dialog opens on the UI thread in onPreExecute. The form post runs in
            // doInBackground, off the main thread as Android requires for network I/O.
            // onPostExecute then closes the dialog and parses the reply.
            task = new AsyncTask<Void, Void, String>() {

                @Override
                protected void onPreExecute() {
                    pDialog = ProgressDialog.show(context, "", "Loading...", true);
                }

                @Override
                protected String doInBackground(Void... params) {
                    nvp = new ArrayList<NameValuePair>();
                    nvp.add(new BasicNameValuePair("mem_userid", id));
                    nvp.add(new BasicNameValuePair("mem_pwd", pw));

                    return getServerAPIResult("member/Login.asp", nvp);
                }

                @Override
                protected void onPostExecute(String mResult) {
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    parseLogin(mResult, clsName);
                }
            };
            task.execute();
        } catch (Exception e) {
            // If the task cannot be created or started, the app kills its background processes and
            // then its own process.
            Log.e(TAG, e.getMessage());
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses(getPackageName());
            moveTaskToBack(true);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * 로그인 파싱
     */
    private void parseLogin(String data, String clsName) {
        Log.i(TAG, "parseLogin");
        try {
            // A reply counts as a success only when rtncode is "200". Both rtncode and msg must be
            // present; otherwise, and also for the empty string returned by a failed request, a
            // JSONException leads to the generic failure toast.
            jsonObj = new JSONObject(data);
            String rtncode = jsonObj.getString("rtncode");
            String msg = jsonObj.getString("msg");

            if ("200".equals(rtncode)) {
                toast("로그인 되었습니다.");
            } else {
                toast(msg);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
            toast("통신이 원할하지 않습니다.");
        }
    }

    /**
     * 세션
     */
    public void keepSessionAlive() {
        // Pings the server with IDX in the query string. Each reply schedules the next ping
        // through sessionHandler after 1000*60*5 = 300000 ms, and that handler calls this method
        // again, forming a loop. The reply is parsed into jsonObj but its content is not checked.
        Log.i(TAG, "session");
        try {
            task = new AsyncTask<Void, Void, String>() {

                @Override
                protected void onPreExecute() {
                }

                @Override
                protected String doInBackground(Void... params) {
                    return getServerAPIResult("Member/Session_Alive.asp?en_idx=" + IDX, nvp);
                }

                @Override
                protected void onPostExecute(String mResult) {
                    sessionHandler.sendEmptyMessageDelayed(0, 1000 * 60 * 5);
                    try {
                        jsonObj = new JSONObject(mResult);
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            };
            task.execute();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            // Removing pending messages before scheduling again keeps at most one ping queued
            // after a failure.
            sessionHandler.removeMessages(0);
            sessionHandler.sendEmptyMessageDelayed(0, 1000 * 60 * 5);
        }
    }

    /**
     * 화면별로 값을 가져오는 작업을 진행
     */
    public int setScreenContentView(int resourceId) {
        // 리소스 명을 가져온다.
        String resourceName = this.getResources().getResourceEntryName(resourceId);

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // 폰의 density 값
        float density = dm.density * 160;
        System.out.println("****************************************************");
        System.out.println("pxWidth : " + width);
        System.out.println("displayMetrics.density : " + dm.density);
        System.out.println("densitys : " + density);
        System.out.println("****************************************************");
        // pxWidth 가 480 이하이면서 density 가 160 일 경우
        if (width <= 480 && density == 160) {
            resourceName += "_10_160";
        }
        // pxWidth 가 480 이하이면서 density 가 240 일 경우
        else if (width <= 480 && density == 240) {
            resourceName += "_10_240";
        }
        // pxWidth 가 480 초과 800 미만일 경우
        else if (480 < width && width < 800) {
            // Compares the raw scale rather than the derived density; 1.5 is exact in binary, so
            // the comparison is reliable.
            if (dm.density == 1.5) {
                System.out.println("_20_320");
                resourceName += "_20_320";
            } else {
                System.out.println("_15_320");
                resourceName += "_15_320";
            }
        }
        // pxWidth 가 800 이상이면서 density 가 240 이하일 경우
        else if (width >= 800 && density <= 240) {
            System.out.println("_16_160");
            resourceName += "_16_160";
        }
        // pxWidth 가 800 이상이면서 density 가 320 이하일 경우
        else if (width >= 800 && density <= 320) {
            // pxWidth 가 1600 이면서 density 가 320 인 경우는 160 리소스를 사용한다.
            if (width == 1600 && density == 320) {
                System.out.println("_16_160");
                resourceName += "_16_160";
            } else {
                System.out.println("_16_320");
                resourceName += "_16_320";
            }
        } // pxWidth 가 1080 이상이면서 density 가 320 초과일 경우
        else if (width >= 1080 && density > 320) {
            resourceName += "_18_400";
        }
        // getIdentifier returns 0 when no layout with the built name exists.
        int resId = this.getResources().getIdentifier(resourceName, "layout", this.getPackageName());

        return resId;
    }

    /**
     * 이미지 복사
     */
    public boolean copyFile(File src, File dst) {
        // Returns true only if copyToFile finished. Any IOException, such as a missing source
        // file, gives false. The input stream is closed here because copyToFile leaves it open.
        Log.i(TAG, "copyFile");
        boolean copyied = false;
        try {
            InputStream inputStream = new FileInputStream(src);
            try {
                copyied = copyToFile(inputStream, dst);
            } finally {
                inputStream.close();
            }
        } catch (IOException ignored) {
        }

        return copyied;
    }

    public boolean copyToFile(InputStream inputStream, File destFile) {
        Log.i(TAG, "copyToFile");
        boolean copyied = false;
        try {
            OutputStream out = new FileOutputStream(destFile);
            try {
                // Copies in 4096-byte chunks until read returns -1. copyied becomes true only
                // after the output has closed without an error.
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) >= 0) {
                    out.write(buffer, 0, bytesRead);

                }
            } finally {
                out.close();
            }
            copyied = true;
        } catch (IOException ignored) {
        }
        return copyied;
    }

    /**
     * 파일 가져오기
     */
    public File getImageFile(Uri currImageURI) {
        // When the uri is null, it queries all external images sorted by DATE_MODIFIED descending,
        // so the first row is the most recently changed image. It returns null when the query
        // yields no rows.
        Log.i(TAG, "getImageFile");
        File returnFile = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        if (currImageURI == null) {
            currImageURI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        Cursor mCursor = getContentResolver().query(currImageURI, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");

        if (mCursor == null || mCursor.getCount() < 1) {
            if (mCursor != null) {
                mCursor.close();
            }
            return null;
        }
        int column_index = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        mCursor.moveToFirst();
        String path = mCursor.getString(column_index);
        if (mCursor != null) {
            mCursor.close();
        }

        chatFile = new File(path);
        returnFile = new File(path);

        return returnFile;
    }

    /**
     * 갤러리의 마지막 이미지 가져오기
     */
    protected File getLastCaptureImageUri() {
        // No sort order is given, so moveToLast takes the last row in the provider's default
        // order. The result is null when there are no rows or the query throws.
        File returnFile = null;
        String[] IMAGE_PROJECTION = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        Cursor cursorImages;
        try {
            cursorImages = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, null, null, null);

            if (cursorImages != null && cursorImages.moveToLast()) {
                String path = cursorImages.getString(0);
                returnFile = new File(path);
            }
            if (cursorImages != null) {
                cursorImages.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnFile;
    }

    /**
     * SD Card 위치를 찾아서
     */
    public String getSdPath() {
        // When storage is not mounted, the base becomes the relative name "unmounted". mkdir
        // creates only the last directory, and the path is returned even if it could not be
        // created.
        String sdPath;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            sdPath = "unmounted";
        }
        File home = new File(sdPath, "/DCIM/sign");

        if (!home.exists()) {
            home.mkdir();
        }

        return home.getPath();
    }

    /**
     * 이미지를 저장
     */
    public Uri createSaveCropFile() {
        // Builds a target uri named after the current time in milliseconds, such as
        // "<millis>.jpg", in the BIS folder. It announces the path to the media scanner, inserts a
        // MediaStore row with the modification time in seconds (hence /1000), and saves the full
        // path under "file_name" in preferences so it can be read back later. The image file
        // itself is not written here.
        if (!new File(Environment.getExternalStorageDirectory() + "/BIS/").exists()) {
            new File(Environment.getExternalStorageDirectory() + "/BIS/").mkdirs();
        }
        Uri returnUri;
        String url = String.valueOf(System.currentTimeMillis()) + ".jpg";

        returnUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/BIS/", url));

        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(Environment.getExternalStorageDirectory() + "/BIS/" + url)));

        Uri MediaUri = MediaStore.Files.getContentUri("external");

        ContentValues values = new ContentValues();

        values.put(MediaStore.Files.FileColumns.DATA, Environment.getExternalStorageDirectory() + "/BIS/" + url);

        values.put(MediaStore.Files.FileColumns.FORMAT, MtpConstants.FORMAT_ASSOCIATION);

        values.put(MediaStore.Files.FileColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);

        getContentResolver().insert(MediaUri, values);

        System.out.println("" + Uri.parse(Environment.getExternalStorageDirectory() + "/BIS/" + url));
        spfEditor = spf.edit();
        spfEditor.putString("file_name", "" + new File(Environment.getExternalStorageDirectory() + "/BIS/", url));
        spfEditor.commit();

        return returnUri;
    }

    /**
     * 이미지 파일을 디코드 및 회전
     */
    protected Bitmap decodeFile(File imgFile, int size, boolean rotate) {

        try {
            // decode image size
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(imgFile);
            BitmapFactory.decodeStream(fis, null, options);
            fis.close();

            int width_tmp = options.outWidth;
            int height_tmp = options.outHeight;
            int scale = 1;

            while (true) {
                if (width_tmp / 2 < 70 || height_tmp / 2 < 70) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            fis = new FileInputStream(imgFile);
            Bitmap selectedBitmap = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();

            // A landscape result is turned 90 degrees, so the returned bitmap is always portrait
            // or square. The unrotated bitmap is recycled.
            if (o2.outWidth > o2.outHeight) {
                Matrix matrix = new Matrix();
                matrix.setRotate(90, selectedBitmap.getWidth(), selectedBitmap.getHeight());
                Bitmap rotatedBitmap = Bitmap.createBitmap(selectedBitmap, 0, 0, selectedBitmap.getWidth(), selectedBitmap.getHeight(), matrix, false);
                selectedBitmap.recycle();
                selectedBitmap = rotatedBitmap;
            }

            return selectedBitmap;

        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * 서버 통신
     */
    public String getServerAPI(String mAPIurl, List<NameValuePair> nvp, boolean progress) {
        // get() makes the caller wait until APILoadAsyncTask completes. The result is an empty
        // string when the wait is interrupted or the task fails.
        Log.i(TAG, "getServerAPI");
        String mResult = "";
        try {
            mResult = new APILoadAsyncTask<List<NameValuePair>>(context, progress, mAPIurl, nvp).execute().get();
        } catch (InterruptedException e) {
            Log.e(TAG, e.getMessage());
        } catch (ExecutionException e) {
            Log.e(TAG, e.getMessage());
        }
        return mResult;
    }

    public String getServerAPIResultFile(String mAPIurl, MultipartEntity p) {
        Log.i(TAG, "getServerAPIResultFile");
        String mResult = "";
        try {

            params = new BasicHttpParams();
            // All requests post to one fixed base address, with the API path appended to it.
            post = new HttpPost("http://service.example/" + mAPIurl);
            // The HTTP/1.1 setting is made on the shared client's parameters, so it also applies
            // to every later request made with that client.
            client.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);

            post.setParams(params);
            res = null;
            myHandler = new BasicResponseHandler();

            post.setEntity(p);

            res = client.execute(post);
            // BasicResponseHandler throws for status codes of 300 or more, which leaves the result
            // empty. Quoted "null" values and bare nulls are both turned into empty strings, so
            // {"msg":null} becomes {"msg":""}; a null written with a space after the colon is not
            // matched.
            mResult = myHandler.handleResponse(res).replaceAll("\"null\"", "\"\"").replaceAll(":null", ":\"\"");
            Log.d(TAG, mResult);

        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.getMessage());
        } catch (HttpResponseException e) {
            Log.e(TAG, e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return mResult;
    }

    public void notiAlram(String title) {
        // Always posts with id 1, so each new alert replaces the previous one. The vibration array
        // lists alternating off and on times in milliseconds.
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setTicker(title)
                .setSmallIcon(R.drawable.icon_push).setContentTitle("BIS")
                .setContentText(title).setAutoCancel(true)
                .setVibrate(new long[]{100, 100, 200, 100, 0});
        nm.notify(1, mBuilder.build());
    }

    // Same as the form version, but sends a multipart builder and still blocks the caller on
    // get().
    public String getServerAPI(String mAPIurl, MultipartEntityBuilder me, boolean progress) {
        Log.i(TAG, "getServerAPI");
        String mResult = "";
        try {
            mResult = new APILoadAsyncTask<MultipartEntityBuilder>(context, progress, mAPIurl, me).execute().get();
        } catch (InterruptedException e) {
            Log.e(TAG, e.getMessage());
        } catch (ExecutionException e) {
            Log.e(TAG, e.getMessage());
        }
        return mResult;
    }

    public String getServerAPIResult(String mAPIurl, List<NameValuePair> nvp) {
        // Posts the pairs as a UTF-8 form body. The network call runs directly on the calling
        // thread, which is why login and keepSessionAlive call it from doInBackground. It returns
        // "" on any failure.
        Log.i(TAG, "getServerAPIResult");
        String mResult = "";
        try {

            params = new BasicHttpParams();

            post = new HttpPost("http://service.example/" + mAPIurl);

            post.setParams(params);
            res = null;
            myHandler = new BasicResponseHandler();
            post.setEntity(new UrlEncodedFormEntity(nvp, "UTF-8"));
            res = client.execute(post);
            mResult = myHandler.handleResponse(res).replaceAll("\"null\"", "\"\"").replaceAll(":null", ":\"\"");
            Log.d(TAG, mResult);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.getMessage());
        } catch (HttpResponseException e) {
            Log.e(TAG, e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return mResult;
    }

    public void toast(String str) {
        // Uses the context field, so context must be set before any toast is shown.
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * 버전 업데이트
     */
    protected String getAppVersion() {
        // Returns an empty string if the package lookup fails.
        Log.i(TAG, "getAppVersion");
        String version = "";
        try {
            PackageInfo i = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = i.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return version;
    }


    protected void getNewAppVersion() {
        // Runs the store check on a new thread because it downloads a page; its UI work is posted
        // back through runOnUiThread.
        Log.i(TAG, "getNewAppVersion");
        Runnable r = new Runnable() {
            @Override
            public void run() {
                getStoreAppVersion();
            }
        };
        Thread th = new Thread(r);
        th.start();
    }

    // Jericho library를 이용한 플레이스토어에서 현재 앱 버전 가져오기
    public void getStoreAppVersion() {
        // Downloads the store page and scans its div elements for one whose itemprop is
        // softwareVersion. Only the first match is used. When no such div exists, or the download
        // fails, nothing is shown.
        Log.i(TAG, "getStoreAppVersion");
        try {
            URL url = new URL("https://play.google.com/store/apps/details?id=com.altalix");
            Source source = new Source(url);
            List<Element> list = source.getAllElements("div");
            for (int i = 0; i < list.size(); i++) {
                Element element = list.get(i);
                String attr = element.getAttributeValue("itemprop");
                // getAttributeValue gives null when the attribute is absent. "".equals(null) is
                // false and the null test then stops evaluation before equalsIgnoreCase is called.
                if (!"".equals(attr) && attr != null && attr.equalsIgnoreCase("softwareVersion")) {
                    // Kept in a field so the runnable below can read it on the UI thread.
                    textExtractor = element.getTextExtractor();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isNewerVersion(textExtractor.toString(), getAppVersion())) {
                                toast("최신 버전 입니다.");
                            } else {
                                // The dialog cannot be cancelled and has only one button, which
                                // opens the store listing and finishes this screen.
                                AlertDialog.Builder ad = new AlertDialog.Builder(context);
                                ad.setTitle("업데이트");
                                ad.setMessage("새로운 버전이 있습니다. \n 업데이트 하시겠습니까?");
                                ad.setNegativeButton("확인", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.altalix"));
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                ad.setCancelable(false);
                                ad.show();
                            }
                        }
                    });
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * 스토어 버전이 앱 버전보다 높은지: 점으로 나눈 자리를 차례로 숫자로 비교한다.
     * 숫자가 없는 자리는 0으로 보므로, 버전이 아닌 글은 새 버전이 아니다.
     */
    protected boolean isNewerVersion(String store, String app) {
        // Example: store "1.10.0" against app "1.9" compares 1 with 1 and then 10 with 9, so it
        // returns true. Equal versions reach the end and return false. A part with more digits
        // than an int can hold makes parseInt throw.
        String[] s = store.split("\\."), a = app.split("\\.");
        for (int i = 0; i < Math.max(s.length, a.length); i++) {
            int diff = versionPart(s, i) - versionPart(a, i);
            if (diff != 0) {
                return diff > 0;
            }
        }
        return false;
    }

    private int versionPart(String[] parts, int i) {
        // Characters that are not digits are removed and a missing part counts as 0, so "1.0"
        // equals "1" and "2.0b" reads as 2 and 0.
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return "".equals(digits) ? 0 : Integer.parseInt(digits);
    }

    public void samActivity() {
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance further down the back stack
        // instead of stacking a new one; overridePendingTransition(0, 0) turns off the animation.
        intent = new Intent(context, MenualActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    public void searchActivity() {
        intent = new Intent(context, SearchMenualActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    // A nested task type with the same name as the geoPointTask field; the two are separate
    // members.
    public class geoPointTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Creates pro, which onPostExecute then dismisses, so the two steps must stay paired.
            progressDialogShow();

        }

        @Override
        protected String doInBackground(String... addr) {
            // Newlines become spaces first and all spaces then become %20, so "A B\nC" becomes
            // "A%20B%20C". No other characters are encoded.
            return getGeoPoint(getLocationInfo(addr[0].replace("\n", " ").replace(" ", "%20")));
        }

        @Override
        protected void onPostExecute(String result) {

            System.out.println(result);
            System.out.println(lat + "///////");
            System.out.println(lon + "///////");
            if (pro.isShowing()) {
                pro.dismiss();
            }
            // Opens the map even when the lookup failed, in which case it passes the default lat
            // and lon of 0.
            intent = new Intent(context, MapActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("lat", lat);
            intent.putExtra("lon", lon);
            startActivity(intent);
            overridePendingTransition(0, 0);

        }

    }

    public void progressDialogShow() {
        pro = new ProgressDialog(context);
        pro.setMessage("Loding...");
        // Cancelable, so the user can close it with the back key before the task finishes.
        pro.setCancelable(true);
        pro.show();
    }

    public JSONObject getLocationInfo(String address) {

        // The address must already be encoded for a URL, because it is appended directly to the
        // query string.
        HttpGet httpGet = new HttpGet("http://maps.google.com/maps/api/geocode/json?address=" + address + "&ka&sensor=false");

        StringBuilder stringBuilder = new StringBuilder();

        try {
            HttpResponse response = client.execute(httpGet);
            HttpEntity entity = response.getEntity();
            InputStream stream = entity.getContent();
            int b;
            // Each byte read is appended as a single char.
            while ((b = stream.read()) != -1) {
                stringBuilder.append((char) b);
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }

        // Falls back to an empty object on network or parse failure; getGeoPoint then leaves lat
        // and lon at 0.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(stringBuilder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * 지오코딩 결과에서 경도/위도를 꺼내 lon, lat 에 저장
     */
    public String getGeoPoint(JSONObject jsonObject) {
        // Reset to 0 first, so a reply without results yields 0 instead of the previous lookup's
        // values.
        lon = new Double(0);
        lat = new Double(0);

        try {
            // Uses only the first result. If lng is read but lat fails, lon keeps its value and
            // lat stays 0.
            lon = ((JSONArray) jsonObject.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
            lat = ((JSONArray) jsonObject.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("myLog", "경도:" + lon);
        Log.d("myLog", "위도:" + lat);
        // Returns the longitude before the latitude, such as "1.5//2.5".
        return lon + "//" + lat;
    }



    /*	===================================
     *				Handler
	 =====================================*/
    /**
     * 디바이스 토큰 핸들러
     */
    protected Handler tokenHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "Token handleMessage");
            getDeviceToken();
        }
    };

    /*
    * 세션 핸들러
    */
    private Handler sessionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "Session handleMessage");
            super.handleMessage(msg);
            keepSessionAlive();
        }
    };

    public void checkNoti() {
        // Requests the first page ("0") and waits for the reply. An empty result from a failed
        // call skips parsing.
        nvp = new ArrayList<NameValuePair>();
        nvp.add(new BasicNameValuePair("nt_page", "0"));
        String mResult = getServerAPI("Community/Notice_List.asp", nvp, true);
        if (!"".equals(mResult)) {
            parseMemberList(mResult);
        }
    }

    /**
     * 공지 사항 파싱
     */
    private void parseMemberList(String data) {
        // For each notice in the "data" array, it builds a NoticeItem and asks selectAll whether
        // this user has already stored it. Stored notices are marked read and the rest count as
        // missed. Any missing field aborts the loop with the failure toast.
        Log.i(TAG, "parseMemberJoin");
        try {
            clickable = false;
            jsonObj = new JSONObject(data);
            String rtncode = jsonObj.getString("rtncode");
            String msg = jsonObj.getString("msg");

            if ("200".equals(rtncode)) {
                // getString returns the array's text, which is then parsed again into a JSONArray.
                jsonList = new JSONArray(jsonObj.getString("data"));
                if (jsonList != null && jsonList.length() >= 1) {
                    for (int i = 0; i < jsonList.length(); i++) {
                        jsonObj = new JSONObject(jsonList.getString(i));
                        noticeItem = new NoticeItem();
                        noticeItem.setNt_idx(jsonObj.getString("nt_idx"));
                        noticeItem.setNt_title(jsonObj.getString("nt_title"));
                        noticeItem.setNt_content(jsonObj.getString("nt_content"));
                        noticeItem.setNt_registdate(jsonObj.getString("nt_registdate"));

                        if (selectAll(noticeItem)) {
                            noticeItem.setNt_readFlag(true);
                        } else {
                            Log.i("2016_0202_1747", "nt_idx : " + jsonObj.getString("nt_idx"));
                            noticeItem.setNt_readFlag(false);
                            notice_miss++;
                        }
                        notice_cnt++;
                    }
                    Log.i("2016_0202_1747", "notice_cnt : " + notice_cnt);
                    Log.i("2016_0202_1747", "notice_miss : " + notice_miss);
                } else {
                    Log.i("2016_0202_1750", "No notice... : " + notice_cnt);
                }
            } else {
                toast(msg);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
            toast("통신이 원할하지 않습니다.");
        }
    }

    public boolean selectAll(NoticeItem mainItem) {
        // Scans the whole table and compares in Java, stopping at the first row whose voca equals
        // the notice id and whose idd equals IDX. An empty table skips the loop and gives false,
        // and any exception also gives false.
        boolean result = false;
        // 선택하기 실시하자.
        String sql = "select * from " + tableName + ";";
        Cursor results = dbb.rawQuery(sql, null);

        try {
            results.moveToFirst();
            while (!results.isAfterLast()) {
                String voca = results.getString(1);
                String enidx = results.getString(2);
                if (voca.equals(mainItem.getNt_idx()) && enidx.equals(IDX)) {
                    Log.i("2016_0202_1747", "voca : " + voca);
                    result = true;
                    break;
                }
                results.moveToNext();
            }
        } catch (Exception e) {
            result = false;
        } finally {
            results.close();
        }
        return result;
    }
}
