package com.brasanex.byetuo.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.brasanex.byetuo.base.BaseApp;
import com.brasanex.byetuo.model.Customer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The avatar: taken by the camera or picked from the gallery, cropped, kept in one file of the app's,
 * uploaded to the server and fetched from it.
 */
public class PotoGetUtil {

	public static final int CAMERA_REQUEST_CODE = 1;
	public static final int GALLERY_REQUEST_CODE = 2;
	public static final int CROP_REQUEST_CODE = 3;

	private static File faceFile() {
		return new File(BaseApp.getInstance().getFilesDir(), "face.png");
	}

	/** Saves bm as the avatar file and returns that file's Uri. */
	public static Uri saveBitmap(Bitmap bm) {
		File file = faceFile();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return Uri.fromFile(file);
	}

	/** The crop screen's intent: a square of 150 pixels, handed back as the "data" extra. */
	public static Intent startImageZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		return intent;
	}

	/** Copies the gallery's image into the avatar file and returns that file's Uri. */
	public static Uri convertUri(Context context, Uri uri) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			Bitmap bm = BitmapFactory.decodeStream(in);
			in.close();
			return saveBitmap(bm);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Uploads the saved avatar for the current customer off the UI thread; throws when none is saved. */
	public static void upLoadByCommonPost(Context context) throws IOException {
		final byte[] face = AppClient.readAll(new FileInputStream(faceFile()));
		final String url = "/customer/faceUpload?customerId=" + Customer.getInstance().getId();
		new Thread() {
			@Override
			public void run() {
				try {
					AppClient.request(url, face, "image/png");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** Shows the customer's avatar from the server in view, off the UI thread; none leaves view as it is. */
	public static void downloadImage(final ImageView view, final String customerId) {
		new Thread() {
			@Override
			public void run() {
				try {
					byte[] data = AppClient.request("/customer/faceView?customerId=" + customerId, null, null);
					if (data != null) {
						final Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								view.setImageBitmap(bm);
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
