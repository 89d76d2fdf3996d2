package com.allenix.common.net;

import Bb.Observable;

import Db.MainScheduler;

import Ub.Schedulers;

public class BaseLoader {

    public String TAG = BaseLoader.class.getSimpleName();

    public <T> Observable<T> observe(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .unsubscribeOn(Schedulers.io())
                .observeOn(MainScheduler.main());//请求完成后在主线程更新UI
    }
}
