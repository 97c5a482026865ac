/*
 * Stores and queries video drafts in a local database, keyed by videoPath. Saves look up an
 * existing row by path, update it when it has a positive _id and insert otherwise, stamping the
 * current user's suid and the time. A status code marks each draft's state: hideDraft writes 12,
 * archiveDraft writes 11, and listDrafts selects groups of these codes, newest first, keeping only
 * drafts of the current user or with no owner. getImportType reads import flags from the same
 * table with raw SQL.
 */
package com.yixia.videoeditor.ui.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.yixia.mprecord.po.MpRecordMedia;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.db.DbHelper;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.FileUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.PODrafts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 草稿箱帮助类
 */
public class DraftsHelper {

    /**
     * 判断是否为旧版本录制的视频草稿（分段的.v视频和.a音频文件）
     */
    public static boolean isLegacyRecord(MpRecordMedia media) {
        // Unless this preference is set, the method returns false for every draft.
        boolean FLAG_record_version_4_before = PreferenceUtils.getBoolean("record_version_4.0_before", false);

        if (FLAG_record_version_4_before && media != null && media.mediaList != null && media.mediaList.size() > 0) {
            String videoPath = media.mediaList.get(0).mediaPath;
            String audioPath = media.mediaList.get(0).audioPath;
            // Only the first segment is checked: its video file must exist with a ".v" suffix and
            // its audio file with a ".a" suffix.
            if (FileUtils.exists(videoPath) && videoPath.endsWith(".v")
                    && FileUtils.exists(audioPath) && audioPath.endsWith(".a")
                    ) {
                return true;
            }
        }
        return false;
    }

    /**
     * 保存所有信息到入草稿箱
     */
    public static boolean saveDraft(PODrafts draft) {
        if (draft != null) {
            if (StringUtils.isNotEmpty(draft.videoPath)) {
                DbHelper db = new DbHelper();
                PODrafts draft_db = (PODrafts) db.query(PODrafts.class,
                        "videoPath", draft.videoPath);
                // Reusing the stored row's _id makes the save below an update rather than a second
                // insert for the same path; an empty new cover keeps the stored one.
                if (draft_db != null) {
                    draft._id = draft_db._id;
                    if (StringUtils.isEmpty(draft.coverPath)) {
                        draft.coverPath = draft_db.coverPath;
                    }
                    draft.videoPath = draft_db.videoPath;
                }

                draft.suid = VideoApplication.getUserSuid();
                draft.updatetime = System.currentTimeMillis();

                try {
                    // A positive _id means the row already exists in the table.
                    if (draft._id > 0)
                        db.update(draft);
                    else
                        db.create(draft);

                    return true;
                } catch (Exception e) {
                    // Database errors are logged and end as a false result.
                    Logger2.logStackTrace(e);
                }
            }
        }
        return false;
    }

    /**
     * 入草稿箱
     */
    public static boolean saveDraftInfo(String videoPath, String coverPath, String theme, int duration, String topic, String title, int status, String theme_topic) {
        // 存草稿箱
        if (StringUtils.isNotEmpty(videoPath)) {
            DbHelper db = new DbHelper();
            // An existing draft for this path is updated in place; otherwise a new one is built
            // with the path as its key.
            PODrafts draft = (PODrafts) db.query(PODrafts.class, "videoPath", videoPath);
            if (draft == null) {
                draft = new PODrafts();
                draft.videoPath = videoPath;
            }

            if (StringUtils.isNotEmpty(coverPath)) {
                draft.coverPath = coverPath;
            }

            draft.suid = VideoApplication.getUserSuid();
            draft.updatetime = System.currentTimeMillis();

            // Unlike the cover, these fields are overwritten even when the new values are null or
            // empty.
            draft.themeName = theme;
            draft.duration = duration;
            draft.topic = topic;
            draft.themeTopic = theme_topic;
            draft.title = title;
            draft.status = status;

            try {
                if (draft._id > 0)
                    db.update(draft);
                else
                    db.create(draft);

                return true;
            } catch (Exception e) {
                Logger2.logStackTrace(e);
            }
        }
        return false;
    }

    /**
     * 从草稿箱中删除
     */
    public static boolean removeDraft(String videoPath) {
        DbHelper db = new DbHelper();
        if (db != null && StringUtils.isNotEmpty(videoPath)) {
            // True only when at least one row with this path was deleted.
            return db.remove(PODrafts.class, "videoPath", videoPath) > 0;
        }
        return false;
    }

    public static boolean hideDraft(String videoPath) {
        DbHelper db = new DbHelper();
        if (db != null && StringUtils.isNotEmpty(videoPath)) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("status", 12);
            // Matches rows by the path with every ".mp4" removed, so "a.mp4" updates the row
            // stored as "a"; status 12 puts the draft in list type 1 but not in types 0 or 2.
            if (db.update(PODrafts.class, map, "videoPath", videoPath.replace(".mp4", "")) > 0) {
                return true;
            }
        }
        return false;
    }


    public static boolean archiveDraft(String videoPath) {
        DbHelper db = new DbHelper();
        if (db != null && StringUtils.isNotEmpty(videoPath)) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("status", 11);
            // Same path rule as hideDraft; status 11 appears in list types 1 and 2.
            if (db.update(PODrafts.class, map, "videoPath", videoPath.replace(".mp4", "")) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 草稿箱列表
     */

    public static List<PODrafts> listDrafts(int statusType) {
        OrmLiteSqliteOpenHelper helper = VideoApplication.getOrmHelper();
        try {

            @SuppressWarnings("unchecked")
            Dao<PODrafts, ?> statusDao = (Dao<PODrafts, ?>) helper.getDao(PODrafts.class);

            QueryBuilder<PODrafts, ?> builder = statusDao.queryBuilder();
            // false sorts descending, so the most recently saved draft comes first.
            builder.orderBy("updatetime", false);

            // Type 0 selects status 10, type 1 statuses 11 and 12, type 2 statuses 10, 11 and 13;
            // any other value adds no filter and returns every status.
            switch (statusType) {
                case 0:
                    builder.where().eq("status", 10);
                    break;

                case 1:
                    builder.where().eq("status", 11).or().eq("status", 12);
                    break;
                case 2:
                    builder.where().eq("status", 11)
                            .or().eq("status", 10)
                            .or().eq("status", 13);
                    break;
            }

            List<PODrafts> allDrafts = statusDao.query(builder.prepare());
            ArrayList<PODrafts> drafts = new ArrayList<PODrafts>();
            if (allDrafts != null) {
                for (PODrafts draft : allDrafts) {
                    if (draft != null) {
                        // Rows without a suid are listed for every user; rows with one only for
                        // that user.
                        if (StringUtils.isEmpty(draft.suid) || StringUtils.equals(VideoApplication.getUserSuid(), draft.suid)) {
                            drafts.add(draft);
                        }
                    }
                }
            }

            return drafts;
        } catch (Exception e) {
            Logger2.logStackTrace(e);
            // Any failure yields an empty list rather than null.
            return new ArrayList<PODrafts>();
        }
    }

    public static int getImportType(String videoPath) {
        SQLiteDatabase database = VideoApplication.getOrmHelper().getWritableDatabase();
        String sql = "SELECT * FROM  " + DatabaseTableConfig.extractTableName(PODrafts.class)
                + " WHERE videoPath=?";
        Cursor cursor = database.rawQuery(sql, new String[]{videoPath});
        try {
            // A missing row gives 2, the same code as a draft with an imported video.
            if (cursor == null || !cursor.moveToFirst()) {
                return 2;
            }
            int importImage = cursor.getInt(cursor.getColumnIndex("importImage"));
            int importVideo = cursor.getInt(cursor.getColumnIndex("importVideo"));

            // Returns 0 when neither flag is 1, 1 when only importImage is 1, and 2 whenever
            // importVideo is 1; e.g. image 1 and video 1 gives 2.
            if (importImage != 1 && importVideo != 1) {
                return 0;
            } else if (importImage == 1 && importVideo != 1) {
                return 1;
            } else {
                return 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 2;
        } finally {
            // Closing in finally releases the cursor on every return path, including the early and
            // error returns.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    public static PODrafts findDraft(String videoPath) {
        DbHelper db = new DbHelper();
        // The result is whatever the lookup returns; saveDraft treats a null from the same query
        // as no stored draft.
        PODrafts draft = (PODrafts) db.query(PODrafts.class, "videoPath", videoPath);
        return draft;
    }
}
