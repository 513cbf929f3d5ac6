/*
 * Everything here is static, so every screen shares the loader slot for the life of the process,
 * and getBitmap can be called without a Context.
 */
package com.garsalix;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * Holds the thumbnail loader shared by the photo grids and downloads their images.
 */
public class FBApplication extends Application {
	public static AlbumGetPhotos alb_photo_model;

	/**
	 * Downloads and decodes the image at url; null on any failure.
	 */
	public static Bitmap getBitmap(String url) {
		try {
			InputStream input = new URL(url).openStream();
			try {
				// decodeStream also gives null, without an exception, for bytes it can't decode.
				return BitmapFactory.decodeStream(input);
			} finally {
				input.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
