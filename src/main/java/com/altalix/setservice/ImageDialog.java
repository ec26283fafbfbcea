/*
 * A photo-source picker shown as an untitled activity. Cancel closes it, Album starts a gallery
 * pick with request code 1, and Camera starts a capture with request code 0 that writes into a
 * file URI from createSaveCropFile. onActivityResult stores the outcome under the
 * shared-preferences key "file_" plus the current picNum, so whatever sets picNum decides which
 * slot is filled. The camera path also asks the media scanner to index the new file and sets
 * cameraFlag, while the album path first copies the picked image into a new file and then closes
 * the dialog.
 */
package com.altalix.setservice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.altalix.R;
import com.altalix.util.BaseActivity;

import java.io.File;

public class ImageDialog extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	/****** 로그용 상수 ******/
	private final String TAG = getClass().getSimpleName().trim();

	/******** 위젯 ********/
	private Button btnCancel;
	private Button btnAlbum;
	private Button btnCamera;
	/**
	 * Carries the capture target from onClick to onActivityResult; in the album path it first
	 * holds the picked content URI and is then replaced by the copy destination.
	 */
	private Uri mImageCaptureUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		context = this;
		// A window feature must be requested before setContentView adds content, which is why this
		// call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(setScreenContentView(R.layout.pop_setphoto));

		setContents();
		setListener();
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
		case R.id.btnCancel:
			finish();
			overridePendingTransition(0, 0);
			break;

		case R.id.btnAlbum:
			System.out.println("갤러리호출");
			intent = new Intent(Intent.ACTION_PICK);
			intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
			// Request code 1 is matched by the album case in onActivityResult.
			startActivityForResult(intent, 1);
			overridePendingTransition(0, 0);
			break;

		case R.id.btnCamera:
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Kept in a field so the result handler can send the scan broadcast for the same file.
			mImageCaptureUri = createSaveCropFile();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			startActivityForResult(intent, 0);
			overridePendingTransition(0, 0);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult");
		switch (requestCode) {
		case 0: // POPUP CAMERA RESULT
			System.out.println("카메라응답");
			System.out.println(getLastCaptureImageUri());
			// A cancelled camera took no photo, so nothing is stored or scanned.
			if (resultCode != RESULT_OK) {
				break;
			}
			// The scan request makes the new photo visible to gallery apps.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mImageCaptureUri));
			
			try {
				spfEditor = spf.edit();
				spfEditor.putBoolean("cameraFlag", true);
				// The stored value comes from file_name, not from mImageCaptureUri, so file_name
				// must already hold the capture path; with picNum absent the default 0 gives the
				// key file_0.
				spfEditor.putString("file_" + spf.getInt("picNum", 0), spf.getString("file_name", ""));
				spfEditor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 1: // POPUP ALBUM RESULT
			System.out.println("갤러리응답");
			// A null data means the pick returned nothing; the dialog then stays open.
			if (data != null) {
				mImageCaptureUri = data.getData();
				File original_file = getImageFile(mImageCaptureUri);
				// The picked image is copied into a new file, and the copy's path, not the content
				// URI, is what gets stored.
				mImageCaptureUri = createSaveCropFile();
				File cpoy_file = new File(mImageCaptureUri.getPath());
				copyFile(original_file, cpoy_file);

				spfEditor = spf.edit();
				// Appending an empty string stores the File's path string.
				spfEditor.putString("file_" + spf.getInt("picNum", 0), cpoy_file + "");
				spfEditor.commit();

				finish();
				overridePendingTransition(0, 0);
			}
			break;

		default:
			break;
		}
	}

	/*** 콘텐츠를 설정하는 메소드 ***/
	private void setContents() {
		Log.i(TAG, "setContents");
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnAlbum = (Button) findViewById(R.id.btnAlbum);
		btnCamera = (Button) findViewById(R.id.btnCamera);
	}

	/*** 리스너를 설정하는 메소드 ***/
	private void setListener() {
		Log.i(TAG, "setListener");
		btnCancel.setOnClickListener(this);
		btnAlbum.setOnClickListener(this);
		btnCamera.setOnClickListener(this);
	}
}
