/*
 * A ContentProvider over one SQLite table. DatabaseHelper opens the file and builds the schema.
 * onCreate keeps one helper for the life of the provider. Every call is routed by the UriMatcher:
 * the table uri works on all rows, and an id uri narrows the selection to one row through where.
 * Writes go through quoted, so reserved column names work, and successful changes notify observers
 * of the uri. Queries register their cursor on that uri, so those notifications reach them.
 */
package com.yixia.upload.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

/**
 * The upload queue: one row of the table "videos" (database uploads.db) per video to upload, found
 * by its file path (_data). It holds what the user chose to publish, the upload session (scid,
 * upload id, server, storage and its keys), how far the upload got (upload_number, the image and
 * video status) and the state of the row (status: 0 done, 1 uploading, 3 failed).
 * CONTENT_URI is the table; CONTENT_URI/&lt;_id&gt; is one row.
 */
public class UploaderProvider extends ContentProvider {

    public static final String AUTHORITY = "com.yixia.videoeditor.upload";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/videos");

    static final String DATABASE_NAME = "uploads.db";
    /**
     * A change of version runs onUpgrade, which drops the table and every queued upload with it.
     */
    static final int DATABASE_VERSION = 1;
    static final String TABLE = "videos";

    /**
     * key, desc and filter are written in double quotes because they are SQL keywords. The other
     * columns get their defaults when a row leaves them out, so a new row starts with status 1.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS videos ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "_data TEXT,"
            + "thumb TEXT,"
            + "\"key\" TEXT,"
            + "duration INTEGER DEFAULT 0,"
            + "title TEXT,"
            + "\"desc\" TEXT,"
            + "created_time INTEGER DEFAULT 0,"
            + "access_token TEXT,"
            + "status INTEGER DEFAULT 1,"
            + "percent INTEGER DEFAULT 0,"
            + "upload_rate INTEGER DEFAULT 0,"
            + "col_upload_suid TEXT,"
            + "col_upload_status INTEGER DEFAULT 0,"
            + "col_upload_target_status INTEGER DEFAULT 0,"
            + "upload_really INTEGER DEFAULT 0,"
            + "upload_complate_show_dialog INTEGER DEFAULT 0,"
            + "upload_faild_show_dialog INTEGER DEFAULT 0,"
            + "upload_first INTEGER DEFAULT 0,"
            + "upload_number INTEGER DEFAULT 0,"
            + "upload_part_size INTEGER DEFAULT 0,"
            + "upload_id TEXT,"
            + "upload_scid TEXT,"
            + "upload_server TEXT,"
            + "upload_base_storage TEXT,"
            + "upload_thumb TEXT,"
            + "image_upload_status INTEGER DEFAULT 0,"
            + "video_upload_status INTEGER DEFAULT 0,"
            + "imagekey TEXT,"
            + "mediakey TEXT,"
            + "imagetoken TEXT,"
            + "mediatoken TEXT,"
            + "upload_location TEXT,"
            + "upload_location_text TEXT,"
            + "upload_theme TEXT,"
            + "upload_themeId TEXT,"
            + "upload_theme_title TEXT,"
            + "upload_topic TEXT,"
            + "upload_theme_topic TEXT,"
            + "upload_ext2 TEXT,"
            + "upload_media_type INTEGER DEFAULT 0,"
            + "upload_send_weibo_content TEXT,"
            + "upload_send_weibo_sina INTEGER DEFAULT 0,"
            + "upload_send_weibo_tencent INTEGER DEFAULT 0,"
            + "upload_send_weibo_renren INTEGER DEFAULT 0,"
            + "upload_send_weibo_qqzone INTEGER DEFAULT 0,"
            + "upload_send_weibo_momo INTEGER DEFAULT 0,"
            + "sendweibosize INTEGER DEFAULT 0,"
            + "issendweibo INTEGER DEFAULT 0,"
            + "ismodify INTEGER DEFAULT 0,"
            + "mv INTEGER DEFAULT 0,"
            + "paster INTEGER DEFAULT 0,"
            + "\"filter\" INTEGER DEFAULT 0,"
            + "music INTEGER DEFAULT 0,"
            + "camermusic INTEGER DEFAULT 0,"
            + "weibo_shade INTEGER DEFAULT 0,"
            + "voice_changer INTEGER DEFAULT 0,"
            + "voice_fast INTEGER DEFAULT 0"
            + ");";

    private static final int VIDEOS = 1;
    private static final int VIDEO_ID = 2;
    /**
     * Routes "videos" to VIDEOS and "videos/<number>" to VIDEO_ID. Any other path matches nothing,
     * and where rejects it.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "videos", VIDEOS);
        MATCHER.addURI(AUTHORITY, "videos/#", VIDEO_ID);
    }

    /** Opens uploads.db and creates the table and its index on _data. */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // There is no migration: the old rows are thrown away and the empty table and index
            // are rebuilt.
            db.execSQL("DROP TABLE IF EXISTS videos");
            createTables(db);
        }

        /** Creates the table and the index on _data where they do not exist yet. */
        public void createTables(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_SQL);
            // The index on _data serves lookups of a row by its file path.
            db.execSQL("CREATE INDEX IF NOT EXISTS index_videos_data ON videos(_data);");
        }
    }

    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        // Opening the database is put off until the first call to getReadableDatabase or
        // getWritableDatabase, so onCreate itself does no disk work.
        helper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * The column names quoted: "key", "desc" and "filter" are SQL words, and SQLiteDatabase puts
     * the names of ContentValues into its statements as they are.
     */
    private static ContentValues quoted(ContentValues values) {
        ContentValues out = new ContentValues();
        if (values == null) {
            return out;
        }
        for (Map.Entry<String, Object> e : values.valueSet()) {
            String name = e.getKey();
            // A name already starting with a quote is kept, so values quoted by the caller are not
            // quoted twice. Example: desc becomes "desc", and "desc" stays as it is.
            String column = name.startsWith("\"") ? name : "\"" + name + "\"";
            Object v = e.getValue();
            // The value is copied by its boxed type because ContentValues has no generic put. A
            // Boolean is stored as 1 or 0, and any type not listed is stored as its toString text.
            if (v == null) {
                out.putNull(column);
            } else if (v instanceof Integer) {
                out.put(column, (Integer) v);
            } else if (v instanceof Long) {
                out.put(column, (Long) v);
            } else if (v instanceof Boolean) {
                out.put(column, ((Boolean) v) ? 1 : 0);
            } else if (v instanceof Double) {
                out.put(column, (Double) v);
            } else if (v instanceof Float) {
                out.put(column, (Float) v);
            } else if (v instanceof Short) {
                out.put(column, (Short) v);
            } else if (v instanceof Byte) {
                out.put(column, (Byte) v);
            } else if (v instanceof byte[]) {
                out.put(column, (byte[]) v);
            } else {
                out.put(column, v.toString());
            }
        }
        return out;
    }

    /** The selection, limited to the row of a CONTENT_URI/&lt;_id&gt; uri. */
    private static String where(Uri uri, String selection) {
        switch (MATCHER.match(uri)) {
            case VIDEOS:
                return selection;
            case VIDEO_ID:
                String byId = "_id=" + ContentUris.parseId(uri);
                // An id uri narrows the caller's selection. Example: videos/7 with selection
                // status=1 gives _id=7 AND (status=1). The parentheses keep an OR in the selection
                // from escaping the id limit.
                return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
            default:
                // Any other uri throws IllegalArgumentException, so query, update and delete
                // reject it before touching the database.
                throw new IllegalArgumentException("unknown uri " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, where(uri, selection), selectionArgs,
                null, null, sortOrder);
        if (getContext() != null) {
            // Registers the cursor on the uri that was asked for, so a notifyChange on that uri
            // tells its observers to requery.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Only an id uri is treated as a single item. Any other uri, even one that does not match,
        // gets the directory type.
        return MATCHER.match(uri) == VIDEO_ID ? "vnd.android.cursor.item/vnd.yixia.upload"
                : "vnd.android.cursor.dir/vnd.yixia.upload";
    }

    /** Adds a row; created_time is set to now when the values leave it out. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the table uri accepts inserts; an id uri or any other uri throws.
        if (MATCHER.match(uri) != VIDEOS) {
            throw new IllegalArgumentException("insert into " + uri);
        }
        ContentValues row = quoted(values);
        // The check reads the caller's values, before quoting, for the plain name created_time.
        if (values == null || !values.containsKey("created_time")) {
            row.put("created_time", System.currentTimeMillis());
        }
        // insertOrThrow throws SQLException on failure instead of returning -1, so the id used
        // below always belongs to a real row.
        long id = helper.getWritableDatabase().insertOrThrow(TABLE, null, row);
        Uri inserted = ContentUris.withAppendedId(CONTENT_URI, id);
        // Observers are told about the new row's own uri, not the table uri.
        notifyChange(inserted);
        return inserted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // SQLiteDatabase.update throws on empty values, so an empty or null set returns 0 without
        // touching the database.
        if (values == null || values.size() == 0) {
            return 0;
        }
        int count = helper.getWritableDatabase().update(TABLE, quoted(values), where(uri, selection), selectionArgs);
        // Observers are notified only when a row actually changed.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // With the table uri and a null selection, every row is deleted.
        int count = helper.getWritableDatabase().delete(TABLE, where(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private void notifyChange(Uri uri) {
        // getContext is null before the provider is attached, and then there is no resolver to
        // notify.
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }
}
