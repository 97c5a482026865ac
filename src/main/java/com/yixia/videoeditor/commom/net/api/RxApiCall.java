/*
 * Runs one request, or three zipped requests, through RxJava and reports start, success, error and
 * cancel to a Callback2 on the Android main thread. createRequest turns the stored builder into an
 * OkHttpApiRequest; enqueue and zip check connectivity, subscribe with the blocking work on an io
 * thread, and keep the Subscription so cancel can end it. completed, subscription and nullOnError
 * are instance state shared by enqueue and zip.
 */
package com.yixia.videoeditor.commom.net.api;

import android.support.annotation.NonNull;

import com.yixia.videoeditor.ProxyApplication;
import com.yixia.videoeditor.commom.net.function.TriFunction;
import com.yixia.videoeditor.commom.net.callback.Callback2;
import com.yixia.videoeditor.commom.net.exception.NetWorkInvalidException;
import com.yixia.videoeditor.commom.utils.NetworkUtils;

import okhttp3.Request;

import rx.Observable;

public class RxApiCall<Res> implements ApiCall<Res> {

    /**
     * Shared by every request this object creates; it is built only when a request is subscribed,
     * so edits made before then are sent.
     */
    private Request.Builder requestBuilder;
    private ResultParser parser;
    /**
     * Replaced by each enqueue or zip, so cancel ends only the latest run.
     */
    private rx.Subscription subscription;
    private boolean hasTag = false;
    private String tag;
    private boolean nullOnError = false;
    /**
     * Told first when cancel is called, before the subscription is dropped.
     */
    private CancelListener cancelListener;
    // Set once the response has been delivered, so the unsubscribe that ends the call is no cancel.
    private boolean completed = false;

    public RxApiCall() {
    }

    public RxApiCall(@NonNull Request.Builder requestBuilder, @NonNull ResultParser<Res> parser) {
        this.requestBuilder = requestBuilder;
        this.parser = parser;
    }


    public ApiCall setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    @Override
    public ApiRequest createRequest() {
        // Stays null for an object made with the no-argument constructor; zip rejects such calls.
        ApiRequest request = null;
        if (requestBuilder != null) {
            request = new OkHttpApiRequest(requestBuilder);
            if (hasTag) {
                request.tag(tag);
            }
            if (nullOnError) {
                request.returnNullOnError();
            }
        }
        return request;
    }

    @Override
    public ResultParser<Res> getParser() {
        return parser;
    }

    /**
     * Without a builder nothing happens, no callback fires, and this is still returned.
     */
    @Override
    public ApiCall<Res> enqueue(final Callback2<Res> callback) {
        if (requestBuilder != null) {
            // Offline, the error is reported at once on the calling thread, with no onStart before
            // it.
            if (NetworkUtils.isNetworkAvailable(ProxyApplication.getContext())) {
                final ApiRequest apiRequest = createRequest();
                // The first subscribeOn, nearest the source, puts the blocking HTTP work on an io
                // thread; observeOn moves results to the main thread; the later subscribeOn(main)
                // makes the doOnSubscribe hook, and so onStart, run on the main thread.
                subscription = ((Observable<Res>) apiRequest.execute(parser))
                        .onBackpressureBuffer().subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnSubscribe(new rx.functions.Action0() {
                            @Override
                            public void call() {
                                if (callback != null) {
                                    callback.onStart();
                                }
                            }
                        })
                        .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnUnsubscribe(new rx.functions.Action0() {
                            @Override
                            public void call() {
                                // This runs on every unsubscribe, including the automatic one
                                // after onCompleted or onError, and unsubscribeOn puts it on the
                                // main thread.
                                apiRequest.cancel();
                                // Rx calls onCompleted before that automatic unsubscribe, so after
                                // success completed is already true and no cancel is reported.
                                if (callback != null && !completed) {
                                    callback.onCancel();
                                }
                            }
                        })
                        .unsubscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new rx.Subscriber<Res>() {

                            @Override
                            public void onCompleted() {
                                // Never reset, so it stays true for any later enqueue or zip on
                                // this object.
                                completed = true;
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (callback != null) {
                                    callback.onError(e);
                                }
                            }

                            @Override
                            public void onNext(Res value) {
                                if (callback != null) {
                                    try {
                                        // onSuccess may throw; the exception goes to onError
                                        // instead of into the Rx chain, and completion still
                                        // follows.
                                        callback.onSuccess(value);
                                    } catch (Exception e) {
                                        callback.onError(e);
                                    }
                                }
                            }
                        });
            } else {
                if (callback != null) {
                    callback.onError(new NetWorkInvalidException());
                }
            }
        }
        return this;

    }

    /**
     * Three calls yielding a, b and c give zipper.apply(a, b, c) as the single result; if any one
     * fails, the whole run fails.
     */
    @Override
    public <T1, T2, T3> ApiCall zip(ApiCall<T1> zipApiCall1, ApiCall<T2> zipApiCall2, ApiCall<T3> zipApiCall3,
                                    final TriFunction<T1, T2, T3, Res> zipper, final Callback2<Res> callback) {

        // Each request carries its own call's tag and nullOnError setting; this object's builder
        // is not used.
        final ApiRequest request1 = zipApiCall1.createRequest();
        final ApiRequest request2 = zipApiCall2.createRequest();
        final ApiRequest request3 = zipApiCall3.createRequest();

        // Checked before connectivity, so a call without a builder throws even offline.
        if (request1 == null || request2 == null
                || request3 == null) {
            throw new RuntimeException("apiAction不能为空 请检查业务逻辑");
        }

        if (NetworkUtils.isNetworkAvailable(ProxyApplication.getContext())) {

            // The three sources block while subscribed, so zip runs the requests one after another
            // on the same io thread, not in parallel.
            Observable<Res> observable =
                    Observable.zip(
                            (Observable<T1>) request1.execute(zipApiCall1.getParser()),
                            (Observable<T2>) request2.execute(zipApiCall2.getParser()),
                            (Observable<T3>) request3.execute(zipApiCall3.getParser()),
                            new rx.functions.Func3<T1, T2, T3, Res>() {

                                @Override
                                public Res call(T1 o, T2 o2, T3 o3) {
                                    return zipper.apply(o, o2, o3);
                                }
                            });

            // This wraps the zipped result: an error in any request, unless that request returns
            // null itself, becomes one null passed to onSuccess.
            if (nullOnError) {
                observable = observable.onErrorReturn(new rx.functions.Func1<Throwable, Res>() {

                    @Override
                    public Res call(Throwable throwable) {
                        return null;
                    }
                });
            }

            subscription = observable
                    .onBackpressureBuffer()
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnSubscribe(new rx.functions.Action0() {
                        @Override
                        public void call() {
                            if (callback != null) {
                                callback.onStart();
                            }
                        }
                    })
                    .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnUnsubscribe(new rx.functions.Action0() {
                        @Override
                        public void call() {
                            request1.cancel();
                            request2.cancel();
                            request3.cancel();
                            if (callback != null && !completed) {
                                callback.onCancel();
                            }
                        }
                    })
                    .unsubscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber<Res>() {

                        @Override
                        public void onCompleted() {
                            completed = true;
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (callback != null) {
                                callback.onError(e);
                            }
                        }

                        @Override
                        public void onNext(Res res) {

                            if (callback != null) {
                                try {
                                    callback.onSuccess(res);
                                } catch (Exception e) {
                                    callback.onError(e);
                                }
                            }
                        }
                    });
        } else {
            if (callback != null) {
                callback.onError(new NetWorkInvalidException());
            }
        }
        return this;
    }


    /**
     * Read only when a request is created or zip runs, so setting it afterwards has no effect on a
     * run already started.
     */
    @Override
    public ApiCall<Res> enableNullOnError() {
        nullOnError = true;
        return this;
    }

    @Override
    public void cancel() {
        // The listener hears of the cancel before the unsubscribe that leads to onCancel.
        if (cancelListener != null) {
            cancelListener.onCancel(this);
        }
        unsubscribe();
    }


    protected void unsubscribe() {
        // Does nothing if no run was started or the last run already ended, so no onCancel fires
        // then.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    public interface CancelListener {

        void onCancel(ApiCall apiCall);

    }

}
