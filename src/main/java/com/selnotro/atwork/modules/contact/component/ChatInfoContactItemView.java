/*
 * A member row for the chat settings screen, showing a member's avatar and name plus an optional
 * remove control. bindData stores the item and shows or hides the control. A tap on the control
 * passes the stored item to the listener given through setAddOrRemoveListener. That listener must
 * be set before the control is tapped, because the click handler calls it directly.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.utils.ClickUtils;
import com.selnotro.atwork.modules.chat.fragment.ChatInfoFragment;
import com.selnotro.atwork.modules.contact.helper.ContactAvatarHelper;

/**
 * 会话Setting 中的用户展示
 */
public class ChatInfoContactItemView extends RelativeLayout {
    private ImageView avatarView;
    private TextView nameView;
    private View removeView;
    private ShowListItem listItem;
    private ChatInfoFragment.MemberActionListener addOrRemoveListener;
    private LoadingDialog progressDialogHelper;

    public ChatInfoContactItemView(Context context) {
        super(context);
        initView();
        // registerListener reads removeView, so it must run after initView has looked it up.
        registerListener();
    }


    private void registerListener() {
        removeView.setOnClickListener(v -> {
            // A tap that ClickUtils.isFastClick(3000) reports as too soon after the last one is
            // ignored, so repeated taps do not send several remove calls.
            if (ClickUtils.isFastClick(3000)) {
                return;
            }
            // Passes the item from the latest bindData, so a reused row reports the member it
            // currently shows.
            addOrRemoveListener.onRemoveMember(listItem);
        });
    }


    private void initView() {
        LayoutInflater inflater =  (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.chat_info_user_list, this);
        avatarView = (ImageView) view.findViewById(R.id.user_list_avatar);
        nameView = (TextView) view.findViewById(R.id.user_list_name);
        removeView = view.findViewById(R.id.user_remove);

    }


    public void bindData(ShowListItem showListItem, boolean remove) {
        listItem = showListItem;

        // Hiding uses GONE rather than INVISIBLE, so the control takes no space when removal is
        // not allowed.
        if (remove) {
            this.removeView.setVisibility(VISIBLE);
        } else {
            this.removeView.setVisibility(GONE);
        }


        // ContactAvatarHelper fills both the avatar and the name view from the item.
        ContactAvatarHelper.loadItemAvatar(avatarView, nameView, listItem, false, true);
    }

    public ChatInfoFragment.MemberActionListener getAddOrRemoveListener() {
        return addOrRemoveListener;
    }

    public void setAddOrRemoveListener(ChatInfoFragment.MemberActionListener addOrRemoveListener) {
        this.addOrRemoveListener = addOrRemoveListener;
    }


    public void setProgressDialogHelper(LoadingDialog progressDialogHelper) {
        this.progressDialogHelper = progressDialogHelper;
    }
}
