/*
 * Shows one image per sticker in a grid, with every row 80dp high. A built-in sticker is decoded
 * from the assets through StickerStore, and any other sticker from the file its path names. Each
 * call to getView decodes the picture again.
 */
package com.talvetor.sticker;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * The picker grid's adapter: an image per sticker. Built-in stickers come through the store,
 * the others from their files.
 */
public class StickerAdapter extends BaseAdapter {
	private final Context context;
	private final List<StickerItem> stickers;
	private final int size;

	public StickerAdapter(Context context, List<StickerItem> stickers) {
		this.context = context;
		this.stickers = stickers;
		// 80dp is converted to pixels once, here, and used as the height of every cell.
		this.size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, context.getResources().getDisplayMetrics());
	}

	@Override
	public int getCount() {
		return stickers.size();
	}

	@Override
	public Object getItem(int position) {
		return stickers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused, so its layout and scale type are set only when a new one is
		// made.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		StickerItem item = stickers.get(position);
		// The type picks the decoder: a built-in sticker's path is only a file name within its
		// category.
		if (StickerStore.TYPE_BUNDLE.equals(item.getType())) {
			imageView.setImageBitmap(StickerStore.getInstance(context).getBitmap(item.getCategory(), item.getPath()));
		} else {
			// decodeFile returns null for a file it can't read, and the cell then shows no image.
			imageView.setImageBitmap(BitmapFactory.decodeFile(item.getPath()));
		}
		return imageView;
	}
}
