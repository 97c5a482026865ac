/*
 * Plain stand-in for the QQ SDK interface com.tencent.tauth.IUiListener (the QQ SDK is not served by
 * any registry): the outcome of a QQ sign-in, share or API request.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
