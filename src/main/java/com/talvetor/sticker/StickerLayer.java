package com.talvetor.sticker;

import com.talvetor.layer.ImageLayer;

/**
 * An image layer made from a sticker, which it keeps.
 */
public class StickerLayer extends ImageLayer {
	private StickerItem stickerItem;

	public void setStickerItem(StickerItem stickerItem) {
		this.stickerItem = stickerItem;
	}
}
