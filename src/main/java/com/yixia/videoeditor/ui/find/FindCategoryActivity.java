/*
 * Opens one category's FindFeedFragment. Every caller extra is forwarded into the fragment's
 * arguments, and the category id is pinned to an int. The three key constants hold the same
 * string, so all of them address one entry in the bundle.
 */
package com.yixia.videoeditor.ui.find;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.yixia.videoeditor.ui.base.SingleFragmentActivity;

/**
 * The video feed of one category ({@link FindFeedFragment}).
 * <p>
 * Extras: {@link #EXTRA_CATEGORY_ID} (int, the category; 0, the top videos, when absent) and
 * "categoryTitle" (its name). The same key names the category for the category screen
 * ({@code message.ui.CategoryActivity}), which is why callers put it under each of the names
 * below.
 */
public class FindCategoryActivity extends SingleFragmentActivity {

    /** The category id (int) as the category feeds read it from their arguments. */
    public static final String EXTRA_CATEGORY_ID = "categoryId";
    /** Same key as {@link #EXTRA_CATEGORY_ID}. */
    public static final String EXTRA_CATEGORY = EXTRA_CATEGORY_ID;
    /** Same key as {@link #EXTRA_CATEGORY_ID}. */
    public static final String INJECT_CATEGORY_ID = EXTRA_CATEGORY_ID;

    @Override
    protected Fragment createFragment() {
        // Copies the extras into a fresh Bundle, so the fragment's arguments are separate from the
        // intent. With no extras the Bundle starts empty.
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        // The id is rewritten as an int. If the caller gave none, or gave it as another type,
        // getIntExtra yields 0, which means the top videos.
        args.putInt(EXTRA_CATEGORY_ID, getIntent().getIntExtra(EXTRA_CATEGORY_ID, 0));
        FindFeedFragment fragment = new FindFeedFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
