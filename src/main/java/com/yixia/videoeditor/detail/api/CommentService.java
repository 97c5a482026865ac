/*
 * Sends comment actions to the server as form posts built on HttpUtils.getBaseUrl(). removeComment
 * deletes one comment and wraps the JSON reply, while likeComment pushes the locally recorded
 * liked comment ids both through FeedViewHelper.sendLikeMark and to cmt_like.json; neither keeps
 * state of its own.
 */
package com.yixia.videoeditor.detail.api;

import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.net.response.BaseResponse;
import com.yixia.videoeditor.commom.utils.LikeMark;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class CommentService {
	public BaseResponse removeComment(String scmtid, String token) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("scmtid", scmtid);
			params.put("token", token);
			// The delete travels as a POST whose _method field is set to delete.
			params.put("_method", "delete");
			String result = HttpUtils.post(HttpUtils.getBaseUrl() + "comment.json", params);

			Logger2.error("[SnsAPI]removeComment:" + result);
			if (!StringUtils.isEmpty(result)) {
				return new BaseResponse(new JSONObject(result));
			}
		} catch (Exception e) {
			Logger2.logStackTrace(e);
		}

		// Null covers both an empty reply and any exception, including a JSON parse failure, so
		// callers cannot tell these apart.
		return null;
	}


	public boolean likeComment() {
		String scmtids = new LikeMark().getLikedScmtids();
		FeedViewHelper.sendLikeMark(VideoApplication.getToken(), scmtids, "post", null, null);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", VideoApplication.getToken());
		params.put("scmtid", scmtids);
		params.put("action", "post");

		Logger2.error("LikeMark scmtids:" + scmtids);
		// Unlike in removeComment, this post sits outside the try, so an exception it throws
		// reaches the caller; true needs a non-empty reply that parses as a JSON object.
		String result = HttpUtils.post(HttpUtils.getBaseUrl() + "cmt_like.json", params);

		if (!StringUtils.isEmpty(result)) {
			try {
				JSONObject response = new JSONObject(result);
				if (response != null) {
					return true;
				}
			} catch (Exception e) {
			}
		}
		return false;
	}

}
