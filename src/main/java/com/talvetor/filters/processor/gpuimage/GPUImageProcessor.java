/*
 * Base for processors that render through the GPUImage library: subclasses supply a filter via
 * createFilter, and isBitmapProcessing returning true makes Filter.apply hand them whole bitmaps.
 * Each apply builds a new renderer with the context, renders src, and returns the filtered bitmap;
 * the int-array filter always throws.
 */
package com.talvetor.filters.processor.gpuimage;

import android.graphics.Bitmap;

import com.talvetor.filters.processor.Processor;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public abstract class GPUImageProcessor extends Processor{
	public abstract GPUImageFilter createFilter();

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
		GPUImage renderer = new GPUImage(context);
		renderer.setFilter(createFilter());
        renderer.setImage(src);
        renderer.requestRender();
		return renderer.getBitmapWithFilterApplied();
	}

}
