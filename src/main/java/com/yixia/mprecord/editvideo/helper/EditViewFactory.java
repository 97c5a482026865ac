/*
 * Maps an edit-tool index to a newly built edit panel view bound to the given action listener.
 * Indexes 1 to 6 select effects, stickers, music, filters, voice change and cutting. Any other
 * index returns null.
 */
package com.yixia.mprecord.editvideo.helper;

import android.content.Context;

import com.yixia.mprecord.editvideo.ui.EditVideoActionListener;
import com.yixia.mprecord.editvideo.ui.MpRecordEditVIdeoEffectsView;
import com.yixia.mprecord.editvideo.ui.MpRecordEditVIdeoStickerView;
import com.yixia.mprecord.editvideo.ui.MpRecordEditVideoBaseView;
import com.yixia.mprecord.editvideo.ui.MpRecordEditVideoChangeVoiceView;
import com.yixia.mprecord.editvideo.ui.MpRecordEditVideoCutView;
import com.yixia.mprecord.editvideo.ui.MpRecordEditVideoFilterView;
import com.yixia.mprecord.editvideo.ui.MpRecordEditVideoMusicView;

/**
 * 编辑视频的View 生成工厂
 */
public class EditViewFactory {

    /**
     * Builds a new view on every call and keeps no cache, so callers own each instance.
     */
    public static MpRecordEditVideoBaseView createView(Context context, int index,
            EditVideoActionListener actionListener) {
        MpRecordEditVideoBaseView view = null;
        switch (index) {
            // 添加特效
            case 1:
                view = new MpRecordEditVIdeoEffectsView(context, actionListener);
                break;
            // 添加贴图
            case 2:
                view = new MpRecordEditVIdeoStickerView(context, actionListener);
                break;
            // 添加音乐
            case 3:
                view = new MpRecordEditVideoMusicView(context, actionListener);
                break;
            // 添加滤镜
            case 4:
                view = new MpRecordEditVideoFilterView(context, actionListener);
                break;
            // 变声功能
            case 5:
                view = new MpRecordEditVideoChangeVoiceView(context, actionListener);
                break;
            // 裁剪功能
            case 6:
                view = new MpRecordEditVideoCutView(context, actionListener);
                break;
            // Unknown indexes fall through and return null, so callers must check the result.
            default:
                break;
        }
        return view;
    }

}
