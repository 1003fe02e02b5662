/*
 * Unlocks the app either by matching a drawn gesture against the stored gesture code or by
 * checking a typed login password through AuthApi. mMode selects the input: 0 shows the pattern
 * grid and 1 shows the password field. toggleLoginMode and onBackPressed switch between them, and
 * switchMode updates the views. Either successful check leads to finishWithRoute, which clears
 * ScreenLockState.locked. It then opens the activity class given in the "action_route_class"
 * argument, or returns RESULT_OK when none is given. The arguments also decide whether a title bar
 * with a back button appears.
 */
package com.selnotro.atwork.modules.gesturecode.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.auth.AuthApi;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.infrastructure.shared.KeyboardHeightStore;
import com.selnotro.atwork.infrastructure.utils.ScreenLockState;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeInputActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.takwolf.android.lock9.Lock9View;

public class GestureCodeLockFragment extends BaseFragment {

    /**
     * Activity class to open after a successful unlock. When it is null, finishWithRoute returns
     * RESULT_OK to the caller instead.
     */
    private Class routeClass;
    /**
     * True when a route class is given or closeSwitch is 1. It shows the title bar and lets back
     * close the activity.
     */
    private boolean hasRoute;
    private RelativeLayout titleBar;
    private TextView mTvTitle;
    private ImageView ivBack;

    private TextView tvTipInput, tvResultTip, tvLoginSwitch;
    private Lock9View lockView;
    private Animation mAnimation;

    private RelativeLayout rlLogin, mRlRoot;
    private EditText etLoginInput;
    private TextView tvLoginClick;

    private LoadingDialog loadingDialog;

    private int mMode = 0;
    /**
     * Read from "action_close_switch", where a missing key gives 0. A value of 1 keeps
     * switchMode's normal prompt instead of asking for the old gesture code.
     */
    private int closeSwitch = -1;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gesture_code_lock, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        registerListener();
        initData();
        // This shows the view for the current mMode, which is 0 on a new fragment, so the screen
        // starts with the pattern grid.
        switchMode(mMode);

        if (hasRoute) {
            titleBar.setVisibility(View.VISIBLE);
            mTvTitle.setText(R.string.gesture_code);
            // This runs after switchMode, so for a routed screen it overwrites the default tip
            // with the prompt for the old code.
            if (1 != closeSwitch) {
                tvTipInput.setText(R.string.please_input_old_gesture_code);
            }
        } else {
            titleBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The keyboard is recorded as hidden on start, on destroy and in finishWithRoute, so the
        // stored state does not outlast this screen.
        KeyboardHeightStore.setShowing(mActivity, false);
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        KeyboardHeightStore.setShowing(mActivity, false);
    }

    @Override
    protected void initViews(View view) {
        mRlRoot = (RelativeLayout) view.findViewById(R.id.rl_root);
        mAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.text_shake);
        mTvTitle = (TextView) view.findViewById(R.id.title_bar_common_title);
        ivBack = (ImageView) view.findViewById(R.id.title_bar_common_back);
        lockView = (Lock9View) view.findViewById(R.id.lock_9_view);
        tvLoginSwitch = (TextView) view.findViewById(R.id.tv_login);
        tvResultTip = (TextView) view.findViewById(R.id.tv_result_tip);

        rlLogin = (RelativeLayout) view.findViewById(R.id.rl_login);
        etLoginInput = (EditText) view.findViewById(R.id.et_login_input);
        tvLoginClick = (TextView) view.findViewById(R.id.tv_login_click);

        tvTipInput = (TextView) view.findViewById(R.id.tv_tip_input_sth);
        titleBar = (RelativeLayout) view.findViewById(R.id.title_bar_common);
        loadingDialog = new LoadingDialog(mActivity);
        initLock9View(lockView);
    }

    private void registerListener() {
        ivBack.setOnClickListener(v -> onBackPressed());
        tvLoginSwitch.setOnClickListener((v) -> toggleLoginMode(v));
        tvLoginClick.setOnClickListener((v) -> loginWithPassword(v));
        etLoginInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The login button is visible only while the field has text, and typing clears any
                // earlier error tip.
                if (StringUtils.isEmpty(s.toString())) {
                    tvLoginClick.setVisibility(View.GONE);
                } else {
                    tvLoginClick.setVisibility(View.VISIBLE);
                    tvResultTip.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lockView.setCallBack(new Lock9View.CallBack() {
            @Override
            public void onFinish(String password) {
                // The drawn string is compared with the stored code by equals. If getGestureCode
                // returns null, equals yields false and every drawing is rejected.
                String curGesture = AgreementSettings.getInstance().getGestureCode(mActivity);
                boolean checkSuccess = password.equals(curGesture);

                if (checkSuccess) {
                    lockView.aCq();
                    finishWithRoute();
                } else {
                    tvResultTip.setText(R.string.input_gesture_coed_wrong);
                    shakeResultTip();
                    lockView.aCr();
                }
            }

            @Override
            public void kF(String errorPassword) {
                tvResultTip.setText(R.string.at_least_4_points_wrong);
                shakeResultTip();
                lockView.aCr();
            }


        });

        mRlRoot.setOnClickListener((v) -> onRootClick(v));
    }

    private void toggleLoginMode(View v) {

        // Flips between 0 and 1 only. For any other value mMode stays as it is, but switchMode
        // still clears the tip.
        if (mMode == 0) {
            mMode = 1;

        } else if (1 == mMode) {
            mMode = 0;
        }

        switchMode(mMode);
    }

    private void loginWithPassword(View v) {
        // The text is sent as typed; the TextWatcher keeps the button hidden while it is empty.
        String password = etLoginInput.getText().toString();

        AuthApi api = new AuthApi(mActivity);

        loadingDialog.show();
        api.login(mActivity, password, new AuthApi.AuthCallback() {
            @Override
            public void onResult(boolean success) {
                // The loading dialog is dismissed first in both callbacks, so it closes whether
                // the check passes, fails or errors.
                loadingDialog.dismiss();

                if (success) {
                    KeyboardUtils.hideKeyboard(mActivity, etLoginInput);
                    finishWithRoute();
                } else {
                    // A wrong password leaves the screen in password mode with the field
                    // unchanged, and only the tip and its shake show the failure.
                    tvResultTip.setText(R.string.input_login_pw_wrong);
                    shakeResultTip();

                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                loadingDialog.dismiss();

                // Errors are passed to ErrorHandleUtil under the Login module, and the result tip
                // is left untouched.
                ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Login, errorCode, errorMsg);
            }
        });


    }

    private void onRootClick(View v) {
        KeyboardUtils.hideKeyboard(mActivity, etLoginInput);
    }

    private void finishWithRoute() {
        // The global lock flag and the keyboard state are cleared before leaving, whichever way
        // the unlock succeeded.
        ScreenLockState.locked = false;
        KeyboardHeightStore.setShowing(mActivity, false);

        tvResultTip.setText("");

        if (routeClass != null) {
            Intent intent = new Intent(mActivity, routeClass);

            // The input screen gets DATA_MODE 0, so after a new code is saved there it returns
            // RESULT_OK and closes itself.
            if (GestureCodeInputActivity.class == routeClass) {
                intent.putExtra("DATA_MODE", 0);
            }

            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            mActivity.finish();

        } else {
            mActivity.setResult(Activity.RESULT_OK);
            mActivity.finish();
        }
    }

    private void switchMode(int mode) {

        // The password row is hidden with INVISIBLE rather than GONE, so it keeps its space in the
        // layout. Mode 1 does the same for the grid and also opens the keyboard on the field.
        if (mode == 0) {
            tvTipInput.setText(R.string.please_input_gesture_code);
            lockView.setVisibility(View.VISIBLE);

            rlLogin.setVisibility(View.INVISIBLE);
            tvLoginSwitch.setText(R.string.login_with_id_and_pw);

            mTvTitle.setText(R.string.gesture_code);

        } else if (1 == mode) {

            mTvTitle.setText(R.string.valid_password);
            tvTipInput.setText(R.string.please_input_id_and_pw);
            lockView.setVisibility(View.INVISIBLE);

            rlLogin.setVisibility(View.VISIBLE);
            tvLoginSwitch.setText(R.string.login_with_gesture_lock);
            KeyboardUtils.showKeyboard(mActivity, etLoginInput);
        }

        // Each switch clears the tip, so an error from one input method never shows under the
        // other.
        tvResultTip.setText("");
    }

    private void shakeResultTip() {
        tvResultTip.startAnimation(mAnimation);
    }

    private void initData() {
        // Bundle.getSerializable returns null for a missing key, which leaves routeClass null and
        // sends finishWithRoute down the RESULT_OK path.
        routeClass = (Class) getArguments().getSerializable("action_route_class");

        closeSwitch = getArguments().getInt("action_close_switch");

        hasRoute = (routeClass != null || 1 == closeSwitch);
    }

    @Override
    public boolean onBackPressed() {
        // In password mode, back returns to the pattern grid and consumes the press. Otherwise a
        // routed screen closes the activity, and an unrouted one returns false.
        if (1 == mMode) {
            switchMode(0);
            mMode = 0;
            return true;
        }


        if (hasRoute) {
            mActivity.finish();
            return true;
        }

        return false;
    }


}
