/*
 * Builds its whole view in code: a row of colour swatches read from the bg_colors array, above a
 * row of pictures that BackgroundStore lists and decodes. Each row sits in its own horizontal
 * scroller, and every cell is a 48dp square with the margin dimension on all sides. A tap on a
 * swatch passes its colour to the listener, and a tap on a picture passes a newly decoded bitmap
 * with its asset path. Either tap then closes the dialog. A dialog with no listener still closes
 * on a tap, but the choice goes nowhere.
 */
package com.talvetor.background;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvetor.sketch.R;

/**
 * Dialog that offers a row of frame colours and a row of background pictures. A tap hands the
 * choice to the listener and closes the dialog.
 */
public class BgPickerDialog extends DialogFragment {

	public interface BgListener {
		public void onColorPicked(int color);

		public void onBgPicked(Bitmap bitmap, String filePath);
	}

	private BgListener listener;

	public void setListener(BgListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getInstance keeps the application context, so passing the activity here does not tie the
		// store to it.
		final BackgroundStore store = BackgroundStore.getInstance(getActivity());
		// The size is converted from dp to pixels, so cells keep one physical size; at density 2,
		// 48dp gives 96 px.
		final int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
		final int margin = getResources().getDimensionPixelSize(R.dimen.margin);

		LinearLayout colorRow = new LinearLayout(getActivity());
		TypedArray colors = getResources().obtainTypedArray(R.array.bg_colors);
		for (int i = 0; i < colors.length(); i++) {
			// getColor returns the default 0, fully transparent, for an entry that is not a
			// colour.
			final int color = colors.getColor(i, 0);
			View swatch = new View(getActivity());
			swatch.setBackgroundColor(color);
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onColorPicked(color);
					}
					dismiss();
				}
			});
			colorRow.addView(swatch, cell(size, margin));
		}
		// Every colour is copied into a final local before this line, so the click listeners still
		// work once the array is recycled.
		colors.recycle();

		LinearLayout pictureRow = new LinearLayout(getActivity());
		for (final String path : store.getBackgrounds()) {
			ImageView picture = new ImageView(getActivity());
			picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// A path that can't be read decodes to null, and its cell then shows no image.
			picture.setImageBitmap(store.getBitmap(path));
			picture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The picture is decoded again, so the listener gets its own bitmap and
						// not the one shown in the cell.
						listener.onBgPicked(store.getBitmap(path), path);
					}
					dismiss();
				}
			});
			pictureRow.addView(picture, cell(size, margin));
		}

		LinearLayout rootView = new LinearLayout(getActivity());
		rootView.setOrientation(LinearLayout.VERTICAL);
		// Colours are added first, so they sit above the pictures.
		rootView.addView(scroller(colorRow));
		rootView.addView(scroller(pictureRow));
		return rootView;
	}

	/**
	 * A new LayoutParams is made on each call, so every cell gets its own.
	 */
	private static LinearLayout.LayoutParams cell(int size, int margin) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.setMargins(margin, margin, margin, margin);
		return params;
	}

	private HorizontalScrollView scroller(LinearLayout row) {
		HorizontalScrollView scroller = new HorizontalScrollView(getActivity());
		scroller.addView(row);
		return scroller;
	}
}
