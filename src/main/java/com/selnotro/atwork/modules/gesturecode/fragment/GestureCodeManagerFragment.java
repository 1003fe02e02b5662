/*
 * Shows the gesture-code settings list, built from a string array resource through a
 * GestureCodeAdapter that is handed this fragment. It also applies the results of screens that
 * report back to this fragment. With RESULT_OK, request code 1 turns the code lock off and resets
 * the last lock time to -1, and request code 0 turns it on and marks it as freshly opened. The
 * adapter is refreshed after every result, so the rows are redrawn from the current settings.
 */
package com.selnotro.atwork.modules.gesturecode.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.modules.gesturecode.adapter.GestureCodeAdapter;
import com.selnotro.atwork.support.BaseFragment;

public class GestureCodeManagerFragment extends BaseFragment {

    private static final String TAG = "c";

    private ImageView ivBack;
    private TextView mTvTitle;

    private ListView listView;

    private String[] items;

    private GestureCodeAdapter adapter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gesture_code_manager, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerListener();
        mTvTitle.setText(R.string.gesture_password_manager);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The rows are built in onActivityCreated, after initViews has found listView, and the
        // adapter receives the fragment itself.
        items = getResources().getStringArray(R.array.gesture_code_manager_array);
        adapter = new GestureCodeAdapter(this, items);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initViews(View view) {
        mTvTitle = (TextView) view.findViewById(R.id.title_bar_common_title);
        ivBack = (ImageView) view.findViewById(R.id.title_bar_common_back);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setDivider(null);
    }

    private void registerListener() {
        ivBack.setOnClickListener(v -> onBackPressed());
    }

    @Override
    protected boolean onBackPressed() {
        mActivity.finish();
        // Closes with the left-to-right transition, then returns false.
        mActivity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without RESULT_OK, and request codes other than 0 and 1, change no setting.
        if (Activity.RESULT_OK == resultCode) {
            if (1 == requestCode) {
                AgreementSettings.getInstance().setCodeLockEnabled(mActivity, false);
                LoginUserInfo.getInstance().mLastCodeLockTime = -1;

            } else if (0 == requestCode) {
                AgreementSettings.getInstance().setCodeLockEnabled(mActivity, true);

                LoginUserInfo.getInstance().mIsInitOpenCodeLock = true;
            }
        }
        // The refresh runs for every result, including cancelled ones, so the list reflects
        // whatever the settings are now.
        adapter.notifyDataSetChanged();
    }
}
