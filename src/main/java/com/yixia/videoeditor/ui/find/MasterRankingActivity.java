/*
 * Reuses the category ranking screen but swaps in a fragment fixed to cateId -1 and the masters'
 * title. Whatever extras the intent carries are ignored.
 */
package com.yixia.videoeditor.ui.find;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.category.ui.CategoryRankActivity;

/**
 * The ranking of the app's video masters over all categories: the talent ranking list of
 * {@link CategoryRankActivity} with no category (-1) and the masters' title. Opened without
 * extras.
 */
public class MasterRankingActivity extends CategoryRankActivity {

    @Override
    protected Fragment createFragment() {
        CategoryRankFragment fragment = new CategoryRankFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("cateId", -1);
        // The title comes from string resources, so it follows the device language.
        bundle.putString("title", getString(R.string.miaopai_master));
        fragment.setArguments(bundle);
        return fragment;
    }
}
