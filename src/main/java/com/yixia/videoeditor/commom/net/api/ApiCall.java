/*
 * Describes an asynchronous call that yields a Res: it builds an ApiRequest, runs it with
 * lifecycle callbacks, exposes its parser, can merge three calls through a three-argument
 * function, and can be cancelled or set to yield null on error.
 */
package com.yixia.videoeditor.commom.net.api;

import com.yixia.videoeditor.commom.net.function.TriFunction;
import com.yixia.videoeditor.commom.net.callback.Callback2;

public interface ApiCall<Res> {

    ApiRequest createRequest();

    ApiCall<Res> enqueue(Callback2<Res> callback);

    <T1, T2, T3> ApiCall<Res> zip(ApiCall<T1> apiCall1, ApiCall<T2> apiCall2, ApiCall<T3> apiCall3,
                                  TriFunction<T1, T2, T3, Res> zipper, Callback2<Res> callback);

    ResultParser<Res> getParser();

    void cancel();

    ApiCall<Res> enableNullOnError();


}
