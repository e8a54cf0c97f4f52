/*
 * Lists and decodes stickers from three kinds of place. Built-in categories and stickers are
 * listed from the assets through listAssets, and getBitmap decodes one of them. Each file source
 * gets its folder from sourceDir, where getCategories lists the subfolders and getStickers lists
 * the image files, both sorted. The recent list is a JSON array of name, type, category and path,
 * stored under one key in the app's default preferences. markUsed reads it, moves the item to the
 * front and writes it back.
 */
package com.talvetor.sticker;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Where stickers come from. Built-in stickers ship in assets/stickers/<category>/. User,
 * downloaded, bundled, pack, shared and favorite stickers are image files in
 * stickers/<source>/<category>/ under the app's folder on external storage (internal storage when
 * that is not mounted). The recent list is kept in the app's preferences.
 */
public class StickerStore {
	private static final String TAG = "StickerStore";

	/**
	 * This marks built-in stickers; StickerAdapter compares against it to choose asset decoding.
	 */
	public static final String TYPE_BUNDLE = "bundle";

	private static final String ASSET_DIR = "stickers";

	private static final String RECENT_KEY = "recentStickers";

	private static StickerStore instance;

	private final Context context;

	private StickerStore(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * One store per app: a new application (as after a restart) gets a new one.
	 */
	public static synchronized StickerStore getInstance(Context context) {
		// The application contexts are compared by identity.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new StickerStore(context);
		}
		return instance;
	}

	// built-in stickers...........................................................................

	public List<String> getCategories() {
		return listAssets(ASSET_DIR);
	}

	public List<StickerItem> getStickers(String category) {
		List<StickerItem> stickers = new ArrayList<StickerItem>();
		for (String file : listAssets(ASSET_DIR + "/" + category)) {
			// The path stays the bare file name, with the category kept beside it; the name drops
			// the extension.
			stickers.add(new StickerItem(baseName(file), TYPE_BUNDLE, category, file));
		}
		return stickers;
	}

	/**
	 * Decodes a built-in sticker, keeping its alpha; null when it can't be read.
	 */
	public Bitmap getBitmap(String category, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// ARGB_8888 keeps the alpha channel, so transparent edges survive.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		try {
			InputStream in = context.getAssets().open(ASSET_DIR + "/" + category + "/" + path);
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "getBitmap " + category + "/" + path, e);
			return null;
		}
	}

	/**
	 * The names directly in an assets folder. Android lists just those; Robolectric's asset
	 * manager lists every file below the folder by its path, whose first part is that name.
	 */
	private List<String> listAssets(String dir) {
		List<String> names = new ArrayList<String>();
		try {
			for (String path : context.getAssets().list(dir)) {
				// Only the first part of each path is kept, so "cats/a.png" gives "cats". A name
				// with no slash stays as it is.
				String name = path.split("/")[0];
				// Duplicates are dropped, and names stay in the order they were first seen.
				if (!names.contains(name)) {
					names.add(name);
				}
			}
		} catch (IOException e) {
			// An IOException leaves whatever names were gathered before it.
			Log.w(TAG, "list " + dir, e);
		}
		return names;
	}

	// stickers in files, one folder per source....................................................

	public boolean hasUserStickers() {
		return hasStickers("user");
	}

	public List<String> getUserCategories() {
		return getCategories("user");
	}

	public List<StickerItem> getUserStickers(String category) {
		return getStickers("user", category);
	}

	public boolean hasDownloadedStickers() {
		return hasStickers("downloaded");
	}

	public List<String> getDownloadedCategories() {
		return getCategories("downloaded");
	}

	public List<StickerItem> getDownloadedStickers(String category) {
		return getStickers("downloaded", category);
	}

	public List<String> getBundledCategories() {
		return getCategories("bundled");
	}

	public List<StickerItem> getBundledStickers(String category) {
		return getStickers("bundled", category);
	}

	public List<String> getPackCategories() {
		return getCategories("pack");
	}

	public List<StickerItem> getPackStickers(String category) {
		return getStickers("pack", category);
	}

	public List<String> getSharedCategories() {
		return getCategories("shared");
	}

	public List<StickerItem> getSharedStickers(String category) {
		return getStickers("shared", category);
	}

	public List<String> getFavoriteCategories() {
		return getCategories("favorite");
	}

	public List<StickerItem> getFavoriteStickers(String category) {
		return getStickers("favorite", category);
	}

	/**
	 * The storage state is checked on every call, so a mount change between calls switches to the
	 * other folder. When mounted, the folder is <external
	 * root>/Android/data/<package>/stickers/<source>; otherwise it is stickers/<source> in the
	 * app's internal files.
	 */
	private File sourceDir(String source) {
		File appDir;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			appDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "data" + File.separator + context.getPackageName());
		} else {
			appDir = context.getFilesDir();
		}
		return new File(appDir, ASSET_DIR + File.separator + source);
	}

	/**
	 * True when some category of the source holds a sticker.
	 */
	private boolean hasStickers(String source) {
		// Returns on the first category that holds a sticker. Empty folders, or folders with no
		// matching images, don't count.
		for (String category : getCategories(source)) {
			if (!getStickers(source, category).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	private List<String> getCategories(String source) {
		List<String> categories = new ArrayList<String>();
		// listFiles gives null for a missing or unreadable folder, which yields an empty list.
		File[] dirs = sourceDir(source).listFiles();
		if (dirs != null) {
			Arrays.sort(dirs);
			for (File dir : dirs) {
				// Plain files directly inside the source folder are ignored; only folders are
				// categories.
				if (dir.isDirectory()) {
					categories.add(dir.getName());
				}
			}
		}
		return categories;
	}

	private List<StickerItem> getStickers(String source, String category) {
		List<StickerItem> stickers = new ArrayList<StickerItem>();
		File[] files = new File(sourceDir(source), category).listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				// The name is lowercased and must match whole, so "Cat.JPEG" counts and "cat.bmp"
				// or "cat.png.txt" don't.
				if (file.isFile() && file.getName().toLowerCase().matches(".*\\.(png|jpe?g|webp|gif)")) {
					stickers.add(new StickerItem(baseName(file.getName()), source, category, file.getAbsolutePath()));
				}
			}
		}
		return stickers;
	}

	private static String baseName(String file) {
		int dot = file.lastIndexOf('.');
		// dot > 0 keeps a name like ".png" whole, and "a.b.png" becomes "a.b".
		return dot > 0 ? file.substring(0, dot) : file;
	}

	// recent stickers.............................................................................

	/**
	 * Puts the sticker first in the recent list, once.
	 */
	public void markUsed(StickerItem item) {
		List<StickerItem> recent = getRecentStickers();
		JSONArray array = new JSONArray();
		try {
			// The used item goes first, so it becomes the most recent.
			array.put(toJson(item));
			for (StickerItem other : recent) {
				// Equality is by type, category and path, not name, so an earlier entry for the
				// same sticker is dropped and it appears only once.
				if (!(other.getType().equals(item.getType()) && other.getCategory().equals(item.getCategory()) && other.getPath().equals(item.getPath()))) {
					array.put(toJson(other));
				}
			}
		} catch (JSONException e) {
			// On a JSON error nothing is written, and the stored list stays as it was.
			Log.w(TAG, "markUsed", e);
			return;
		}
		// apply() writes in the background; a later read in this process already sees the new
		// value.
		preferences().edit().putString(RECENT_KEY, array.toString()).apply();
	}

	/**
	 * The recent stickers, the last used first.
	 */
	public List<StickerItem> getRecentStickers() {
		List<StickerItem> recent = new ArrayList<StickerItem>();
		try {
			// A missing key reads as "[]", which gives an empty list.
			JSONArray array = new JSONArray(preferences().getString(RECENT_KEY, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				recent.add(new StickerItem(obj.getString("name"), obj.getString("type"), obj.getString("category"), obj.getString("path")));
			}
		} catch (JSONException e) {
			// When stored JSON is malformed, the entries parsed before the error are still
			// returned.
			Log.w(TAG, "getRecentStickers", e);
		}
		return recent;
	}

	private static JSONObject toJson(StickerItem item) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("name", item.getName());
		obj.put("type", item.getType());
		obj.put("category", item.getCategory());
		obj.put("path", item.getPath());
		return obj;
	}

	private SharedPreferences preferences() {
		// Built from the application context, so every caller shares the same preferences.
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
