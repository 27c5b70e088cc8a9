/*
 * Offers camera or gallery, starts the matching activity for result and turns its answer into a
 * 200-pixel square bitmap for the callback. The helper registers on the EventBus when built and
 * must be disposed to unregister. The host must repost onActivityResult as
 * ActivityResultOnPageEvent for onEventMainThread to see it, and pendingCode ties each result to
 * this instance's request.
 */
package com.bellazo.common.api.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.bellazo.common.Const;
import com.bellazo.common.R;
import com.bellazo.common.event.ActivityResultOnPageEvent;
import com.bellazo.common.interfaces.IDispose;
import com.bellazo.common.ui.dialog.RadioGroupDialog;
import com.bellazo.common.utils.FileUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.InputStream;

/**
 * Lets the user take a photo or pick one from the gallery, and hands back a square bitmap. The
 * activity's result comes back as an ActivityResultOnPageEvent.
 */
public class PickImageHelper implements IDispose {

	public interface PickCallback {
		/**
		 * @param bmp the picked image, null when it could not be read
		 */
		void onPickComplete(Bitmap bmp);
	}

	/**
	 * Request codes for the two pick modes; results with any other code are ignored.
	 */
	static final int RequestCode_Camera = 0x7101;
	static final int RequestCode_Photo = 0x7102;
	static final String SnapTemp = "tempFace.jpg";
	/**
	 * Side, in pixels, of the square bitmap handed to the callback.
	 */
	static final int FaceSize = 200;

	private Activity activity;
	private PickCallback callback;
	/** The request this helper started, so that other helpers' results are left alone. */
	private int pendingCode;

	public PickImageHelper(Activity activity, PickCallback callback) {
		this.activity = activity;
		this.callback = callback;
		EventBus.getDefault().register(this);
	}

	@Override
	public void dispose() {
		EventBus.getDefault().unregister(this);
	}

	public void ShowPickDialog(String title) {
		String[] items = new String[] { activity.getString(R.string.api_camera), activity.getString(R.string.api_photo) };
		RadioGroupDialog.show(activity, title, items, new RadioGroupDialog.ItemSeletedCallback() {
			@Override
			public void onItemSeleted(int seletedIndex) {
				// Index 0 is the camera item, in the order of items above; any other index opens
				// the gallery.
				if (seletedIndex == 0)
					startCamera();
				else
					startPhoto();
			}
		});
	}

	private File getSnapFile() {
		return FileUtils.getTargetFile(String.format("%s/%s", Const.CachePath, SnapTemp));
	}

	private void startCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full photo to this file, which is read back when the result
		// arrives.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getSnapFile()));
		start(intent, RequestCode_Camera);
	}

	private void startPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		start(intent, RequestCode_Photo);
	}

	private void start(Intent intent, int requestCode) {
		try {
			pendingCode = requestCode;
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Log.w("PickImageHelper", e.getMessage());
		}
	}

	public void onEventMainThread(ActivityResultOnPageEvent event) {
		int code = event.getRequestCode();
		if (code != pendingCode)
			return;
		// Cleared on the first match, so a repeated delivery of the same event is ignored.
		pendingCode = 0;
		if (event.getResultCode() != Activity.RESULT_OK)
			return;

		// Stays null when reading fails or the pick returned no Uri, and the callback then
		// receives null.
		Bitmap bmp = null;
		try {
			if (code == RequestCode_Camera) {
				bmp = FileUtils.getImage(getSnapFile());
			} else if (event.getData() != null && event.getData().getData() != null) {
				InputStream in = activity.getContentResolver().openInputStream(event.getData().getData());
				try {
					bmp = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (callback != null)
			callback.onPickComplete(toSquare(bmp));
	}

	/**
	 * The centre square of bmp, scaled to FaceSize.
	 */
	private static Bitmap toSquare(Bitmap bmp) {
		if (bmp == null)
			return null;
		int side = Math.min(bmp.getWidth(), bmp.getHeight());
		// Crops the centre: for 400x300, side is 300, x starts at 50 and y at 0; the square is
		// then scaled to 200x200 with filtering.
		Bitmap square = Bitmap.createBitmap(bmp, (bmp.getWidth() - side) / 2, (bmp.getHeight() - side) / 2, side, side);
		return Bitmap.createScaledBitmap(square, FaceSize, FaceSize, true);
	}
}
