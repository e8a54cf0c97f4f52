package com.talvetor.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The bundled background pictures, in assets/backgrounds/. Each is known by its path inside the
 * assets, the path that HomeActivity stores in its preferences.
 */
public class BackgroundStore {
	private static final String TAG = "BackgroundStore";

	private static final String ASSET_DIR = "backgrounds";

	private static BackgroundStore instance;

	private final Context context;

	private BackgroundStore(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * One store per app: a new application (as after a restart) gets a new one.
	 */
	public static synchronized BackgroundStore getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new BackgroundStore(context);
		}
		return instance;
	}

	public List<String> getBackgrounds() {
		List<String> paths = new ArrayList<String>();
		try {
			for (String file : context.getAssets().list(ASSET_DIR)) {
				paths.add(ASSET_DIR + "/" + file);
			}
		} catch (IOException e) {
			Log.w(TAG, "getBackgrounds", e);
		}
		return paths;
	}

	/**
	 * Decodes the picture at that path; null when it can't be read.
	 */
	public Bitmap getBitmap(String path) {
		try {
			InputStream in = context.getAssets().open(path);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "getBitmap " + path, e);
			return null;
		}
	}
}
