/*
 * Loads one native ad through YXNativeAd, then downloads its GIF material twice through the
 * MaterialDownloader singleton. The first download goes to the server and leaves a .gif file in
 * the cache. The second is answered from that file before download returns, with timeUsed 0 and no
 * new request. The listeners append to the ideas and results lists, which the test polls with
 * waitFor, and materialRequests counts the server hits from StandInServer's request log.
 */
package com.yixia.sdk;

import static com.yixia.videoeditor.Taps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.yixia.sdk.download.DownloadHandler;
import com.yixia.sdk.download.MaterialDownloader;
import com.yixia.sdk.listener.YXNativeAdListener;
import com.yixia.sdk.model.AdSize;
import com.yixia.sdk.model.XResponseEntity;
import com.yixia.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Call;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class YXNativeAdTest {

    /**
     * Both lists are filled only by listener callbacks; results holds each DownloadError or
     * DownloadSuccess in the order it arrived.
     */
    private final List<XResponseEntity.XIdeaEntity> ideas = new ArrayList<>();
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        // Clears the server's data and request log, so materialRequests counts only this test's
        // requests.
        StandInServer.reset();
    }

    /**
     * Matches on the path alone, whatever the host, and counts every request made for the
     * material.
     */
    private static int materialRequests() {
        int n = 0;
        for (Call call : StandInServer.requests()) {
            if (call.path.equals("/material/feed.gif")) n++;
        }
        return n;
    }

    /**
     * Each call makes a new listener, but all of them append to the same results list, so the
     * first download's answer sits at index 0 and the second's at index 1.
     */
    private MaterialDownloader.DownloadListener2 collect() {
        return new MaterialDownloader.DownloadListener2() {
            @Override
            public void onDownloadFailed(DownloadHandler.DownloadError error) {
                results.add(error);
            }

            @Override
            public void onDownloadSucceeded(DownloadHandler.DownloadSuccess success) {
                results.add(success);
            }
        };
    }

    @Test
    public void nativeAdMaterialIsDownloadedAndCachedAndTheSecondRequestUsesTheCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final List<Integer> noAd = new ArrayList<>();
        YXNativeAd ad = new YXNativeAd(context, "16", "301", AdSize.create(480, 480), new YXNativeAdListener() {
            @Override
            public void onLoaded(List<XResponseEntity.XIdeaEntity> list) {
                ideas.addAll(list);
            }

            @Override
            public void onNoAd(int errorCode) {
                noAd.add(errorCode);
            }
        });
        ad.load(1);
        // Waits for either callback, so a no-ad answer fails at the next assertion and shows its
        // code instead of running into a timeout.
        waitFor(() -> !ideas.isEmpty() || !noAd.isEmpty());
        // Comparing the list's toString with "[]" puts any error codes into the failure message.
        assertEquals("[]", noAd.toString());
        XResponseEntity.XIdeaEntity idea = ideas.get(0);
        assertEquals("idea-gif", idea.getIdeaId());
        assertTrue(idea.isGif());

        // The URL comes from the loaded idea, so the material comes from wherever the ad answer
        // points.
        MaterialDownloader.getInstance().download(MaterialDownloader.MaterialType.GIF, idea.getSourceImgUrl(), collect());
        waitFor(() -> !results.isEmpty());
        DownloadHandler.DownloadSuccess first = (DownloadHandler.DownloadSuccess) results.get(0);
        File cached = new File(first.localPath);
        assertTrue(cached.exists());
        assertTrue(first.localPath, first.localPath.endsWith(".gif"));
        // The file's first six bytes must be the GIF89a signature, which shows that the cache
        // holds the GIF data itself.
        assertEquals("GIF89a", new String(FileUtil.toByteArray(first.localPath), 0, 6, "US-ASCII"));
        // So far exactly one request for the material.
        assertEquals(1, materialRequests());

        // the second request is answered from the cache, at once and without a request
        MaterialDownloader.getInstance().download(MaterialDownloader.MaterialType.GIF, idea.getSourceImgUrl(), collect());
        // Checked straight after download returns, with no waitFor, so a cached answer must reach
        // the listener on the calling thread before the call returns.
        assertEquals(2, results.size());
        DownloadHandler.DownloadSuccess second = (DownloadHandler.DownloadSuccess) results.get(1);
        assertEquals(first.localPath, second.localPath);
        // A timeUsed of 0 together with the same local path shows the answer came from the cache
        // without fetching anything.
        assertEquals(0L, second.timeUsed);
        assertNotNull(second.url);
        // The request count is still one, so the second download never reached the server.
        assertEquals(1, materialRequests());
        ad.destroy();
    }
}
