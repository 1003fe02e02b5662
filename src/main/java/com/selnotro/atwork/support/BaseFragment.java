package com.selnotro.atwork.support;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

/**
 * Base of the app's fragments. After the view is made it calls the hooks subclasses override:
 * findViews, bindViews, then initViews.
 */
public class BaseFragment extends Fragment {

    protected Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        bindViews(view);
        initViews(view);
    }

    protected void findViews(View rootView) {
    }

    protected void bindViews(View rootView) {
    }

    protected void initViews(View rootView) {
    }

    /** Returns true when the fragment handled the back press. */
    protected boolean onBackPressed() {
        return false;
    }

    public void finish() {
        if (null != mActivity) {
            mActivity.finish();
        }
    }

    public String getStrings(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    public void toast(int resId) {
        toast(getString(resId));
    }

    public void toast(String text) {
        if (null != mActivity) {
            Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
        }
    }

    /** Opening the built-in mail app (a LocalApp) from the app grid. */
    public interface MailClickListener {
        void onAppClick(com.selnotro.atwork.infrastructure.model.app.App app);
    }
}
