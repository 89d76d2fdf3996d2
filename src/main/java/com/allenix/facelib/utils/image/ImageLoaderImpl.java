/*
 * Shows a given image source in an ImageView, with a placeholder resource, through whichever
 * implementation is supplied.
 */
package com.allenix.facelib.utils.image;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片加载器接口
 */
public interface ImageLoaderImpl {
    void disPlayImage(Context context, Object content, int placeholder, ImageView imageView);
}
