/*
 * Carries the face SDK setup: an Android Context, an ExternalImpl and an optional page-key
 * listener. A Builder collects the context and supplies a DefaultExternal, and build hands the
 * builder to the constructor, which copies both values. Setters can replace any of the three
 * afterwards.
 */
package com.allenix.facelib.config;

import android.content.Context;

import com.allenix.facelib.InitialPageKeyListener;

public class FaceSdkConfig {
    private Context context;
    private ExternalImpl external;
    private InitialPageKeyListener pageKeyListener;

    /**
     * Copies only context and external; pageKeyListener stays null until setPageKeyListener is
     * called.
     */
    public FaceSdkConfig(Builder builder) {
        this.context = builder.context;
        this.external = builder.external;
    }

    public static class Builder {
        private Context context;
        private ExternalImpl external;

        /**
         * Because of this default, build never yields a null external unless setExternal later
         * clears it.
         */
        public Builder() {
            external = new DefaultExternal();
        }

        /**
         * 构建
         * @return
         */
        public FaceSdkConfig build(){
            return new FaceSdkConfig(this);
        }

        /**
         * 将上下文传入
         * @param context
         * @return
         */
        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

    }

    public Context getContext() {
        return context;
    }

    public ExternalImpl getExternal() {
        return external;
    }

    public InitialPageKeyListener getPageKeyListener() {
        return pageKeyListener;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setExternal(ExternalImpl external) {
        this.external = external;
    }

    public void setPageKeyListener(InitialPageKeyListener pageKeyListener) {
        this.pageKeyListener = pageKeyListener;
    }
}
