package com.yixia.videoeditor.guide.view;

import android.support.v4.view.PagerAdapter;

/**
 * Adapter of a {@link VerticalViewPager}. The guide screens subclass it with their prebuilt video
 * pages: instantiateItem adds the page view to the container and returns it, destroyItem removes
 * it again.
 */
public abstract class GuidePagerAdapter extends PagerAdapter {
}
