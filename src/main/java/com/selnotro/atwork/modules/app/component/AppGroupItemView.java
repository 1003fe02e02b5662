/*
 * Shows one AppGroup as a grid of apps rendered by an AppGridAdapter. The constructor inflates the
 * layout and then attaches the adapter. setData pushes the group, edit mode and stored listeners
 * into the adapter and sets the grid padding. Touching an invalid grid position switches removal
 * mode off.
 */
package com.selnotro.atwork.modules.app.component;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.NotScrollGridView;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.modules.app.adapter.AppGridAdapter;
import com.selnotro.atwork.modules.app.callback.AppRemoveListener;
import com.selnotro.atwork.modules.app.model.AppGroup;
import com.selnotro.atwork.support.BaseFragment;

public class AppGroupItemView extends LinearLayout {

    private AppGridAdapter adapter;
    private NotScrollGridView gridView;
    private Activity mActivity;
    private AppRemoveListener appRemoveListener;
    private BaseFragment.MailClickListener mailClickListener;
    private boolean editMode;
    private AppGroup appGroup;

    public AppGroupItemView(Activity context) {
        super(context);
        mActivity = context;
        // initView must run first, because initData attaches the adapter to gridView, which stays
        // null until the layout is inflated.
        initView(context);
        initData();
    }

    private void initData() {
        adapter = new AppGridAdapter(mActivity);
        gridView.setAdapter(adapter);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated layout to this view, so rootView is this view
        // itself.
        View rootView = inflater.inflate(R.layout.item_app_expandlist_child, this);
        gridView = (NotScrollGridView) rootView.findViewById(R.id.appGridView);
    }

    /**
     * @param appGroup 应用展开列表
     * @param editMode 处于编辑模式
     * @param leftPadding 左边距
     */
    public void setData(AppGroup appGroup, boolean editMode, int leftPadding) {
        this.editMode = editMode;
        this.appGroup = appGroup;
        adapter.setAppGroup(appGroup, editMode);
        // Listeners are copied into the adapter here, so their setters must be called before
        // setData to take effect.
        adapter.setAppRemoveListener(appRemoveListener);
        adapter.setOnK9MailClickListener(mailClickListener);

        gridView.setOnTouchInvalidPositionListener(this::onInvalidPositionTouch);

        // This is 1.5 dp in pixels, truncated: density 2.0 gives 3 px, and 1.5 gives 2 px.
        int paddingPx = (int) (DensityUtil.density * 1.5d);
        // A non-negative leftPadding replaces the left inset and drops the right one, while a
        // negative value means uniform padding.
        if (leftPadding >= 0) {
            gridView.setPadding(leftPadding, paddingPx, 0, paddingPx);
        } else {
            gridView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        }
    }

    /**
     * 触碰在无效位置, 退出移除模式
     */
    private boolean onInvalidPositionTouch(int motionPosition) {
        if (appRemoveListener != null) {
            appRemoveListener.setRemoveMode(false);
        }
        return false;

    }

    public void setAppRemoveListener(AppRemoveListener appRemoveListener) {
        this.appRemoveListener = appRemoveListener;
    }

    public void setMailClickListener(BaseFragment.MailClickListener mailClickListener) {
        this.mailClickListener = mailClickListener;
    }

}
