/*
 * Declares the two search-screen network calls as annotated methods returning ApiCall. The
 * annotations give each call its path, base and retry marking, and each parameter is sent under
 * the name in its NamedParam.
 */
package com.yixia.videoeditor.ui.find.search.api;

import com.yixia.videoeditor.commom.net.annotation.ApiMethodCode;
import com.yixia.videoeditor.commom.net.annotation.ApiMethodName;
import com.yixia.videoeditor.commom.net.annotation.ApiPath;
import com.yixia.videoeditor.commom.net.annotation.NamedParam;
import com.yixia.videoeditor.commom.net.annotation.Retryable;
import com.yixia.videoeditor.commom.net.api.ApiCall;
import com.yixia.videoeditor.po.POHotSearch2;

/**
 * Only searchVideos carries a method code, and getHotKeywords takes no parameters.
 */
public interface SearchApi {
	/**
	 * 搜索结果
	 *
	 * @param keyword  搜索关键字
	 * @param per      每页分页
	 */
	@ApiPath("v3Search.json")
	@ApiMethodName("http://c.video-service.example/m/")
	@ApiMethodCode("441")
	@Retryable
	ApiCall<SearchResponse> searchVideos(
			@NamedParam("keyword") String keyword,
			@NamedParam("page") int page,
			@NamedParam("per") int per,
			@NamedParam("res_content") int res_content,
			@NamedParam("sort") int sort);

	/**
	 * 热门搜索
	 */
	@ApiPath("keywords_recommend.json")
	@ApiMethodName("http://c.video-service.example/m/")
	@Retryable
	ApiCall<POHotSearch2> getHotKeywords();
}
