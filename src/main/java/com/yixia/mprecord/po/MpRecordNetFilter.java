/*
 * Serves both as a Gson target for the server's filter list and as an ORMLite row. Fields marked
 * DatabaseField are stored, while drawableId, status and percent live only in memory and are back
 * at their defaults after a load. Download state and install state are kept apart: status follows
 * a running download, and localPath records a finished install.
 */
package com.yixia.mprecord.po;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.yixia.videoeditor.commom.utils.StringUtils;

/**
 * A camera filter of the recorder's filter strip (NetFilterAdapter). Network filters come from
 * ThemeApi#fetchFilterThemes as a Gson-parsed list and must be downloaded and unzipped before
 * use; once installed they are stored with createOrUpdate, keyed by their folder name so that a
 * reinstall updates the same row. Built-in filters set {@link #drawableId} instead and are never
 * stored.
 * <p>
 * The server's theme keys are "name", "banner", "downurl" and "folder_name" (the same keys as
 * its sticker themes, see POStick), so only folderName needs a Gson name of its own.
 */
@DatabaseTable
public class MpRecordNetFilter {

    /** Folder the archive unpacks to ("folderName/folderName.json" holds the config); the row id. */
    @DatabaseField(id = true)
    @SerializedName("folder_name")
    public String folderName;

    /** Display name; for built-in filters the name of a string resource. */
    @DatabaseField
    public String name;

    /** Preview image address. */
    @DatabaseField
    public String banner;

    /** Address of the filter archive. */
    @DatabaseField
    public String downurl;

    /** Download folder with a trailing slash, set once installed; empty means not installed. */
    @DatabaseField
    public String localPath;

    /** Filter name handed to the renderer; the folder name for network filters. */
    @DatabaseField
    public String useName;

    /** Topic read from the filter's config file. */
    @DatabaseField
    public String topic;

    /** Read from the filter's config file. */
    @DatabaseField
    public boolean isMvFilter;

    /** Drawable resource name of a built-in filter; empty for network filters. */
    public String drawableId;

    /** Download state: 1 while downloading, 3 after a failed download, otherwise 0. */
    public int status;

    /** Download progress in whole percent. */
    public int percent;

    /**
     * Only state 1 counts; a failed download (3) is neither downloading nor, by itself,
     * downloaded.
     */
    public boolean isDownloading() {
        return status == 1;
    }

    /** Installed, so the filter can be selected without downloading. */
    public boolean isDownloaded() {
        // Goes by localPath alone, not by status; a null or empty path both mean not installed.
        return StringUtils.isNotEmpty(localPath);
    }
}
