/*
 * Wraps one HTTP call, or a tagged string, in an RxJava Observable that emits one parsed result
 * and completes. Nothing runs until subscription; then the request is built, executed
 * synchronously through the shared client on the subscribing thread, decoded, checked for status
 * 200 and handed to the parser. nullOnError is read when execute is called, so returnNullOnError
 * must come first.
 */
package com.yixia.videoeditor.commom.net.api;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.net.codec.ResponseDecoder;
import com.yixia.videoeditor.commom.net.exception.ApiException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

public class OkHttpApiRequest implements ApiRequest {
    private String url;
    /**
     * When true, the subscription treats url as the response body text and sends no request.
     */
    private boolean hasUrl = false;
    private Request.Builder requestBuilder;
    /**
     * Set on each subscription, so cancel only reaches the most recent call.
     */
    private Call call;
    private boolean nullOnError = false;

    public OkHttpApiRequest() {
    }

    public OkHttpApiRequest(@NonNull Request.Builder requestBuilder) {
        this.requestBuilder = requestBuilder;
    }

    @Override
    public ApiRequest tag(String path) {
        hasUrl = true;
        this.url = path;
        return this;
    }


    @Override
    public <Res> Object execute(final ResultParser<Res> parser) {

        Observable<Res> observable = Observable
                .create(new Observable.OnSubscribe<Res>() {
                    @Override
                    public void call(rx.Subscriber<? super Res> subscriber) {
                        // The request is built and logged on both paths, though only the untagged
                        // path sends it.
                        Request request = requestBuilder.build();
                        Logger2.error("670请求地址" + request.url().toString());
                        try {
                            if (hasUrl) {
                                emitResult(subscriber, url);
                            } else {
                                Logger2.error("670开始执行网络请求" + System.currentTimeMillis());
                                call = HttpClientHolder.getClient().newCall(request);
                                // Blocking call; it runs on whichever thread subscribes, which
                                // RxApiCall sets to an io scheduler.
                                Response response = call.execute();
                                Logger2.error("670结束执行网络请求" + System.currentTimeMillis());
                                if (response.isSuccessful()) {
                                    Logger2.error("670开始解码返回结果" + System.currentTimeMillis());
                                    String resultStr = ResponseDecoder.decode(response.body().bytes());
                                    Logger2.error("670结束解码返回结果" + System.currentTimeMillis() + "result==" + resultStr);
                                    emitResult(subscriber, resultStr);
                                } else {
                                    subscriber.onError(new IOException("response failed"));
                                }
                            }
                        } catch (Throwable tr) {
                            tr.printStackTrace();
                            // JSON, ApiException, parser and network failures all arrive here and
                            // go to onError alike.
                            subscriber.onError(tr);
                        }
                    }


                    // Examples: {"status":200,"result":"[1,2]"} parses "[1,2]"; {"status":200} has
                    // an empty result, so the whole body is parsed; a missing status reads as 0
                    // and throws ApiException(0, msg); a nested object under result is passed as
                    // its JSON text.
                    private void emitResult(rx.Subscriber<? super Res> subscriber, String resultStr) throws JSONException, ApiException, IOException {
                        JSONObject jsonObject = new JSONObject(resultStr);
                        int status = jsonObject.optInt("status");
                        if (status != 200) {
                            throw new ApiException(status, jsonObject.optString("msg"));
                        }
                        String result = jsonObject.optString("result");
                        if (result != null && !TextUtils.isEmpty(result)) {
                            subscriber.onNext(parser.parse(result));
                        } else {
                            subscriber.onNext(parser.parse(resultStr));
                        }
                        // One item then completion, which RxApiCall relies on to set its completed
                        // flag.
                        subscriber.onCompleted();
                    }
                });

        // With the flag set, any error becomes a single null item followed by completion.
        if (nullOnError) {
            //返回NULL
            observable = observable.onErrorReturn(new rx.functions.Func1<Throwable, Res>() {
                @Override
                public Res call(Throwable throwable) {
                    return null;
                }
            });
        }

        return observable;
    }

    @Override
    public void cancel() {
        // call is null before subscription and on the tagged path, so cancel then does nothing;
        // cancelling a running call makes execute throw, which reaches onError.
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public ApiRequest returnNullOnError() {
        nullOnError = true;
        return this;
    }


}
