package com.bellazo.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class GraphicUtils {

	/**
	 * A new bitmap decoded from the resource each call, so the caller may recycle it.
	 */
	public static Bitmap getBitmap(Context cx, int resId) {
		return BitmapFactory.decodeResource(cx.getResources(), resId);
	}

	/**
	 * The bitmap compressed in the given format, as Base64 on one line.
	 */
	public static String bitmap2Base64(Bitmap bmp, Bitmap.CompressFormat format, int quality) {
		if (bmp == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(format, quality, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * The centre square of source scaled into a circle of the given diameter in pixels.
	 */
	public static Bitmap createCircleImage(Bitmap source, int size) {
		if (source == null)
			return null;
		int side = Math.min(source.getWidth(), source.getHeight());
		int left = (source.getWidth() - side) / 2;
		int top = (source.getHeight() - side) / 2;

		Bitmap target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, new Rect(left, top, left + side, top + side), new Rect(0, 0, size, size), paint);
		return target;
	}
}
