/*
 * Drives a password-change screen whose layout and checks depend on the launch mode and on domain
 * settings. Arguments supply the mode, a preset old password and a login-before flag, and text
 * watchers copy the three inputs into fields that set the title-bar action's color. Submitting
 * runs local checks, shows a loading dialog and calls the user API. On success the code either
 * logs out to the login screen or stores the returned token and leaves, and in non-default mode it
 * hands off to the post-login navigation. The views must be bound by initViews before
 * onViewCreated registers the listeners.
 */
package com.selnotro.atwork.modules.setting.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback2;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.api.sdk.user.responseJson.ModifyPasswordResponse;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.alertdialog.AlertDialogListener;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.domain.FirstLoginSetting;
import com.selnotro.atwork.infrastructure.model.domain.PasswordStrength;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AtworkConfig;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.login.flow.LoginResultHandler;
import com.selnotro.atwork.modules.setting.activity.ChangePasswordActivity;
import com.selnotro.atwork.support.BaseActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.ToastUtil;

public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = ChangePasswordFragment.class.getSimpleName();

    /**
     * Read from the "DATA_MODE" argument. DEFAULT shows the old-password row; any other value
     * hides it and shows the first-change tip instead.
     */
    private ChangePasswordActivity.Mode mode = ChangePasswordActivity.Mode.DEFAULT;
    /**
     * Passed on to LoginResultHandler.navigateOnLogin. When arguments exist but lack
     * "DATA_USER_LOGIN_BEFORE", Bundle.getBoolean returns false and replaces this true default.
     */
    private boolean userLoginBefore = true;

    public ChangePasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // updateViews runs after initData because it branches on the mode that initData reads;
        // registerListener only needs the views bound in initViews.
        registerListener();
        initData();
        updateViews();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("DATA_MODE")) {
                mode = (ChangePasswordActivity.Mode) bundle.getSerializable("DATA_MODE");
            }

            // Seeds oldPassword for the modes that hide the old-password row. With no
            // "DATA_OLD_PWD" key this is null, which submit treats as empty through
            // TextUtils.isEmpty.
            oldPassword = bundle.getString("DATA_OLD_PWD");
            userLoginBefore = bundle.getBoolean("DATA_USER_LOGIN_BEFORE");
        }
    }

    /**
     * Created on each successful local check in submit and dismissed in either API callback;
     * onFailure also clears it.
     */
    private LoadingDialog progressDialog;

    @Override
    protected void initViews(View viewRoot) {
        backButton = viewRoot.findViewById(R.id.title_bar_common_back);
        titleView = viewRoot.findViewById(R.id.title_bar_common_title);
        titleRightText = viewRoot.findViewById(R.id.title_bar_common_right_text);

        initTipText = viewRoot.findViewById(R.id.tv_init_change_pwd_tip);
        commitButton = viewRoot.findViewById(R.id.tv_commit_pwd);

        oldPasswordLayout = viewRoot.findViewById(R.id.rl_setting_old_password_view);
        oldPasswordEdit = viewRoot.findViewById(R.id.change_password_old_password);
        newPasswordEdit = viewRoot.findViewById(R.id.change_password_new_password);
        confirmPasswordEdit = viewRoot.findViewById(R.id.change_password_confirm_new_password);
        pwdStrengthTip = viewRoot.findViewById(R.id.tv_pwd_strength_tip);
    }

    private void updateViews() {
         titleView.setText(getString(R.string.change_password));

        if (ChangePasswordActivity.Mode.DEFAULT == mode) {
            initTipText.setVisibility(View.GONE);
            oldPasswordLayout.setVisibility(View.VISIBLE);
            titleRightText.setVisibility(View.VISIBLE);
            titleRightText.setText(getString(R.string.save));
            // In default mode the action starts gray and turns black through updateSubmitColor
            // once the old, new and confirm inputs are all non-empty.
            titleRightText.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));

        } else {
            initTipText.setVisibility(View.VISIBLE);
            oldPasswordLayout.setVisibility(View.GONE);
            updateInitViews();
        }


        // submit shows the same resource as its toast when a password fails the domain rules, so
        // the hint and the error stay in step.
        pwdStrengthTip.setText(getPwdStrengthTipRes());

    }

    /**
     * When the first-login setting is ENABLED, the title action shows the skip text and the
     * separate commit button submits. Otherwise the title action is a save that submits, and the
     * commit button is hidden.
     */
    private void updateInitViews() {
        if (FirstLoginSetting.ENABLED == DomainSettingsManager.getInstance().getFirstLoginSetting()) {
            titleRightText.setVisibility(View.VISIBLE);
            titleRightText.setText(getString(R.string.over_jump));
            titleRightText.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_item_black));

            commitButton.setVisibility(View.VISIBLE);


        } else {
            titleRightText.setVisibility(View.VISIBLE);
            titleRightText.setText(getString(R.string.save));
            titleRightText.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_item_black));

            commitButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_common_back:
                onBackPressed();
                break;
            case R.id.title_bar_common_right_text:
                // In INIT_CHANGE mode with first-login ENABLED, the title action skips the change.
                // It writes -1 as the first-login step, continues the post-login navigation and
                // closes without calling submit.
                if (ChangePasswordActivity.Mode.INIT_CHANGE == mode && FirstLoginSetting.ENABLED == DomainSettingsManager.getInstance().getFirstLoginSetting()) {
                    returnToMainPage();
                    LoginResultHandler.navigateOnLogin((BaseActivity) getActivity(), userLoginBefore);
                    finish(false);
                } else {

                    submit();
                }

                break;

            case R.id.tv_commit_pwd:
                submit();
                break;

            default:
                break;
        }


    }

    private void submit() {
        // oldPwd comes from the field, not the edit text, so it holds either the argument value or
        // the latest text typed into the old-password row.
        String oldPwd = oldPassword;
        String newPwd = newPasswordEdit.getText().toString();
        String confirmPwd = confirmPasswordEdit.getText().toString();

        // The old password is required only when first-login is DISABLED. With it ENABLED, an
        // empty or null old password passes and is sent as is.
        if(FirstLoginSetting.DISABLED == DomainSettingsManager.getInstance().getFirstLoginSetting()
                && TextUtils.isEmpty(oldPwd)){
            ToastUtil.showToast(getString(R.string.please_input_old_password));
            return;
        }

        if (TextUtils.isEmpty(newPwd)) {
            ToastUtil.showToast(getString(R.string.please_input_new_password));
            return;
        }


        if (TextUtils.isEmpty(confirmPwd)) {
            ToastUtil.showToast(getString(R.string.please_input_confirm_password));
            return;
        }

        // The checks stop at the first failure and show one toast. For example, new "a1" with
        // confirm "a2" stops here, before the rule check runs.
        if (!(confirmPwd.equals(newPwd))) {
            ToastUtil.showToast(getString(R.string.new_not_equal_confirm));
            return;
        }

        // Checked on confirmPwd, which equals newPwd by this point.
        if(!matchesPasswordRule(confirmPwd)){

            ToastUtil.showToast(getString(getPwdStrengthTipRes()));
            return;
        }

        // Reuse of the old password is checked after the rule check, so a reused password that
        // breaks the rules reports the strength tip instead of this message.
        if (confirmPwd.equals(oldPwd)) {
            ToastUtil.showToast(getString(R.string.new_pwd_and_old_pwd_are_not_the_same));
            return;
        }


        // The dialog appears only after every local check passes, so none of the early returns
        // above leave a dialog open.
        progressDialog = new LoadingDialog(mActivity);
        progressDialog.show(R.string.changing_password);
        changePassword(oldPwd, newPwd);
    }

    /**
     * Returns true at the first domain regex that matches the whole string, as String.matches
     * requires. An empty regex list rejects every password.
     */
    private boolean matchesPasswordRule(String password) {
        for(String rule : DomainSettingsManager.getInstance().getPasswordRegexes()){
            if(password.matches(rule)) return true;
        }

        return false;
    }

    private void changePassword(String oldPwd, final String newPwd) {
        // The request carries the logged-in user id and both passwords. newPwd is final so the
        // success callback can store it when a token comes back.
        UserApi.getInstance().modifyPassword(getActivity(), LoginUserInfo.getInstance().getLoginUserId(getActivity()), oldPwd, newPwd, new ApiCallback2<ModifyPasswordResponse>() {
            @Override
            public void onSuccess(ModifyPasswordResponse response) {
                progressDialog.dismiss();
                // When FORCE_RELOGIN_CONFIG is empty, the response decides: no login token means
                // logging out, and a token means saving it and staying signed in. A non-empty
                // config logs out after the success toast.
                if (StringUtils.isEmpty(AtworkConfig.FORCE_RELOGIN_CONFIG)) {

                    if(response.mLoginToken == null) {
                        // 修改密码成功之后, 未配置无感知登录, 需要重新登录
                        logout();
                    } else {
                        // 修改密码成功之后, 配置无感知登录, 不需要重新登录
                        saveLoginToken(response, newPwd);

                        // Default mode just closes. Other modes take the same hand-off as the skip
                        // action in onClick.
                        if (ChangePasswordActivity.Mode.DEFAULT == mode) {
                            finish();
                        } else {
                            returnToMainPage();
                            LoginResultHandler.navigateOnLogin((BaseActivity) mActivity, userLoginBefore);
                            finish(false);
                        }
                    }
                    toast(R.string.chang_password_success);
                } else {
                    //返回登录页面
                    toast(R.string.chang_password_success);
                    logout();

                }


            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Dismisses and clears the dialog if one was created, then reports the error by
                // module, code and message.
                if (null != progressDialog) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                ErrorHandleUtil.handleError(ErrorHandleUtil.Module.ChangePwd, errorCode, errorMsg);
            }
        });
    }

    private void returnToMainPage() {
        // Writes -1 as the first-login step in AgreementSettings. Both the skip path and the token
        // path of non-default mode call this before navigateOnLogin.
        AgreementSettings.getInstance().setFirstLoginStep(mActivity, -1);
    }

    /**
     * 保存修改密码后返回的登录信息, 按配置记住新密码
     */
    public void saveLoginToken(ModifyPasswordResponse response, String newPwd) {
        // The token is saved through the application base context rather than the fragment's
        // activity.
        response.saveToken(AtworkApplication.baseContext);
        if (AtworkConfig.REMEMBER_PASSWORD) {
            LoginUserInfo.getInstance().setLoginUserPw(AtworkApplication.baseContext, newPwd);
        }
    }


    /**
     * Maps WEAK and STRONG to their own tips. Any other value, including null, falls through to
     * the middle tip.
     */
    private int getPwdStrengthTipRes(){
        if(PasswordStrength.WEAK == DomainSettingsManager.getInstance().getPasswordStrength()){
            return R.string.pwd_weak_level_tip;
        } else if(PasswordStrength.STRONG == DomainSettingsManager.getInstance().getPasswordStrength()) {
            return R.string.pwd_strong_level_tip;
                } else
            return R.string.pwd_middle_level_tip;
        }

    private void logout() {
        // Local data is cleared before the login screen starts, and the hosting activity is
        // finished so this screen is closed behind it.
        AtworkApplication.clearData();
        mActivity.startActivity(LoginWithAccountActivity.newIntent(mActivity));
        mActivity.finish();
    }



    private ImageView backButton;
    private TextView titleView;
    private TextView titleRightText;

    private TextView initTipText;
    private TextView commitButton;

    private RelativeLayout oldPasswordLayout;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private TextView pwdStrengthTip;

    /**
     * Copies of the three inputs kept by the text watchers. oldPassword is also seeded from the
     * arguments, and updateSubmitColor reads all three.
     */
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;

    private void registerListener() {
        backButton.setOnClickListener(this);
        titleRightText.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        oldPasswordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                oldPassword = s.toString();
                // Emptying any of the three fields grays the action at once; only
                // updateSubmitColor turns it black again.
                if(StringUtils.isEmpty(s.toString())){
                    titleRightText.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
                }
                updateSubmitColor();
            }
        });

        newPasswordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                newPassword = s.toString();
                if(StringUtils.isEmpty(s.toString())){
                    titleRightText.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
                }

                updateSubmitColor();
            }
        });

        confirmPasswordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                confirmPassword = s.toString();
                if(StringUtils.isEmpty(s.toString())){
                    titleRightText.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
                }
                updateSubmitColor();
            }
        });
    }

    /**
     * Turns the action black only when all three copies are non-empty. It never grays the action;
     * the watchers do that.
     */
    private void updateSubmitColor() {
            if(!StringUtils.isEmpty(oldPassword)){
                if(!StringUtils.isEmpty(newPassword)){
                    if(!StringUtils.isEmpty(confirmPassword)){
                        titleRightText.setTextColor(getResources().getColor(R.color.common_item_black));
                    }
                }
            }

    }


    @Override
    protected boolean onBackPressed() {


        // Default mode just closes. In the other modes, leaving means logging out, so a confirm
        // dialog asks first and onLogoutConfirmed runs logout.
        if (ChangePasswordActivity.Mode.DEFAULT == mode) {
            finish();
        } else {
            new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE)
                    .setContent(R.string.ask_sure_to_log_out)
                    .setOnConfirmListener(listener -> onLogoutConfirmed(listener))
                    .show();
        }

        return false;
    }

    private void onLogoutConfirmed(AlertDialogListener alertDialogListener) {
        logout();
    }

    @Override
    public void onDomainSettingChange() {
        updateViews();
    }
}
