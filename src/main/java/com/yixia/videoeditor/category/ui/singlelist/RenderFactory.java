/*
 * Maps list items to row type ids, and row type ids to concrete render classes. getItemType looks
 * at a POFeed's title, position, type and ad flags, and at the global setting from
 * POGlobal.getSingleRenderType, to pick one of the ListTypeRender constants. createRender then
 * builds the matching render and falls back to the video A render. getTypeCount reports a fixed
 * number of ids so that ListView's type range covers every constant.
 */
package com.yixia.videoeditor.category.ui.singlelist;

import android.content.Context;
import android.widget.ListAdapter;

import com.yixia.videoeditor.category.ui.singlelist.render.NewsTopListRender;
import com.yixia.videoeditor.category.ui.singlelist.render.SingleChannelImageRenderA;
import com.yixia.videoeditor.category.ui.singlelist.render.SingleChannelImageRenderB;
import com.yixia.videoeditor.category.ui.singlelist.render.SingleChannelImageRenderC;
import com.yixia.videoeditor.category.ui.singlelist.render.SingleChannelImageRenderD;
import com.yixia.videoeditor.category.ui.singlelist.render.SingleChannelVideoRenderA;
import com.yixia.videoeditor.category.ui.singlelist.render.SingleChannelVideoRenderB;
import com.yixia.videoeditor.category.ui.singlelist.render.SingleChannelVideoRenderC;
import com.yixia.videoeditor.category.ui.singlelist.render.SingleChannelVideoRenderD;
import com.yixia.videoeditor.category.ui.singlelist.render.SingleRefreshRender;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POFeed;
import com.yixia.videoeditor.po.POGlobal;

public class RenderFactory {


    public static int getItemType(Object item) {
        // POChannel items keep this default, and so do channel feeds and video ads whose global
        // setting is not 2, 3 or 4.
        int itemType = ListTypeRender.TYPE_VIDEO;
        if (item instanceof POFeed) {
            final POFeed feed = (POFeed) item;
            final POChannel channel = feed.channel;
            // A feed whose title equals this fixed literal is retyped to "refresh" in place. That
            // change sends it to TYPE_FRESH below, unless its position is "22" or it is an owner
            // SDK video ad, because those branches are checked first.
            if (StringUtils.isNotEmpty(feed.title) && "刷新提示".equals(feed.title)) {
                feed.type = "refresh";
            }
            // Position "22" is checked before everything else, so such a feed becomes
            // TYPE_NEWS_TOP whatever its type.
            if (StringUtils.isNotEmpty(feed.position) && "22".equals(feed.position)) {
                itemType = ListTypeRender.TYPE_NEWS_TOP;
            } else if (feed.type.equals("channel") && channel != null) {
                switch (POGlobal.getSingleRenderType()) {
                    case 2:
                        itemType = ListTypeRender.TYPE_AB_TEST;
                        break;

                    case 3:
                        itemType = ListTypeRender.TYPE_C_TEST;
                        break;
                    case 4:
                        itemType = ListTypeRender.TYPE_D_VIDEO;
                        break;
                    default:
                        break;
                }
            } else if (feed.isOwnnerSdkAD() && feed.isVideo) {
                //  视频广告
                switch (POGlobal.getSingleRenderType()) {
                    case 2:
                        itemType = ListTypeRender.TYPE_AB_TEST;
                        break;

                    case 3:
                        itemType = ListTypeRender.TYPE_C_TEST;
                        break;
                    case 4:
                        itemType = ListTypeRender.TYPE_D_VIDEO;
                        break;
                    default:
                        break;
                }
            } else if (feed.type.equals("refresh")) {
                itemType = ListTypeRender.TYPE_FRESH;
            } else {
                // The remaining feeds are shown as images. Settings 2, 3 and 4 choose the B, C or
                // D image type, and setting 1 or any unknown setting gives TYPE_IMAGE.
                switch (POGlobal.getSingleRenderType()) {
                    case 1:
                        itemType = ListTypeRender.TYPE_IMAGE;
                        break;

                    case 2:
                        itemType = ListTypeRender.TYPE_B_IMAGE;
                        break;

                    case 3:
                        itemType = ListTypeRender.TYPE_C_IMAGE;
                        break;

                    case 4:
                        itemType = ListTypeRender.TYPE_D_IMAGE;
                        break;

                    default:
                        itemType = ListTypeRender.TYPE_IMAGE;
                        break;

                }
            }
        } else if (!(item instanceof POChannel)) {
            itemType = ListTypeRender.TYPE_IMAGE;
        }
        return itemType;
    }

    /**
     * This must be one more than the highest id, TYPE_NEWS_TOP = 10, so adding a new type constant
     * means raising this count.
     */
    public static int getTypeCount() {
        return 11;
    }

    public static ItemRender createRender(Context context, int viewType, int position, ListAdapter adapter, SingleListCallBack mISingleListCallBack) {
        // TYPE_DEFAULT and any unknown id skip every case and reach the video A render after the
        // switch.
        switch (viewType) {
            case ListTypeRender.TYPE_VIDEO:
                return new SingleChannelVideoRenderA(context, viewType, position, adapter, mISingleListCallBack);
            case ListTypeRender.TYPE_IMAGE:
                return new SingleChannelImageRenderA(context, viewType, position, adapter, mISingleListCallBack);
            case ListTypeRender.TYPE_FRESH:
                return new SingleRefreshRender(context, viewType, position, adapter, mISingleListCallBack);
            case ListTypeRender.TYPE_AB_TEST:
                return new SingleChannelVideoRenderB(context, viewType, position, adapter, mISingleListCallBack);
            case ListTypeRender.TYPE_B_IMAGE:
                return new SingleChannelImageRenderB(context, viewType, position, adapter, mISingleListCallBack);
            case ListTypeRender.TYPE_C_TEST:
                return new SingleChannelVideoRenderC(context, viewType, position, adapter, mISingleListCallBack);
            case ListTypeRender.TYPE_C_IMAGE:
                return new SingleChannelImageRenderC(context, viewType, position, adapter, mISingleListCallBack);

            case ListTypeRender.TYPE_D_IMAGE:
                return new SingleChannelImageRenderD(context, viewType, position, adapter, mISingleListCallBack);
            case ListTypeRender.TYPE_D_VIDEO:
                return new SingleChannelVideoRenderD(context, viewType, position, adapter, mISingleListCallBack);
            case ListTypeRender.TYPE_NEWS_TOP:
                return new NewsTopListRender(context, viewType, position, adapter, mISingleListCallBack);
        }
        return new SingleChannelVideoRenderA(context, viewType, position, adapter, mISingleListCallBack);
    }
}
