/*
 * Serializable holder for one discovery-page topic with its sub-channel list, title, description,
 * counts and picture fields, all exposed through plain getters and setters. The counts are kept as
 * strings, and sdkAd is the only field without accessors.
 */
package com.yixia.videoeditor.po.DiscoveryTopic;

import com.yixia.sdk.model.XResponseEntity;
import com.yixia.videoeditor.po.DontObs;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 类说明:  发现页话题
 *
 */
public class PODiscoveryTopic implements Serializable ,DontObs {
	// 频道pic
    private String pic;
    /**
     * Starts as an empty string rather than null, so getCover returns "" until a setter or
     * deserializer assigns another value.
     */
    private String cover = "";

    /**
     * 频道标题
     */
    private String title;
    /**
     * 频道介绍
     */
    private String desc;
    /**
     * 频道播放量
     */
    private String play_cnt;
    /**
     * 下属频道
     */
    private java.util.ArrayList<PODiscoveryTopicChannels> channels;
    /**
     * 视频总数
     */
    private String vcnt;
    // v6频道pic
    private String v6_pic;

    /**
     * Public and transient with no accessor: callers read and write it directly, Java
     * serialization skips it, and Gson by default leaves transient fields out of JSON.
     */
    public transient XResponseEntity.XIdeaEntity sdkAd;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

	public java.util.ArrayList<PODiscoveryTopicChannels> getChannels() {
        return channels;
    }

    public void setChannels(java.util.ArrayList<PODiscoveryTopicChannels> channels) {
        this.channels = channels;
    }

    public String getVcnt() {
        return vcnt;
    }

    public void setVcnt(String vcnt) {
        this.vcnt = vcnt;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
    
    public String getV6_pic() {
		return v6_pic;
	}

	public void setV6_pic(String v6_pic) {
		this.v6_pic = v6_pic;
	}

	public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
    public String getPlay_cnt() {
        return play_cnt;
    }

    public void setPlay_cnt(String play_cnt) {
        this.play_cnt = play_cnt;
    }
    
    public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}
}
