/*
 * Preloads videos around the current list position through the shared PreloadManager. Each call to
 * preload first trims the existing preloads by how far the index moved since the last call, then
 * queues up to three items from the new index. lastIndex is the only state kept between calls, and
 * reset returns it to -1.
 */
package com.yixia.videoeditor.videoplay.videoplayer;

import android.content.Context;
import android.util.Log;

import com.yixia.videoeditor.commom.cache.ListBean;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POFeed;
import com.yixia.videoeditor.videoplay.utils.PreloadManager;
import com.yixia.videoeditor.videoplay.utils.VideoManager;

import java.util.List;

/**
 *
 * VideoPreloader 根据index 下载缓存的视频
 */
public class VideoPreloader {

    //视频源缓存
    private final int NUM_OF_VIDEOS_TO_PRELOAD = 3;

    private int lastIndex = -1;

    public void reset(){
        lastIndex = -1;
    }

    public void preload(int index, int listId, List<? extends ListBean> mVideoModels) {
        if(mVideoModels == null){
            return;
        }
        // The position is made relative to listId and clamped to 0. The same index twice in a row
        // returns early, so repeated scroll events do no work.
        index = index - listId;
        Log.e("PreloadManager"," dataIndex:" + index +" lastIndex:"+lastIndex);
        if(index < 0){
            index = 0;
        }
        if(lastIndex == index){
            return;
        }
        // Example: lastIndex 2 and index 4 give absIndex 2, so removeOldest(2) runs and items 4, 5
        // and 6 are queued. A jump of 3 or more clears every preload first. On the very first call
        // lastIndex is -1, so index 0 gives removeOldest(1).
        int absIndex = Math.abs(lastIndex - index);
        if(absIndex >= 3){//快速滑动定位　切换全部
            PreloadManager.getInstance().clearPreloads();
        }
        if(lastIndex < index){//正向滑动
            PreloadManager.getInstance().removeOldest(absIndex);
        }else{//逆向滑动
            PreloadManager.getInstance().removeLast(absIndex);
        }

        Log.e("PreloadManager"," absIndex:" + absIndex);

        lastIndex = index;

        for (int i = index; i < index +NUM_OF_VIDEOS_TO_PRELOAD; i++) {
            if (i < mVideoModels.size()) {
                // Items are cast to POFeed. A null item ends the whole loop, so no later items are
                // queued.
                POFeed model = (POFeed) mVideoModels.get(i); //取出相应数据model
                if(model == null){
                    return;
                }
                //非广告
                if(!(StringUtils.isNotEmpty(model.position) && model.position.equals("22"))){
                    PreloadManager.getInstance().preloadFeed(model);
                }
            }
        }
    }

    public void cancelPreload(){
        PreloadManager.getInstance().clearPreloads();
    }

    /***
     * 判断 网络是否可以预加载 wifi下为可以
     */
    public boolean canPreload( Context context) {
        // Preloading is allowed whenever the VideoManager is not using the system player.
        return !VideoManager.getInstance(context).isSystemPlayer();
    }

}
