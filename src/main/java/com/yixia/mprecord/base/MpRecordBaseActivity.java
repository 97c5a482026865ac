/*
 * Base screen for the recording module that fixes the order of setup in onCreate. It applies the
 * saved language, calls prepare, loads the media and record objects from the Intent extras, calls
 * initParams, inflates the layout, looks up the shared title bar views, then calls initViews,
 * initData and initListeners. Subclasses supply each step and can rely on media and record being
 * non-null from initParams onward.
 */
package com.yixia.mprecord.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.yixia.mprecord.R;
import com.yixia.mprecord.po.MpRecord;
import com.yixia.mprecord.po.MpRecordMedia;

public abstract class MpRecordBaseActivity extends AppCompatActivity {
    protected abstract void prepare();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 加载传过来的参数
     */
    protected abstract void initParams();

    protected TextView titleLeftText;
    protected TextView titleRightText;
    protected TextView titleText;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initListeners();

    public MpRecordMedia media;
    public MpRecord record;

    /** Closes the screen when clicked (the title bar's back button). */
    protected final View.OnClickListener finishOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so the inflated layout uses the saved
        // language.
        LanguageHelper.applySavedLanguage(this);
        prepare();
        media = (MpRecordMedia) getIntent().getSerializableExtra("extra_media_object");
        // When the extra is absent the activity gets an empty object, so later steps never see
        // null.
        if (media == null) {
            media = new MpRecordMedia();
        }
        record = (MpRecord) getIntent().getSerializableExtra("extra_record");
        if (record == null) {
            record = new MpRecord();
        }
        initParams();
        // A subclass that returns 0 gets no content view from this method.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        // Each of the three title fields is null whenever the layout has no view with that id, so
        // subclasses must check before using them.
        titleText= findView(R.id.titleText);
        titleRightText = findView(R.id.titleRightTextView);
        titleLeftText = findView(R.id.titleLeft);
        initViews();
        initData();
        initListeners();
    }

    /**
     * The cast is unchecked, so a wrong T surfaces as a ClassCastException where the result is
     * assigned, not inside this method.
     */
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
