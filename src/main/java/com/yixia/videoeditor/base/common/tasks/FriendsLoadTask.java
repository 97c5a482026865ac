/*
 * Loads from the network the list of users that can be @-mentioned for the given user and token.
 * doInBackground converts the arguments to String[] and calls loadFriends. onPostExecute casts the
 * result and hands it to deliverFriends, an overridable hook that passes it to the parent's
 * onPostExecute. The cached "friends" object is always deleted first, so callers get either a
 * fresh list or null.
 */
package com.yixia.videoeditor.base.common.tasks;

import android.content.Context;

import com.yixia.videoeditor.api.UserApi;
import com.yixia.videoeditor.commom.os.ThreadTask;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.ObjectCache;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POUserAt;

import java.util.Arrays;
import java.util.List;

/**
 * @联想到好友
 */
public class FriendsLoadTask extends ThreadTask {

    private Context context;
    private String userId;
    private String accessToken;

    public FriendsLoadTask(Context context, String userId, String accessToken) {
        this.context = context;
        this.userId = userId;
        this.accessToken = accessToken;
    }

    @Override
    protected void onPostExecute(Object objects) {
    	deliverFriends((List<POUserAt>) objects);
    }
    
    protected void deliverFriends(List<POUserAt> objects){
    	super.onPostExecute(objects);
    }

    @Override
    protected Object doInBackground(Object[] params) {
    	return loadFriends(params == null ? null : Arrays.copyOf(params, params.length, String[].class));
    }
    
    /**
     * 联想到好友列表
     * @param params
     * @return
     */
    protected List<POUserAt> loadFriends(String... params){
    	List<POUserAt> resps = null;
    	// The cache is cleared even when no download follows, so missing credentials or network
    	// leave neither a cached nor a returned list.
    	if (context != null){
    		/**清除好友列表缓存，重新从网络下载**/
        	ObjectCache.deleteCachedObject(context, "friends");
    	}
    	// Empty userId or accessToken, no network or cancellation all skip the request and return
    	// null.
    	if(context != null && StringUtils.isNotEmpty(userId) && StringUtils.isNotEmpty(accessToken) && NetworkUtils.isNetworkAvailable(context) && !isCancelled()) {
			// Any exception from UserApi.getAtUsers is swallowed, and the method returns null.
			try {
	    		resps = UserApi.getAtUsers(context,userId, accessToken);
	    		return resps;
			} catch (Exception e) {
			}
    	}
    	return resps;
    }
}
