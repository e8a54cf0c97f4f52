package com.talvetor.filters.processor;

import android.content.Context;
import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One step of a Filter. Pixel processors work on an ARGB buffer through filter(); a processor
 * that says isBitmapProcessing() works on whole bitmaps through apply().
 */
public abstract class Processor {
	protected Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Returns the filtered pixels, one ARGB int per pixel, row by row with stride = width.
	 */
	public abstract int[] filter(int[] argbBuf, int width, int height);

	public boolean isBitmapProcessing() {
		return false;
	}

	/**
	 * Runs filter() over the pixels of src into a new bitmap. src itself is never returned, since
	 * Filter.apply recycles what earlier processors returned.
	 */
	public Bitmap apply(Bitmap src) {
		int width = src.getWidth();
		int height = src.getHeight();
		int[] argbBuf = new int[width * height];
		src.getPixels(argbBuf, 0, width, 0, 0, width, height);
		argbBuf = filter(argbBuf, width, height);
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(argbBuf, 0, width, 0, 0, width, height);
		return result;
	}

	/**
	 * Builds the processor that the JSON object's "type" names. An unknown type throws, and
	 * Filter.fromJson then skips that processor.
	 */
	public static Processor fromJson(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		String type = obj.getString("type");
		if (ColorMatrixProcessor.TYPE.equals(type)) {
			return ColorMatrixProcessor.fromJson(obj);
		}
		throw new IllegalArgumentException("unknown processor type " + type);
	}
}
