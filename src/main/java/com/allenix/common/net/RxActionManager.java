/*
 * Contract for tracking Disposables under a tag of type T and cancelling them.
 */
package com.allenix.common.net;

import io.reactivex.disposables.Disposable;

public interface RxActionManager<T> {
    void add(T tag, Disposable disposable);

    void remove(T tag);

    void cancel(T tag);

    void cancelAll();
}
