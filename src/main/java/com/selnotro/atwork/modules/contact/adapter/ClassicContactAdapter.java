package com.selnotro.atwork.modules.contact.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.contact.component.ContactListItemView;

import java.util.List;

/**
 * The plain contact list: one ContactListItemView per user, employee or discussion.
 */
public class ClassicContactAdapter extends ArrayAdapter<ShowListItem> {

    private final boolean mSelectMode;
    private boolean mShowAvatar = true;
    private boolean mShowSections = false;
    private boolean mSingleSelect = false;

    public ClassicContactAdapter(Context context, boolean selectMode) {
        super(context, 0);
        mSelectMode = selectMode;
    }

    public void setItems(List<? extends ShowListItem> items) {
        clear();
        addAll(items);
    }

    public void setShowAvatar(boolean showAvatar) {
        mShowAvatar = showAvatar;
    }

    /** Whether rows are grouped under their initial letters. */
    public void setShowSections(boolean showSections) {
        mShowSections = showSections;
    }

    /** A single pick hides the ticks. */
    public void setSingleSelect(boolean singleSelect) {
        mSingleSelect = singleSelect;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactListItemView view = convertView instanceof ContactListItemView ? (ContactListItemView) convertView
                : new ContactListItemView(getContext(), mSelectMode && !mSingleSelect);
        view.setShowAvatar(mShowAvatar);
        view.bind(getItem(position));
        view.setReadTime(readTimeOf(getItem(position)));
        return view;
    }

    private boolean mShowReadTime = false;

    /** Rows show when each member read (confirmed): users' readTime, employees' mReadTime. */
    public void setShowReadTime(boolean showReadTime) {
        mShowReadTime = showReadTime;
    }

    /** The read time of the row's member when read times are shown, else 0. */
    long readTimeOf(ShowListItem item) {
        if (!mShowReadTime) {
            return 0;
        }
        if (item instanceof User) {
            return ((User) item).readTime;
        }
        if (item instanceof Employee) {
            return ((Employee) item).mReadTime;
        }
        return 0;
    }

    /** Rows of a "who read it" list show when each read the message. */
    public void setReadMode(boolean readMode) {
        setShowReadTime(readMode);
    }
}
