/*
 * Receives a call's start, result, error and cancel; onSuccess may throw.
 */
package com.yixia.videoeditor.commom.net.callback;

public interface Callback2<Res> {

    void onStart();

    void onSuccess(Res result) throws Exception;

    void onError(Throwable e);

    void onCancel();

}
