package com.yixia.videoeditor.recorder.ui.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import com.yixia.mprecord.po.MpRecord;
import com.yixia.mprecord.po.MpRecordMedia;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.Taps;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The publish page as the video editor opens it (a recorded video, no title yet). */
@RunWith(RobolectricTestRunner.class)
public class PublishPageTest {

    @Test
    public void publishWithoutATitleIsRefused() throws Exception {
        MpRecord record = new MpRecord();
        record.targetPath = File.createTempFile("recorded", ".mp4").getPath();
        MpRecordMedia media = new MpRecordMedia();
        media.videoWidth = 720;
        media.videoHeight = 1280;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewRecorderPublishActivity.class);
        intent.putExtra("extra_record", record);
        intent.putExtra("extra_media_object", media);
        NewRecorderPublishActivity page = Robolectric.buildActivity(NewRecorderPublishActivity.class, intent).setup().get();
        assertTrue(((EditText) page.findViewById(R.id.edit_title)).getText().toString().isEmpty());
        assertTrue(((EditText) page.findViewById(R.id.edit_desc)).getText().toString().isEmpty());

        Taps.tap(page.findViewById(R.id.ll_publish));
        assertEquals(page.getString(R.string.recorder_publish_title_send_tip_none), ShadowToast.getTextOfLatestToast());
    }
}
