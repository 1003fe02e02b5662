/*
 * Collects a new gesture code by having the user draw the same pattern twice, and stores it only
 * when the two drawings match. The integer read from the "DATA_MODE" argument drives the whole
 * screen. In modes 0 and 2 the lock view callback keeps the first drawing in hasFirstInput and
 * firstGesture and compares the second drawing with it. On a match it saves the code and updates
 * the shared LoginUserInfo fields. Mode 0 then hands RESULT_OK back to the caller, while mode 2
 * turns the code lock on and moves to the main screen.
 */
package com.selnotro.atwork.modules.gesturecode.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.component.alertdialog.AlertDialogListener;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.domain.FirstLoginSetting;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.login.flow.LoginResultHandler;
import com.selnotro.atwork.support.BaseActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ToastUtil;
import com.takwolf.android.lock9.Lock9View;

public class GestureCodeInputFragment extends BaseFragment {

    private ImageView ivBack;
    private TextView mTvTitle, tvRightText;

    private TextView tvTipInput, tvResultTip;
    private Lock9View lockView;
    /**
     * Set once the first of the two drawings is taken. Together with firstGesture it is the state
     * the lock callback carries between its two calls, and clearFirstInput resets it after a
     * mismatch.
     */
    private boolean hasFirstInput = false;
    private String firstGesture = "";

    /**
     * Screen mode from the "DATA_MODE" argument. Only 0 and 2 make onFinish do anything;
     * updateViews, onRightTextClick and onBackPressed also branch on it.
     */
    private int mMode = 0;

    private Animation mAnimation;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gesture_code_input, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData has to run before updateViews, because updateViews reads mMode to decide
        // whether the skip text is shown.
        initData();
        registerListener();
        updateViews();
    }

    private void updateViews() {
        mTvTitle.setText(R.string.gesture_code);

        // The skip text is shown only in mode 2 and only while the domain's first-login setting is
        // ENABLED. onRightTextClick checks the setting again before acting.
        if (2 == mMode && FirstLoginSetting.ENABLED == DomainSettingsManager.getInstance().getFirstLoginSetting()) {
            tvRightText.setVisibility(View.VISIBLE);
            tvRightText.setText(getString(R.string.over_jump));
            tvRightText.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_item_black));
        } else {
            tvRightText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews(View view) {
        mAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.text_shake);
        mTvTitle = (TextView) view.findViewById(R.id.title_bar_common_title);
        ivBack = (ImageView) view.findViewById(R.id.title_bar_common_back);
        tvRightText = (TextView) view.findViewById(R.id.title_bar_common_right_text);

        lockView = (Lock9View) view.findViewById(R.id.lock_9_view);
        tvTipInput = (TextView) view.findViewById(R.id.tv_tip_input_sth);
        tvResultTip = (TextView) view.findViewById(R.id.tv_result_tip);

        initLock9View(lockView);
    }

    private void registerListener() {
        ivBack.setOnClickListener(v -> onBackPressed());
        tvRightText.setOnClickListener((v) -> onRightTextClick(v));
        lockView.setCallBack(new Lock9View.CallBack() {
            @Override
            public void onFinish(String password) {
                // Example: the user draws pattern A, which is stored, and the grid is cleared with
                // a prompt to draw again. Drawing A again saves it. Drawing B instead drops A, and
                // the next drawing counts as a new first one.
                if (0 == mMode || 2 == mMode) {
                    if (!hasFirstInput) {
                        hasFirstInput = true;
                        firstGesture = password;
                        lockView.clear();
                        tvResultTip.setText(R.string.please_input_gesture_code_again);
                    } else {
                        // On a mismatch both the stored drawing and the flag are reset, so the
                        // user has to enter the pattern twice again.
                        if (!firstGesture.equals(password)) {
                            clearFirstInput();
                            tvResultTip.setText(R.string.please_input_gesture_code_right);
                            shakeResultTip();
                            lockView.aCr();
                        } else {
                            // The code is saved before either mode-specific branch, so modes 0 and
                            // 2 both persist it and mark the lock as freshly opened with a
                            // last-lock time of -1.
                            AgreementSettings.getInstance().saveGestureCode(mActivity, password);
                            LoginUserInfo.getInstance().mIsInitOpenCodeLock = true;
                            LoginUserInfo.getInstance().mLastCodeLockTime = -1;
                            tvResultTip.setText("");
                            ToastUtil.showToast(R.string.input_gesture_code_success);

                            //success
                            if (0 == mMode) {
                                mActivity.setResult(Activity.RESULT_OK);
                                mActivity.finish();

                            } else if (2 == mMode) {
                                // Mode 2 first writes lock state -1 through disableGestureCode. It
                                // then sets the code lock enabled, goes to the main screen and
                                // closes this activity.
                                disableGestureCode();

                                AgreementSettings.getInstance().setCodeLockEnabled(mActivity, true);
                                LoginUserInfo.getInstance().mIsInitOpenCodeLock = true;
                                LoginResultHandler.goToMain((BaseActivity) mActivity);
                                mActivity.finish();
                            }
                        }
                    }
                }
            }

            @Override
            public void kF(String errorPassword) {
                // Only the tip text changes here; any first drawing already stored is kept.
                tvResultTip.setText(R.string.at_least_4_points_wrong);
                shakeResultTip();
                lockView.aCr();
            }


        });
    }

    private void onRightTextClick(View v) {
        // Outside the ENABLED first-login setting the click does nothing. Inside it, the user
        // reaches the main screen as in mode 2's success path, but without saving a code.
        if (FirstLoginSetting.ENABLED == DomainSettingsManager.getInstance().getFirstLoginSetting()) {
            disableGestureCode();
            LoginResultHandler.goToMain((BaseActivity) getActivity());

            finish(false);

        }
    }

    private void clearFirstInput() {
        firstGesture = "";
        hasFirstInput = false;
    }

    private void disableGestureCode() {
        AgreementSettings.getInstance().setCodeLockState(mActivity, -1);
    }

    private void initData() {
        // Arguments are required here; if "DATA_MODE" is absent, Bundle.getInt returns 0.
        mMode = getArguments().getInt("DATA_MODE");

    }

    private void shakeResultTip() {
        tvResultTip.startAnimation(mAnimation);
    }


    /**
     * Clears application data, opens the account login screen and closes this activity.
     */
    private void logout() {
        AtworkApplication.clearData();
        mActivity.startActivity(LoginWithAccountActivity.newIntent(mActivity));
        mActivity.finish();
    }

    @Override
    protected boolean onBackPressed() {
        // Mode 0 closes the activity without setting a result. Mode 2 only logs out after the
        // dialog is confirmed. Any other mode ignores the press. Each case returns false.
        if (mMode == 0) {
            mActivity.finish();
        } else if (2 == mMode) {
            new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE)
                    .setContent(R.string.ask_sure_to_log_out)
                    .setOnConfirmListener(this::onLogoutConfirmed)
                    .show();
        }
        return false;
    }

    private void onLogoutConfirmed(AlertDialogListener alertDialogManager) {
        logout();

    }
}
