/*
 * RecyclerView adapter for a checkable list of users, each row showing an avatar, a badge, a
 * nickname, a tag and a check toggle. The check state lives on each POUser's checked flag, while
 * selectedCount is a running tally kept in this adapter and pushed to the optional
 * OnSelectionCountListener after every toggle. The tally is reset to the list size whenever a list
 * is supplied, by the constructor or by setUsers, regardless of the users' checked flags. Rows
 * slide in with an animation only the first time their position is reached.
 */
package com.yixia.videoeditor.ui.find.people.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;

import java.util.List;

public class FriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private List<POUser> users;

    /**
     * Highest position already animated; it starts at -1 so that position 0 animates on the first
     * bind.
     */
    private int lastAnimatedPosition = -1;
    /**
     * Not derived from the checked flags; see updateSelectedCount.
     */
    private int selectedCount = 0;

    private OnSelectionCountListener listener;

    /**
     * users.size() is called at once through updateSelectedCount, so a null list throws here.
     */
    public FriendAdapter(Context context, List<POUser> users) {
        this.context = context;
        this.users = users;

        updateSelectedCount();
    }

    /**
     * Resets the tally to the new size and redraws all rows; lastAnimatedPosition is kept, so rows
     * of the new list up to that position appear without the slide-in.
     */
    public void setUsers(List<POUser> users) {
        this.users = users;

        updateSelectedCount();

        notifyDataSetChanged();
    }

    /**
     * Counts every user as selected: 10 users give 10 even if none is checked.
     */
    private void updateSelectedCount() {
        selectedCount = users.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_findpeople_item_friend, parent, false);

        return new FriendViewHolder(view);
    }

    private void animateItem(View view, int position) {
        // Example: scrolling down binds positions 0 to 7 with the animation; scrolling back to 3
        // skips it, since 3 is not above 7.
        if (position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(view.getContext(),
                    R.anim.findpeople_item_bottom_in);
            view.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final POUser user = users.get(position);

        if (holder instanceof FriendViewHolder) {

            ImageLoader.displayImageSized(((FriendViewHolder) holder).avatar, ImageLoader.parseUri(user.icon),
                    context.getResources().getDimensionPixelOffset(R.dimen.friend_user_icon_width_height),
                    context.getResources().getDimensionPixelOffset(R.dimen.friend_user_icon_width_height));

            FeedViewHelper.setVerifiedBadge(((FriendViewHolder) holder).sinaVIcon, user.talent_v, user.sinaV);

            ((FriendViewHolder) holder).avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            MyPage.class);
                    intent.putExtra("suid", user.suid);
                    intent.putExtra("nick", user.nickname);
                    context.startActivity(intent);
                }
            });
            ((FriendViewHolder) holder).nicknameText.setText(user.nickname);
            ((FriendViewHolder) holder).summaryText.setText(user.tag);
            // The check is set from the model, not the reused view, so a recycled row cannot carry
            // over a neighbour's check.
            if (user.checked) {
                ((FriendViewHolder) holder).statusCheck.setChecked(true);
            } else {
                ((FriendViewHolder) holder).statusCheck.setChecked(false);
            }
            ((FriendViewHolder) holder).statusCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the view's state before flipping it; model and view get the same new
                    // value and the tally moves by one, so with 10 selected, unchecking a row
                    // reports 9.
                    boolean checked = ((FriendViewHolder) holder).statusCheck.isChecked();

                    user.checked = !checked;
                    ((FriendViewHolder) holder).statusCheck.setChecked(!checked);

                    if (!checked) {
                        selectedCount++;
                    } else {
                        selectedCount--;
                    }

                    if (listener != null) {
                        listener.onSelectionCountChanged(selectedCount);
                    }
                }
            });

            // Runs after all content is bound, so the row slides in already filled.
            animateItem(((FriendViewHolder) holder).rootView, position);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Clears a running slide-in so a detached view is not left mid-animation when it is
        // reused.
        super.onViewDetachedFromWindow(holder);
        ((FriendViewHolder) holder).rootView.clearAnimation();
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0.
        return users != null && users.size() != 0 ? users.size() : 0;
    }

    public void setOnSelectionCountListener(OnSelectionCountListener listener) {
        this.listener = listener;
    }

    public static class FriendViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public SimpleDraweeView avatar;
        public ImageView sinaVIcon;
        public TextView nicknameText;
        public TextView summaryText;
        public CheckedTextView statusCheck;

        public FriendViewHolder(View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.rootview);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            sinaVIcon = (ImageView) itemView.findViewById(R.id.icon_sina_v);
            nicknameText = (TextView) itemView.findViewById(R.id.nickname);
            summaryText = (TextView) itemView.findViewById(R.id.summary);
            statusCheck = (CheckedTextView) itemView.findViewById(R.id.status);
        }
    }

    /**
     * Receives the adapter's tally after each toggle, not a fresh count of checked flags.
     */
    public interface OnSelectionCountListener {

        void onSelectionCountChanged(int selection);
    }
}
