/*
 * Loads any Glide-supported source into an ImageView, skipping Glide's memory cache, requesting
 * the view's current size, and showing the placeholder both while loading and on error.
 */
package com.allenix.facelib.utils.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideImageLoader implements ImageLoaderImpl {



    @Override
    public void disPlayImage(Context context, Object content, int  placeholder, ImageView imageView) {
        Glide.with(context).load(content)
                .skipMemoryCache(true)
                .override(imageView.getWidth(),imageView.getHeight())
                .placeholder(placeholder)
                .error(placeholder)
                .into(imageView);


    }


}
