/*
 * Stores a mention candidate as an ORMLite row copied from a POUser, together with a sort key
 * derived from the nickname. The POUser constructor computes that key at once. Rows read back, or
 * objects made with the no-argument constructor, compute it on the first getPinyin call and keep
 * it after that.
 */
package com.yixia.videoeditor.po;

import android.icu.text.Transliterator;
import android.os.Build;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A user that can be mentioned with "@", with the pinyin spelling of the nickname used to sort
 * the list.
 */
@DatabaseTable(tableName = "POUserAt")
public class POUserAt implements DontObs, Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField
    public String suid;
    @DatabaseField
    public String nickname;
    @DatabaseField
    public String icon;
    @DatabaseField
    public boolean sinaV;
    @DatabaseField
    public int talent_v;
    /**
     * Stored with the row, so rows read back with a value do not run the transliteration again.
     */
    @DatabaseField
    private String pinyin;

    public POUserAt() {
    }

    /**
     * user must not be null; the fields are copied here, so later changes to the POUser are not
     * seen.
     */
    public POUserAt(POUser user) {
        suid = user.suid;
        nickname = user.nickname;
        icon = user.icon;
        sinaV = user.sinaV;
        talent_v = user.talent_v;
        pinyin = toPinyin(nickname);
    }

    /**
     * The nickname in Latin letters, Chinese characters written as pinyin without tones, e.g.
     * "秒拍" gives "miao pai"; "" for no nickname.
     */
    public String getPinyin() {
        // Computed only while null, so once set it no longer follows later changes to nickname.
        if (pinyin == null) {
            pinyin = toPinyin(nickname);
        }
        return pinyin;
    }

    /**
     * Uses the platform's Han-Latin transliteration (Android 10 and later); on older systems the
     * nickname is returned unchanged, so Chinese names sort after Latin ones.
     */
    private static String toPinyin(String text) {
        // Null and empty give "", which also stops getPinyin from recomputing after its first
        // call.
        if (text == null || text.length() == 0) {
            return "";
        }
        if (Build.VERSION.SDK_INT >= 29) {
            try {
                // Latin-ASCII after Han-Latin removes the tone marks, so the key holds plain ASCII
                // letters.
                return Transliterator.getInstance("Han-Latin; Latin-ASCII").transliterate(text);
            } catch (RuntimeException e) {
                // Any runtime failure of the transliterator falls back to the raw text instead of
                // failing the list.
                return text;
            }
        }
        return text;
    }
}
