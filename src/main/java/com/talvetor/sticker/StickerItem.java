package com.talvetor.sticker;

/**
 * One sticker. Built-in stickers have the type "bundle" and their file's name inside their
 * category as path; every other sticker's path is its file's path.
 */
public class StickerItem {
	private final String name;
	private final String type;
	private final String category;
	private final String path;

	public StickerItem(String name, String type, String category, String path) {
		this.name = name;
		this.type = type;
		this.category = category;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getCategory() {
		return category;
	}

	public String getPath() {
		return path;
	}
}
