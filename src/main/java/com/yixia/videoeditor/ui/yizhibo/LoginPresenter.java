/*
 * Fetches the current account from the LoginApi service, fills in its null fields, then runs a
 * LoginTask that passes the user to FakeYZBLoader.goYZBLogin. The LIVEDATA given to login() is
 * carried along with the request. Progress goes to the LoginListener set by setListener:
 * onLoginStart fires when the request starts and again in the task's onPreExecute. onLoginResult
 * comes from the request's onError or from the loader's LoginCallback. onLoginFinish follows the
 * error or comes from the task's onPostExecute. The listener field is read at each callback, so
 * setting it to null stops later reports.
 */
package com.yixia.videoeditor.ui.yizhibo;

import com.yixia.plugin.live.FakeYZBLoader;
import com.yixia.plugin.livestub.LoginCallback;
import com.yixia.videoeditor.commom.net.api.ApiCallFactory;
import com.yixia.videoeditor.commom.net.api.ApiClient;
import com.yixia.videoeditor.commom.net.callback.Callback2;
import com.yixia.videoeditor.commom.os.ThreadTask;

import tv.xiaoka.user.miaopai.MiaoPaiUserBean;

/**
 * 一直播登录处理
 */

public class LoginPresenter<LIVEDATA> {
    /**
     * Both are replaced on every login() call, so they hold the client and service of the most
     * recent request.
     */
    private ApiClient netClient;
    private LoginApi yizhiboService;
    LoginListener listener;

    public void setListener(LoginListener l) {
        listener = l;
    }

    public void login(LIVEDATA data) {
        //获取秒拍数据
        netClient = ApiCallFactory.create();
        yizhiboService = netClient.getService(LoginApi.class);
        // The Callback2 hooks drive the rest: onStart reports the start, onSuccess builds and runs
        // the task, and onError reports failure together with this call's data.
        yizhiboService.login().enqueue(new Callback2<MiaoPaiUserBean>() {
            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onLoginStart();
                }
            }

            @Override
            public void onSuccess(MiaoPaiUserBean miaoPaiUserBean) throws Exception {
                // With a null body no task is created and the listener receives neither a result
                // nor a finish call.
                if (miaoPaiUserBean != null) {
                    // Each of these eight string fields is set to an empty string when null, so
                    // the user handed to the loader carries no null strings.
                    if (miaoPaiUserBean.getAvatar() == null)
                        miaoPaiUserBean.setAvatar("");
                    if (miaoPaiUserBean.getBirthday() == null)
                        miaoPaiUserBean.setBirthday("");
                    if (miaoPaiUserBean.getMid() == null)
                        miaoPaiUserBean.setMid("");
                    if (miaoPaiUserBean.getMtoken() == null)
                        miaoPaiUserBean.setMtoken("");
                    if (miaoPaiUserBean.getNickname() == null)
                        miaoPaiUserBean.setNickname("");
                    if (miaoPaiUserBean.getOpenid() == null)
                        miaoPaiUserBean.setOpenid("");
                    if (miaoPaiUserBean.getSign() == null)
                        miaoPaiUserBean.setSign("");
                    if (miaoPaiUserBean.getMobile() == null)
                        miaoPaiUserBean.setMobile("");
                    //sex为空时根据gender补全
                    if (miaoPaiUserBean.getSex() == null) {
                        int gender = miaoPaiUserBean.getGender();
                        // Gender 1 gives MAN and 2 gives WOMAN; 0 or any other value gives
                        // UNKNOWN. A sex already set is left unchanged.
                        if (gender == 1)
                            miaoPaiUserBean.setSex(MiaoPaiUserBean.Sex.MAN);
                        else if (gender == 2)
                            miaoPaiUserBean.setSex(MiaoPaiUserBean.Sex.WOMAN);
                        else
                            miaoPaiUserBean.setSex(MiaoPaiUserBean.Sex.UNKNOWN);
                    }
                    // The task captures the data passed to login() so that it belongs to this
                    // request. Not the raw type: its execute() would hand doInBackground an Object[].
                    LoginTask loginTask = new LoginTask(data);
                    loginTask.setUser(miaoPaiUserBean);
                    loginTask.execute();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    // The exception message and the LIVEDATA given to login() are reported, and
                    // onLoginFinish pairs with the earlier onLoginStart.
                    listener.onLoginResult(false, e.getMessage(), data);
                    listener.onLoginFinish();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Callbacks for one login attempt: start, a result with a message and data, finish, and
     * onNoUser when the task has no user.
     */
    public interface LoginListener<LIVEDATA> {
        void onLoginStart();

        void onLoginResult(boolean success, String msg, LIVEDATA data);

        void onLoginFinish();

        void onNoUser();
    }

    /**
     * One task per successful request. It takes data in its constructor and the user through
     * setUser, which must be called before execute().
     */
    private class LoginTask extends ThreadTask<Void, Void, Void> {
        LIVEDATA data;
        MiaoPaiUserBean user;

        public LoginTask(LIVEDATA l) {
            data = l;
        }

        public void setUser(MiaoPaiUserBean user) {
            this.user = user;
        }

        /**
         * Forwards the loader's outcome; the object passed to the listener is the one the loader
         * supplies, not the task's data field.
         */
        private LoginCallback loginCallback = new LoginCallback() {
            @Override
            public void onFinish(boolean success, String msg, Object object) {
                if (listener != null) {
                    listener.onLoginResult(success, msg, object);
                }
            }
        };

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onLoginStart();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The no-user branch reports onNoUser and gives no onLoginResult; onPostExecute still
            // sends onLoginFinish.
            if (user == null) {
                if(listener!=null){
                    listener.onNoUser();
                }
            } else {
                FakeYZBLoader.goYZBLogin(user, loginCallback);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (listener != null) {
                listener.onLoginFinish();
            }
        }
    }

}
