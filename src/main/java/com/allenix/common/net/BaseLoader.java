/*
 * Applies one threading rule to any RxJava Observable, so network work runs off the Android main
 * thread.
 */
package com.allenix.common.net;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

public class BaseLoader {

    public String TAG = BaseLoader.class.getSimpleName();

    public <T> Observable<T> observe(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());//请求完成后在主线程更新UI
    }
}
