/*
 * Supplies the cells of one app group's grid, one AppItemView per app. setAppGroup swaps the group
 * and the edit flag and redraws; the remove and mail listeners are set separately and given to
 * every cell on each getView.
 */
package com.selnotro.atwork.modules.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.modules.app.callback.AppRemoveListener;
import com.selnotro.atwork.modules.app.component.AppItemView;
import com.selnotro.atwork.modules.app.model.AppGroup;
import com.selnotro.atwork.support.BaseFragment;

/**
 * The cells of one app group: an AppItemView per app.
 */
public class AppGridAdapter extends BaseAdapter {

    private final Activity mActivity;
    /**
     * Null until setAppGroup is called.
     */
    private AppGroup mAppGroup;
    private boolean mEditMode;
    private AppRemoveListener mAppRemoveListener;
    private BaseFragment.MailClickListener mMailClickListener;

    public AppGridAdapter(Activity activity) {
        mActivity = activity;
    }

    public void setAppGroup(AppGroup appGroup, boolean editMode) {
        mAppGroup = appGroup;
        mEditMode = editMode;
        notifyDataSetChanged();
    }

    public void setAppRemoveListener(AppRemoveListener appRemoveListener) {
        mAppRemoveListener = appRemoveListener;
    }

    public void setOnK9MailClickListener(BaseFragment.MailClickListener mailClickListener) {
        mMailClickListener = mailClickListener;
    }

    @Override
    public int getCount() {
        // Zero until a group is set, which keeps getItem and getView, both reading mAppGroup
        // directly, from being called earlier.
        return null == mAppGroup ? 0 : mAppGroup.mApps.size();
    }

    @Override
    public App getItem(int position) {
        return mAppGroup.mApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across changes to the group.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it already is an AppItemView; anything else is
        // replaced with a new cell.
        AppItemView itemView = convertView instanceof AppItemView ? (AppItemView) convertView : new AppItemView(mActivity);
        // Listeners and binding are applied on every call, because a recycled cell may still hold
        // another app, another mode or older listeners.
        itemView.setAppRemoveListener(mAppRemoveListener);
        itemView.setOnK9MailClickListener(mMailClickListener);
        itemView.bindApp(mAppGroup, getItem(position), mEditMode);
        return itemView;
    }
}
