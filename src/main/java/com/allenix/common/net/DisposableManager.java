/*
 * Keeps one app-wide registry that maps string keys to RxJava Disposables, so a subscription
 * started in one place can be cancelled later by its key. A single lazily created instance owns
 * the map. The cancel methods dispose each entry and then drop it. The remove methods drop entries
 * without disposing them.
 */
package com.allenix.common.net;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DisposableManager {

    private  static    Map<String,Disposable> sMap;

    private static DisposableManager sDisposableManager;

    public static DisposableManager getInstance(){

        if (sDisposableManager == null){

            synchronized (DisposableManager.class){

                if (sDisposableManager == null){

                    sDisposableManager =  new DisposableManager();
                }
            }
        }

        return sDisposableManager;
    }

    private DisposableManager(){

        sMap = new HashMap<>();
    }


    public void addDisposable(String key, Disposable disposable) {

        // Adding under a key that is already present replaces the earlier Disposable without
        // disposing it, so that subscription can no longer be cancelled here.
        sMap.put(key,disposable);
    }

    public void cancelAllDisposable() {

        if (sMap.isEmpty()){

            return;
        }

        // 遍历副本，cancelDisposable会从sMap中移除元素
        Set<String> keys = new HashSet<>(sMap.keySet());
        for (String key : keys){


            cancelDisposable(key);
        }

    }

    /**
     * Unknown keys are ignored, and the entry is removed only after dispose() has returned.
     */
    public void cancelDisposable(String key) {


        if (sMap.isEmpty() ){

            return;
        }
        Disposable    disposable = sMap.get(key);

        if (disposable == null){

            return;
        }

        disposable.dispose();
        sMap.remove(key);

    }

    /**
     * Forgets every entry without disposing any, so those subscriptions keep running.
     */
    public void removeAllDisposable() {


        if (sMap.isEmpty()){

            return;
        }
        sMap.clear();
    }

    public void removeDisposable(String key) {

        if (sMap.isEmpty() ){

            return;
        }

        sMap.remove(key);
    }
}
