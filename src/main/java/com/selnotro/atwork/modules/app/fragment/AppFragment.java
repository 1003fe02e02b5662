/*
 * Builds the apps tab: a banner pager of the domain's advertisements above the user's apps, drawn
 * as a title and an AppGroupItemView for each non-empty group. Banner and apps are each loaded
 * once, asynchronously, when the activity is created, and their callbacks return early if the
 * fragment is no longer added. mAppGroups is what showGroups draws from: it rebuilds every group
 * view, and every change of edit mode or removal of an app calls it again. Native apps placed in
 * the map that getNativeApps returns wait there until a resume finds them no longer installed, and
 * then a server request removes them from the user's apps.
 */
package com.selnotro.atwork.modules.app.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.advertisement.AdvertisementNetService;
import com.selnotro.atwork.api.sdk.app.AppService;
import com.selnotro.atwork.api.sdk.app.model.InstallOrRemoveAppResponseJson;
import com.selnotro.atwork.infrastructure.model.advertisement.AdvertisementConfig;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.LocalApp;
import com.selnotro.atwork.infrastructure.model.app.NativeApp;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.manager.AppManager;
import com.selnotro.atwork.modules.app.callback.AppRemoveListener;
import com.selnotro.atwork.modules.app.component.AppGroupItemView;
import com.selnotro.atwork.modules.app.component.AutoScrollViewPager;
import com.selnotro.atwork.modules.app.model.AppGroup;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.AppInstallChecker;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.ImageLoaderUtil;
import com.selnotro.atwork.utils.K9MailHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The apps tab: the domain's advertisements as an auto-scrolling banner over the user's apps, one
 * grid per group. A long press switches to edit mode, where apps can be removed.
 */
public class AppFragment extends BaseFragment implements AppRemoveListener {

    private AutoScrollViewPager mBannerView;
    private LinearLayout mGroupsLayout;
    private TextView mEditDoneView;

    /**
     * Replaced as a whole when apps load and edited in place by removeApp; showGroups redraws from
     * it.
     */
    private final List<AppGroup> mAppGroups = new ArrayList<>();
    /**
     * Kept in step with the group views added to mGroupsLayout and cleared on every rebuild.
     */
    private final List<AppGroupItemView> mGroupViews = new ArrayList<>();
    /** Native apps sent to the system's uninstaller, by package name. */
    private final Map<String, NativeApp> mUninstallingApps = new HashMap<>();
    /**
     * Passed to every group view when showGroups rebuilds them.
     */
    private boolean mEditMode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app, container, false);
    }

    @Override
    protected void findViews(View rootView) {
        mBannerView = rootView.findViewById(R.id.app_banner);
        mGroupsLayout = rootView.findViewById(R.id.app_groups);
        mEditDoneView = rootView.findViewById(R.id.app_edit_done);
        // The done view leaves edit mode; setRemoveMode hides it again.
        mEditDoneView.setOnClickListener(v -> setRemoveMode(false));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both loads run once per activity creation; a resume only restarts scrolling and checks
        // pending uninstalls.
        loadBanner();
        loadApps();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the tab is when a finished uninstall can show up, so pending uninstalls are
        // checked on each resume.
        removeUninstalledApps();
        // Scrolling starts only with two or more pages; with no adapter yet, the banner callback
        // starts it instead.
        if (null != mBannerView.getAdapter() && 1 < mBannerView.getAdapter().getCount()) {
            mBannerView.startAutoScroll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Scrolling stops while paused and is restarted by onResume.
        mBannerView.stopAutoScroll();
    }

    private void loadBanner() {
        AdvertisementNetService.getInstance().fetchAdvertisements(mActivity, AppManager.getDomainId(), new AdvertisementNetService.OnFetchAdvertisementsListener() {
            @Override
            public void onFail() {
            }

            @Override
            public void onSuccess(List<AdvertisementConfig> list) {
                // A detached fragment or an empty list leaves the banner untouched.
                if (!isAdded() || list.isEmpty()) {
                    return;
                }
                mBannerView.setAdapter(new BannerAdapter(list));
                mBannerView.setVisibility(View.VISIBLE);
                // If the list arrives while paused, the adapter is now set, so the next onResume
                // starts scrolling.
                if (1 < list.size() && isResumed()) {
                    mBannerView.startAutoScroll();
                }
            }
        });
    }

    private void loadApps() {
        AppManager.getInstance().loadApps(mActivity, new AppManager.AppsCallback() {
            @Override
            public void onSuccess(List<AppGroup> appGroups) {
                // A result that arrives after the fragment is detached is dropped.
                if (!isAdded()) {
                    return;
                }
                // The list object is kept and its contents replaced, since the final field cannot
                // be reassigned.
                mAppGroups.clear();
                mAppGroups.addAll(appGroups);
                showGroups();
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // On failure the previously shown groups stay as they are.
                ErrorHandleUtil.handleError(ErrorHandleUtil.Module.App, errorCode, errorMsg);
            }
        });
    }

    private void showGroups() {
        // A full rebuild: both the layout and the list of group views are emptied first.
        mGroupsLayout.removeAllViews();
        mGroupViews.clear();
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        for (AppGroup group : mAppGroups) {
            // An empty group gets neither a title nor a grid.
            if (group.mApps.isEmpty()) {
                continue;
            }
            TextView titleView = (TextView) inflater.inflate(R.layout.item_app_group_title, mGroupsLayout, false);
            titleView.setText(group.mGroupName);
            mGroupsLayout.addView(titleView);
            AppGroupItemView groupView = new AppGroupItemView(mActivity);
            groupView.setAppRemoveListener(this);
            // The cast assumes mail clicks come only from LocalApp items.
            groupView.setMailClickListener(app -> K9MailHelper.openEmailChat(mActivity, true, (LocalApp) app));
            groupView.setData(group, mEditMode, -1);
            mGroupsLayout.addView(groupView);
            mGroupViews.add(groupView);
        }
    }

    /** A native app the user uninstalled is removed from the user's apps too. */
    private void removeUninstalledApps() {
        // Iterates over a copy, because entries are removed from the map inside the loop.
        for (NativeApp app : new ArrayList<>(mUninstallingApps.values())) {
            // An app that is still installed stays pending and is checked again on the next
            // resume.
            if (AppInstallChecker.isAppInstalled(mActivity, app.mPackageName)) {
                continue;
            }
            // The entry is dropped before the server answers, so a failed request is not repeated
            // on later resumes.
            mUninstallingApps.remove(app.mPackageName);
            new AppService(mActivity).installOrRemoveApps(mActivity, AgreementSettings.getInstance().getAccessToken(mActivity), Collections.singletonList(app.mAppId), false, new AppService.InstallCallback() {
                @Override
                public void onSuccess(InstallOrRemoveAppResponseJson json) {
                    // Every group holding the app loses it, each removal rebuilding the views;
                    // contains depends on App's equality.
                    for (AppGroup group : mAppGroups) {
                        if (group.mApps.contains(app)) {
                            removeApp(group, app);
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    ErrorHandleUtil.handleError(ErrorHandleUtil.Module.App, errorCode, errorMsg);
                }
            });
        }
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    @Override
    public void setRemoveMode(boolean mode) {
        // Setting the current mode again is a no-op and skips the rebuild.
        if (mEditMode == mode) {
            return;
        }
        mEditMode = mode;
        mEditDoneView.setVisibility(mode ? View.VISIBLE : View.GONE);
        showGroups();
    }

    @Override
    public Map<String, NativeApp> getNativeApps() {
        // The live map is returned, so callers add pending uninstalls to it directly.
        return mUninstallingApps;
    }

    @Override
    public void removeApp(AppGroup appGroup, App app) {
        appGroup.mApps.remove(app);
        // Besides leaving the group, the app is dropped from AppManager's cache by its id.
        AppManager.getInstance().removeCachedApp(app.mAppId);
        showGroups();
    }

    /** One page per advertisement, showing its image. */
    private class BannerAdapter extends PagerAdapter {

        private final List<AdvertisementConfig> mConfigs;

        BannerAdapter(List<AdvertisementConfig> configs) {
            mConfigs = configs;
        }

        @Override
        public int getCount() {
            return mConfigs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's view is its own key, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            AdvertisementConfig config = mConfigs.get(position);
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The view is tagged with the advertisement's id.
            imageView.setTag(config.mId);
            imageView.setContentDescription(config.mName);
            // The image loads asynchronously and is set when it arrives; a failed load leaves the
            // page blank.
            ImageLoaderUtil.loadImage(config.mMediaId, new ImageLoaderUtil.ImageLoadCallback() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                }

                @Override
                public void onImageLoadFailed() {
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added.
            container.removeView((View) object);
        }
    }
}
