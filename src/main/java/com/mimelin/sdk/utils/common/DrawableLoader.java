/*
 * Downloads images by URL into Drawables and caches them per URL behind soft references in a
 * static map. loadInto sets a cached drawable on the view at once; otherwise it starts a new
 * thread that calls downloadDrawable, caches a non-null result and posts it through a Handler to
 * the view passed in.
 */
package com.mimelin.sdk.utils.common;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

public class DrawableLoader {
    /**
     * Created on the first loadInto call; keys are URLs and values are soft references the garbage
     * collector may clear under memory pressure.
     */
    static private HashMap<String, SoftReference<Drawable>> drawableCache = null;

    static public Drawable downloadDrawable(String url) {
        Drawable result = null;
        InputStream stream = null;
        try {
            // The whole response is read into memory before decoding, so the decoder gets a
            // complete byte stream; any exception, such as a bad URL or network error, is printed
            // and null returned.
            stream = (InputStream) new URL(url).openStream();

            final int IO_BUFFER_SIZE = 16 * 1024;
            BufferedInputStream in = new BufferedInputStream((InputStream) stream, IO_BUFFER_SIZE);
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream(IO_BUFFER_SIZE);
            byte[] buffer = new byte[IO_BUFFER_SIZE];
            int bufferSize = 0;
            while ((bufferSize = in.read(buffer)) != -1) {
                dataStream.write(buffer, 0, bufferSize);
            }
            in.close();

            InputStream b_stream = new ByteArrayInputStream(dataStream.toByteArray());
            result = Drawable.createFromStream(b_stream, "src");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The raw stream is closed here too, so it is released even when reading throws before
            // in.close() runs.
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * The view most recently passed to loadInto; each pending download result goes to the view
     * its own call was given.
     */
    static ImageView targetView;

    static public void loadInto(final String url, final ImageView view) {
        targetView = view;
        if (drawableCache == null) {
            drawableCache = new HashMap<String, SoftReference<Drawable>>();
        }
        // A key stays after its soft reference is cleared, so the cached drawable can be null here
        // and the image is then downloaded again.
        SoftReference<Drawable> cachedRef = drawableCache.get(url);
        Drawable image = cachedRef == null ? null : cachedRef.get();
        if (image != null) {
            targetView.setImageDrawable(image);
        } else {
            // A Handler built with no Looper binds to the calling thread's Looper, so loadInto
            // must run on a thread that has one, normally the UI thread, and the view is then
            // updated there.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    view.setImageDrawable((Drawable) msg.obj);
                }
            };
            Thread thread = new Thread() {
                @Override
                public void run() {
                    Drawable drawable = downloadDrawable(url);
                    // A failed download is not cached but is still posted, so the view's drawable
                    // is set to null.
                    if (drawable == null) {
                        Log.e("single imageview", "single imageview of drawable is null");

                    } else {
                        SoftReference<Drawable> refImage = new SoftReference<Drawable>(drawable);
                        drawableCache.put(url, refImage);
                    }

                    Message msg = handler.obtainMessage(0, drawable);
                    handler.sendMessage(msg);
                }
            };
            thread.start();
        }
    }
}
