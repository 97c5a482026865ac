/*
 * Holds the names of the effects applied to one video; Gson maps its fields one-to-one to JSON
 * keys, so renaming a field changes the stored format and older uploads no longer fill it.
 */
package com.yixia.videoeditor.recorder.po;

/**
 * The effects a video was made with. An upload stores it as Gson JSON in the upload_theme column
 * and UploaderHelper reads it back with Gson, so the JSON keys are the field names. A name of
 * "Empty" or an empty name means the effect was not used.
 */
public class ThemeObject {

    /** MV theme. */
    public String mMVThemeName;
    /** Sound (voice change) theme. */
    public String mSoundThemeName;
    /** Speed theme. */
    public String mSpeedThemeName;
    /** Filter. */
    public String mFilterThemeName;
    /** Watermark. */
    public String mWatermarkThemeName;
    /** The original sound is muted. */
    public boolean mOrgiMute;
    /** The theme music is muted. */
    public boolean mThemeMute;

    /**
     * Gson uses this no-argument constructor when it reads the JSON back, so unset fields stay
     * null or false.
     */
    public ThemeObject() {
    }
}
