/*
 * Process-wide holder for the single image loader that screens use to show images. Until
 * initImageLoader is called, display requests do nothing.
 */
package com.allenix.facelib.manager;

import android.content.Context;
import android.widget.ImageView;

import com.allenix.facelib.utils.image.ImageLoaderImpl;

/**
 * 图片加载管理：持有 init 时设置的加载器
 */
public class ImageLoaderManager {
    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile ImageLoaderManager sInstance;
    private ImageLoaderImpl mImageLoader;

    public static ImageLoaderManager getInstance() {
        if (sInstance == null) {
            synchronized (ImageLoaderManager.class) {
                if (sInstance == null) {
                    sInstance = new ImageLoaderManager();
                }
            }
        }
        return sInstance;
    }

    public void initImageLoader(ImageLoaderImpl imageLoader) {
        mImageLoader = imageLoader;
    }

    public void disPlayImage(Context context, Object content, int placeholder, ImageView imageView) {
        // With no loader set, the call is dropped rather than queued.
        if (mImageLoader != null) {
            mImageLoader.disPlayImage(context, content, placeholder, imageView);
        }
    }
}
