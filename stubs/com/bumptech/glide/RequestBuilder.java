// Stand-in for the image-loading library's RequestBuilder: decodes the source off the main thread with BitmapFactory and shows it in an ImageView.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads one image source into an ImageView: ready models are shown at once, others are looked up
 * in a memory cache keyed by source and size, otherwise read and decoded on two daemon threads and
 * posted back to the main thread, where only the view's latest request is applied. Unlike Glide,
 * it has no disk cache, decodes at the source size when no override is given instead of the view's
 * size, and does not check that into runs on the main thread.
 */
public final class RequestBuilder {
    private static final ExecutorService DECODER = Executors.newFixedThreadPool(2, r -> {
        Thread thread = new Thread(r, "image-decode");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * A fixed 16 MB byte budget, unlike Glide, which sizes its memory cache from the device's
     * memory.
     */
    private static final LruCache<String, Bitmap> MEMORY_CACHE = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The latest request of each view: an older load that finishes later is dropped. */
    private static final Map<ImageView, RequestBuilder> CURRENT = new WeakHashMap<>();

    private final Context context;
    private final Object model;
    private boolean skipMemoryCache;
    private int width;
    private int height;
    private int placeholderId;
    private int errorId;

    RequestBuilder(Context context, Object model) {
        this.context = context;
        this.model = model;
    }

    public RequestBuilder skipMemoryCache(boolean skip) {
        skipMemoryCache = skip;
        return this;
    }

    /**
     * Decodes down to about this size; 0 or less keeps the source's size.
     */
    public RequestBuilder override(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public RequestBuilder placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public RequestBuilder error(int resourceId) {
        errorId = resourceId;
        return this;
    }

    /**
     * Shows the placeholder, then the decoded image (or the error drawable when the source cannot
     * be read). Must be called on the main thread.
     */
    public void into(final ImageView view) {
        CURRENT.put(view, this);
        if (model instanceof Bitmap) {
            view.setImageBitmap((Bitmap) model);
            return;
        }
        if (model instanceof Drawable) {
            view.setImageDrawable((Drawable) model);
            return;
        }
        if (model instanceof Integer) {
            view.setImageResource((Integer) model);
            return;
        }
        final String key = model + "@" + width + "x" + height;
        Bitmap cached = skipMemoryCache ? null : MEMORY_CACHE.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (placeholderId != 0) {
            view.setImageResource(placeholderId);
        }
        DECODER.execute(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = decode(readBytes());
            } catch (IOException | RuntimeException ignored) {
                // shown as the error drawable below
            }
            final Bitmap result = bitmap;
            if (result != null && !skipMemoryCache) {
                MEMORY_CACHE.put(key, result);
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (CURRENT.get(view) != this) {
                    return;
                }
                CURRENT.remove(view);
                if (result != null) {
                    view.setImageBitmap(result);
                } else if (errorId != 0) {
                    view.setImageResource(errorId);
                }
            });
        });
    }

    private byte[] readBytes() throws IOException {
        if (model instanceof byte[]) {
            return (byte[]) model;
        }
        if (model instanceof File) {
            return readAll(new FileInputStream((File) model));
        }
        Uri uri = model instanceof Uri ? (Uri) model : null;
        if (uri == null && model instanceof String) {
            String source = (String) model;
            if (source.startsWith("/")) {
                return readAll(new FileInputStream(source));
            }
            uri = Uri.parse(source);
        }
        if (uri == null || uri.getScheme() == null) {
            throw new IOException("cannot load " + model);
        }
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return readAll(new URL(uri.toString()).openStream());
        }
        if ("file".equals(scheme)) {
            return readAll(new FileInputStream(uri.getPath()));
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no stream for " + uri);
        }
        return readAll(in);
    }

    private Bitmap decode(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
