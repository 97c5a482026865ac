/*
 * Renders a feed that is not a channel as an image row. getConvertView inflates the layout from
 * getLayoutId, lets findViews fill the view fields, and tags the row with a BeanArrayHolder.
 * fitEvents then gives every view from clickableViews the list manager's click listener, and
 * fitDatas tags those same views with the position and fills them from the adapter item.
 * Subclasses change only the layout or the holder that findViews reads, so these field names are
 * the contract between them and the binding code.
 */
package com.yixia.videoeditor.category.ui.singlelist.render;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.category.holder.TopicAdHolder;
import com.yixia.videoeditor.category.ui.CategoryFeedUtils;
import com.yixia.videoeditor.category.ui.singlelist.ListTypeRender;
import com.yixia.videoeditor.category.ui.singlelist.SingleListCallBack;
import com.yixia.videoeditor.category.ui.singlelist.callback.ItemMarker;
import com.yixia.videoeditor.category.ui.singlelist.callback.RenderDataProvider;
import com.yixia.videoeditor.category.ui.singlelist.helper.BeanArrayHolder;
import com.yixia.videoeditor.commom.cache.ListBean;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POFeed;
import com.yixia.videoeditor.ui.home.ads.SdkADUtil;
import com.yixia.widget.ripple.RippleUtils;

/**
 * Image row of render type A, for feeds that are not channels (topics, activities, links, ads):
 * a big image with its title, the feed's label and stamp, and the poster's avatar and name. Taps
 * go to the list manager's click listener, which reads the position tags.
 */
public class SingleChannelImageRenderA extends ListTypeRender {
    /**
     * Null when the list manager is not a RenderDataProvider; then fitEvents sets no click
     * listeners.
     */
    protected RenderDataProvider dataProvider;
    /** Tagged on the row, so the list counts the feed as shown. */
    protected BeanArrayHolder beanHolder;

    protected SimpleDraweeView imageView;
    protected TextView titleText;
    protected TextView labelText;
    protected TextView stampText;
    protected TextView nameText;
    protected SimpleDraweeView avatarView;
    /** The tappable area around the title. */
    protected View infoLayout;

    public SingleChannelImageRenderA(Context context, int viewType, int position, ListAdapter adapter,
            SingleListCallBack listCallBack) {
        super(context, viewType, position, adapter, listCallBack);
        ItemMarker manager = getListManager();
        // The cast happens only for managers that implement RenderDataProvider, so with any other
        // manager the row shows but does not respond to taps.
        if (manager instanceof RenderDataProvider) {
            dataProvider = (RenderDataProvider) manager;
        }
    }

    /** The row's layout. */
    protected int getLayoutId() {
        return R.layout.single_channel_image_render;
    }

    /** Looks up the row's views through its holder; subclasses with another holder override it. */
    protected void findViews() {
        TopicAdHolder adHolder = new TopicAdHolder(convertView);
        imageView = adHolder.topicBg;
        titleText = adHolder.topicStr;
        labelText = adHolder.adTypeTv;
        stampText = adHolder.topicVideoBgTv;
        nameText = adHolder.userNameAdTv;
        avatarView = adHolder.userHeaderIconAd;
        infoLayout = adHolder.titleInfoLl;
    }

    @Override
    public View getConvertView() {
        convertView = View.inflate(context, getLayoutId(), null);
        // Runs after inflation because the holders look up their views in convertView.
        findViews();
        beanHolder = new BeanArrayHolder(convertView);
        convertView.setTag(beanHolder);
        return super.getConvertView();
    }

    @Override
    public void fitEvents(int position) {
        super.fitEvents(position);
        if (dataProvider == null) {
            return;
        }
        View.OnClickListener listener = dataProvider.getClickListener();
        // Null entries are skipped, so a layout that lacks one of these views still binds.
        for (View view : clickableViews()) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    /** The views that open the feed or the poster's page. */
    protected View[] clickableViews() {
        // fitEvents and fitDatas both walk this array, so a view added here gets both the listener
        // and the position tag.
        return new View[]{imageView, infoLayout, avatarView, nameText};
    }

    @Override
    public void fitDatas(int position) {
        super.fitDatas(position);
        for (View view : clickableViews()) {
            if (view != null) {
                view.setTag(Integer.valueOf(position));
            }
        }
        RippleUtils.apply(infoLayout);

        Object item = adapter.getItem(position);
        // Items that are not POFeed still reset beanHolder, so a recycled row stops reporting the
        // previous feed. A ListBean becomes a one-element array, and anything else, null included,
        // an empty one. The views keep their old contents.
        if (!(item instanceof POFeed)) {
            beanHolder.setTopics(item instanceof ListBean ? new ListBean[]{(ListBean) item} : new ListBean[0]);
            return;
        }
        POFeed feed = (POFeed) item;
        beanHolder.setTopics(feed);

        if (imageView != null) {
            if (StringUtils.isNotEmpty(feed.img)) {
                ImageLoader.displayImageFromPath(imageView, feed.img);
            } else {
                // Clears a recycled row's image when the feed has no picture; the cast picks the
                // Uri overload.
                imageView.setImageURI((Uri) null);
            }
        }
        if (titleText != null) {
            // Falls back to f_title when title is empty, and sets an empty string when both are
            // empty, so a recycled row never keeps an old title; for example, title "" with
            // f_title null gives "".
            String title = StringUtils.isNotEmpty(feed.title) ? feed.title : feed.f_title;
            titleText.setText(StringUtils.isNotEmpty(title) ? title : "");
        }
        // bindFeedInfo takes all three views at once, so it is skipped when any one of them is
        // missing.
        if (labelText != null && stampText != null && nameText != null) {
            CategoryFeedUtils.bindFeedInfo(feed, labelText, stampText, nameText, context);
        }
        if (avatarView != null) {
            if (feed.user != null && StringUtils.isNotEmpty(feed.user.icon)) {
                ImageLoader.displayImageFromPath(avatarView, feed.user.icon);
            } else {
                // With no user or no icon, the bundled head_ad drawable is shown in place of the
                // poster's avatar.
                ImageLoader.displayImage(avatarView, ImageLoader.resourceUri(R.drawable.head_ad));
            }
        }
        // Runs on every bind of such a feed, so the exposure is reported again each time the row
        // is bound.
        if (feed.isOwnnerSdkAD() && feed.poIdea != null) {
            SdkADUtil.reportIdeaExposure(feed.poIdea);
        }
    }
}
