package com.yixia.videoeditor.commom.plugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PluginServiceProviderTest {

    /** What LogPluginListener, the provider's listener, wrote. */
    private static List<String> logged() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("plugin")) out.add(item.msg);
        return out;
    }

    @Test
    public void theStartFetchesThePluginListAndAPluginThatDoesNotInstallTakesTheNotInstalledPath() throws Exception {
        // the app's start asked for the plug-in list; the store's player plug-in is new, so it is downloaded,
        // and the RePlugin stand-in installs nothing
        String notInstalled = "onPluginInstall: com.yixia.plugin.yxplayer..false";
        for (int i = 0; i < 500 && !logged().contains(notInstalled); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        List<String> logged = logged();
        assertTrue(logged.toString(), logged.contains("onCheckFinish: true"));
        assertTrue(logged.toString(), logged.contains("onDownload: com.yixia.plugin.yxplayer...true"));
        assertTrue(logged.toString(), logged.contains(notInstalled));
        // the start found no face model plug-in either
        assertTrue(logged.toString(), logged.contains("onAppCreateLoaded: plugin.yixia.com.stfacemodel...false"));
    }
}
