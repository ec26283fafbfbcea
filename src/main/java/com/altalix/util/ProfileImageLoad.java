/*
 * Produces a profile picture bitmap in the background and falls back to a bundled default
 * drawable. The constructor takes the file name from the URL, keeps the rest of its inputs, and
 * makes sure the app-private order/pic directory exists. doInBackground returns the default when
 * there is no file name. It decodes the local copy only when dbFile equals that name and a file of
 * that name sits in the directory, and otherwise downloads the URL. Downloaded images that are
 * wider than tall are rotated 90 degrees unless the URL contains sign.
 */
package com.altalix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;

import com.altalix.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

public class ProfileImageLoad extends AsyncTask<Void, Void, Bitmap> implements BaseInterface {
	/*** 로그용 변수 ***/
	private final String TAG = getClass().getSimpleName().trim();

	/*** 변수 ***/
	private final String imgURL;
	/**
	 * debug gates only the Log calls; the System.out prints run either way.
	 */
	private final boolean debug;
	private final String filePath;
	private final String fileName;
	private final Bitmap defaultBmp;
	private final String user_idx;

	private HttpGet getRequest;
	private HttpResponse res;
	private BitmapFactory.Options options;
	private HttpEntity entity;
	private InputStream is;
	private OutputStream os;
	private File file;
	private File[] files;
	private Context context;
	private Bitmap bmp;
	private int statusCode;

	/*** DB변수 ***/
	private String dbFile;

	/*** 파일존재여부 플래그 ***/
	private boolean flag = false;

	/***
	 * 생성자 초기화
	 ***/
	public ProfileImageLoad(Context context, boolean debug, String imgURL,
			String user_idx) {
		/** ContextProxy(생성자에서 getFilesDir()을 사용하기위해 필요) **/
		this.context = context;

		/** 기본프로필 사진 **/
		defaultBmp = BitmapFactory.decodeResource(this.context.getResources(),
				R.drawable.btn_photo);

		/** 이미지 저장 경로 **/
		filePath = this.context.getFilesDir().toString() + "/order/pic/";
		this.debug = debug;

		/** 파일이름 **/
		if ("".equals(imgURL) || imgURL == null || "null".equals(imgURL))
			fileName = "";
		else
			fileName = imgURL.split("/")[4];

		/** 변수 초기화 **/
		this.imgURL = imgURL;
		this.user_idx = user_idx;

		/***** 디렉토리 생성 *****/
		file = new File(filePath);
		// mkdirs also creates missing parent folders, so the directory scan and getLocalFile can
		// look under filePath.
		if (!file.exists())
			file.mkdirs();
	}

	/***** 네트웍작업시작 *****/
	@Override
	protected void onPreExecute() {
		if (debug)
			Log.i(TAG, "onPreExecute");
		super.onPreExecute();
	}

	@Override
	protected Bitmap doInBackground(Void... param) {
		if (debug)
			Log.i(TAG, "doInBackground");
		// fileName is empty when imgURL was empty, null or the text null, so no network call is
		// made and the default picture is returned.
		if ("".equals(fileName)) { // 프로필 이미지 지정 안해둔 경우!! 기본 이미지.
			System.out.println("프로필이미지없음");
			return defaultBmp;
		} else { // 이미지 있을 때.
			System.out.println("프로필이미지있음");
			// A null or empty dbFile means there is no stored name to compare against, so the
			// image is always downloaded.
			if ("".equals(dbFile) || dbFile == null) { // DB에 저장된 프로필 없을 경우.
				System.out.println("DB저장된파일없음");
				return getServerImage();
			} else { // DB에 저장된 프로필 있을 경우.
				System.out.println("DB저장된파일있음");
				if (dbFile.equals(fileName)) { // 비교.
					System.out.println("DB파일명같음");
					// Linear scan of the directory for an entry whose name equals fileName; flag
					// is set only on a match.
					files = file.listFiles();
					for (int i = 0; i < files.length; i++) {
						if (fileName.equals(files[i].getName())) {
							flag = true; // 파일이 있을 경우.
							break;
						}
					}

					if (flag) { // 파일이 있을경우.
						System.out.println("Local파일있음");
						return getLocalFile();
					} else { // 파일이 없을 경우.
						System.out.println("Local파일없음");
						return getServerImage();
					}

				} else { // 파일명이 다를 경우 새로 설정한 사진.
					System.out.println("DB파일명다름");
					return getServerImage();
				}
			}

		}
	}

	/***** 받아온 데이터를 기반으로 출력 *****/
	@Override
	protected void onPostExecute(Bitmap result) {
		if (debug)
			Log.i(TAG, "onPostExecute");
		super.onPostExecute(result);
	}

	/***** 전화에서 이미지 불러오기 *****/
	private Bitmap getLocalFile() {
		if (debug)
			Log.i(TAG, "getLocalFile");
		options = new BitmapFactory.Options();
		// Decodes at full size from filePath plus fileName; BitmapFactory returns null if the file
		// cannot be decoded.
		return BitmapFactory.decodeFile(filePath + fileName, options);
	}

	/***** 서버에서 이미지 불러오기 *****/
	private Bitmap getServerImage() {
		if (debug)
			Log.i(TAG, "getServerImage");
		bmp = null;
		getRequest = new HttpGet(imgURL);
		res = null;
		options = new BitmapFactory.Options();
		// A sample size of 1 keeps full resolution, unlike the quarter sampling in ImageLoad.
		options.inSampleSize = 1;
		try {
			res = client.execute(getRequest);
			statusCode = res.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				entity = res.getEntity();
				if (entity != null) {
					is = null;
					try {
						is = entity.getContent();
						bmp = BitmapFactory.decodeStream(new FlushedInputStream(is),
								null, options);
						// 서명 이미지가 아니고 가로가 더 길면 90도 회전.
						if(!imgURL.contains("sign") && options.outWidth > options.outHeight){
							Matrix m = new Matrix();
							m.setRotate(90, bmp.getWidth(), bmp.getHeight());
							Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, false);
							defaultBmp.recycle();
							return resizeBmp;
						} else {
							return bmp;
						}
					} finally {
						if (is != null)
							is.close();
						// Runs before the returned bitmap reaches the caller, so the stream is
						// closed and the connection released on both return paths.
						entity.consumeContent();
					}
				} else {
					if(!imgURL.contains("sign") && options.outWidth > options.outHeight){
						Matrix m = new Matrix();
						m.setRotate(90, bmp.getWidth(), bmp.getHeight());
						Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, false);
						defaultBmp.recycle();
						return resizeBmp;
					} else {
						return bmp;
					}
				}
			} else {
				// Any status other than 200 yields the default picture rather than null.
				return defaultBmp;
			}
		} catch (ClientProtocolException e){
			if (debug)
				Log.e(TAG, e.getMessage());
			// Aborting the request releases its connection before the default picture is returned;
			// the other two catches do the same.
			getRequest.abort();
			return defaultBmp;
		} catch (IOException e){
			if (debug)
				Log.e(TAG, e.getMessage());
			getRequest.abort();
			return defaultBmp;
		} catch (Exception e) {
			if (debug)
				Log.e(TAG, e.getMessage());
			getRequest.abort();
			return defaultBmp;
		}
	}
}
