/*
 * Binds a VideoBriefItem that carries author data in generic fields: title is the nickname,
 * subtitle the suid, count the follow relation and duration the verification type. It builds a
 * POUser from these, hides the follow button for the current user or an already followed one,
 * hands the button to RelationButtons and passes its results to ActionCallback.
 */
package com.yixia.videoeditor.detail.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.base.common.ui.ItemViewHolder;
import com.yixia.videoeditor.commom.UserManager;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.detail.helper.DetailHelper;
import com.yixia.videoeditor.detail.model.VideoBriefItem;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.ui.base.RelationCallback;
import com.yixia.videoeditor.ui.helper.RelationButtons;
import com.yixia.widget.ripple.RippleUtils;

public class AuthorViewHolder extends ItemViewHolder {

	private TextView nameText;
	private SimpleDraweeView headerIcon;
	private TextView relationText;
	private ImageView verifyIcon;
	private ActionCallback actionListener;

	public AuthorViewHolder(View itemView) {
		super((ViewGroup) itemView, R.layout.videodetail_item_author);
	}

	@Override
	protected void initViews() {
		nameText = (TextView) findViewById(R.id.tv_author_name);
		headerIcon = (SimpleDraweeView) findViewById(R.id.user_header_icon);
		relationText = (TextView) findViewById(R.id.tv_relation);
		verifyIcon = (ImageView) findViewById(R.id.sina_v);
		RippleUtils.applyRipple(view);
	}

	public AuthorViewHolder setActionListener(ActionCallback actionListener) {
		this.actionListener = actionListener;
		return this;
	}

	@Override
	public void onBindItem(Object itemData) {
		VideoBriefItem briefItem = (VideoBriefItem) itemData;
		bindAuthor(briefItem);
	}

	public void bindAuthor(VideoBriefItem briefItem) {
		nameText.setText(briefItem.title);
		ImageLoader.displayImageSized(headerIcon, ImageLoader.parseUri(briefItem.imageUrl), 72, 72);

		// poUser.relation takes count before the logged-out check below can overwrite it, so
		// RelationButtons sees the original value.
		POUser poUser = new POUser();
		poUser.suid = briefItem.subtitle;
		poUser.relation = briefItem.count;
		poUser.icon = briefItem.imageUrl;
		poUser.nickname = briefItem.title;
		poUser.talent_v = briefItem.duration;

		if (DetailHelper.isOwnUser(briefItem.subtitle)) {
			relationText.setVisibility(View.GONE); //hide button when self
		} else {
			//check local data
			if (!VideoApplication.isLoggedIn()) {
				if (UserManager.getInstance().existsInDb(poUser.suid)) {
					briefItem.count = 1;
				} else {
					briefItem.count = 0;
				}
			}

			// Relation 6 or 1 hides the follow text; for example, a logged-out viewer with this
			// author stored locally gets 1 and no button.
			if (briefItem.count == 6 || briefItem.count == 1) {
				relationText.setVisibility(View.GONE); //hide button text display
			} else {
				relationText.setVisibility(View.VISIBLE);
			}

			//Bind the follow button
			RelationButtons.bindUserRelation(getContext(), new RelationCallback() {
				@Override
				public void onResult(int resultCode, int actionCode, Object buttonState, String suid) {
					if (actionListener != null) {
						// buttonState must be an Integer; a null would throw on unboxing.
						actionListener.onAction((Integer) buttonState, suid);
					}
				}
			}, relationText, poUser);
		}

		if (verifyIcon != null) {
			// Duration 1 shows the yellow badge and 2 the blue one; other values make it
			// INVISIBLE, which still keeps its layout space.
			if (briefItem.duration == 1) {
				verifyIcon.setImageResource(R.drawable.v_yellow_big);
				verifyIcon.setVisibility(View.VISIBLE);
			} else if (briefItem.duration == 2) {
				verifyIcon.setImageResource(R.drawable.v_blue_big);
				verifyIcon.setVisibility(View.VISIBLE);
			} else {
				verifyIcon.setVisibility(View.INVISIBLE);
			}
		}

	}


	/**
	 * Receives the follow button's new state and the author's suid.
	 */
	public interface ActionCallback {
		void onAction(int buttonState, String authorSuid);
	}
}
