/*
 * Checks the plug-in start path through the log lines that the provider's listener writes under
 * the tag "plugin". The app's start fetches the plug-in list, downloads the player plug-in, and
 * then reports that its install failed. The test polls the captured log for the last of those
 * messages and then asserts on all three.
 */
package com.yixia.videoeditor.commom.plugin;

import static com.yixia.videoeditor.Taps.waitFor;
import static org.junit.Assert.assertTrue;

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
        // ShadowLog keeps every message logged under a tag, so the list grows as the start
        // proceeds, and each call returns a fresh copy.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("plugin")) out.add(item.msg);
        return out;
    }

    @Test
    public void theStartFetchesThePluginListAndAPluginThatDoesNotInstallTakesTheNotInstalledPath() throws Exception {
        // the app's start asked for the plug-in list; the store's player plug-in is new, so it is downloaded,
        // and the RePlugin stand-in installs nothing
        String notInstalled = "onPluginInstall: com.yixia.plugin.yxplayer..false";
        // The failed install is the last step, after the list check and the download, so waiting
        // for it means the other lines are already logged.
        waitFor(() -> logged().contains(notInstalled));
        List<String> logged = logged();
        assertTrue(logged.toString(), logged.contains("onCheckFinish: true"));
        assertTrue(logged.toString(), logged.contains("onDownload: com.yixia.plugin.yxplayer...true"));
        assertTrue(logged.toString(), logged.contains(notInstalled));
    }
}
