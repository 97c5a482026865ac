/*
 * Runs the first-launch interest picker: a three-column grid of categories built from resource
 * arrays, where the user taps up to five. Taps add to or remove from `selectedCategories`, whose
 * order follows the order of the taps. Either button calls `enterHome`. It saves the chosen
 * category ids as JSON in preferences and then opens the tabbed home screen. The start button also
 * hands the chosen categories, in tap order, to the category repository to reorder them. The
 * activity finishes after launching home, and pressing back exits the whole app.
 */
package com.yixia.videoeditor.guide;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.category.data.CategoryRepository;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.po.GuidePoCategory;
import com.yixia.videoeditor.po.POCategory;
import com.yixia.videoeditor.po.POCategoryIndex;
import com.yixia.videoeditor.ui.FragmentTabsActivity;
import com.yixia.videoeditor.ui.base.BaseActivity;
import com.yixia.widget.toast.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private TextView nextButton;
    private TextView startButton;
    private GridLayoutManager layoutManager;
    private GuideCategoryAdapter adapter;
    /**
     * Upper bound on picks: once five categories are selected, a further tap on an unselected cell
     * shows a toast and selects nothing.
     */
    private int maxSelectCount = 5;
    private ArrayList<GuidePoCategory> categories = new ArrayList<>();
    /**
     * Holds the same instances stored in `categories`, in tap order. That order is the order of
     * the saved JSON and of the list passed for reordering.
     */
    private ArrayList<GuidePoCategory> selectedCategories = new ArrayList<>();
    /**
     * The ids, image resources and names are parallel arrays: index i of each describes the same
     * grid cell.
     */
    private int[] categoryIds;
    private int[] imageIds;
    private String[] categoryNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_layout);
        recyclerView = (RecyclerView) findViewById(R.id.guide_select_group);
        nextButton = (TextView) findViewById(R.id.next);
        startButton = (TextView) findViewById(R.id.start);
        // Three columns, so for example nine categories lay out as three rows.
        layoutManager = new GridLayoutManager(this, 3);
        adapter = new GuideCategoryAdapter();
        recyclerView.setLayoutManager(layoutManager);
        nextButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        // Categories must be loaded before `initViews` attaches the adapter, so the first layout
        // pass sees the full list.
        loadCategories();
        initViews();
    }

    private void loadCategories() {
        categoryIds = getResources().getIntArray(R.array.guide_actegory_id);
        categoryNames = getResources().getStringArray(R.array.guide_actegory_name);

        // Drawable ids cannot be read with `getIntArray`, so the image array is read as a
        // `TypedArray` and resolved one entry at a time.
        TypedArray ar = getResources().obtainTypedArray(R.array.guide_actegory_imageids);
        int len = ar.length();
        imageIds = new int[len];
        for (int i = 0; i < len; i++)
            imageIds[i] = ar.getResourceId(i, 0);
        // Returns the `TypedArray` to the framework pool. It must not be read after this.
        ar.recycle();

        if (categories != null) {
            // Clearing first keeps a repeated call from appending duplicate cells.
            if (categories.size() > 0)
                categories.clear();
            for (int i = 0; i < categoryIds.length; i++) {
                // An index is skipped when the image or name array is shorter, so the cell count
                // is the shortest of the three lengths. For example, 10 ids, 9 images and 10 names
                // give 9 cells.
                if (imageIds.length - 1 < i)
                    continue;
                if (categoryNames.length - 1 < i)
                    continue;
                GuidePoCategory category = new GuidePoCategory();
                category.image = imageIds[i];
                category.isSelect = false;
                category.poCategory = new POCategory();
                category.poCategory.categoryId = categoryIds[i];
                category.poCategory.categoryName = categoryNames[i];
                categories.add(category);
            }
        }
    }

    private void initViews() {
        // Darken the "next" text while it is pressed
        nextButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        nextButton.setTextColor(getResources().getColor(R.color.color_23232b));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        nextButton.setTextColor(getResources().getColor(R.color.color_23232b));
                        break;
                    case MotionEvent.ACTION_UP:
                        nextButton.setTextColor(getResources().getColor(R.color.color_919191));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        nextButton.setTextColor(getResources().getColor(R.color.color_919191));
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener still fires
                // `onClick` for the tap.
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Start leads to `enterHome(true)`, which saves the picks and also reorders categories.
        // Next leads to `enterHome(false)`, which only saves the picks.
        switch (v.getId()) {
            case R.id.start:
                enterHome(true);
                break;

            case R.id.next:
                enterHome(false);
                break;
        }
    }

    private void enterHome(boolean isStart) {
        long time = System.currentTimeMillis();
        try {
            // Builds `{"select":[{"categoryid":N},...]}` in tap order. For example, picks with ids
            // 3 then 7 give `{"select":[{"categoryid":3},{"categoryid":7}]}`. With no picks,
            // nothing is written.
            if (selectedCategories != null && selectedCategories.size() > 0) {

                JSONObject categoriesObj = new JSONObject();
                JSONArray categoriesJsonArray = new JSONArray();

                int select = 0;
                try {
                    for (select = 0; select < selectedCategories.size(); select++) {
                        JSONObject sendCategoriesObject = new JSONObject();
                        // An entry without a `poCategory` still adds an empty object to the array,
                        // so the array length always equals the number of entries visited.
                        if (selectedCategories.get(select) != null && selectedCategories.get(select).poCategory != null)
                            sendCategoriesObject.putOpt("categoryid", selectedCategories.get(select).poCategory.categoryId);
                        categoriesJsonArray.put(sendCategoriesObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The same JSON goes under "guideinterst" in every case, and under
                // "guideinterstsort" as well when the start button was used.
                if (categoriesJsonArray.length() > 0) {
                    categoriesObj.put("select", categoriesJsonArray);
                    PreferenceUtils.putString("guideinterst", categoriesObj.toString());
                    if (isStart)
                        PreferenceUtils.saveString("guideinterstsort", categoriesObj.toString());
                }
            }
        } catch (Exception e) {
        }

        // Each pick is wrapped in a `POCategoryIndex`, keeping tap order. A failure is only
        // logged, so navigation still happens.
        if (isStart) {
            ArrayList<POCategoryIndex> indexList = new ArrayList<>();
            try {
                if (selectedCategories != null && selectedCategories.size() > 0) {
                    for (int i = 0; i < selectedCategories.size(); i++) {
                        indexList.add(new POCategoryIndex(selectedCategories.get(i).poCategory));
                    }
                    new CategoryRepository().reorderCategories(indexList);
                }
            } catch (Exception e) {
                Logger2.errorTagged("sundu", "引导----" + e.toString());
            }
        }

        // Reuses the intent that launched this screen and only retargets it to
        // `FragmentTabsActivity`, so its extras and flags carry over to the home screen.
        if (getIntent() != null) {
            getIntent().setClass(GuideActivity.this, FragmentTabsActivity.class);
            startActivity(getIntent());
            // Calls `finish` only if the activity is not already finishing, so the guide leaves
            // the back stack after home opens.
            if (!GuideActivity.this.isFinishing())
                GuideActivity.this.finish();
        } else {
            startActivity(new Intent(GuideActivity.this, FragmentTabsActivity.class));
            Logger2.errorTagged("sundu", "------开启首页-----" + (System.currentTimeMillis() - time));
            if (!GuideActivity.this.isFinishing())
                GuideActivity.this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back here does not lead to home: after the default handling, the activity finishes and
        // the whole application exits.
        super.onBackPressed();
        GuideActivity.this.finish();
        VideoApplication.getInstance().exitApp();
    }

    /**
     * Binds the `categories` grid and toggles membership in `selectedCategories` when a cell is
     * tapped. A single instance serves as the click listener for every cell.
     */
    private class GuideCategoryAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(GuideActivity.this).inflate(R.layout.guide_item_layout, parent, false);
            return new CategoryViewHolder(view);
        }

        /**
         * Stores the adapter position in the root layout's tag for `onClick`. It sets the selected
         * state from `selectedCategories`, so a recycled view never shows a stale highlight.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((CategoryViewHolder) holder).rootLayout.setTag(position);
            ((CategoryViewHolder) holder).imageView.setImageResource(categories.get(position).image);
            ((CategoryViewHolder) holder).imageView.setSelected(selectedCategories.contains(categories.get(position)));
            ((CategoryViewHolder) holder).nameView.setText(categories.get(position).poCategory.categoryName);
            ((CategoryViewHolder) holder).rootLayout.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        @Override
        public void onClick(View v) {
            // The tag set in `onBindViewHolder` is the index into `categories`.
            int tag = (int) v.getTag();
            ImageView imageView = (ImageView) v.findViewById(R.id.guide_item_image);
            // The image's selected flag decides whether the tap removes the category from
            // `selectedCategories` or adds it.
            if (imageView.isSelected()) {
                imageView.setSelected(false);
                if (selectedCategories.contains(categories.get(tag)))
                    selectedCategories.remove(categories.get(tag));
            } else {
                // At five picks the limit toast is shown and the method returns before the image
                // or the list changes.
                if (selectedCategories.size() >= maxSelectCount) {
                    ToastUtil.showShortText(getResources().getString(R.string.guide_select_mast_more));
                    return;
                }
                imageView.setSelected(true);
                selectedCategories.add(categories.get(tag));
            }
        }
    }

    /**
     * Looks up the root layout, image and name views once per inflated item, so binding does not
     * search the view tree again.
     */
    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;
        private ImageView imageView;
        private TextView nameView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.guide_root_layout);
            imageView = (ImageView) itemView.findViewById(R.id.guide_item_image);
            nameView = (TextView) itemView.findViewById(R.id.guide_item_name);
        }
    }
}
