package com.talvetor.filters.processor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A 4x5 colour matrix laid out as android.graphics.ColorMatrix lays it out: rows give R, G, B
 * and A, columns weigh R, G, B, A and add an offset. Each result is clamped to 0..255.
 */
public class ColorMatrixProcessor extends Processor {
	public static final String TYPE = "colorMatrix";

	private final float[] matrix;

	public ColorMatrixProcessor(float[] matrix) {
		this.matrix = matrix;
	}

	static ColorMatrixProcessor fromJson(JSONObject obj) throws JSONException {
		JSONArray values = obj.getJSONArray("matrix");
		float[] matrix = new float[20];
		for (int i = 0; i < matrix.length; i++) {
			matrix[i] = (float) values.getDouble(i);
		}
		return new ColorMatrixProcessor(matrix);
	}

	@Override
	public int[] filter(int[] argbBuf, int width, int height) {
		int[] result = new int[argbBuf.length];
		for (int i = 0; i < argbBuf.length; i++) {
			int pixel = argbBuf[i];
			int a = pixel >>> 24;
			int r = (pixel >> 16) & 0xff;
			int g = (pixel >> 8) & 0xff;
			int b = pixel & 0xff;
			result[i] = channel(15, r, g, b, a) << 24 | channel(0, r, g, b, a) << 16
					| channel(5, r, g, b, a) << 8 | channel(10, r, g, b, a);
		}
		return result;
	}

	private int channel(int row, int r, int g, int b, int a) {
		float value = matrix[row] * r + matrix[row + 1] * g + matrix[row + 2] * b
				+ matrix[row + 3] * a + matrix[row + 4];
		return Math.max(0, Math.min(255, Math.round(value)));
	}
}
