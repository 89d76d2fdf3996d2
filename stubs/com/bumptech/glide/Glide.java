// Stand-in for the image-loading library's entry point: Glide.with(context) starts a load request.
package com.bumptech.glide;

import android.content.Context;

public final class Glide {
    private Glide() {
    }

    public static RequestManager with(Context context) {
        // Requests never follow an activity's lifecycle here, unlike Glide.
        return new RequestManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
