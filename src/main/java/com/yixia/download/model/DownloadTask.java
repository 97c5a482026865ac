/*
 * Read-only view of a stored download; the enum maps each kind to the int stored with a task.
 */
package com.yixia.download.model;

/**
 * One download as the download store keeps it: id, source url, display title and icon, kind,
 * progress, size, checksum and the local path and file name.
 */
public interface DownloadTask {

    /** Kind of download, stored by its {@link #value}. */
    enum Type {
        DEFAULT(0),
        APK(1);

        /**
         * The number kept in storage; Downloader saves it through setType.
         */
        public final int value;

        Type(int value) {
            this.value = value;
        }

        /** The type with this stored value; unknown values give {@link #DEFAULT}. */
        public static Type valueOf(int value) {
            // Linear scan over the two constants: 1 gives APK, while 0 or any other number such as
            // 7 gives DEFAULT.
            for (Type type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return DEFAULT;
        }
    }

    String getId();

    String getTitle();

    String getUrl();

    String getIcon();

    Type getType();

    float getProgress();

    long getSize();

    String getMd5();

    String getPath();

    String getName();
}
