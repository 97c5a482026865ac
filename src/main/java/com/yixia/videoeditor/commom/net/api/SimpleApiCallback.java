/*
 * Gives Callback2 empty onStart and onError bodies and logs cancellations, so subclasses only need
 * to supply onSuccess.
 */
package com.yixia.videoeditor.commom.net.api;

import android.util.Log;

import com.yixia.videoeditor.commom.net.callback.Callback2;

public abstract class SimpleApiCallback<Res> implements Callback2<Res> {

    @Override
    public void onStart() {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onCancel() {
        Log.e("apiTest","SimpleApiCall cancel回调");
    }
}
