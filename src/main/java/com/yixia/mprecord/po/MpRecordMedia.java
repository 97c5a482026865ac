/*
 * Tracks the parts of one recording: buildMediaPart appends a new part and makes it current,
 * removePart drops one and may delete its files, and getDuration sums their lengths. getDuration
 * caches the total in duration only when nothing is recording. The whole object, parts included,
 * is written with Java serialization by writeFile and read back by readFile, so every field must
 * stay serializable. getKey fills mKey on first use.
 */
package com.yixia.mprecord.po;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedList;

/**
 * A recording in progress: the output directory and files, and the list of recorded parts.
 * It travels between screens as the "extra_media_object" extra and is saved to
 * mOutputObjectPath (an .obj file) so that a draft can be reloaded with readFile.
 */
public class MpRecordMedia implements Serializable {

    /**
     * Fixed, so saved .obj files still deserialize after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /** Directory that holds the parts and the output of this recording. */
    public String mOutputDirectory;
    /** Key of the recording, the name of its output directory (see getKey). */
    public String mKey;
    /** Path of the final video file. */
    public String mOutputVideoPath;
    /** Path of the .obj file this object is written to. */
    public String mOutputObjectPath;
    /** Video bitrate used for recording. */
    public int mVideoBitrate;
    /** Longest allowed recording in milliseconds. */
    public int mMaxDuration;
    /** Size of the recorded video; 0 when unknown. */
    public int videoWidth;
    public int videoHeight;
    /** Total length in milliseconds, refreshed by getDuration when no part is recording. */
    public int duration;
    /** Recorded parts in recording order. */
    public LinkedList<MediaPart> mediaList = new LinkedList<MediaPart>();
    /** Part being recorded, or the last part. */
    public MediaPart mCurrentPart;

    /**
     * Returns the key of the recording. When none is set it is taken from the name of the output
     * directory, or from the current time when there is no directory either.
     */
    public String getKey() {
        // Null and empty both count as unset. With a directory "a/b/rec7" the key becomes "rec7";
        // once set, the key stays even if the directory changes later.
        if (mKey == null || mKey.length() == 0) {
            if (mOutputDirectory != null && mOutputDirectory.length() > 0) {
                mKey = new File(mOutputDirectory).getName();
            } else {
                mKey = String.valueOf(System.currentTimeMillis());
            }
        }
        return mKey;
    }

    /**
     * Starts a new part: its file lies in the output directory, named after its start time with
     * the given extension. The part is appended to mediaList and becomes the current part.
     */
    public MediaPart buildMediaPart(int cameraId, String videoExt) {
        MediaPart part = new MediaPart();
        // index is the list size before the add, so parts get 0, 1, 2 in order; removePart does
        // not renumber, so index can differ from the part's current position.
        part.index = mediaList.size();
        part.cameraId = cameraId;
        part.startTime = System.currentTimeMillis();
        // Starting at 5000 with ".mp4" gives "dir/5000.mp4" when the directory is "dir", or just
        // "5000.mp4" when there is no directory.
        part.mediaPath = (mOutputDirectory == null ? "" : mOutputDirectory + File.separator)
                + part.startTime + videoExt;
        // As a recording part, getDuration counts it up to the present until recording is set
        // false.
        part.recording = true;
        mediaList.add(part);
        mCurrentPart = part;
        return part;
    }

    /**
     * Removes a part from mediaList and, when deleteFile is true, deletes its files.
     */
    public void removePart(MediaPart part, boolean deleteFile) {
        if (part == null) {
            return;
        }
        // MediaPart does not override equals, so only that very object is removed.
        mediaList.remove(part);
        if (deleteFile) {
            part.deleteFiles();
        }
    }

    /**
     * Total length in milliseconds of all parts; a part still recording counts up to now.
     */
    public int getDuration() {
        int total = 0;
        boolean recording = false;
        // Finished parts of 3000 and 2000 ms plus one started 1500 ms ago give 6500, and duration
        // is left as it was because a part is still recording.
        for (MediaPart part : mediaList) {
            if (part.recording) {
                recording = true;
                // Elapsed time since startTime, narrowed to int.
                total += (int) (System.currentTimeMillis() - part.startTime);
            } else {
                total += part.duration;
            }
        }
        // Only a settled total is cached, so the field never holds a running value that is stale a
        // moment later.
        if (!recording) {
            duration = total;
        }
        return total;
    }

    /**
     * Reads a recording saved by writeFile. Throws when the file is missing or unreadable.
     */
    public static MpRecordMedia readFile(String path) throws IOException, ClassNotFoundException {
        // The stream is closed even when readObject throws; a file holding another type fails the
        // cast with ClassCastException.
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
        try {
            return (MpRecordMedia) in.readObject();
        } finally {
            in.close();
        }
    }

    /**
     * Writes the recording to its mOutputObjectPath. Returns false when there is no path or the
     * write fails.
     */
    public static boolean writeFile(MpRecordMedia media) {
        // Null media, or a null or empty path, gives false without touching the disk.
        if (media == null || media.mOutputObjectPath == null || media.mOutputObjectPath.length() == 0) {
            return false;
        }
        File file = new File(media.mOutputObjectPath);
        File parent = file.getParentFile();
        // Missing parent directories are created first; if that fails, opening the stream throws
        // an IOException and the method returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(media);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // A failing close does not change the result already chosen.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }

    /**
     * One recorded segment.
     */
    public static class MediaPart implements Serializable {

        private static final long serialVersionUID = 1L;

        /** Position of the part in mediaList when it was built. */
        public int index;
        /** Camera facing the part was recorded with. */
        public int cameraId;
        /** Video file of the part. */
        public String mediaPath;
        /** Separate audio file; only drafts of old versions have one (.a). */
        public String audioPath;
        /** True while the part is being recorded. */
        public boolean recording;
        /** Start and end of the recording, System.currentTimeMillis() values. */
        public long startTime;
        public long endTime;
        /** Length in milliseconds. */
        public int duration;
        /** Kept range of the part in milliseconds. */
        public int cutStartTime;
        public int cutEndTime;

        /**
         * Deletes the video and any separate audio file; delete results are ignored, so an already
         * missing file is no error.
         */
        void deleteFiles() {
            if (mediaPath != null) {
                new File(mediaPath).delete();
            }
            if (audioPath != null) {
                new File(audioPath).delete();
            }
        }
    }
}
