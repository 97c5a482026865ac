/*
 * Checks that LocaleSwitcher applies a chosen language to an activity's resources and saves it in
 * preferences. A new switcher then restores that saved choice through applyLanguage after the
 * locale has been reset.
 */
package com.yixia.videoeditor.base.common.helper;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocaleSwitcherTest {

    @Test
    public void chosenLanguageSwitchesTheResourcesAndIsKept() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocaleSwitcher switcher = new LocaleSwitcher(activity);

        switcher.setLanguage("zh-Hant");
        assertEquals(Locale.TRADITIONAL_CHINESE, activity.getResources().getConfiguration().getLocales().get(0));
        // The preference under "languagName" holds the language's display label from resources,
        // not the code; the code itself is saved under "language".
        assertEquals(activity.getString(R.string.setting_selectlanguage_traditional), PreferenceUtils.getString2("languagName", ""));

        // the next start applies the saved choice again
        activity.getResources().getConfiguration().setLocale(Locale.ENGLISH);
        new LocaleSwitcher(activity).applyLanguage();
        assertEquals(Locale.TRADITIONAL_CHINESE, activity.getResources().getConfiguration().getLocales().get(0));
        assertEquals("zh-Hant", PreferenceUtils.getString2("language", ""));
    }
}
