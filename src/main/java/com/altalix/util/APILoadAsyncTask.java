/*
 * Posts one request to a path under a fixed server base and returns the response body as a string.
 * The first constructor sends the name-value pairs as a UTF-8 form body (flag 0), and the second
 * sends a prebuilt multipart body (flag 1). onPreExecute optionally shows a modal progress dialog
 * on the UI thread, doInBackground makes the call through the inherited client, and onPostExecute
 * closes the dialog. Callers read the string from the task's result.
 */
package com.altalix.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class APILoadAsyncTask<T> extends AsyncTask<Void, Void, String> implements BaseInterface {

	/*** 로그용 변수 ***/
	private final String TAG = getClass().getSimpleName().trim();

	/*** 변수 ***/
	private final Context context;
	private final boolean progress;
	private final String API;
	private List<NameValuePair> nvp;
	private final int flag;
	
	private HttpParams params;
	private HttpPost post;
	private ProgressDialog pDialog;
	private HttpResponse res;
	private BasicResponseHandler myHandler;
	private MultipartEntityBuilder me;
	
	public APILoadAsyncTask(Context context, boolean progress, String API, List<NameValuePair> nvp) {
		Log.i(TAG, "APILoadAsyncTask");
		this.context = context;
		this.progress = progress;
		this.API = API;
		this.nvp = nvp;
		// flag chooses the body type in doInBackground; only the matching one of nvp or me is set.
		flag = 0;
	}
	
	public APILoadAsyncTask(Context context, boolean progress, String API, MultipartEntityBuilder me) {
		Log.i(TAG, "APILoadAsyncTask");
		this.context = context;
		this.progress = progress;
		this.API = API;
		this.me = me;
		flag = 1;
	}

    @Override
    protected void onPreExecute() {
		Log.i(TAG, "onPreExecute");
        super.onPreExecute();
        if(progress){
        	pDialog = ProgressDialog.show(context, "", "Loading...", true);
        }
    }
 
    @Override
    protected String doInBackground(Void... params1) {
		Log.i(TAG, "doInBackground");
		// Starts empty so that every failure path below returns an empty string rather than null.
		String mResult = "";
		try{
			params = new BasicHttpParams();
			/****서버 주소 변수****/
			post = new HttpPost("http://app.example/" + API);
			res = null;
			myHandler = new BasicResponseHandler();
			
			if(flag == 0){
				post.setParams(params);
				post.setEntity(new UrlEncodedFormEntity(nvp, HTTP.UTF_8));
			} else {
				post.setEntity(me.build());
			}
			
			res = client.execute(post);
			// BasicResponseHandler returns the body text for a status below 300 and throws
			// HttpResponseException otherwise, which the catch below turns into a log entry and
			// the empty result.
			mResult = myHandler.handleResponse(res);
			Log.d(TAG, mResult);
			
		}catch(UnsupportedEncodingException e){
			Log.e(TAG, e.getMessage());
		}catch(HttpResponseException e){
			Log.e(TAG, e.getMessage());
		}catch(IOException e){
			Log.e(TAG, e.getMessage());
		}catch(Exception e){
			Log.e(TAG, e.getMessage());
		}
		return mResult;
    }
 
    @Override
    protected void onPostExecute(String mResult) {
		Log.i(TAG, "onPostExecute");
        super.onPostExecute(mResult);
        if(progress){
        	// pDialog exists only when progress was true, which is why the isShowing check is
        	// nested inside that test.
        	if(pDialog.isShowing()){
            	pDialog.dismiss();
            }
        }
    }
}
