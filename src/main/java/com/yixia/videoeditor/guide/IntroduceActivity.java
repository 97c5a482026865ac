/*
 * Shows three introduction videos as pages of a vertical pager. The video views are built up front
 * and the pager only adds and removes those same instances. Playback follows the selected page:
 * the first video starts in `onCreate`, and each page change pauses the other two videos and plays
 * the selected one.
 */
package com.yixia.videoeditor.guide;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.guide.view.GuidePagerAdapter;
import com.yixia.videoeditor.guide.view.VerticalViewPager;
import com.yixia.videoeditor.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class IntroduceActivity extends BaseActivity {

    private VerticalViewPager pager;
    private List<IndtroduceVideoView> introduceViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.introduce_layout);
        pager = (VerticalViewPager) findViewById(R.id.mVerticalViewPager);
        IndtroduceVideoView view1 = new IndtroduceVideoView(this);
        IndtroduceVideoView view2 = new IndtroduceVideoView(this);
        IndtroduceVideoView view3 = new IndtroduceVideoView(this);

        introduceViews.add(view1);
        // Page 0 is current at launch and no selection event fires for it, so its video is started
        // by hand here.
        view1.playVideo();

        introduceViews.add(view2);
        introduceViews.add(view3);

        IntroducePagerAdapter adapter = new IntroducePagerAdapter(introduceViews);
        pager.setAdapter(adapter);

        pager.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Only indices 0 to 2 match a branch. Any other index changes no playback.
                Logger2.errorTagged("sundu", "========>" + i);
                // Only the video on the selected page plays
                if (i == 0) {
                    introduceViews.get(1).pauseVideo();
                    introduceViews.get(2).pauseVideo();
                    introduceViews.get(0).playVideo();
                }
                if (i == 1) {
                    introduceViews.get(0).pauseVideo();
                    introduceViews.get(2).pauseVideo();
                    introduceViews.get(1).playVideo();
                }
                if (i == 2) {
                    introduceViews.get(0).pauseVideo();
                    introduceViews.get(1).pauseVideo();
                    introduceViews.get(2).playVideo();
                }

            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
        pager.setScrollDurationFactor(1.5);


    }

    /**
     * Serves the prebuilt views as the pages themselves and never recreates them, so each video
     * view keeps its own state across page changes.
     */
    public static class IntroducePagerAdapter extends GuidePagerAdapter {

        private List<IndtroduceVideoView> views;

        public IntroducePagerAdapter(List<IndtroduceVideoView> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key returned by `instantiateItem` is the view itself, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view at a position is always the same instance, so it must be removed in
            // `destroyItem` before it can be added again.
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the page from the container but keeps it in the list for reuse.
            container.removeView(views.get(position));
        }
    }

}
