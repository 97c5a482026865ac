package com.yixia.videoeditor.detail.api;

import com.yixia.videoeditor.commom.net.annotation.ApiMethodCode;
import com.yixia.videoeditor.commom.net.annotation.ApiMethodName;
import com.yixia.videoeditor.commom.net.annotation.ApiPath;
import com.yixia.videoeditor.commom.net.annotation.Logged;
import com.yixia.videoeditor.commom.net.annotation.NamedParam;
import com.yixia.videoeditor.commom.net.annotation.Retryable;
import com.yixia.videoeditor.commom.net.annotation.Timed;
import com.yixia.videoeditor.commom.net.api.ApiCall;
import com.yixia.videoeditor.po.detail.DetailCommentRes;
import com.yixia.videoeditor.po.detail.DetailData;
import com.yixia.videoeditor.po.detail.DetailVideoAboutVideo;
import com.yixia.videoeditor.po.detail.DetailVideoChannel;
import com.yixia.videoeditor.po.detail.SendComment;

/**
 * detail api interface
 */
public interface DetailApi {


	/**
	 * Detail data
	 */
	@Timed
	ApiCall<DetailData> getDetailData();

	/**
	 * Channel detail
	 */
	@Retryable
	@ApiMethodCode(value = "428")
	@ApiMethodName(value = "http://api.video.example/")
	@ApiPath(value = "1/channel/detail.json")
	ApiCall<DetailVideoChannel> getChannelDetail(@NamedParam("scid") String scid);

	/**
	 * Related videos
	 */
	@Retryable
	@ApiMethodCode(value = "428")
	@ApiMethodName(value = "http://api.video.example/")
	@ApiPath(value = "1/recommend/relatevideo.json")
	ApiCall<DetailVideoAboutVideo> getRelatedVideos(@NamedParam("scid") String scid, @NamedParam("page") int page, @NamedParam("count") int count);


	/**
	 * Deleting comment
	 */
	@Logged
	@ApiMethodCode(value = "441")
	@ApiMethodName(value = "http://api.video.example/m/")
	@ApiPath(value = "comment.json")
	ApiCall<String> deleteComment(@NamedParam("scmtid") String scmtid, @NamedParam("_method") String method);

	/**
	 * Comment list
	 */
	@Retryable
	@ApiMethodCode(value = "441")
	@ApiMethodName(value = "http://api.video.example/")
	@ApiPath(value = "m/commentList.json")
	ApiCall<DetailCommentRes> getCommentList(@NamedParam("scid") String scid, @NamedParam("page") String page, @NamedParam("toCommentId") String toCommentId, @NamedParam("per") int per);

	/**
	 * Send comment
	 */
	@Logged
	@ApiMethodCode(value = "441")
	@ApiMethodName(value = "http://api.video.example/m/")
	@ApiPath(value = "newComment.json")
	ApiCall<SendComment> sendComment(@NamedParam("scid") String scid, @NamedParam("content") String content, @NamedParam("toCommentId") String toCommentId, @NamedParam("toSuid") String toSuid);

}
