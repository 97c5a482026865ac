/*
 * Runs the database form of DownloadStore through a whole record life: two saves, a progress
 * update, reads, a save that replaces an entry under the same id, and a delete. The store comes
 * from the shared DownloadStore.getInstance and the steps build on one another, so their order
 * matters.
 */
package com.yixia.download.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.yixia.download.model.DownloadTask;
import com.yixia.download.model.DownloadTaskImpl;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadDatabaseStoreTest {

    /**
     * Builds a task whose title and name follow from the id and whose size is 2048, so a read can
     * be checked field by field.
     */
    private static DownloadTaskImpl task(String id, String url) {
        DownloadTaskImpl t = new DownloadTaskImpl();
        t.setId(id);
        t.setUrl(url);
        t.setTitle("title " + id);
        t.setName(id + ".apk");
        t.setSize(2048);
        return t;
    }

    @Test
    public void keepsUpdatesAndDeletesRecords() {
        // The cast succeeds only while getInstance gives the database-backed store for this
        // context, and otherwise throws ClassCastException.
        DownloadDatabaseStore store = (DownloadDatabaseStore) DownloadStore.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(store.saveOrUpdate("a", task("a", "http://dl.example/a.apk")));
        assertTrue(store.saveOrUpdate("b", task("b", "http://dl.example/b.apk")));
        assertTrue(store.updateProgress("a", 0.5f));

        DownloadTask a = store.findById("a");
        // The small delta allows for the float's round trip through the stored record.
        assertEquals(0.5f, a.getProgress(), 0.0001f);
        assertEquals("http://dl.example/a.apk", a.getUrl());
        assertEquals(2048, a.getSize());

        // saving again under the same id replaces the record instead of adding one
        DownloadTaskImpl changed = task("a", "http://dl.example/a2.apk");
        assertTrue(store.saveOrUpdate("a", changed));
        List<DownloadTask> all = store.getAll();
        // Still two records, a and b, so the second save replaced a instead of adding a third.
        assertEquals(2, all.size());
        assertEquals("http://dl.example/a2.apk", store.findById("a").getUrl());

        assertTrue(store.deleteById("b"));
        assertNull(store.findById("b"));
        // Only a is left after b is deleted.
        assertEquals(1, store.getAll().size());
    }
}
