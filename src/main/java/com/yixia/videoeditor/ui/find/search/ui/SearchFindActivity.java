/*
 * Swaps one container between a landing fragment and a results fragment by hiding and showing
 * them, with resultsShown tracking which one is visible. A keyboard search, or a call to search,
 * normalises the keyword, saves it to the history table and shows the results. Emptying the box,
 * or pressing back while results show, returns to the landing page and reloads its history. After
 * recreation both fragments are found again by the tags "hot" and "result", so those tags must
 * stay in step between onCreate and showResults.
 */
package com.yixia.videoeditor.ui.find.search.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.db.DbHelper;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POSearchHistory;
import com.yixia.videoeditor.ui.base.AfterTextWatcher;
import com.yixia.videoeditor.ui.base.BaseActivity;

/**
 * The search screen: a search box over the search landing page ({@link SearchHotFragment}: the
 * history and the hot keywords) or, once a search is made, its results
 * ({@link SearchResultFragment}: videos and users). Every search is kept in the history.
 * <p>
 * Extras: "KeyWords" (the hot word shown as the hint; searching with an empty box searches for
 * it) and "from" (where the search was opened from).
 */
public class SearchFindActivity extends BaseActivity {

    /** The history rows of this screen. */
    public static final String HISTORY_TYPE = "search_friendAndVideo";

    /** Hides the soft keyboard of the search box, e.g. when a list under it is scrolled. */
    public final SoftInputHelper softInputHelper = new SoftInputHelper();

    private EditText searchEdit;
    private String hintKeyword;
    private SearchHotFragment hotFragment;
    private SearchResultFragment resultFragment;
    /**
     * Drives both back handling and the empty-box watcher; after recreation it is rebuilt from
     * whether the results fragment is hidden.
     */
    private boolean resultsShown;
    private DbHelper<POSearchHistory> historyDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_find);
        hintKeyword = getIntent().getStringExtra("KeyWords");

        searchEdit = (EditText) findViewById(R.id.search);
        if (StringUtils.isNotEmpty(hintKeyword)) {
            searchEdit.setHint(hintKeyword);
        }
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the keyboard's search action, and also a hardware Enter but only on key
                // down, so one press does not search twice. event can be null for soft keyboard
                // actions.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    search(searchEdit.getText().toString());
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new AfterTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // An emptied box goes back to the history and hot keywords.
                if (s.length() == 0 && resultsShown) {
                    showHotPage();
                }
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                softInputHelper.hideSoftInput(SearchFindActivity.this);
                finish();
            }
        });

        FragmentManager manager = getSupportFragmentManager();
        // The fragment manager restores both fragments itself, so only the fields are re-bound
        // here. resultsShown is re-derived because the boolean is not saved.
        if (savedInstanceState != null) {
            hotFragment = (SearchHotFragment) manager.findFragmentByTag("hot");
            resultFragment = (SearchResultFragment) manager.findFragmentByTag("result");
            resultsShown = resultFragment != null && !resultFragment.isHidden();
        }
        // Runs on a first start, or when no landing fragment was restored, so exactly one is
        // added.
        if (hotFragment == null) {
            hotFragment = new SearchHotFragment();
            manager.beginTransaction().add(R.id.fragment_container, hotFragment, "hot").commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (resultsShown) {
            // Back from the results clears the box and returns to the landing page instead of
            // closing the screen.
            searchEdit.setText("");
            showHotPage();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Searches for text (the hint keyword when text is empty): the text goes into the search box
     * and the history, and the results page shows its videos and users.
     */
    public void search(String text) {
        // Example: "  cats " becomes "cats". A blank box falls back to the hint, so with the hint
        // " dogs" the search is for "dogs"; with no hint the call returns and does nothing.
        String keyword = text != null ? text.trim() : "";
        if (keyword.length() == 0) {
            keyword = hintKeyword != null ? hintKeyword.trim() : "";
        }
        if (keyword.length() == 0 || isFinishing()) {
            return;
        }
        // The box shows the keyword actually searched, with the cursor at its end. The text is
        // non-empty, so the watcher does not switch pages here.
        searchEdit.setText(keyword);
        searchEdit.setSelection(keyword.length());
        softInputHelper.hideSoftInput(this);
        saveHistory(keyword);
        showResults(keyword);
    }

    private void saveHistory(String keyword) {
        if (historyDb == null) {
            historyDb = new DbHelper<POSearchHistory>();
        }
        // Deletes any earlier row with the same keyword and type before inserting. A repeated
        // search therefore leaves one row with a fresh updatetime, not a duplicate.
        historyDb.remove(POSearchHistory.class, "keys", keyword, "searchType", HISTORY_TYPE);
        POSearchHistory history = new POSearchHistory();
        history.keys = keyword;
        history.searchType = HISTORY_TYPE;
        history.updatetime = System.currentTimeMillis();
        historyDb.create(history);
    }

    private void showResults(String keyword) {
        FragmentManager manager = getSupportFragmentManager();
        resultsShown = true;
        // On the first search the fragment is created with the keyword both as an argument and on
        // its field; later searches reuse it and only swap the keyword.
        if (resultFragment == null) {
            resultFragment = new SearchResultFragment();
            Bundle args = new Bundle();
            args.putString("KeyWords", keyword);
            resultFragment.setArguments(args);
            resultFragment.keyword = keyword;
            manager.beginTransaction().hide(hotFragment).add(R.id.fragment_container, resultFragment, "result").commit();
            // Forces the commit to run now, so the fragment's view exists for getView below; a
            // plain commit would leave it null at this point.
            manager.executePendingTransactions();
            // The result pages (videos, users) are made when the pager is laid out; the search
            // starts once they are there.
            final View view = resultFragment.getView();
            if (view != null) {
                view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed on the first layout pass, so the results load once and not on
                        // every later layout.
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        if (!isFinishing()) {
                            resultFragment.refreshResults();
                        }
                    }
                });
            }
        } else {
            resultFragment.keyword = keyword;
            manager.beginTransaction().hide(hotFragment).show(resultFragment).commit();
            // The reused fragment already has its pages, so it can refresh at once with the new
            // keyword.
            resultFragment.refreshResults();
        }
    }

    private void showHotPage() {
        resultsShown = false;
        FragmentManager manager = getSupportFragmentManager();
        // Null until the first search, when only the landing fragment exists and there is nothing
        // to swap.
        if (resultFragment != null) {
            manager.beginTransaction().hide(resultFragment).show(hotFragment).commit();
        }
        // Reloaded because a search made since the last visit may have added a keyword or moved it
        // to the top.
        hotFragment.refreshHistory();
        hotFragment.updateLoadingState();
    }

    /** Hides the soft keyboard and takes the focus off the search box. */
    public class SoftInputHelper {
        /**
         * Hides the keyboard for the window and then for the search box, and drops the box's
         * focus. Before onCreate binds searchEdit, only the window-level hide runs.
         */
        public void hideSoftInput(Activity activity) {
            DeviceUtils.hideSoftInput(activity);
            if (searchEdit != null) {
                DeviceUtils.hideSoftInput(activity, searchEdit);
                searchEdit.clearFocus();
            }
        }
    }
}
