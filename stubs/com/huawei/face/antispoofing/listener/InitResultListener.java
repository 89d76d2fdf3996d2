// Stand-in for the vendor liveness SDK's init callback: the result of the licence check.
package com.huawei.face.antispoofing.listener;

public interface InitResultListener {
    void onInitResult(boolean success, String message);
}
