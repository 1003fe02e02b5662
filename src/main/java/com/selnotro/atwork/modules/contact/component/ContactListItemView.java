/*
 * Inflates the contact row layout into itself once; bind then fills every part of the row from a
 * ShowListItem, so a recycled row carries nothing over from its last item. Avatar display and read
 * times are optional extras that callers set around bind: setShowAvatar before it, showReadTime
 * after it.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.modules.contact.helper.ContactAvatarHelper;

/**
 * A row of a contact list: avatar, name, job title (employees) and, in select mode, the tick.
 */
public class ContactListItemView extends RelativeLayout {

    private final ImageView mAvatarView;
    private final TextView mTitleView;
    private final TextView mJobView;
    private final ImageView mSelectView;
    private boolean mSelectMode;
    /**
     * Avatars are on by default, and a change applies at the next bind.
     */
    private boolean mShowAvatar = true;

    public ContactListItemView(Context context, boolean selectMode) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.component_contact_list_item, this);
        mAvatarView = findViewById(R.id.contact_list_item_avatar);
        mTitleView = findViewById(R.id.contact_list_item_title);
        mJobView = findViewById(R.id.contact_list_item_job);
        mSelectView = findViewById(R.id.contact_list_select);
        // No setter changes this mode, so whether the tick shows is decided when the row is built.
        mSelectMode = selectMode;
    }

    public void setShowAvatar(boolean showAvatar) {
        mShowAvatar = showAvatar;
    }

    public void bind(ShowListItem item) {
        mTitleView.setText(item.getTitle());
        // GONE rather than INVISIBLE, so a hidden avatar takes no space.
        mAvatarView.setVisibility(mShowAvatar ? VISIBLE : GONE);
        if (mShowAvatar) {
            ContactAvatarHelper.loadItemAvatar(mAvatarView, mTitleView, item, true, true);
        }
        // Only Employee items have a job title; other items hide the line, which also hides a job
        // line left over from a recycled employee row.
        if (item instanceof Employee) {
            mJobView.setText(((Employee) item).getJobTitle());
            mJobView.setVisibility(VISIBLE);
        } else {
            mJobView.setVisibility(GONE);
        }
        mSelectView.setVisibility(mSelectMode ? VISIBLE : GONE);
        // The image is set even when the tick is hidden.
        mSelectView.setImageResource(item.isSelect() ? R.mipmap.icon_selected : R.mipmap.icon_seclect_no_circular);
    }

    public void bindEmployee(Employee employee) {
        bind(employee);
    }

    public View getSelectView() {
        return mSelectView;
    }

    /** Shows when the member read (confirmed) below the name; 0 hides it. */
    public void setReadTime(long readTime) {
        // Looked up on every call, since this view is not kept in a field like the others.
        TextView infoView = findViewById(R.id.contact_list_item_info);
        // A zero or negative time hides the line.
        if (0 < readTime) {
            infoView.setText(DateUtils.formatTime(readTime, DateUtils.getTimeFormat(getContext())));
            infoView.setVisibility(VISIBLE);
        } else {
            infoView.setVisibility(GONE);
        }
    }

    /** The second line tells when the person read the message (read lists). */
    public void showReadTime(ShowListItem item) {
        // User and Employee keep the read time in different fields; any other item type counts as
        // 0 and shows nothing.
        long readTime = item instanceof User ? ((User) item).readTime
                : item instanceof Employee ? ((Employee) item).mReadTime : 0;
        // This method only ever shows the line. With no read time it leaves whatever bind put
        // there, so it must be called after bind.
        if (0 < readTime) {
            mJobView.setText(getContext().getString(R.string.read_at, DateUtils.millisToString(readTime, "MM-dd HH:mm")));
            mJobView.setVisibility(VISIBLE);
        }
    }
}
