/*
 * Binds a list of POUser to ranking rows in a RecyclerView, showing the avatar, nickname and
 * score, medal images on the first three rows and the divider view only on the last row. The click
 * listener is attached when a holder is created, so it must be set before the first rows are laid
 * out.
 */
package com.yixia.videoeditor.category.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POUser;

import java.util.List;

public class CategoryUserRankAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list, held directly and public; getItemCount treats null as empty.
     */
    public List<POUser> users;
    private Context context;
    private View.OnClickListener itemClickListener;

    private static class UserRankViewHolder extends RecyclerView.ViewHolder {
        private ImageView rankBadge;
        private SimpleDraweeView avatarView;
        private TextView nicknameView;
        private TextView scoreView;
        private View divider;

        public UserRankViewHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            nicknameView = (TextView) itemView.findViewById(R.id.nickname);
            rankBadge = (ImageView) itemView.findViewById(R.id.no);
            scoreView = (TextView) itemView.findViewById(R.id.count);
            divider = itemView.findViewById(R.id.gorank);
        }
    }

    /**
     * Holders that already exist keep the listener they were given when created.
     */
    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public CategoryUserRankAdapter(Context context, List<POUser> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row's own layout params come from the RecyclerView.
        View view = LinearLayout.inflate(context, R.layout.rank_user_top_item, null);
        UserRankViewHolder holder = new UserRankViewHolder(view);
        holder.itemView.setOnClickListener(itemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        POUser pu = users.get(position);
        // A null user or one with an empty icon url is skipped entirely, so a recycled holder
        // keeps its previous content.
        if (pu == null || StringUtils.isEmpty(pu.icon)) {
            return;
        }

        ((UserRankViewHolder) holder).avatarView.setImageURI(pu.icon);
        ((UserRankViewHolder) holder).nicknameView.setText("" + pu.nickname);
        ((UserRankViewHolder) holder).scoreView.setText("" + pu.score);
        ((UserRankViewHolder) holder).scoreView.setVisibility(pu.score > 0 ? View.VISIBLE : View.GONE);
        ((UserRankViewHolder) holder).divider.setVisibility(position == users.size() - 1 ? View.VISIBLE : View.GONE);

        if (position == 0) {// 冠排行
            ((UserRankViewHolder) holder).rankBadge.setVisibility(View.VISIBLE);
            ((UserRankViewHolder) holder).rankBadge.setImageResource(R.drawable.rank_user_top_no1);
        } else if (position == 1) {// 亚军排行
            ((UserRankViewHolder) holder).rankBadge.setVisibility(View.VISIBLE);
            ((UserRankViewHolder) holder).rankBadge.setImageResource(R.drawable.rank_user_top_no2);
        } else if (position == 2) {// 季军排行
            ((UserRankViewHolder) holder).rankBadge.setVisibility(View.VISIBLE);
            ((UserRankViewHolder) holder).rankBadge.setImageResource(R.drawable.rank_user_top_no3);
        } else {
            ((UserRankViewHolder) holder).rankBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return users != null ? users.size() : 0;
    }
}
