/*
 * Records which videos and comments were liked as local POLike rows, telling the two kinds apart
 * by blank columns. A video like stores suid and scid with an empty scmtid. A comment like stores
 * only scmtid, with empty suid and scid. Every query builds a condition map over these three
 * columns for DbHelper, so its empty strings must match what the add methods write.
 */
package com.yixia.videoeditor.commom.utils;

import com.yixia.videoeditor.commom.db.DbHelper;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.po.POLike;

import java.util.HashMap;
import java.util.List;

// 点赞缓存
public class LikeMark {
    /**
     * Each instance has its own helper typed to POLike; every read and write here goes through it.
     */
    DbHelper<POLike> dbHelper = new DbHelper<POLike>();

    public boolean isLiked(String uid, String scid){
        HashMap<String, Object> conditionMap = new HashMap<String, Object>();
        conditionMap.put("suid", uid);
        conditionMap.put("scid", scid);
        // An empty scmtid restricts matches to the video-like shape that addLike writes.
        conditionMap.put("scmtid", "");
        return dbHelper.queryForAll(POLike.class, conditionMap).size() != 0;
    }

    public boolean isCommentLiked(String uid, String scmtid){
        HashMap<String, Object> conditionMap = new HashMap<String, Object>();
        // The uid argument is not used: comment likes carry empty suid and scid, so scmtid alone
        // identifies them.
        conditionMap.put("suid", "");
        conditionMap.put("scmtid", scmtid);
        conditionMap.put("scid", "");
        return dbHelper.queryForAll(POLike.class, conditionMap).size() != 0;
    }
    
    public boolean isUnderLikeLimit(String uid){
    	// True while this user has fewer than 20 video-like rows; e.g. 19 rows gives true, 20
    	// gives false.
    	return getLikeCount(uid) < 20;
    }

    public void addLike(String uid, String scid){
        POLike poLike = new POLike();
        poLike.suid = uid;
        poLike.scid = scid;
        poLike.scmtid = "";
        dbHelper.create(poLike);
    }

    public void addCommentLike(String scmtid){
        POLike poLike = new POLike();
        poLike.suid = "";
        poLike.scid = "";
        poLike.scmtid = scmtid;
        dbHelper.create(poLike);
    }


    /**
     * Removes every POLike row, both video and comment likes.
     */
    public void clearLikes(){
        dbHelper.clear(POLike.class);
        Logger2.error("LikeMark clear polike");
    }

    public void removeLike(String uid, String scid){
        HashMap<String, Object> conditionMap = new HashMap<String, Object>();
        conditionMap.put("suid", uid);
        conditionMap.put("scid", scid);
        conditionMap.put("scmtid", "");
        dbHelper.remove(POLike.class, conditionMap);
    }

    /**
     * Comment likes are stored with an empty suid (addCommentLike), so they are matched that way.
     */
    public void removeCommentLike(String uid, String scmtid){
        HashMap<String, Object> conditionMap = new HashMap<String, Object>();
        conditionMap.put("suid", "");
        conditionMap.put("scmtid", scmtid);
        conditionMap.put("scid", "");
        dbHelper.remove(POLike.class, conditionMap);
    }

    public long getLikeCount(String uid){
        HashMap<String, Object> conditionMap = new HashMap<String, Object>();
        conditionMap.put("suid", uid);
        conditionMap.put("scmtid", "");
        // Counts rows with this suid and an empty scmtid, which is the shape addLike writes.
        long count = dbHelper.queryForCount(POLike.class, conditionMap);
        Logger2.error("LikeMark like size:" + count);
        return count;
    }


    public long getCommentLikeCount(){
        HashMap<String, Object> conditionMap = new HashMap<String, Object>();
        // Both blank columns select exactly the comment-like shape that addCommentLike writes.
        conditionMap.put("suid", "");
        conditionMap.put("scid", "");
        long count = dbHelper.queryForCount(POLike.class, conditionMap);
        Logger2.error("LikeMark commentlike size:" + count);
        return count;
    }

    public String getLikedScids(String uid){
        HashMap<String, Object> conditionMap = new HashMap<String, Object>();
        conditionMap.put("suid", uid);
        conditionMap.put("scmtid", "");
        List<POLike> poLikes = dbHelper.queryForAll(POLike.class, conditionMap);
        // A null or empty result returns an empty string, which also keeps deleteCharAt below from
        // running on an empty buffer.
        if(poLikes == null || poLikes.size() == 0){
            return "";
        }

        StringBuffer scids = new StringBuffer();
        for(int i=0; i<poLikes.size(); i++){
            scids.append(poLikes.get(i).scid).append(",");
        }
        // Drops the trailing comma; e.g. scids a and b build a,b, which becomes a,b.
        scids.deleteCharAt(scids.length()-1);
        return  scids.toString();
    }

    public String getLikedScmtids(){
        HashMap<String, Object> conditionMap = new HashMap<String, Object>();
        conditionMap.put("suid", "");
        conditionMap.put("scid", "");
        List<POLike> poLikes = dbHelper.queryForAll(POLike.class, conditionMap);
        if(poLikes == null || poLikes.size() == 0){
            return "";
        }

        // Joined the same way as in getLikedScids, but over scmtid values.
        StringBuffer scmtids = new StringBuffer();
        for(int i=0; i<poLikes.size(); i++){
            scmtids.append(poLikes.get(i).scmtid).append(",");
        }
        scmtids.deleteCharAt(scmtids.length()-1);
        return  scmtids.toString();
    }

}
