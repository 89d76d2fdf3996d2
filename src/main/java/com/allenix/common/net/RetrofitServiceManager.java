/*
 * Builds and holds one Retrofit instance from a RetrofitConfig. init() stores the config and at
 * once builds an OkHttp client and a Retrofit from it, so init() must run before create(). A
 * second init() call replaces the Retrofit used by later create() calls. Invalid settings surface
 * as RuntimeExceptions thrown from init().
 */
package com.allenix.common.net;

import android.text.TextUtils;

import retrofit2.Retrofit;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import retrofit2.converter.gson.GsonConverterFactory;

import java.io.InputStream;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.internal.tls.OkHostnameVerifier;

public class RetrofitServiceManager {


    private static RetrofitServiceManager sManager;
    // 单例
    public static RetrofitServiceManager getInstance() {

        if (sManager == null) {

            synchronized (RetrofitServiceManager.class) {

                if (sManager == null) {
                    sManager = new RetrofitServiceManager();
                }

            }
        }


        return sManager;
    }
private RetrofitConfig   mRetrofitConfig;
    private Retrofit    mRetrofit;

    private RetrofitServiceManager() {

    }
    /**
     * Needs mRetrofitConfig set by init(); the base URL is checked before the timeout checks in
     * getOkHttpClient().
     */
    private Retrofit  createRetrofit(){

        Retrofit.Builder    builder = new Retrofit.Builder();

      String  baseUrl = mRetrofitConfig.getUrl();

        if (TextUtils.isEmpty(baseUrl)){

            throw   new RuntimeException("请初始化相应的内容调用init()");
        }

        builder.baseUrl(baseUrl);//设置baseUrl
        builder.client(getOkHttpClient());


        // Only one converter is added, so with isGson false, body types other than String find no
        // converter in StringConverterFactory.
        if (mRetrofitConfig.isGson()){

            //设置数据解析器
            builder.addConverterFactory(GsonConverterFactory.create());
        }else {

            builder.addConverterFactory(StringConverterFactory.create());
        }

        //请求回调适配器
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());



        return builder.build();
    }

/**
 * Timeouts are taken as seconds: a readTime of 15 becomes a 15-second read timeout, while 0 or a
 * negative value throws before the client is built.
 */
private OkHttpClient getOkHttpClient(){
    OkHttpClient.Builder builder = new OkHttpClient().newBuilder();


    int readTime = mRetrofitConfig.getReadTime();
if (readTime <=0){

    throw  new   RuntimeException("请正确设置读取超时时间");
}
    builder.readTimeout(readTime, TimeUnit.SECONDS);

    int writeTime = mRetrofitConfig.getWriteTime();
    if (writeTime <=0){

        throw  new   RuntimeException("请正确设置写入超时时间");
    }
    builder.writeTimeout(writeTime, TimeUnit.SECONDS);


    int connectTime = mRetrofitConfig.getConnectTime();
    if (connectTime <=0){

        throw  new   RuntimeException("请正确设置连接超时时间");
    }
    builder.connectTimeout(connectTime, TimeUnit.SECONDS);

    //添加拦截器
    Interceptor[] interceptors = mRetrofitConfig.getInterceptor();

    // Interceptors are added in array order, so the first element sees each request first.
    if (interceptors !=null && interceptors.length >0){


        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }

    }
     //添加cookie
        CookieJar   cookieJar = mRetrofitConfig.getCookieJar();
    if (cookieJar !=null){

        builder.cookieJar(cookieJar);
    }



    InputStream[] certificatePath = mRetrofitConfig.getCertificatePath();

    // Custom certificates are applied only when at least one stream is given; otherwise the client
    // keeps OkHttp's default TLS setup.
    if (certificatePath !=null && certificatePath.length >0){

        // SSLContext returns null when loading fails, and that null is turned into a
        // RuntimeException here.
        SSLSocketFactory sslSocketFactory = SslUtils.SSLContext(certificatePath);

        if (sslSocketFactory !=null){

            HttpsTrustManager trustManager = new HttpsTrustManager();
            builder.sslSocketFactory(sslSocketFactory, trustManager);
        }else {

            throw  new   RuntimeException("请正确设置证书");
        }
        // 自定义支持的连接类型
        builder.connectionSpecs(Collections.singletonList(new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .allEnabledTlsVersions()
                .allEnabledCipherSuites()
                .build()));

        // 主机名验证，主机名须与证书相符
        builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return OkHostnameVerifier.INSTANCE.verify(hostname, session);
            }
        });
    }


    // Retry is only switched on here; when the flag is false, the OkHttp builder's default is left
    // in place.
    if (mRetrofitConfig.isRetry()){

        builder.retryOnConnectionFailure(true);
    }
    // Each built client gets a new connection pool of its own, so it shares no connections with
    // clients from earlier init() calls.
    builder.connectionPool(new ConnectionPool());
    return    builder.build();
}


    /**
     * 根据传入的Class获取对应的retrofit service
     */
    public <T> T create(Class<T> service) {
        // Throws NullPointerException if init() has not run, because mRetrofit is still null.
        return mRetrofit.create(service);
    }


    public void init(RetrofitConfig   retrofitConfig){

        this.mRetrofitConfig = retrofitConfig;
        this.mRetrofit = createRetrofit();



    }
}
