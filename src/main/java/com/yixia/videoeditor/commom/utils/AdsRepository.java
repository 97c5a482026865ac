/*
 * Keeps the ads table, where each row is keyed by db_id. It answers existence and
 * completed-download queries, upserts records, and wipes both the rows and the files they point
 * to.
 */
package com.yixia.videoeditor.commom.utils;

import com.yixia.videoeditor.commom.db.DbHelper;
import com.yixia.videoeditor.po.POAds;

import java.io.File;
import java.util.List;

public class AdsRepository {
    DbHelper<POAds> dbHelper = new DbHelper<>();

    /**
     * 判断某广告是否已经存在
     */
    public boolean exists(POAds poAds) {
        if (poAds == null) {
            return false;
        }
        // Matches on db_id only, whatever the row's download status.
        POAds temp = dbHelper.query(POAds.class, "db_id", poAds.db_id);
        return temp != null;
    }

    /**
     * 获取已经下载的广告
     */
    public POAds findDownloaded(POAds poAds) {
        if (poAds == null) {
            return null;
        }
        // Only rows whose downloadStatus is 200 match, which is the value AdsDownloader sets after
        // a full copy.
        return dbHelper.query(POAds.class, "db_id", poAds.db_id, "downloadStatus", 200);
    }

    /**
     * 获取最新下载的广告
     */
    public POAds findLatestDownload() {
        // The list comes ordered by downloadTime with false as the ordering flag, and the first
        // row is returned. An empty or null list gives null.
        List<POAds> Ads = dbHelper.queryForAllOrderby(POAds.class, "downloadTime", false);

        if (Ads != null && Ads.size() > 0) {
            return Ads.get(0);
        }

        return null;

    }

    /**
     * 保存
     *
     * @param poAds
     */
    public void save(POAds poAds) {
        if (poAds == null) {
            return;
        }

        // Upsert: an unknown db_id creates a row, and a known one overwrites the stored row.
        POAds temp = dbHelper.query(POAds.class, "db_id", poAds.db_id);
        if (temp == null) {
            dbHelper.create(poAds);
        } else {
            dbHelper.update(poAds);
        }
    }

    /**
     * 删除所有
     */
    public void clearAll() {
        // Files are deleted before the table is cleared, because the rows hold the only record of
        // their paths. Missing or unreadable files are skipped, and delete results are ignored.
        List<POAds> POMusic = dbHelper.queryForAll(POAds.class);

        if (POMusic != null && POMusic.size() > 0) {
            for (int i = 0; i < POMusic.size(); i++) {
                String path = POMusic.get(i).sdcardPath;
                if (StringUtils.isNotEmpty(path)) {
                    File file = new File(path);
                    if (file != null && file.exists() && file.canRead()) {
                        file.delete();
                    }
                }
            }
        }
        dbHelper.clear(POAds.class);
    }

}
