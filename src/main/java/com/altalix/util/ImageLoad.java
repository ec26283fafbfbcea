/*
 * Downloads one image URL in the background and decodes it at reduced size. It returns null for an
 * empty URL, a non-200 status, a missing body or any exception. The caller gets the Bitmap from
 * the task result; the pre and post hooks add nothing.
 */
package com.altalix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class ImageLoad extends AsyncTask<String, Void, Bitmap> implements BaseInterface {

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Bitmap doInBackground(String... param) {
		Bitmap bmp = null;
		// "".equals is null-safe, so a null first argument still reaches the second test.
		if ("".equals(param[0]) || param[0] == null)
			return null;
		HttpGet getRequest = new HttpGet(param[0]);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Every fourth pixel on each axis is kept, so a 1200x800 image decodes to 300x200, about a
		// sixteenth of the memory.
		options.inSampleSize = 4; // 4분의 1로 샘플링.
		try {
			HttpResponse res = client.execute(getRequest);
			if (res.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				return null;
			HttpEntity entity = res.getEntity();
			if (entity != null) {
				InputStream is = null;
				try {
					is = entity.getContent();
					bmp = BitmapFactory.decodeStream(new FlushedInputStream(is),
							null, options);
					return bmp;
				} finally {
					if (is != null)
						is.close();
					entity.consumeContent();
				}
			}
		} catch (Exception e) {
			getRequest.abort();
			return null;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
	}
}
