package com.talvetor.filters.processor.gpuimage;

import android.graphics.Bitmap;

import com.talvetor.filters.processor.Processor;

import jp.co.cyberagent.android.gpuimage.a_2;
import jp.co.cyberagent.android.gpuimage.c;

public abstract class GPUImageProcessor extends Processor{
	public abstract c createFilter();

	/**
	 * Filter.apply never calls this, because isBitmapProcessing returns true and routes to
	 * apply(Bitmap). Calling it directly always throws.
	 */
	@Override
	public int[] filter(int[] argbBuf, int width, int height) {
		throw new RuntimeException("GPUImageProcessor not support method public int[] filter(int[] src, int width, int height)");
	}

	@Override
	public boolean isBitmapProcessing() {
		return true;
	}

	@Override
	public Bitmap apply(final Bitmap src) {
		a_2 renderer = new a_2(context);
		renderer.a(createFilter());
        renderer.a(src);
        renderer.a();
		return renderer.b();
	}

}
