/*
 * Gives ViewPager.OnPageChangeListener a local name and adds no methods.
 */
package com.yixia.videoeditor.ui.view;

import android.support.v4.view.ViewPager;

public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}
