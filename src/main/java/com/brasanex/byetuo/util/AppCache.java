/*
 * Keeps each decoded image in a static map keyed by url for the life of the process, so a url
 * whose image loads is fetched only once.
 */
package com.brasanex.byetuo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.HashMap;

/**
 * Images from the server by url, each fetched once.
 */
public class AppCache {

	private static HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();

	public static Bitmap getImage(String url) throws IOException {
		Bitmap image = images.get(url);
		if (image == null) {
			byte[] data = AppClient.request(url, null, null);
			// A 404 stores nothing and returns null, so the next call for that url asks the server
			// again.
			if (data != null) {
				image = BitmapFactory.decodeByteArray(data, 0, data.length);
				images.put(url, image);
			}
		}
		return image;
	}
}
