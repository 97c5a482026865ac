/*
 * Models one entry of a feed list whose type string decides which content fields are meaningful: a
 * channel video, topic, user, reward, category, link, ad or live room. An instance is filled in
 * one of three ways: the JSON constructor, the constructor that converts a recommendation result,
 * or the no-arg constructor followed by parseAttention. Each path sets type first or alongside the
 * matching sub-object, and the ListBean getters at the end read type again to pick which field to
 * report. Reading code should check type before trusting channel, topic, user or url, since only
 * the branch for the current type fills them.
 */
package com.yixia.videoeditor.po;

import com.yixia.sdk.model.XResponseEntity;
import com.yixia.videoeditor.commom.cache.ListBean;
import com.yixia.videoeditor.commom.utils.StringUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import tv.xiaoka.base.bean.CoverBean;
import tv.xiaoka.base.bean.YZBLiveBean;

public class POFeed implements ListBean,DontObs,Serializable{

    /**
     * Live feeds use the string "0" as their type, unlike the word-valued types below; the JSON
     * constructor matches it to build liveBean.
     */
    final static public String FEED_TYPE_LIVE="0";

    final static public String FEED_TYPE_LIVEROOM="room";

    final static public String FEED_TYPE_USER="user";

    final static public String FEED_TYPE_CHANNEL="channel";

    final static public String FEED_TYPE_TOPIC="topic";

    final static public String FEED_TYPE_SUB_TOPIC="sub_topic";

    final static public String FEED_TYPE_CATEGORY="category";

    //新浪广告
    final static public String FEED_TYPE_SINA_AD="sina_ad";

    final static public String FEED_TYPE_IN_URL="in_url";

    final static public String FEED_TYPE_OUT_URL="out_url";

    final static public String FEED_TYPE_LOCAL_URL="local_url";

    final static public String FEED_TYPE_MASTER_TYPE="mouth_list";

    final static public String FEED_TYPE_MASTER_TYPE_Discoviter="month_list";

    final static public String FEED_TYPE_REWARD="reward";

    /**sdk分享*/
    final static public String	FEED_TYPE_FULL_VIEWL_URL="full_view";

    /** 自拍广告*/
    final static public String FEED_TYPE_OWNER_AD="sdk_ad";

    // ====================新增Tab
    final static public String FEED_TYPE_FORWARD="forward";

    final static public String FEED_TYPE_NEWS_TOP="news_top";

    final static public String FEED_TYPE_EXTEND="extend";

    final static public String FEED_TYPE_REFRESH="refresh";

    final static public String FEED_TYPE_REWARD_LIST="reward_list";
    
    /**
     * Defaults to the channel type, so an entry made with the no-arg constructor reports isChannel
     * true until parseAttention or a field write changes it.
     */
    public String type = FEED_TYPE_CHANNEL;
    public POChannel channel;
    public POTopic topic;
    public POUser user;
    
    public POIdea poIdea;
    /**
     * Marked transient, so Java serialization skips it and a deserialized copy holds null here.
     */
    public transient XResponseEntity.XIdeaEntity sdkAd;
    public boolean ad;//是否是广告
    public String img;//ad
    public String share;//ad
    public String f_title;
    public String title;//ad
    public String color;//ad
    public int isad;//1 表示是广告活动 0 表示不是
    public String adButtonText;//ad button
    public String gif;//ad
    public int sign;//ad sign
    public String sid;//ad sid
    /**
     * Becomes true only when a non-empty nvideo path is found, either nested under channel.pic or
     * at the top level of the JSON.
     */
    public boolean isVideo=false;
    public String videoloadpath;
    public int categoryId;
    public String url;
    public POSinaAd sinaAd;
    
    public String newsTopId;
    public int extendId;
    
    public String scid;
    public String heid;
    public String position;
    
    public String rewardId;
    public String rewardPrice;
    public long rewardFinishTime;
    
    //----------------新增list bean----------------------
    public YZBLiveBean liveBean;
    
    public int adTargetType;
    public String adTargetValue;
    
    public POFeed(){}

    /**
     * With org.json the opt getters return "" or 0 for missing keys, so an entry with no "type"
     * key gets type "" and matches none of the branches below, keeping only the common ad fields.
     */
    public POFeed(JSONObject obj) throws JSONException {
        type = obj.optString("type");
        ad= obj.optBoolean("ad");
        img=obj.optString("img");
        share=obj.optString("share");
        f_title=obj.optString("f_title").trim();
        title=obj.optString("title");
        //图片文字颜色
        color=obj.optString("color");
        //1 表示是广告 0 表示不是
        isad=obj.optInt("isad");
        adButtonText=obj.optString("buttonText");
        gif=obj.optString("git");
        sign=obj.optInt("sign");
        sid=obj.optString("sid");

        // For channel entries the whole object is handed to POChannel, then the video path is
        // looked up under channel.pic.nvideo.
        if(type.equals(FEED_TYPE_CHANNEL)){
            channel=new POChannel(obj);
            JSONObject jsonObject= obj.optJSONObject("channel");
            if(jsonObject.has("pic")){
                JSONObject jsonObjec1t= jsonObject.optJSONObject("pic");
                if(jsonObjec1t.has("nvideo")){
                    videoloadpath=jsonObjec1t.optString("nvideo");
                    if(StringUtils.isNotEmpty(videoloadpath))
                        isVideo=true;
                }
            }
        }else if(type.equals(FEED_TYPE_TOPIC)) {
            if(obj.optJSONObject("topic")!=null)
                topic = new POTopic(obj.optJSONObject("topic"));
        }else if(type.equals(FEED_TYPE_USER)) {
            if(obj.optJSONObject("user")!=null)
                user = new POUser(obj.optJSONObject("user"));
        }else if(type.equals(FEED_TYPE_CATEGORY)) {
            // optInt yields 0 when "id" is absent, so categoryId is 0 both for a missing id and
            // for a missing category object.
            if(obj.optJSONObject("category")!=null)
                categoryId = obj.optJSONObject("category").optInt("id");
        }else if(type.equals(FEED_TYPE_IN_URL)) {
            if(obj.optJSONObject("in_url")!=null)
                url = obj.optJSONObject("in_url").optString("url");
        }else if(type.equals(FEED_TYPE_OUT_URL)) {
            if(obj.optJSONObject("out_url")!=null)
                url = obj.optJSONObject("out_url").optString("url");
        }else if(type.equals(FEED_TYPE_SINA_AD)) {
            if(obj.optJSONObject("info")!=null)
                sinaAd = new POSinaAd(obj.optJSONObject("info"));
        }else if(type.equals(FEED_TYPE_REWARD)) {
            if(obj.optJSONObject("reward")!=null){
            	rewardId = obj.optJSONObject("reward").optString("rewardId");
                rewardPrice = obj.optJSONObject("reward").optString("price");
                rewardFinishTime = obj.optJSONObject("reward").optLong("finishTime");
            }
        }else if(type.equals(FEED_TYPE_LOCAL_URL)) {
            // Local links take their target from the "android" key rather than "url".
            if(obj.optJSONObject("local_url")!=null)
                url = obj.optJSONObject("local_url").optString("android");
        }else if(type.equals(FEED_TYPE_LIVE)){
        	liveBean = new YZBLiveBean();
        	liveBean.setNickname(obj.optString("nickname"));
        	liveBean.setAvatar(obj.optString("avatar"));
        	liveBean.setTitle(obj.optString("title"));
        	liveBean.setBgm(obj.optString("b"));
        	liveBean.setScid(obj.optString("scid"));
        	liveBean.setPraise_count(obj.optInt("praise_count"));
        	liveBean.setViews(obj.optInt("views"));
        	liveBean.setOnline(obj.optInt("online"));
        	liveBean.setStatus(obj.optInt("status"));
        	// Covers are attached only when "covers" is a JSON object; a present but non-object
        	// value leaves liveBean without covers.
        	if(obj.has("covers")){
        		JSONObject covers = obj.optJSONObject("covers");
        		CoverBean coverBean = new CoverBean();
        		if(covers != null){
        			coverBean.setS(covers.optString("s"));
        			coverBean.setM(covers.optString("m"));
        			coverBean.setB(covers.optString("b"));
        			liveBean.setCovers(coverBean);
        		}
        	}
        }else if(type.equals(FEED_TYPE_LIVEROOM)){
        	scid = obj.optJSONObject("room").optString("id");
        }
        // Runs for every type after the branches, so a top-level nvideo overrides any path found
        // under channel.pic.
        if(obj.has("nvideo")){
            videoloadpath = obj.optString("nvideo");
            if(StringUtils.isNotEmpty(videoloadpath)){
                isVideo=true;
            }
        }
    }


    /**
     * A null result leaves every field at its default, including type "channel". Results of type
     * channel are converted by changeChannelData; every other result is treated as an extend item
     * and takes its type from extend.type.
     */
    public POFeed(POV7RecommendFeed.DataListResult newsTopBean){
        if(newsTopBean != null){
            if(FEED_TYPE_CHANNEL.equals(newsTopBean.type)){
                changeChannelData(newsTopBean);
                type = newsTopBean.type;
            }else{
                changeExtendData(newsTopBean);
                type = newsTopBean.extend.type;
            }
        }
    }

    /**
     * Builds a fresh POChannel from the recommendation's channel fields, renaming them as it goes
     * (sub_title to ftitle, views_count to play_count, attitudes_count to like_count,
     * delete_status to ext_status).
     */
    private void changeChannelData( POV7RecommendFeed.DataListResult newsTopBean){
        scid = newsTopBean.mChannel.scid;
        newsTopId = newsTopBean.mChannel.id;
        position = newsTopBean.mChannel.position;
        channel = new POChannel();
        channel.contentId = newsTopBean.mChannel.contentId;
        channel.debugId = newsTopBean.mChannel.id;
        channel.scid = newsTopBean.mChannel.scid;
        channel.title =newsTopBean.mChannel.title;
        channel.ftitle = newsTopBean.mChannel.sub_title;
        channel.ext_status = newsTopBean.mChannel.delete_status;
        channel.suid = newsTopBean.mChannel.user.suid;
        channel.nick = newsTopBean.mChannel.user.nick;
        channel.icon = newsTopBean.mChannel.user.icon;
        channel.talentV = newsTopBean.mChannel.user.talent_v;
        channel.play_count = newsTopBean.mChannel.views_count;
        channel.comment_count = newsTopBean.mChannel.comments_count;
        channel.like_count = newsTopBean.mChannel.attitudes_count;
        // pic_webp is "" when pics is missing or its webp value is empty.
        if(newsTopBean.mChannel.pics != null && StringUtils.isNotEmpty(newsTopBean.mChannel.pics.webp)){
            channel.pic_webp = newsTopBean.mChannel.pics.webp;
        }else{
            channel.pic_webp = "";
        }
        channel.pic_base = newsTopBean.mChannel.pic;
        channel.pic_m = "";
        channel.stream_base = newsTopBean.mChannel.play_url_json;
        channel.stream_and = newsTopBean.mChannel.play_url_mp4;
        channel.length_nice = newsTopBean.mChannel.upload.length_nice;
        channel.heid = newsTopBean.mChannel.heid;
        // With no relation block the entry counts as unfollowed and unmarked: relation 0 and
        // selfmark 0.
        if(newsTopBean.mChannel.relation == null){
            channel.relation = 0;
            channel.selfmark = 0;
        }else{
            channel.relation = newsTopBean.mChannel.relation.follow;
            channel.selfmark = newsTopBean.mChannel.relation.mark;
        }
        channel.debugTags = newsTopBean.mChannel.debugTags;
        channel.video_w = newsTopBean.mChannel.upload.width;
        channel.video_h = newsTopBean.mChannel.upload.height;

        // heid is copied to the feed as well as the channel because getHeId reads the feed's own
        // field.
        heid = newsTopBean.mChannel.heid;

    }

    private void changeExtendData(POV7RecommendFeed.DataListResult newsTopBean) {
        extendId = newsTopBean.extend.id;
        // newsTopId keeps the numeric id as a string, so an extend id of 42 becomes "42".
        newsTopId = ""+newsTopBean.extend.id;
        position = newsTopBean.extend.position;
        isad = newsTopBean.extend.isad;
        sign = newsTopBean.extend.sign;
        color = newsTopBean.extend.color;
        title = newsTopBean.extend.title;
        f_title = newsTopBean.extend.f_title;
        share = newsTopBean.extend.share;
        img = newsTopBean.extend.cover_b;
        type = newsTopBean.extend.type;
        // topic is taken from extend_info for every extend type, so a non-topic entry can still
        // carry whatever topic the result holds.
        topic = newsTopBean.extend.extend_info.poTopic;
        if(FEED_TYPE_TOPIC.equals(type)){
            topic = new POTopic();
            topic = newsTopBean.extend.extend_info.poTopic;
        }else if(FEED_TYPE_USER.equals(type)){
            user = new POUser();
            user = newsTopBean.extend.extend_info.user;
        }else if(FEED_TYPE_REWARD.equals(type)){
            rewardId = newsTopBean.extend.extend_info.rewardId;
            rewardPrice = newsTopBean.extend.extend_info.rewardPrice;
            rewardFinishTime = newsTopBean.extend.extend_info.rewardFinishTime;
        }else if(type.equals(FEED_TYPE_CATEGORY)) {
            categoryId = newsTopBean.extend.extend_info.categoryId;
        }else if(type.equals(FEED_TYPE_IN_URL)) {
            url = newsTopBean.extend.extend_info.url;
        }else if(type.equals(FEED_TYPE_OUT_URL)) {
            url = newsTopBean.extend.extend_info.url;
        }else if(type.equals(FEED_TYPE_LOCAL_URL)) {
            url = newsTopBean.extend.extend_info.url;
        }
        // The user object is guaranteed here. For user-type entries it is the one taken from
        // extend_info, and its suid, nickname and icon are overwritten with the extend's values.
        if (user == null){
            user = new POUser();
        }
        user.suid = StringUtils.isEmpty(newsTopBean.extend.suid) ? "" : newsTopBean.extend.suid;
        // An empty nick is replaced by a fixed default display name, while an empty suid or icon
        // becomes "".
        user.nickname = StringUtils.isEmpty(newsTopBean.extend.nick) ? "秒拍":newsTopBean.extend.nick;
        user.icon = StringUtils.isEmpty(newsTopBean.extend.icon) ? "" : newsTopBean.extend.icon;
        heid = newsTopBean.extend.heid;

    }

    
    /**
     * Topics and sub-topics both count as topics here.
     */
    public boolean isTopic(){
    	return type.equals(FEED_TYPE_SUB_TOPIC) || type.equals(FEED_TYPE_TOPIC);
    }
    
    /**
     * Only the sina_ad type counts; the ad and isad fields are not consulted.
     */
    public boolean isAd(){
    	return type.equals(FEED_TYPE_SINA_AD);
    }
    
    public boolean isChannel(){
    	return type.equals(FEED_TYPE_CHANNEL);
    }
    
    
    /**
     * Sets type first, then fills only the channel, sub_topic or forward case; any other _type
     * changes type and leaves the content fields untouched.
     */
    public void parseAttention(JSONObject obj,String _type){
    	type = _type;
    	if(_type.equals(FEED_TYPE_CHANNEL)){
    		channel = new POChannel(obj);
    		// Channels reached through this path are marked followed with relation 1.
    		channel.relation = 1;
    	}else if(_type.equals(FEED_TYPE_SUB_TOPIC)) {
    		topic = new POTopic();
    		topic.parseAttent(obj);
    	}else if(_type.equals(FEED_TYPE_FORWARD)){
    		type =  _type;
    		channel = new POChannel(obj);
    		channel.type = _type;
    		channel.forward=new POForward(obj);
    		channel.channel_type="friend";
    		// Forwarded entries take relation from the nested "channel" object instead of forcing
    		// 1, and are tagged with channel_type "friend" and the forward type.
    		channel.relation = obj.optJSONObject("channel").optInt("relation");
    	}
    }
    
    
    public boolean isOwnnerSdkAD(){
    	return type.equals(FEED_TYPE_OWNER_AD);
    }


    @Override
    public String getconid() {
        // Returns the id that identifies the entry's content for its type: the channel's scid, the
        // reward id, the topic's stpid ("" when topic is null) or the url for the three link
        // types. For example, a reward entry returns rewardId. Any other type, such as user or
        // sina_ad, returns null.
        return  type.equals(FEED_TYPE_CHANNEL) ? channel.scid
                : type.equals(FEED_TYPE_REWARD) ? rewardId
                : type.equals(FEED_TYPE_TOPIC) ? (topic!=null ? topic.stpid : "")
                : type.equals(FEED_TYPE_SUB_TOPIC) ? (topic!=null ? topic.stpid : "")
                : type.equals(FEED_TYPE_IN_URL) ? url
                : type.equals(FEED_TYPE_OUT_URL) ? url
                : type.equals(FEED_TYPE_LOCAL_URL) ? url
                : null;
    }

    @Override
    public int getconType() {
        // Maps the type to a numeric content kind. sdk_ad is tested first and gives 7; a topic
        // gives 5 when its topic is a collection and 3 otherwise, the same value as a sub-topic.
        // Any unlisted type, such as user or live "0", falls through to 6.
        return  type.equals(FEED_TYPE_OWNER_AD) ? 7
                : type.equals(FEED_TYPE_CHANNEL) ? 1
                : type.equals(FEED_TYPE_REWARD) ? 4
                : type.equals(FEED_TYPE_TOPIC) ? (topic!=null&&topic.isCollection ? 5 : 3)
                : type.equals(FEED_TYPE_SUB_TOPIC) ? 3
                : type.equals(FEED_TYPE_IN_URL) ? 8
                : type.equals(FEED_TYPE_OUT_URL) ? 9
                : type.equals(FEED_TYPE_LOCAL_URL) ? 10
                : 6;
    }

    @Override
    public String getImpressionId() {
        // Non-channel entries have no impression id and return "".
        return  channel!=null ? channel.impressionId : "";
    }

    @Override
    public String getTitle() {
        // The channel's ftitle is returned, not the feed's own title field.
        return channel!=null ? channel.ftitle : "";
    }

    @Override
    public String getHeId() {
        return heid;
    }

    @Override
    public String getContentId() {
        return channel!=null ? channel.contentId : "";
    }

    public int getPlayType() {
        // 1 for the sdk_ad type, 0 for every other type.
        return isOwnnerSdkAD() ? 1:0;
    }

}
