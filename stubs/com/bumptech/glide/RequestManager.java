// Stand-in for the image-loading library's RequestManager: load(model) starts a request for one image source.
package com.bumptech.glide;

import android.content.Context;

public final class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    /**
     * The source may be a Bitmap, Drawable, resource id, byte[], File, Uri, or a path or URI
     * string (file, content, android.resource, http or https).
     */
    public RequestBuilder load(Object model) {
        return new RequestBuilder(context, model);
    }
}
