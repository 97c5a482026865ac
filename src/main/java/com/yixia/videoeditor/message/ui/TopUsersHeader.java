/*
 * Shows a horizontal row of user avatars as a header on a ListView and opens screens from it. The
 * constructor inflates the header, gives its RecyclerView a horizontal layout and a UserAdapter,
 * and adds it to the list. Callers pass a list to setUsers and then call refresh, which removes
 * the header when there are no users, re-adds it otherwise and shows the arrow only beyond six
 * users. The adapter reads the outer users field directly, so the avatars change only after
 * refresh notifies it. The arrow opens the current user's follow list, and an avatar opens that
 * user's profile.
 */
package com.yixia.videoeditor.message.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.my.ui.FollowFansActivity;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.po.POUser;

import java.util.List;

/**
 * 上面推荐用到的绑定类
 */

public class TopUsersHeader implements  View.OnClickListener{
    private RecyclerView recyclerView;
    private ImageView arrowRight;
    private UserAdapter adapter;
    private View headerView;
    /**
     * Shared with UserAdapter; null or empty means the header is taken off the list.
     */
    private List<POUser> users = null;
    private ListView listView;
    private Context context;

    public TopUsersHeader(Context context, ListView listView){
        this.listView = listView;
        this.context = context;
        initViews();
        // The header is attached before any users are known; a refresh with no users takes it off
        // again.
        listView.addHeaderView(headerView);
    }

    private void initViews() {
        // Inflated without a parent, so layout attributes on the layout's root element are not
        // applied.
        headerView = LayoutInflater.from(context).inflate(R.layout.attention_top_user_header,null);
        recyclerView = ((RecyclerView) headerView.findViewById(R.id.attention_top_user_recylerview));
        arrowRight = (ImageView) headerView.findViewById(R.id.arrow_right);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new UserAdapter(context);
        recyclerView.setAdapter(adapter);

        arrowRight.setOnClickListener(this);
    }

    /**
     * Only keeps the reference; refresh() must follow for the avatars to update.
     */
    public void setUsers(List<POUser> datas) {
        this.users = datas;
    }

    public void refresh(){
        if(users == null || users.size() == 0){
            // getHeaderViewsCount counts every header on the ListView, so if another header exists
            // this one is not re-added at the check below.
            if(listView != null && listView.getHeaderViewsCount() != 0 && headerView != null){
                listView.removeHeaderView(headerView);
                headerView.setVisibility(View.GONE);
            }
            return ;
        }
        if(listView != null && listView.getHeaderViewsCount() == 0 && headerView != null){
            listView.addHeaderView(headerView);
        }
        // For example, seven users show the arrow, while six or fewer hide it.
        if(users != null && users.size() > 6){
            arrowRight.setVisibility(View.VISIBLE);
        }else{
            arrowRight.setVisibility(View.GONE);
        }
        headerView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.arrow_right:
                // Opens the logged-in user's follow list at tab position 0.
                Intent intent = new Intent(context, FollowFansActivity.class);
                intent.putExtra("suid", VideoApplication.getSuid());
                intent.putExtra("position", 0);
                intent.putExtra("title",context.getResources().getString(R.string.relation_follow));
                intent.putExtra("fromFragmentMy", true);
                context.startActivity(intent);
                break;
        }
    }

    private static class UserViewHolder extends RecyclerView.ViewHolder{

        public SimpleDraweeView avatar;
        public ImageView verifiedIcon;

        public UserViewHolder(View view){
            super(view);
            avatar = (SimpleDraweeView) view.findViewById(R.id.icon);
            verifiedIcon = (ImageView) view.findViewById(R.id.v);
        }
    }

    private class UserAdapter extends RecyclerView.Adapter implements View.OnClickListener{

        Context context;

        public UserAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.attention_top_item_user,viewGroup,false);
            UserViewHolder holder = new UserViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,int i) {
            // getItemCount gives 0 when users is null, so binding only happens with a non-null
            // list.
            POUser user = users.get(i);
            if(user != null){
                ((UserViewHolder) holder).avatar.setImageURI(user.icon);
            }
            // The user travels on the item view's tag to onClick; a null user leaves the tag null
            // and the click is ignored.
            holder.itemView.setTag(user);
            holder.itemView.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return users != null ? users.size() : 0;
        }

        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                POUser user = (POUser) view.getTag();
                // A profile opens only for users with a non-empty suid.
                if (StringUtils.isNotEmpty(user.suid)) {
                    Intent intent = new Intent(context, MyPage.class);
                    intent.putExtra("suid", user.suid);
                    context.startActivity(intent);
                }
            }
        }
    }
}
