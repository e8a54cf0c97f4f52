package com.talvetor.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvetor.filters.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies every effect to a small copy of the photo off the UI thread, then fills the carousel
 * with one image per effect, in the order Filter.listFilters gives. A tap on one hands its effect
 * to the listener.
 */
public class ThumbnailTask extends AsyncTask<Bitmap, Void, List<Bitmap>> {

    public interface FilterListener {
        void applyFilter(Filter filter);
    }

    private final Context context;

    private final LinearLayout carousel;

    private FilterListener listener;

    private List<Filter> filters;

    public ThumbnailTask(Context context, LinearLayout carousel) {
        this.context = context;
        this.carousel = carousel;
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<Bitmap> doInBackground(Bitmap... thumbnails) {
        filters = Filter.listFilters(context);
        final List<Bitmap> results = new ArrayList<>();
        for (Filter filter : filters) {
            results.add(filter.apply(thumbnails[0]));
        }
        return results;
    }

    /**
     * Replaces what an earlier task put in the carousel.
     */
    @Override
    protected void onPostExecute(List<Bitmap> results) {
        carousel.removeAllViews();
        final int margin = context.getResources().getDimensionPixelSize(R.dimen.margin);
        for (int i = 0; i < results.size(); i++) {
            final Filter filter = filters.get(i);
            final ImageView imageView = new ImageView(context);
            imageView.setImageBitmap(results.get(i));
            imageView.setPadding(margin, margin, margin, margin);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.applyFilter(filter);
                    }
                }
            });
            carousel.addView(imageView);
        }
    }
}
