/*
 * Declares two remote requests through annotations: a method code, a base address, a path and
 * retry on failure. NamedParam binds each argument to a request parameter, and each call returns
 * an ApiCall typed to a list of filter themes or music themes.
 */
package com.yixia.mprecord.editvideo.helper;

import com.yixia.mprecord.po.MpRecordMusic;
import com.yixia.mprecord.po.MpRecordNetFilter;
import com.yixia.videoeditor.commom.net.annotation.ApiMethodCode;
import com.yixia.videoeditor.commom.net.annotation.ApiMethodName;
import com.yixia.videoeditor.commom.net.annotation.ApiPath;
import com.yixia.videoeditor.commom.net.annotation.NamedParam;
import com.yixia.videoeditor.commom.net.annotation.Retryable;
import com.yixia.videoeditor.commom.net.api.ApiCall;

import java.util.List;

/**
 * The filter request also takes paging arguments, per and page; the music request takes only token
 * and type.
 */
public interface ThemeApi {

    /**
     * 拉取滤镜主题
     */
    @ApiMethodCode("441")
    @ApiMethodName("https://c.videoapp.example/m/")
    @Retryable
    @ApiPath("v6_theme.json")
    ApiCall<List<MpRecordNetFilter>> fetchFilterThemes(@NamedParam("token") String token,
    		@NamedParam("type") int type , @NamedParam("per") int per ,@NamedParam("page") int page);
    

    /**
     * 拉取音乐主题
     */
    @ApiMethodCode("441")
    @ApiMethodName("https://c.videoapp.example/m/")
    @Retryable
    @ApiPath("v6_recommend_theme.json")
    ApiCall<List<MpRecordMusic>> fetchMusicThemes(@NamedParam("token") String token,
                                                  @NamedParam("type") int type);

}
