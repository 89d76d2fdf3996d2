/*
 * Holds the network settings that RetrofitServiceManager reads when it builds its OkHttp client
 * and Retrofit instance: timeouts in seconds, base URL, interceptors, a cookie jar, certificate
 * streams, a retry flag and the converter choice. Values are collected on the nested Builder and
 * copied in by the constructor. RetrofitServiceManager reads them only inside init(), so setters
 * called afterwards do not reach a client that is already built.
 */
package com.allenix.common.net;

import java.io.InputStream;
import java.io.Serializable;

import okhttp3.CookieJar;
import okhttp3.Interceptor;

public class RetrofitConfig implements Serializable {

    private int     readTime;//读取时间超时时间
    /**
     * Write timeout in seconds; zero or a negative value makes client creation throw.
     */
    private int     writeTime;
    private int     connectTime;// 连接超时时间
    /**
     * Base URL handed to Retrofit; null or empty makes init() throw.
     */
    private String      url;

    private Interceptor[]       interceptor;//拦截器
    private CookieJar cookieJar;// cookie
    /**
     * SslUtils.SSLContext closes every stream after reading it, so these streams serve a single
     * init() only.
     */
    private InputStream[] certificateIs;// 需要添加的证书
    private boolean     retry;// 失败之后是否允许再次尝试
    /**
     * True selects the Gson converter; false, the default, selects StringConverterFactory.
     */
    private boolean isGson;//是否gson转换

    /**
     * Copies each builder field by reference, so the interceptor and certificate arrays are shared
     * with the builder rather than copied.
     */
    public RetrofitConfig(Builder builder) {


        readTime = builder.readTime;
        writeTime = builder.writeTime;
        connectTime = builder.connectTime;


        interceptor = builder.interceptor;
        cookieJar = builder.cookieJar;
        retry = builder.retry;
        certificateIs = builder.certificateIs;
        url = builder.url;
        isGson = builder.isGson;
    }

    /**
     * All fields start at Java defaults (0, null, false), so a config built without setting the
     * three timeouts and the URL fails in init().
     */
    public static class Builder{
        private int     readTime;//读取时间超时时间
        private int     writeTime;
        private int     connectTime;// 连接超时时间
        private String      url;
        private CookieJar cookieJar;// cookie
        private InputStream[] certificateIs;// 需要添加的证书
        private boolean     retry;// 失败之后是否允许再次尝试
        private Interceptor[] interceptor;
        private boolean  isGson;
        public Builder(){





        }

        /**
         * Can be called more than once; each call returns a new config holding the builder's
         * current values.
         */
        public RetrofitConfig builder(){


            return new RetrofitConfig(this);
        }

        /**
         * Calling this with no arguments stores an empty array, which RetrofitServiceManager
         * treats the same as null.
         */
        public Builder setCertificateIs(InputStream... certificateIs) {
            this.certificateIs = certificateIs;
            return this;
        }

        public Builder setConnectTime(int connectTime) {
            this.connectTime = connectTime;
            return this;
        }

        public Builder setCookieJar(CookieJar cookieJar) {
            this.cookieJar = cookieJar;
            return this;
        }
        public Builder setGson(boolean gson) {

            isGson = gson;
            return this;
        }
        public Builder setInterceptor(Interceptor[] interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        public Builder setReadTime(int readTime) {
            this.readTime = readTime;
            return this;
        }

        public Builder setRetry(boolean retry) {
            this.retry = retry;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setWriteTime(int writeTime) {
            this.writeTime = writeTime;
            return this;
        }
    }

    /**
     * Returns the stored certificate InputStreams themselves.
     */
    public InputStream[] getCertificatePath() {
        return certificateIs;
    }

    public int getConnectTime() {
        return connectTime;
    }

    public CookieJar getCookieJar() {
        return cookieJar;
    }

    public Interceptor[] getInterceptor() {
        return interceptor;
    }

    public int getReadTime() {
        return readTime;
    }

    public String getUrl() {
        return url;
    }

    public int getWriteTime() {
        return writeTime;
    }

    public boolean isRetry() {
        return retry;
    }

    public void setCertificatePath(InputStream... certificateIs) {
        this.certificateIs = certificateIs;
    }
    public void setConnectTime(int connectTime) {
        this.connectTime = connectTime;
    }

    public void setCookieJar(CookieJar cookieJar) {

        // 此处不保存cookieJar
    }

    public void setGson(boolean gson) {

        isGson = gson;
    }

    public void setInterceptor(Interceptor[] interceptor) {
        this.interceptor = interceptor;
    }

    public void setReadTime(int readTime) {
        this.readTime = readTime;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWriteTime(int writeTime) {
        this.writeTime = writeTime;
    }

    public boolean isGson() {
        return isGson;
    }
}
