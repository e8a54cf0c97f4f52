/*
 * Shows a dialog fragment whose tabs each hold a grid of stickers taken from the shared
 * StickerStore, and passes the tapped sticker's bitmap to a registered listener before closing.
 * onCreateView builds the tabs in a fixed order: recent stickers, the store's main categories,
 * then user, downloaded, bundled, pack, shared and favorite categories. Each tab's grid is built
 * inside a TabContentFactory that TabHost calls to create that tab's view. Every click handler
 * loads the bitmap, records the use with markUsed, calls the listener and dismisses the dialog.
 * The handlers read the store field, so they depend on onCreateView having run first.
 */
package com.talvetor.sticker;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.talvetor.sketch.DeviceUtils;
import com.talvetor.sketch.R;

import java.io.File;
import java.util.List;

public class StickerPickerDialog extends DialogFragment {

	/**
	 * Receives the sticker's bitmap and its item. Store categories and "bundle" recents get the
	 * bitmap from store.getBitmap, and the rest get it from BitmapFactory.decodeFile, which
	 * returns null when a file cannot be decoded, so an implementation should expect a null
	 * bitmap.
	 */
	public interface StickerListener {
		public void onStickerSelected(Bitmap bitmap, StickerItem item);
	}

	/**
	 * Set in onCreateView and read by every tab's click handler when a cell is tapped.
	 */
	private StickerStore store;

	/**
	 * The click handlers read this at tap time rather than capturing it, so a listener set after
	 * the view is built still receives selections; when it is null, a tap only closes the dialog.
	 */
	private StickerListener listener;

	public void setListener(StickerListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dlg = super.onCreateDialog(savedInstanceState);
		// Window.requestFeature must be called before the window gets its content, and the content
		// comes later from onCreateView's view, so this is the point where the title bar can still
		// be removed.
		dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dlg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.f_stickers, container, false);

		store = StickerStore.getInstance(getActivity());

		TabHost tabHost = rootView.findViewById(R.id.tabHost);
		// A TabHost inflated from a layout, rather than one owned by a TabActivity, needs setup()
		// before addTab, or addTab fails because the tab widget and content frame are not yet
		// bound.
		tabHost.setup();

		// Read once and captured by every factory below as the grid's left and right padding.
		final int margin = getResources().getDimensionPixelSize(R.dimen.margin);

		// Declared final so the anonymous factory and click listener can capture it; when the list
		// is empty, no recent tab is added at all.
		final List<StickerItem> recentStickers = store.getRecentStickers();
		if (!recentStickers.isEmpty()) {
			TabHost.TabSpec spec = tabHost.newTabSpec("recent");
			// Catching Throwable also covers errors such as OutOfMemoryError, and any failure
			// falls back to a plain text indicator reading "recent".
			try {
				spec.setIndicator("", ContextCompat.getDrawable(getActivity(), R.drawable.ic_recent));
			} catch (Throwable t) {
				t.printStackTrace();
				spec.setIndicator("recent");
			}
			// TabHost calls this factory to build the tab's view, so the grid and its adapter are
			// created then rather than while the spec is being set up.
			spec.setContent(new TabHost.TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					LinearLayout layout = new LinearLayout(getActivity());
					layout.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					// The 160 top margin is in raw pixels and is not scaled by screen density,
					// unlike the 70dp tab width set at the end of this method.
					params.setMargins(0, 160, 0, 0);
					layout.setLayoutParams(params);

					GridView grid = new GridView(getActivity());
					// Tablets get four columns and other devices three, as decided by
					// DeviceUtils.isTablet.
					if (DeviceUtils.isTablet(getActivity()))
						grid.setNumColumns(4);
					else
						grid.setNumColumns(3);
					grid.setPadding(margin, 0, margin, 0);
					final StickerAdapter adapter = new StickerAdapter(getActivity(), recentStickers);
					grid.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView parent, View view, int position, long id) {
							// The grid position is used directly as an index into recentStickers,
							// the same list the adapter was built from, so a cell maps to the item
							// at that index.
							StickerItem si = recentStickers.get(position);
							if (listener != null) {
								// A recent item whose type is "bundle" is loaded through the store
								// by its category and path. Any other type is treated as a file
								// path and decoded directly, so a "bundle" item with category
								// "animals" goes through store.getBitmap("animals", path).
								if ("bundle".equals(si.getType())) {
									Bitmap bitmap = store.getBitmap(si.getCategory(), si.getPath());
									// The use is recorded before the listener is called, so it is
									// already stored by the time the listener runs.
									store.markUsed(si);
									listener.onStickerSelected(bitmap, si);
								} else {
									BitmapFactory.Options options = new BitmapFactory.Options();
									// The selected sticker is decoded as ARGB_8888, which keeps
									// alpha at 4 bytes per pixel, while tab icons below use
									// RGB_565 at 2 bytes. A 512x512 image therefore costs about 1
									// MB here against 512 KB as an icon.
									options.inPreferredConfig = Bitmap.Config.ARGB_8888;
									Bitmap bitmap = BitmapFactory.decodeFile(si.getPath(), options);
									store.markUsed(si);
									listener.onStickerSelected(bitmap, si);
								}
							}
							// Runs whether or not a listener is set, so any tap closes the dialog.
							dismiss();
						}
					});
					layout.addView(grid);
					return layout;
				}
			});
			tabHost.addTab(spec);
		}

		// Each category from getCategories becomes a tab tagged with its name. This loop has no
		// empty-list check, so for an empty category get(0) throws, and the catch below falls back
		// to the category name as the label.
		List<String> categories = store.getCategories();
		for (int i = 0; i < categories.size(); i++) {
			final String category = categories.get(i);
			final List<StickerItem> categoryStickers = store.getStickers(category);
			TabHost.TabSpec spec = tabHost.newTabSpec(category);
			try {
				// The first sticker in the category serves as the tab's icon, loaded through the
				// same store lookup used for selection.
				Bitmap bitmap = store.getBitmap(category, categoryStickers.get(0).getPath());
				spec.setIndicator("", new BitmapDrawable(getResources(), bitmap));
			} catch (Throwable t) {
				t.printStackTrace();
				spec.setIndicator(category);
			}
			spec.setContent(new TabHost.TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					LinearLayout layout = new LinearLayout(getActivity());
					layout.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					params.setMargins(0, 160, 0, 0);
					layout.setLayoutParams(params);

					GridView grid = new GridView(getActivity());
					if (DeviceUtils.isTablet(getActivity()))
						grid.setNumColumns(4);
					else
						grid.setNumColumns(3);
					grid.setPadding(margin, 0, margin, 0);
					final StickerAdapter adapter = new StickerAdapter(getActivity(), categoryStickers);
					grid.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView parent, View view, int position, long id) {
							if (listener != null) {
								// Items in these tabs are always loaded through store.getBitmap
								// with the tab's category, whatever their type.
								Bitmap bitmap = store.getBitmap(category, categoryStickers.get(position).getPath());
								store.markUsed(categoryStickers.get(position));
								listener.onStickerSelected(bitmap, categoryStickers.get(position));
							}
							dismiss();
						}
					});
					layout.addView(grid);
					return layout;
				}
			});
			tabHost.addTab(spec);
		}

		// User tabs are built only when the store reports user stickers, and a category with no
		// stickers is skipped so that get(0) below always has an item.
		if (store.hasUserStickers()) {
			List<String> userCats = store.getUserCategories();
			for (int i = 0; i < userCats.size(); i++) {
				final String category = userCats.get(i);
				final List<StickerItem> userStickers = store.getUserStickers(category);
				if (!userStickers.isEmpty()) {
					// Tabs are tagged by category name alone. A name that appears in more than one
					// source gives several tabs with the same tag, and TabHost's lookup by tag
					// finds the first of them.
					TabHost.TabSpec spec = tabHost.newTabSpec(category);
					File tabImageFile = new File(userStickers.get(0).getPath());
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					// inJustDecodeBounds is false, so the full pixels are decoded rather than just
					// the image size, and RGB_565 with dithering keeps the icon small.
					bmOptions.inJustDecodeBounds = false;
					bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
					bmOptions.inDither = true;
					try {
						// A decode that throws, such as one running out of memory, falls back to
						// the text label below. decodeFile returns null rather than throwing for a
						// missing or unreadable file, so that case does not reach the catch.
						Bitmap itemIcon = BitmapFactory.decodeFile(tabImageFile.getAbsolutePath(), bmOptions);

						spec.setIndicator("", new BitmapDrawable(getResources(), itemIcon));
					} catch (Throwable t) {
						t.printStackTrace();
						spec.setIndicator(category);
					}
					spec.setContent(new TabHost.TabContentFactory() {
						@Override
						public View createTabContent(String tag) {
							LinearLayout layout = new LinearLayout(getActivity());
							layout.setOrientation(LinearLayout.VERTICAL);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
							params.setMargins(0, 160, 0, 0);
							layout.setLayoutParams(params);

							GridView grid = new GridView(getActivity());
							if (DeviceUtils.isTablet(getActivity()))
								grid.setNumColumns(4);
							else
								grid.setNumColumns(3);
							grid.setPadding(margin, 0, margin, 0);
							final StickerAdapter adapter = new StickerAdapter(getActivity(), userStickers);
							grid.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView parent, View view, int position, long id) {
									if (listener != null) {
										BitmapFactory.Options options = new BitmapFactory.Options();
										options.inPreferredConfig = Bitmap.Config.ARGB_8888;
										// User stickers are always decoded from their file path
										// and never go through the store's category lookup.
										Bitmap bitmap = BitmapFactory.decodeFile(userStickers.get(position).getPath(), options);
										store.markUsed(userStickers.get(position));
										listener.onStickerSelected(bitmap, userStickers.get(position));
									}
									dismiss();
								}
							});
							layout.addView(grid);
							return layout;
						}
					});
					tabHost.addTab(spec);
				}
			}
		}

		// The downloaded tabs are added only when the store reports downloaded stickers. The
		// bundled, pack, shared and favorite tabs below each follow their own categories.
		if (store.hasDownloadedStickers()) {
			// Same pattern as the user tabs: one tab per non-empty category, with the first
			// sticker's file as the icon.
			List<String> downloadedCats = store.getDownloadedCategories();
			for (int i = 0; i < downloadedCats.size(); i++) {
				final String category = downloadedCats.get(i);
				final List<StickerItem> downloadedStickers = store.getDownloadedStickers(category);
				if (!downloadedStickers.isEmpty()) {
					TabHost.TabSpec spec = tabHost.newTabSpec(category);
					File tabImageFile = new File(downloadedStickers.get(0).getPath());
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					bmOptions.inJustDecodeBounds = false;
					bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
					bmOptions.inDither = true;
					try {
						Bitmap itemIcon = BitmapFactory.decodeFile(tabImageFile.getAbsolutePath(), bmOptions);

						spec.setIndicator("", new BitmapDrawable(getResources(), itemIcon));
					} catch (Throwable t) {
						t.printStackTrace();
						spec.setIndicator(category);
					}
					spec.setContent(new TabHost.TabContentFactory() {
						@Override
						public View createTabContent(String tag) {
							LinearLayout layout = new LinearLayout(getActivity());
							layout.setOrientation(LinearLayout.VERTICAL);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
							params.setMargins(0, 160, 0, 0);
							layout.setLayoutParams(params);

							GridView grid = new GridView(getActivity());
							if (DeviceUtils.isTablet(getActivity()))
								grid.setNumColumns(4);
							else
								grid.setNumColumns(3);
							grid.setPadding(margin, 0, margin, 0);
							final StickerAdapter adapter = new StickerAdapter(getActivity(), downloadedStickers);
							grid.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView parent, View view, int position, long id) {
									if (listener != null) {
										BitmapFactory.Options options = new BitmapFactory.Options();
										options.inPreferredConfig = Bitmap.Config.ARGB_8888;
										// Downloaded stickers are decoded from their file path at
										// full ARGB_8888 quality when tapped.
										Bitmap bitmap = BitmapFactory.decodeFile(downloadedStickers.get(position).getPath(), options);
										store.markUsed(downloadedStickers.get(position));
										listener.onStickerSelected(bitmap, downloadedStickers.get(position));
									}
									dismiss();
								}
							});
							layout.addView(grid);
							return layout;
						}
					});
					tabHost.addTab(spec);
				}
			}
		}

			// This block and the pack, shared and favorite blocks below run without a store-level
			// check; when a category list is empty, its loop adds no tabs.
			List<String> bundledCats = store.getBundledCategories();
			for (int i = 0; i < bundledCats.size(); i++) {
				final String category = bundledCats.get(i);
				final List<StickerItem> bundledStickers = store.getBundledStickers(category);
				if (!bundledStickers.isEmpty()) {
					TabHost.TabSpec spec = tabHost.newTabSpec(category);
					// The icon for a bundled category is decoded from the first sticker's path as
					// a plain file, not loaded through store.getBitmap.
					File tabImageFile = new File(bundledStickers.get(0).getPath());
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					bmOptions.inJustDecodeBounds = false;
					bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
					bmOptions.inDither = true;
					try {
						Bitmap itemIcon = BitmapFactory.decodeFile(tabImageFile.getAbsolutePath(), bmOptions);

						spec.setIndicator("", new BitmapDrawable(getResources(), itemIcon));
					} catch (Throwable t) {
						t.printStackTrace();
						spec.setIndicator(category);
					}
					spec.setContent(new TabHost.TabContentFactory() {
						@Override
						public View createTabContent(String tag) {
							LinearLayout layout = new LinearLayout(getActivity());
							layout.setOrientation(LinearLayout.VERTICAL);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
							params.setMargins(0, 160, 0, 0);
							layout.setLayoutParams(params);

							GridView grid = new GridView(getActivity());
							if (DeviceUtils.isTablet(getActivity()))
								grid.setNumColumns(4);
							else
								grid.setNumColumns(3);
							grid.setPadding(margin, 0, margin, 0);
							final StickerAdapter adapter = new StickerAdapter(getActivity(), bundledStickers);
							grid.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView parent, View view, int position, long id) {
									if (listener != null) {
										BitmapFactory.Options options = new BitmapFactory.Options();
										options.inPreferredConfig = Bitmap.Config.ARGB_8888;
										// Selection decodes the same file path again at ARGB_8888,
										// so the tab icon and the selected bitmap are separate
										// decodes.
										Bitmap bitmap = BitmapFactory.decodeFile(bundledStickers.get(position).getPath(), options);
										store.markUsed(bundledStickers.get(position));
										listener.onStickerSelected(bitmap, bundledStickers.get(position));
									}
									dismiss();
								}
							});
							layout.addView(grid);
							return layout;
						}
					});
					tabHost.addTab(spec);
				}
			}

			// Pack categories follow the same steps as the blocks above, with an added debug log
			// of the icon file.
			List<String> packCats = store.getPackCategories();
			for (int i = 0; i < packCats.size(); i++) {
				final String category = packCats.get(i);
				final List<StickerItem> packStickers = store.getPackStickers(category);
				if (!packStickers.isEmpty()) {
					TabHost.TabSpec spec = tabHost.newTabSpec(category);
					File tabImageFile = new File(packStickers.get(0).getPath());
					// Logs the File under the tag StickerPickerDialog, and File's string form is
					// its path.
					Log.d("StickerPickerDialog", "picture indicator=" + tabImageFile);
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					bmOptions.inJustDecodeBounds = false;
					bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
					bmOptions.inDither = true;
					try {
						Bitmap itemIcon = BitmapFactory.decodeFile(tabImageFile.getAbsolutePath(), bmOptions);
						spec.setIndicator("", new BitmapDrawable(getResources(), itemIcon));
					} catch (Throwable t) {
						t.printStackTrace();
						spec.setIndicator(category);
					}
					spec.setContent(new TabHost.TabContentFactory() {
						@Override
						public View createTabContent(String tag) {
							LinearLayout layout = new LinearLayout(getActivity());
							layout.setOrientation(LinearLayout.VERTICAL);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
							params.setMargins(0, 160, 0, 0);
							layout.setLayoutParams(params);

							GridView grid = new GridView(getActivity());
							if (DeviceUtils.isTablet(getActivity()))
								grid.setNumColumns(4);
							else
								grid.setNumColumns(3);
							grid.setPadding(margin, 0, margin, 0);
							final StickerAdapter adapter = new StickerAdapter(getActivity(), packStickers);
							grid.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView parent, View view, int position, long id) {
									if (listener != null) {
										BitmapFactory.Options options = new BitmapFactory.Options();
										options.inPreferredConfig = Bitmap.Config.ARGB_8888;
										// The tapped pack sticker is decoded from its path, and
										// the listener receives that bitmap together with the item
										// at the same position.
										Bitmap bitmap = BitmapFactory.decodeFile(packStickers.get(position).getPath(), options);
										store.markUsed(packStickers.get(position));
										listener.onStickerSelected(bitmap, packStickers.get(position));
									}
									dismiss();
								}
							});
							layout.addView(grid);
							return layout;
						}
					});
					tabHost.addTab(spec);
				}
			}

			// Shared categories produce tabs the same way, with empty categories skipped.
			List<String> sharedCats = store.getSharedCategories();
			for (int i = 0; i < sharedCats.size(); i++) {
				final String category = sharedCats.get(i);
				final List<StickerItem> sharedStickers = store.getSharedStickers(category);
				if (!sharedStickers.isEmpty()) {
					TabHost.TabSpec spec = tabHost.newTabSpec(category);
					File tabImageFile = new File(sharedStickers.get(0).getPath());
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					bmOptions.inJustDecodeBounds = false;
					bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
					bmOptions.inDither = true;
					try {
						Bitmap itemIcon = BitmapFactory.decodeFile(tabImageFile.getAbsolutePath(), bmOptions);

						spec.setIndicator("", new BitmapDrawable(getResources(), itemIcon));
					} catch (Throwable t) {
						t.printStackTrace();
						spec.setIndicator(category);
					}
					spec.setContent(new TabHost.TabContentFactory() {
						@Override
						public View createTabContent(String tag) {
							LinearLayout layout = new LinearLayout(getActivity());
							layout.setOrientation(LinearLayout.VERTICAL);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
							params.setMargins(0, 160, 0, 0);
							layout.setLayoutParams(params);

							GridView grid = new GridView(getActivity());
							if (DeviceUtils.isTablet(getActivity()))
								grid.setNumColumns(4);
							else
								grid.setNumColumns(3);
							grid.setPadding(margin, 0, margin, 0);
							final StickerAdapter adapter = new StickerAdapter(getActivity(), sharedStickers);
							grid.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView parent, View view, int position, long id) {
									if (listener != null) {
										BitmapFactory.Options options = new BitmapFactory.Options();
										options.inPreferredConfig = Bitmap.Config.ARGB_8888;
										// Shared stickers are decoded from their file path when
										// tapped, like user, downloaded and pack stickers.
										Bitmap bitmap = BitmapFactory.decodeFile(sharedStickers.get(position).getPath(), options);
										store.markUsed(sharedStickers.get(position));
										listener.onStickerSelected(bitmap, sharedStickers.get(position));
									}
									dismiss();
								}
							});
							layout.addView(grid);
							return layout;
						}
					});
					tabHost.addTab(spec);
				}
			}

			// Favorite categories are added last, so their tabs appear after every other source in
			// the tab bar.
			List<String> favoriteCats = store.getFavoriteCategories();
			for (int i = 0; i < favoriteCats.size(); i++) {
				final String category = favoriteCats.get(i);
				final List<StickerItem> favoriteStickers = store.getFavoriteStickers(category);
				if (!favoriteStickers.isEmpty()) {
					TabHost.TabSpec spec = tabHost.newTabSpec(category);
					File tabImageFile = new File(favoriteStickers.get(0).getPath());
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					bmOptions.inJustDecodeBounds = false;
					bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
					bmOptions.inDither = true;
					try {
						Bitmap itemIcon = BitmapFactory.decodeFile(tabImageFile.getAbsolutePath(), bmOptions);

						spec.setIndicator("", new BitmapDrawable(getResources(), itemIcon));
					} catch (Throwable t) {
						t.printStackTrace();
						spec.setIndicator(category);
					}
					spec.setContent(new TabHost.TabContentFactory() {
						@Override
						public View createTabContent(String tag) {
							LinearLayout layout = new LinearLayout(getActivity());
							layout.setOrientation(LinearLayout.VERTICAL);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
							params.setMargins(0, 160, 0, 0);
							layout.setLayoutParams(params);

							GridView grid = new GridView(getActivity());
							if (DeviceUtils.isTablet(getActivity()))
								grid.setNumColumns(4);
							else
								grid.setNumColumns(3);
							grid.setPadding(margin, 0, margin, 0);
							final StickerAdapter adapter = new StickerAdapter(getActivity(), favoriteStickers);
							grid.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView parent, View view, int position, long id) {
									if (listener != null) {
										BitmapFactory.Options options = new BitmapFactory.Options();
										options.inPreferredConfig = Bitmap.Config.ARGB_8888;
										// The tapped favorite is decoded from its path, and
										// markUsed records it before the listener is called.
										Bitmap bitmap = BitmapFactory.decodeFile(favoriteStickers.get(position).getPath(), options);
										store.markUsed(favoriteStickers.get(position));
										listener.onStickerSelected(bitmap, favoriteStickers.get(position));
									}
									dismiss();
								}
							});
							layout.addView(grid);
							return layout;
						}
					});
					tabHost.addTab(spec);
				}
			}

		int dpWidth = 70;
		// Converts 70dp to pixels for the current display, and the cast truncates. On a display
		// with density 2.0 this gives 140, and at density 1.5 it gives 105.
		int pxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpWidth, getResources().getDisplayMetrics());

		TabWidget tw = tabHost.getTabWidget();
		// Runs after every addTab so that each indicator view already exists as a child of the tab
		// widget. A tab added after this loop would keep its default width.
		for (int i = 0; i < tw.getChildCount(); i++) {
			View v = tw.getChildAt(i);
			v.setMinimumWidth(pxWidth);
			// Setting both the minimum width and the layout width gives every indicator a width of
			// exactly pxWidth, whether it shows an icon or a text label.
			v.getLayoutParams().width = pxWidth;
		}
		// Returns the inflated root, which DialogFragment sets as the dialog's content after
		// onCreateDialog has removed the title.
		return rootView;
	}
}
