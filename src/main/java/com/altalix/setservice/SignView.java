/*
 * Collects finger strokes into a single Path, paints it on every redraw, and can render the same
 * path onto a white bitmap saved as a JPEG in the app's files directory. Touch events extend the
 * path and call invalidate, which leads to onDraw. The static useCanvas flag is shared by every
 * instance, so it reflects only the most recently created view.
 */
package com.altalix.setservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 고객 서명 패드. 손가락으로 그린 선을 그리고, 서명을 이미지 파일로 저장한다.
 */
public class SignView extends View {

	/** 아직 아무것도 그리지 않았으면 true */
	public static boolean useCanvas = true;

	private final Path path = new Path();
	private final Paint paint = new Paint();

	public SignView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The flag is static, so each new pad must set it back to true, or a signature drawn on an
		// earlier pad would count for this one.
		useCanvas = true;
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Starts a new subpath without clearing the old strokes, so several strokes build up
			// on one path; a bare tap leaves useCanvas true because only move and up events clear
			// it.
			path.moveTo(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			path.lineTo(event.getX(), event.getY());
			useCanvas = false;
			break;
		default:
			return false;
		}
		invalidate();
		return true;
	}

	/** 서명을 name.jpg 로 저장하고 그 파일을 돌려준다. */
	public static File saveBMP(SignView view, String name) {
		// Math.max keeps the size at least 1x1 before layout, since createBitmap rejects a zero
		// width or height.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// JPEG has no alpha channel, so the white fill is what gives the saved image a white
		// background.
		canvas.drawColor(Color.WHITE);
		canvas.drawPath(view.path, view.paint);
		File file = new File(view.getContext().getFilesDir(), name + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// Returns null when the file cannot be written; a file with the same name is
			// overwritten.
			return null;
		}
		return file;
	}
}
