/*
 * Plain mutable holder whose public fields are set one by one by the code that picks a theme.
 * There is no parsing, validation or database mapping, so width, height and duration stay 0 until
 * they are set.
 */
package com.yixia.videoeditor.po;

/**
 * A downloaded sticker theme chosen in the editor, kept in AppGlobals.themeSingleMap and turned
 * into a POStick. type, width, height and duration follow the sticker's own config; themeFolder is
 * where its files are.
 */
public class POThemeSingle {

    public String sthid;
    public String category;
    public String themeName;
    public int type;
    public int width;
    public int height;
    public int duration;
    public String themeIcon;
    public String themeDownloadUrl;
    public String themeFolder;
    public boolean isHasSound;
}
