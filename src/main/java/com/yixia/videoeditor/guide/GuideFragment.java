/*
 * Plays an introduction made of three full-screen videos in a vertical pager, then shows a
 * pull-down photo wall that leads out of the intro. onViewCreated builds the three video pages
 * from asset clips and sets the pager so only the selected page plays. It also links the photo
 * wall's animation progress to the arrow, to the third page's content and to the alpha of the
 * whole content. Playback callbacks move things forward: onComplete turns to the next page,
 * onProgress past 3000 ms on the last page brings in the wall, and a delayed auto-expand follows.
 * Nothing plays until startVideo sets started, and the page listener and pause/resume check that
 * flag first. finishIntro, reached from the go views or from the wall expanding past 0.9, stops
 * the video, hands back to the host activity and restores volume.
 */
package com.yixia.videoeditor.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.guide.view.GuidePagerAdapter;
import com.yixia.videoeditor.guide.view.PullToShowPhotoWallView;
import com.yixia.videoeditor.guide.view.VerticalViewPager;
import com.yixia.videoeditor.ui.FragmentTabsActivity;
import com.yixia.videoeditor.videoplay.gesture.PlaybackListener;
import com.yixia.videoeditor.videoplay.utils.VideoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GuideFragment extends Fragment implements OnClickListener ,PlaybackListener, IndtroduceVideoView.Listener {
    private AppCompatImageView arrowImage;
    private GuideAdapter adapter;
    private VerticalViewPager viewPager;
    private View rootView;
    private TextView goTextView;
    private PullToShowPhotoWallView photoWallView;
    private View arrowLayout;
    /**
     * The three pages in order; indexes 0 to 2 are used directly as pager positions, and the
     * adapter holds this same list.
     */
    private List<IndtroduceVideoView> videoViews = new ArrayList<>();
    private View contentView;
    private View goButton;
    /**
     * Set when the content fade-out starts; fadeOutContent and the expand listener check it before
     * exiting.
     */
    private boolean exiting = false;
    /**
     * False until startVideo; until then page selection and pause/resume leave playback alone.
     */
    private boolean started = false;
    /**
     * Set once the third video passes 3000 ms and the wall's show animation begins; the
     * auto-expand in onComplete requires it.
     */
    private boolean photoWallShown = false;
    /**
     * Makes the delayed auto-expand fire at most once.
     */
    private boolean photoWallOpened = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout params are not applied here; the
        // returned view is attached by the fragment manager.
        rootView = inflater.inflate(R.layout.introduce_layout, null);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fullscreen only for the intro; finishIntro clears this flag again.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        PreferenceUtils.saveBoolean("introduce_volume", false);
        viewPager = (VerticalViewPager) view.findViewById(R.id.mVerticalViewPager);
        photoWallView = (PullToShowPhotoWallView) view.findViewById(R.id.mPTSWallView);
        arrowLayout = view.findViewById(R.id.ll_down_arrow);
        arrowImage = (AppCompatImageView) view.findViewById(R.id.mVectorArrow);
        contentView = view.findViewById(R.id.mRootView);
        goButton = view.findViewById(R.id.tipic_go);
        goTextView = (TextView) view.findViewById(R.id.gomiaopai);
        view.findViewById(R.id.interceptView).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // swallows clicks so they do not reach the views below
            }
        });
        goTextView.setOnClickListener(this);
        goButton.setOnClickListener(this);
        // The go button fades in from alpha 0 over 800 ms.
        fadeInView(goButton, 800);
        final AnimatedVectorDrawableCompat avdc = AnimatedVectorDrawableCompat.create(getContext(), R.drawable.doubel_adown_arrow_anim_y);
        arrowImage.setImageDrawable(avdc);
        avdc.start();

        // While the wall shows itself, the arrow follows the wall's bezier control point and its
        // alpha rises linearly from 0.3 at percentage 0 to 1.0 at 1; for example 0.5 gives 0.65.
        photoWallView.setStartAnimUpdateListener(new PullToShowPhotoWallView.AnimUpdateListener() {
            @Override
            public void onAnimUpdate(float percentage) {
                if (arrowLayout.getVisibility() != View.VISIBLE) {
                    arrowLayout.setVisibility(View.VISIBLE);
                }
                float pointY = photoWallView.getBezierControlY();
                arrowLayout.setAlpha(0.3f + 0.7f * percentage);
                arrowLayout.setY(pointY);
            }
        });
        photoWallView.setExpandAnimUpdateListener(new PullToShowPhotoWallView.AnimUpdateListener() {
            @Override
            public void onAnimUpdate(float percentage) {
                float pointY = photoWallView.getBezierControlY();
                float arrawoAlpha = 0;
                // The arrow and the third page's content share one alpha: 1 below 0.3, then 4 -
                // 10p falling from 1 at 0.3 to 0 at 0.4 (0.35 gives 0.5), and 0 above 0.4.
                if (percentage < 0.3f)
                    arrawoAlpha = 1;
                else if (percentage >= 0.3f && percentage <= 0.4f)
                    arrawoAlpha = 4 - 10 * percentage;
                arrowLayout.setAlpha(arrawoAlpha);
                arrowLayout.setY(pointY);
                // Index 2 is used because the wall only expands while the last page is showing.
                videoViews.get(2).findViewById(R.id.rl_content).setAlpha(arrawoAlpha);
                if (percentage >= 0.6f) {
                    // 3 - 3p is clamped to 0..1, so the whole content stays opaque until about
                    // 0.67 and fades to 0 at 1.0; for example 0.8 gives 0.6.
                    float contentAlpha = 3 - 3 * percentage;
                    if (contentAlpha < 0) contentAlpha = 0;
                    if (contentAlpha > 1) contentAlpha = 1;
                    contentView.setAlpha(contentAlpha);
                }
                // Leaves the intro once the wall is 90% expanded, unless the go-button fade has
                // already started an exit.
                if (percentage >= 0.9f && !exiting) {
                    finishIntro();
                }
            }
        });

        new File(VideoApplication.getInstance().getBaseDirectory(), "Common/introdouce").getAbsolutePath();
        // Each view gets its page index and this fragment as the listener for its playback and
        // volume callbacks.
        IndtroduceVideoView videoView1 = new IndtroduceVideoView(getContext());
        videoView1.setup(0, this);
        videoView1.setShowArrow(true);
        IndtroduceVideoView videoView2 = new IndtroduceVideoView(getContext());
        videoView2.setup(1, this);
        videoView2.setShowArrow(true);

        IndtroduceVideoView videoView3 = new IndtroduceVideoView(getContext());
        videoView3.setup(2, this);
        // The last page shows no arrow of its own; arrowLayout appears with the wall's animation
        // instead.
        videoView3.setShowArrow(false);
        //引导界面的三个视频
        videoView1.setPlayerVideoPathAssets("one.mp4");
        videoView2.setPlayerVideoPathAssets("two.mp4");
        videoView3.setPlayerVideoPathAssets("three.mp4");
        videoViews.add(videoView1);
        videoViews.add(videoView2);
        videoViews.add(videoView3);

        adapter = new GuideAdapter(videoViews);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page changes before startVideo are ignored; after it, each branch stops the
                // other two pages and starts the selected one, so at most one video plays.
                if (started) {
                    if (position == 0) {
                        videoViews.get(1).stopPlay();
                        videoViews.get(2).stopPlay();
                        videoViews.get(0).startPlay();
                    }

                    if (position == 1) {
                        videoViews.get(0).stopPlay();
                        videoViews.get(2).stopPlay();
                        videoViews.get(1).startPlay();
                    }

                    if (position == 2) {
                        // Reaching the last page locks paging, so the intro can only end through
                        // the wall or the go views.
                        viewPager.setScrollAble(false);
                        videoViews.get(0).stopPlay();
                        videoViews.get(1).stopPlay();
                        videoViews.get(2).startPlay();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.setAdapter(adapter);
        // Opens on the first page; playback waits for startVideo.
        viewPager.setCurrentItem(0);
        // Player type 1 is used during the intro, and finishIntro switches to type 2.
        VideoManager.getInstance(getContext()).switchPlayerType(getContext(), 1);
    }

    @Override
    public void onClick(View v) {
        // Both the go button and the go text route here.
        fadeOutContent();
    }


    private void fadeOutContent() {
        if (!exiting) {
            final ObjectAnimator oa = ObjectAnimator.ofFloat(contentView, View.ALPHA, 1, 0);
            oa.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Set at the start, not the end, so a second click during the 400 ms fade is
                    // ignored.
                    exiting = true;

                }
            });
            oa.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The host is handed back only after the content is fully transparent.
                    finishIntro();
                }
            });
            oa.setDuration(400);
            oa.start();
        }
    }

    private void finishIntro() {
        // Acts only when hosted by FragmentTabsActivity; under any other host nothing is stopped,
        // unflagged or restored.
        if (getActivity() instanceof FragmentTabsActivity) {
            // Only the visible page can be playing, because the page listener stops the others.
            videoViews.get(viewPager.getCurrentItem()).stopPlay();
            ((FragmentTabsActivity) getActivity()).hideIntroduce();
            VideoManager.getInstance(getContext()).switchPlayerType(getContext(), 2);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            restoreVolume();
        }
    }

    public void restoreVolume() {
        // Fallback used if reading the system volume throws.
        float volume = 0.5f;
        try {
            AudioManager audioManager = (AudioManager) getActivity()
                    .getSystemService(Context.AUDIO_SERVICE);
            int current = audioManager
                    .getStreamVolume(AudioManager.STREAM_SYSTEM);
            int max = audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
            // the system volume as a share of its maximum
            volume = (float) current / max;

        } catch (Exception e) {

        }
        try {
            // The same ratio goes to both channels; for example a system volume of 5 out of 7
            // gives about 0.71.
            VideoManager.getInstance(getContext()).setVolume(volume, volume);
        } catch (Exception e) {

        }
        Logger2.errorTagged("zhangsan", "-------- 打开声音 ---" + volume);
    }


    @Override
    public void onVolumeOff() {
        try {
            // Mutes both channels and then refreshes each page's volume indicator; if anything
            // throws, the rest is skipped silently.
            VideoManager.getInstance(getContext()).setVolume(0, 0);
            updateVolumeState();
            Logger2.errorTagged("zhangsan", "-------- 关闭声音");
        } catch (Exception e) {

        }

    }


    @Override
    public void onVolumeOn() {
        // Unmuting goes back to the current system-volume ratio, not to a stored level.
        restoreVolume();
        updateVolumeState();
    }

    public void updateVolumeState() {
        // Every page is refreshed, not just the visible one, so all indicators agree.
        if (videoViews != null) {
            for (int i = 0; i < videoViews.size(); i++) {
                videoViews.get(i).setVolumeState();
            }
        }

    }

    /**
     * Serves the pre-built views as pages; the same instances are reused, so each one must be
     * removed in destroyItem before the pager adds it again.
     */
    public static class GuideAdapter extends GuidePagerAdapter {

        private List<IndtroduceVideoView> views;

        public GuideAdapter(List<IndtroduceVideoView> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The key returned by instantiateItem is the page view itself.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View child = views.get(position);
            // A view can have only one parent, so this relies on destroyItem having removed it
            // earlier.
            container.addView(child);
            return child;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }
    }

    @Override
    public void onComplete() {
        // Pages 0 and 1 advance on completion unless the fragment is paused, so a clip ending in
        // the background does not move the pager.
        if (viewPager.getCurrentItem() < 2) {
            if (!paused)
                viewPager.nextPage();
        } else if (viewPager.getCurrentItem() == 2) {
            // On the last page the wall expands 2 s after the clip ends, but only if onProgress
            // has shown it, it is not already expanded, and it has not yet been auto-opened.
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!photoWallView.isExpanded() && !photoWallOpened && photoWallShown) {
                        photoWallOpened = true;
                        photoWallView.expand();
                    }
                }
            }, 2000);
        }
    }

    @Override
    public void onProgress(int position, long currentPosition, long duration) {
        // Fires once, when the last page's own video passes 3000 ms.
        if (viewPager.getCurrentItem() == 2 && position == 2 && !photoWallShown) {
            if (currentPosition >= 3000) {
                photoWallShown = true;
                // The go button fades out over 500 ms while the go text fades in to take its
                // place.
                fadeOutView(goButton, 500);
                showGoText();
                if (photoWallView.getVisibility() != View.VISIBLE) {
                    photoWallView.setVisibility(View.VISIBLE);
                }
                // Its progress drives arrowLayout through the start listener set in onViewCreated.
                photoWallView.startShowAnim();
            }
        }
    }


    public void showGoText() {
        goTextView.setVisibility(View.VISIBLE);
        final ObjectAnimator oa = ObjectAnimator.ofFloat(goTextView, View.ALPHA, 0, 1);
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
        oa.setDuration(500);
        oa.start();
    }

    /**
     * Always starts from alpha 0, whatever the view's current alpha.
     */
    public void fadeInView(final View view, long duration) {

        final ObjectAnimator oa = ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1);
        oa.setDuration(duration);
        oa.start();
    }

    /**
     * Set to GONE after fading, so the view stops taking clicks and space.
     */
    public void fadeOutView(final View view, long duration) {
        final ObjectAnimator oa = ObjectAnimator.ofFloat(view, View.ALPHA, 1, 0);
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
        oa.setDuration(duration);
        oa.start();
    }


    /**
     * Also read by onComplete to block auto-advance while in the background.
     */
    boolean paused = false;

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only the current page, and only once playback has begun.
        paused = true;
        if (started) {

            videoViews.get(viewPager.getCurrentItem()).pausePlay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only after a pause that followed startVideo; the flag is then cleared for the
        // next cycle.
        if (paused) {
            if (started) {
                videoViews.get(viewPager.getCurrentItem()).resumePlay();
            }
        }
        paused = false;
    }

    /**
     * Called from outside the fragment to begin the intro.
     */
    public void startVideo() {
        startCurrentVideo();
    }

    public void startCurrentVideo() {
        // Only the first call starts a video; later calls do nothing.
        if (!started) {
            videoViews.get(viewPager.getCurrentItem()).startPlay();
            started = true;
        }

    }

    private boolean unusedFlag = false;

}
