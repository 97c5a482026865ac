/*
 * Shows a ranked list of users for one category. The activity only builds CategoryRankFragment and
 * hands it the category id and title from its launch intent. The fragment, a PagePullFragment,
 * loads POCategoryRank pages through CategoryRepository and binds each row through a cached
 * RankItemHolder. Rows get rank images for the first three, up to three thumbnails on the first
 * row, and a relation button per user. Tapping a row opens that user's MyPage, and lifecycle
 * callbacks report page start, resume and play state.
 */
package com.yixia.videoeditor.category.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.analytics.ReportState;
import com.yixia.videoeditor.base.common.helper.DeepLinkHandler;
import com.yixia.videoeditor.category.data.CategoryRepository;
import com.yixia.videoeditor.commom.utils.ConvertUtils;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.my.ui.SimpleWebView;
import com.yixia.videoeditor.po.POCategoryRank;
import com.yixia.videoeditor.ui.base.RelationCallback;
import com.yixia.videoeditor.ui.base.SingleFragmentActivity;
import com.yixia.videoeditor.ui.base.widget.PagePullFragment;
import com.yixia.videoeditor.ui.helper.RelationButtons;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;

import java.util.List;

public class CategoryRankActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        CategoryRankFragment fragment = new CategoryRankFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("cateId", getIntent().getIntExtra("cateId", -1));
        bundle.putString("title", getIntent().getStringExtra("title"));
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Supplies data through loadPage and rows through getView for the list that PagePullFragment
     * manages, and reads items back with getItem(position).
     */
    public static class CategoryRankFragment extends PagePullFragment<POCategoryRank> {

        private int cateId;
        private String title;
        private CategoryRepository categoryRequest;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflating with a null parent means the layout root's own layout_ attributes are not
            // applied.
            return inflater.inflate(R.layout.category_rank, null);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // titleLeftText, titleText, titleRightText, loadingView and noDataView are not
            // declared here and are inherited from PagePullFragment or its parents.
            super.onViewCreated(view, savedInstanceState);

            categoryRequest = new CategoryRepository();
            // Without arguments, cateId stays 0 and title stays null, so the title bar shows the
            // text "null" through title + "".
            if(getArguments() != null){
                cateId = getArguments().getInt("cateId");
                title = getArguments().getString("title");
            }
            titleLeftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithAnimation();
                }
            });
            titleText.setText(title + "");
            titleRightText.setText(R.string.how_to_on_the_list);
            titleRightText.setTextColor(getResources().getColor(R.color.color_919191));
            titleRightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens SimpleWebView with the how-to title and no bottom bar, on a page
                    // address that carries the current user's token as a query parameter.
                    // getCurrentUser() must be non-null when this is tapped.
                    Intent intent = new Intent(getActivity(), SimpleWebView.class);
                    intent.putExtra("title", getResources().getString(R.string.how_to_on_the_list));
                    intent.putExtra("url", "https://m.videoapp.example/v2_index/tobe_talent?token=" + VideoApplication.getCurrentUser().token);
                    intent.putExtra("hasBottomBar", false);
                    startActivity(intent);
                }
            });
            refresh();

            // Tapping the empty state retries: it shows loading, hides the empty view and loads
            // again.
            noDataView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.INVISIBLE);
                    refresh();
                }
            });

            // pageStart and pageResume both use the id that DeepLinkHandler.mapResourceId derives
            // from cateId, so both reports name the same page.
            getBaseActivity().pageStart(getActivity(), DeepLinkHandler.mapResourceId(cateId));
        }
        @Override
        public void onResume() {
            super.onResume();
            getBaseActivity().pageResume(DeepLinkHandler.mapResourceId(cateId));
            // setPlayState here is paired with clearPlayState in onPause, so the ReportState play
            // state is set only while this fragment is resumed.
            ReportState.getInstance().setPlayState();
        }

        @Override
        public void onPause() {
            super.onPause();
            ReportState.getInstance().clearPlayState();
        }
        @Override
        protected void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // Opens the tapped user's MyPage by suid, and expects the row and its user to be
            // non-null.
            Intent intent = new Intent(getActivity(), MyPage.class);
            intent.putExtra("suid", getItem(position).user.suid);
            startActivity(intent);

        }

        @Override
        protected List<POCategoryRank> loadPage(int pagerIndex, int pageSize) throws Exception {
            // Requests talent ranks for cateId with the inherited pageIndex and a fixed size of
            // 20. Any exception propagates to the caller.
            return categoryRequest.loadTalentRanks(cateId, pageIndex, 20);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RankItemHolder holder = null;
            // A new row is inflated and its RankItemHolder stored as the tag, while a reused row
            // gets its holder back from the tag. Anything an earlier position set stays on a
            // reused row unless it is set again below.
            if(convertView == null){
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.category_rank_item, null);
                holder = new RankItemHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (RankItemHolder) convertView.getTag();
            }

            // Hidden first because only row 0 may show them, and a recycled view could still have
            // them visible from that row.
            holder.picLayout.setVisibility(View.GONE);
            holder.arrowIcon.setVisibility(View.GONE);

            POCategoryRank item = getItem(position);
            if(item != null && item.user != null){
                // Positions 0 to 2 show a rank image and hide the number text. From position 3 the
                // number is drawn as text, so position 3 shows "4".
                if(position == 0){
                    holder.numIcon.setVisibility(View.VISIBLE);
                    holder.numIcon.setImageResource(R.drawable.category_rank_num1);
                    holder.numText.setVisibility(View.INVISIBLE);

                    // Thumbnails appear only when channelList has at least three entries. The loop
                    // then always runs three times, filling pic1 to pic3 with the first three
                    // channel pictures.
                    if(item.channelList != null && item.channelList.size() >= 3){
                        holder.picLayout.setVisibility(View.VISIBLE);
                        holder.arrowIcon.setVisibility(View.VISIBLE);
                        for(int i = 0; i < item.channelList.size() && i < 3; i++){
                            SimpleDraweeView videoImg = holder.picViews[i];
                            if(videoImg != null){
                                videoImg.setVisibility(View.VISIBLE);
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoImg.getLayoutParams();
                                // Each thumbnail is a square of (screen width - 60dp) / 3 pixels,
                                // and the image is requested at that size. For example, a 1080 px
                                // screen where 60dp converts to 180 px gives (1080 - 180) / 3 =
                                // 300 px.
                                params.height = (DeviceUtils.getScreenWidth(getActivity()) - ConvertUtils.toPixelsFromDp(getActivity(), 60.0F)) / 3;
                                params.width = (DeviceUtils.getScreenWidth(getActivity()) - ConvertUtils.toPixelsFromDp(getActivity(), 60.0F)) / 3;
                                videoImg.setLayoutParams(params);

                                ImageLoader.displayImageFromPathSized(videoImg,  item.channelList.get(i).getPic(), params.width, params.height);
                            }
                        }
                    }
                }else if(position == 1){
                    holder.numIcon.setVisibility(View.VISIBLE);
                    holder.numIcon.setImageResource(R.drawable.category_rank_num2);
                    holder.numText.setVisibility(View.INVISIBLE);
                }else if(position == 2){
                    holder.numIcon.setVisibility(View.VISIBLE);
                    holder.numIcon.setImageResource(R.drawable.category_rank_num3);
                    holder.numText.setVisibility(View.INVISIBLE);
                }else{
                    holder.numIcon.setVisibility(View.INVISIBLE);
                    holder.numText.setVisibility(View.VISIBLE);
                    // Clears any compound drawable on the number text before it shows position +
                    // 1.
                    holder.numText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.numText.setText((position+1)+"");
                }

                // The description uses talent_intro first, then desc, and hides the line when both
                // are empty.
                if(StringUtils.isNotEmpty(item.user.talent_intro)){
                    holder.contentText.setVisibility(View.VISIBLE);
                    holder.contentText.setText(item.user.talent_intro+"");
                }else if(StringUtils.isNotEmpty(item.user.desc)){
                    holder.contentText.setVisibility(View.VISIBLE);
                    holder.contentText.setText(item.user.desc+"");
                }else{
                    holder.contentText.setVisibility(View.GONE);
                }

                // A null icon clears the avatar, so a recycled row does not keep the previous
                // user's picture.
                if(item.user.icon != null){
                    ImageLoader.displayImage(holder.avatar, Uri.parse(item.user.icon));
                }else{
                    holder.avatar.setImageURI((Uri) null);
                }
                holder.nameText.setText(item.user.nickname+"");
                FeedViewHelper.setVerifiedBadgeLarge(holder.verifiedIcon,item.user.talent_v,item.user.sinaV);

                holder.relationText.setVisibility(View.VISIBLE);
                // RelationButtons binds relationText to this user's relation state. The callback
                // redraws the whole list through notifyDataChanged only when it reports userId 1.
                RelationButtons.bindUserRelation(getActivity(), new RelationCallback() {
                    @Override
                    public void onRelationResult(int userId, int relationType, Object data, String msg) {
                        int oldRelationType = (Integer) data;
                        if(userId == 1){
                            notifyDataChanged();
                        }
                    }
                }, holder.relationText, item.user);
            }

            return convertView;
        }

        /**
         * Caches one rank row's views. picViews holds the three thumbnail views in the order pic1,
         * pic2, pic3, matching the channelList indexes that getView fills.
         */
        public static class RankItemHolder {
            public TextView numText;
            public ImageView numIcon;
            public SimpleDraweeView avatar;
            public ImageView verifiedIcon;
            public TextView nameText;
            public TextView contentText;
            public TextView relationText;

            public LinearLayout picLayout;
            public ImageView arrowIcon;
            public SimpleDraweeView[] picViews;

            public RankItemHolder(View itemView) {
                numText = (TextView) itemView.findViewById(R.id.num);
                numIcon = (ImageView) itemView.findViewById(R.id.num1);
                avatar = (SimpleDraweeView) itemView.findViewById(R.id.icon);
                verifiedIcon = (ImageView) itemView.findViewById(R.id.v);
                nameText = (TextView) itemView.findViewById(R.id.name);
                contentText = (TextView) itemView.findViewById(R.id.content);
                relationText = (TextView) itemView.findViewById(R.id.relation);

                picLayout = (LinearLayout) itemView.findViewById(R.id.pic_layout);
                arrowIcon = (ImageView) itemView.findViewById(R.id.arrow);
                picViews = new SimpleDraweeView[3];
                picViews[0] =  (SimpleDraweeView) itemView.findViewById(R.id.pic1);
                picViews[1] = (SimpleDraweeView) itemView.findViewById(R.id.pic2);
                picViews[2] = (SimpleDraweeView) itemView.findViewById(R.id.pic3);
            }
        }
    }
}
