/*
 * Builds image filters from JSON files in the "effects" asset folder and runs each filter's chain
 * of processors over a bitmap. loadTemplate reads an asset into a string, and fromJson parses
 * identifier, minVersion and a processors array, giving each processor the context. Processors
 * that fail to parse are logged and skipped. apply takes one of two paths: if any processor works
 * on whole bitmaps, each processor receives the previous bitmap; otherwise every processor
 * rewrites one shared ARGB int array. Errors are logged rather than thrown, so a broken file can
 * yield a filter with null fields.
 */
package com.talvetor.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.talvetor.filters.processor.Processor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Filter {
    private static final String TAG = "Filter";

    private String identifier;
    private String minVersion;
    private String filename;
    private Context context;
    /**
     * Raw list whose elements apply and fromJson treat as Processor instances, in the order they
     * are applied.
     */
    private List processors = new ArrayList();

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(String minVersion) {
        this.minVersion = minVersion;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public List getProcessors() {
        return processors;
    }

    public void setProcessors(List processors) {
        this.processors = processors;
    }

    public Bitmap apply(Bitmap src) {
        boolean bitmapProcessing = false;
        // One bitmap-based processor is enough to send the whole chain down the bitmap path,
        // including processors that could work on int arrays.
        for(Iterator<Processor> iterator = processors.iterator(); iterator.hasNext();){
            if(iterator.next().isBitmapProcessing()){
                bitmapProcessing = true;
                break;
            }
        }
        Bitmap result;
        if(bitmapProcessing){
            result = src;
            Bitmap temp = null;
            for(Iterator<Processor> iterator = processors.iterator(); iterator.hasNext();){
                Processor p = iterator.next();
                // temp only takes bitmaps that processors produced, never the caller's src. For
                // processors A then B: A returns X with temp still null; B sees result X, sets
                // temp to X, returns Y, and X is recycled.
                if(result != src){
                    temp = result;
                }
                try {
                    result = p.apply(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failing processor is skipped, so result stays the previous bitmap and the
                    // chain continues from it.
                    continue;
                }
                // release the intermediate bitmap once it has been replaced
                if(temp != null) {
                    try {
                        temp.recycle();
                        temp = null;
                    } catch (Exception e) {
                    }
                }
            }
        }else{
            // The output is always ARGB_8888, whatever config src uses.
            result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);

            // One int per pixel in row-major order with a row stride of the width; a 4x3 source
            // gives a 12-element buffer.
            int[] argbBuf = new int[src.getWidth() * src.getHeight()];
            src.getPixels(argbBuf, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
            for(Iterator<Processor> iterator = processors.iterator(); iterator.hasNext();){
                final Processor f = iterator.next();
                try {
                    // A processor may return a new array, which replaces the buffer; if it throws,
                    // the buffer keeps its previous contents.
                    argbBuf = f.filter(argbBuf, src.getWidth(), src.getHeight());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Written once after all processors have run, so src itself is never modified on this
            // path.
            result.setPixels(argbBuf, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        }
        return result;
    }

    @Override
    public String toString() {
        return "Filter [identifier=" + identifier + ", minVersion="
                + minVersion + ", processors=" + processors + "]";
    }

    /**
     * The keys identifier, minVersion and processors are required; a missing key throws before the
     * setters run, leaving filename, identifier and minVersion null. Each array element is
     * serialized back to a string for Processor.fromJson.
     */
    public static Filter fromJson(Context ctx, String json, String filename) {
        Filter f = new Filter();
        f.context = ctx;
        try {
            JSONObject obj = new JSONObject(json);
            String identifier = obj.getString("identifier");
            String minVersion = obj.getString("minVersion");

            JSONArray processorsArray = obj.getJSONArray("processors");
            for (int i = 0; i < processorsArray.length(); i++) {
                try {
                    Processor processor = Processor.fromJson(processorsArray
                            .get(i).toString());
                    processor.setContext(ctx);
                    f.processors.add(processor);
                } catch (Exception e) {
                    Log.w(TAG, "Processor.fromJson " + filename, e);
                }

            }


            f.setFilename(filename);
            f.setIdentifier(identifier);
            f.setMinVersion(minVersion);

        } catch (Exception e) {
            Log.w(TAG, "fromJson " + filename, e);
            e.printStackTrace();
        }
        return f;
    }
    /**
     * Returns bare effect names, so "london.json" becomes "london"; if listing fails, whatever was
     * collected so far is returned.
     */
    public static List list(Context context) {
        List list = new ArrayList();
        String[] files;
        try {
            files = context.getAssets().list("effects");
            for (String file : files) {
                if (file.endsWith(".json")) {
                    String name = file.substring(0, file.lastIndexOf("."));
                    list.add(name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }
    /**
     * Parses every effect file, which costs more than list; only IOException is caught here.
     */
    public static List listFilters(Context context) {
        List list = new ArrayList();
        String[] files;
        try {
            files = context.getAssets().list("effects");
            for (String file : files) {
                if (file.endsWith(".json")) {
                    Filter filter = loadTemplate(context, file);
                    // Overwrites the full filename that fromJson stored with the name minus its
                    // extension.
                    filter.setFilename(file.substring(0, file.lastIndexOf(".")));
                    list.add(filter);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return list;
    }
    /**
     * filename must include its extension, since it is appended to "effects/" unchanged.
     */
    public static Filter loadTemplate(Context context, String filename) {
        StringBuilder buf = new StringBuilder();
        InputStream json;
        BufferedReader br = null;
        String str;
        try {
            json = context.getAssets().open("effects/" + filename);
            br = new BufferedReader(new InputStreamReader(json));
            // Lines are joined without separators, which JSON parsing tolerates because newlines
            // are only whitespace there.
            while ((str = br.readLine()) != null) {
                buf.append(str);
            }
        } catch (IOException e) {
            Log.w(TAG, "loadTemplate " + filename, e);
            e.printStackTrace();
        } finally {
            if(null != br){
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // A failed read passes on whatever text was read, possibly empty, and fromJson then logs
        // the parse error.
        return fromJson(context, buf.toString(), filename);
    }

}
