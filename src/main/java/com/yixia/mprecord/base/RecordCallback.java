package com.yixia.mprecord.base;

import android.content.Context;

import com.yixia.mprecord.po.MpRecord;

/**
 * 视频录制的回调接口
 */

public interface RecordCallback {
    /**
     * 录制已经保存数据
     */
    void onRecordSaved(MpRecord record);

    /**
     * 录制已经取消
     */
    void onCancel();
    /**
     * 录制界面附加到context
     * @param context 上下文
     */
    void onAttach(Context context);
}
