/*
 * Drives the login screen. It checks the username, the password and an optional captcha, and keeps
 * the login button style and the clear and show-password icons in step with the text. On submit it
 * normalizes the username and hands the credentials and the relevant views to LoginResultHandler.
 * Keyboard events from KeyboardRelativeLayout move the bottom area and scroll the login button
 * into view; keyboardShown, inputFocused and scrollCountdown coordinate this so each keyboard
 * session scrolls at most twice. Creation prepares encryption and the stored keyboard height,
 * while every resume and domain change refreshes the register, SMS and forgot-password links. With
 * customRegister set, an IES login may fill the fields and submit on its own.
 */
package com.selnotro.atwork.modules.login.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.infrastructure.permission.CacheStore;
import com.selnotro.atwork.infrastructure.beeworks.UserProfileHolder;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.IES;
import com.selnotro.atwork.infrastructure.shared.KeyboardHeightStore;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.AtworkDebugLogger;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.infrastructure.utils.DeviceUtils;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.utils.ViewUtils;
import com.selnotro.atwork.layout.KeyboardRelativeLayout;
import com.selnotro.atwork.manager.AccountManager;
import com.selnotro.atwork.manager.SessionCacheManager;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.activity.SyncMessagesSettingActivity;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.login.model.LoginParams;
import com.selnotro.atwork.modules.login.model.LoginRequestBuilder;
import com.selnotro.atwork.modules.login.flow.LoginResultHandler;
import com.selnotro.atwork.modules.setting.activity.ApiSettingActivity;
import com.selnotro.atwork.services.ImSocketService;
import com.selnotro.atwork.support.BaseActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.tab.image.AvatarLoader;
import com.selnotro.atwork.utils.EncryptUtils;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.atwork.utils.LineUtils;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.atwork.utils.ViewSizeUtils;
import com.velbevan.threadpool.ThreadPoolHolder;
import com.fsck.k9.activity.setup.a_2;

public class LoginFragment extends BaseFragment {

    private static final String TAG = "a";

    // View elements
    private View fakeStatusBar;
    private KeyboardRelativeLayout keyboardLayout;
    private ScrollView scrollView;
    private EditText usernameEdit;
    private ImageView usernameClearButton;
    private EditText passwordEdit;
    private ImageView passwordClearButton;
    private ImageView passwordToggleButton;
    private Button loginButton;
    private TextView smsLoginText;
    private TextView registerText;
    private TextView forgetPwdText;
    private ImageView headerBg;
    private ImageView avatarImage;
    private ImageView backIcon;
    private ImageView syncMessagesIcon;
    private TextView syncMessagesText;
    /**
     * Captcha row; whether it is on screen decides if canLogin demands a code and whether password
     * focus may scroll.
     */
    private View secureCodeLayout;
    private ImageView secureCodeImage;
    private ImageView secureCodeRefreshButton;
    private EditText secureCodeEdit;
    private FrameLayout bottomArea;
    private View copyrightLayout;
    private TextView apiSettingText;
    private View usernameLine;
    private View passwordLine;
    private View secureCodeLine;

    /**
     * Created in initData, shown at the start of doLogin and passed into the login request through
     * LoginRequestBuilder.
     */
    private LoadingDialog progressDialog;
    /**
     * Read from the ACCOUNT_SWITCH argument in initData; it sets the back icon's visibility and
     * what onBackPressed does.
     */
    private boolean accountSwitch;

    // State
    private boolean keyboardShown = false;
    /**
     * Set once a password or captcha interaction has asked for a scroll in the current keyboard
     * session; it blocks further adjustScrollForInput scrolls until the keyboard hides.
     */
    private boolean inputFocused = false;
    /**
     * Budget of extra scrolls per keyboard session. adjustScrollForInput spends it and a keyboard
     * hide resets it to 1, so at most one scroll follows the one made when the keyboard appears.
     */
    private int scrollCountdown = 1;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useDefaultSetting = false;
        // Keeps this instance across configuration changes, so fields such as accountSwitch and
        // the keyboard flags survive rotation.
        setRetainInstance(true);
        ImSocketService.closeConnection();
        // Runs in onCreate, before initData builds progressDialog, which is why
        // prepareAppDataInBackground makes its own dialog.
        prepareAppData(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The header is recomputed from the laid-out bottom area only when forgot-password is
        // enabled or on tablets; otherwise the height set in initViews stays.
        if (isHeaderAdjustNeeded()) {
            adjustHeaderOnPreDraw();
        }

        // These calls read view fields assigned in initViews, so those must already be set.
        updateSyncMessagesVisibility();
        initData();
        registerKeyboardListeners();
        registerListener();
    }

    @Override
    public void onStart() {
        super.onStart();
        setUserVisibleHint(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on each resume as well as from onDomainSettingChange, so the links follow the
        // current domain setting.
        scheduleLoginOptionsUpdate(DomainSettingsManager.getInstance().isCustomDomain());

        // With customRegister set, every resume retries IES login, which may fill the fields and
        // submit on its own.
        if (AppConfig.customRegister) {
            tryIesLogin();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the shared CacheStore each time the screen leaves the foreground.
        CacheStore.getInstance().clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private boolean isHeaderAdjustNeeded() {
        return AppConfig.isForgetPwdEnabled() || DeviceUtils.isTablet(AtworkApplication.baseContext);
    }

    @Override
    protected View getFakeStatusBar() {
        return fakeStatusBar;
    }

    @Override
    public void onDomainSettingChange() {
        scheduleLoginOptionsUpdate(DomainSettingsManager.getInstance().isCustomDomain());
    }

    /**
     * new Handler() binds to the calling thread's looper, so callers need one. After the 20 ms
     * delay, runLoginOptionsUpdate re-posts the work to the UI thread before any view is touched.
     */
    private void scheduleLoginOptionsUpdate(final boolean isCustomDomain) {
        new Handler().postDelayed(() -> runLoginOptionsUpdate(isCustomDomain), 20);
    }

    private void runLoginOptionsUpdate(final boolean isCustomDomain) {
        mActivity.runOnUiThread(() -> applyLoginOptions(isCustomDomain));
    }

    /**
     * The register link is hidden for a custom domain. The SMS link is always visible when SMS
     * login is enabled and otherwise follows the register rule. Example: a custom domain with SMS
     * disabled hides both links.
     */
    private void applyLoginOptions(final boolean isCustomDomain) {
        ViewUtils.setVisible(registerText, !isCustomDomain);

        if (AppConfig.isSmsLoginEnabled()) {
            ViewUtils.setVisible(smsLoginText, true);
        } else {
            ViewUtils.setVisible(smsLoginText, !isCustomDomain);
        }

        // This only ever shows the forgot-password link, never hides it, and each call adds
        // another one-shot pre-draw listener to refit the header.
        if (AppConfig.isForgetPwdEnabled()) {
            adjustHeaderOnPreDraw();
            forgetPwdText.setText(R.string.forget_pwd);
            forgetPwdText.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        // A null anywhere in the profile, user, avatarUrl chain throws NullPointerException, which
        // is caught so the screen still loads without an avatar.
        try {
            String avatarUrl = UserProfileHolder.getInstance().profile.user.avatarUrl;
            if (!TextUtils.isEmpty(avatarUrl)) {
                // Overridden by the avatarConfig size at the end of initData, so only that last
                // call decides the final size.
                setAvatarSize(100);
                AvatarLoader.getInstance().display(avatarImage, avatarUrl, 1);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        progressDialog = new LoadingDialog(mActivity);

        // Arguments are optional; a missing bundle and a missing ACCOUNT_SWITCH key both mean a
        // normal login, not an account switch.
        Bundle bundle = getArguments();
        if (bundle == null) {
            accountSwitch = false;

        } else {
            accountSwitch = bundle.getBoolean("ACCOUNT_SWITCH", false);
        }

        if (accountSwitch) {
            backIcon.setVisibility(View.VISIBLE);

        } else {
            backIcon.setVisibility(View.GONE);
        }

        setAvatarSize(AppConfig.avatarConfig.size);
    }

    /**
     * The clicked view is ignored; the parameter only fits the click listener signature.
     */
    private void hideKeyboard(View v) {
        KeyboardUtils.hide(mActivity);
    }


    private void registerListener() {

        // Tapping the layout background dismisses the keyboard.
        keyboardLayout.setOnClickListener(this::hideKeyboard);

        usernameEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonState();
                updateClearButton(usernameClearButton, s);
            }
        });

        // The show-password toggle follows the clear button's rule, so both appear only while the
        // password is non-empty.
        passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonState();
                updateClearButton(passwordClearButton, s);
                updateClearButton(passwordToggleButton, s);
            }
        });

        // Captcha edits re-run updateLoginButtonState, although its result depends only on the
        // username and password.
        secureCodeEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonState();
            }
        });

        usernameClearButton.setOnClickListener(this::clearUsername);

        passwordClearButton.setOnClickListener(v -> passwordEdit.setText(""));

        passwordToggleButton.setOnClickListener(v -> {
            // 129 is TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_PASSWORD (masked) and 1 is plain
            // TYPE_CLASS_TEXT. Any input type other than 129 counts as visible and switches back
            // to masked. The cursor is put back at the end after each switch.
            if (129 == passwordEdit.getInputType()) {
                passwordToggleButton.setImageResource(R.mipmap.icon_show_pwd);
                passwordEdit.setInputType(1);
                passwordEdit.setSelection(passwordEdit.getText().length());

            } else {
                passwordToggleButton.setImageResource(R.mipmap.icon_hide_pwd);
                passwordEdit.setInputType(129);
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
        });

        loginButton.setOnClickListener(this::onLoginClick);

        smsLoginText.setOnClickListener(v -> {
            String url;
            // The configured SMS URL is used when SMS login is enabled; otherwise the ApiConfig
            // URL template is formatted with 1.
            if (AppConfig.isSmsLoginEnabled()) {
                url = AppConfig.smsLoginUrl;
            } else {
                url = String.format(ApiConfig.getInstance().getUrlTemplate(), 1);
            }
            WebViewControlAction webViewControlAction = WebViewControlAction
                    .newAction()
                    .setUrl(url)
                    .setTitle(getString(R.string.valid_info))
                    .setNeedShare(false);
            startActivity(WebViewActivity.getIntent(mActivity, webViewControlAction));
        });

        registerText.setOnClickListener(this::onRegisterClick);

        forgetPwdText.setOnClickListener(this::onForgetPwdClick);

        backIcon.setOnClickListener(this::onBackClick);

        syncMessagesIcon.setOnClickListener(this::onSyncMessagesIconClick);

        // syncMessagesText can be null (updateSyncMessagesVisibility guards this too), so its
        // listener is attached only when it exists.
        if (syncMessagesText != null) {
            syncMessagesText.setOnClickListener(this::onSyncMessagesTextClick);
        }

        secureCodeRefreshButton.setOnClickListener(this::onSecureCodeRefreshClick);

        usernameEdit.setOnFocusChangeListener(this::onUsernameFocusChange);

        passwordEdit.setOnFocusChangeListener(this::onPasswordFocusChange);

        passwordEdit.setOnClickListener(this::onPasswordClick);

        secureCodeEdit.setOnFocusChangeListener(this::onSecureCodeFocusChange);

        secureCodeEdit.setOnClickListener(this::onSecureCodeClick);

        apiSettingText.setOnClickListener(this::onApiSettingClick);
    }

    private void clearUsername(View v) {
        usernameEdit.setText("");
    }

    private void onLoginClick(View v) {
        // canLogin is the real gate; the button stays clickable even while its background shows
        // the empty style.
        if (canLogin()) {
            KeyboardUtils.hide(mActivity);
            doLogin();
        }
    }

    private void onRegisterClick(View v) {
        // The argument is "acme" when customRegister is set and 0 otherwise, so the template's
        // placeholder must accept both a String and an Integer or String.format throws.
        String url = String.format(
                ApiConfig.getInstance().getUrlTemplate(),
                AppConfig.customRegister ? "acme" : Integer.valueOf(0));
        WebViewControlAction webViewControlAction = WebViewControlAction
                .newAction()
                .setUrl(url)
                .setTitle(getString(R.string.new_register))
                .setNeedShare(false);
        startActivity(WebViewActivity.getIntent(mActivity, webViewControlAction));
    }

    private void onForgetPwdClick(View v) {
        // Checked again here even though the link is only made visible when the feature is
        // enabled; this page gets no title.
        if (AppConfig.isForgetPwdEnabled()) {
            WebViewControlAction webViewControlAction = WebViewControlAction.newAction()
                    .setUrl(AppConfig.forgetPwdUrl)
                    .setNeedShare(false);
            startActivity(WebViewActivity.getIntent(mActivity, webViewControlAction));
        }
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onSyncMessagesIconClick(View v) {
        openSyncMessagesSetting();
    }

    private void onSyncMessagesTextClick(View v) {
        openSyncMessagesSetting();
    }

    private void onSecureCodeRefreshClick(View v) {
        LoginResultHandler.loadCaptcha(secureCodeImage);
    }

    /**
     * Focus toggles the underline highlight. Losing focus hides the clear button even if text
     * remains; regaining it shows the button only for non-empty text.
     */
    private void onUsernameFocusChange(View v, boolean hasFocus) {
        LineUtils.setLineActive(usernameLine, hasFocus);
        if (hasFocus) {
            updateClearButton(usernameClearButton, usernameEdit.getText());
        } else {
            usernameClearButton.setVisibility(View.INVISIBLE);
        }
    }

    private void onPasswordFocusChange(View v, boolean hasFocus) {
        LineUtils.setLineActive(passwordLine, hasFocus);
        if (hasFocus) {
            updateClearButton(passwordClearButton, passwordEdit.getText());
            updateClearButton(passwordToggleButton, passwordEdit.getText());

            // While the captcha row is visible, the password field requests no scroll; the captcha
            // field's own handlers still do.
            if (!secureCodeLayout.isShown()) {
                adjustScrollForInput();
                // Set even when adjustScrollForInput did nothing, which still blocks later scrolls
                // until the keyboard hides.
                inputFocused = true;
            }

        } else {
            passwordClearButton.setVisibility(View.INVISIBLE);
            passwordToggleButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clicking a field that already has focus fires no focus change, so the same scroll check is
     * repeated on click.
     */
    private void onPasswordClick(View v) {
        if (!secureCodeLayout.isShown()) {
            adjustScrollForInput();
            inputFocused = true;
        }
    }

    private void onSecureCodeFocusChange(View v, boolean hasFocus) {
        LineUtils.setLineActive(secureCodeLine, hasFocus);
        if (hasFocus) {
            adjustScrollForInput();
            inputFocused = true;
        }
    }

    private void onSecureCodeClick(View v) {
        adjustScrollForInput();
        inputFocused = true;
    }

    private void onApiSettingClick(View v) {
        ApiSettingActivity.launch(mActivity);
    }

    /**
     * getActivity() returns null once the fragment is detached, and the launch is then skipped.
     */
    private void openSyncMessagesSetting() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            startActivity(SyncMessagesSettingActivity.Companion.getIntent(activity));
        }
    }

    /**
     * Scrolls only while the keyboard is up, the countdown is positive and no input has claimed
     * the session. Trace: the keyboard appears (countdown 1, inputFocused false), password focus
     * scrolls and drops the countdown to 0, and a later captcha tap does nothing until the
     * keyboard hides and both are reset.
     */
    private void adjustScrollForInput() {
        if (scrollCountdown > 0 && keyboardShown && !inputFocused) {
            --scrollCountdown;
            postScrollToLoginButton();
        }
    }

    /**
     * INVISIBLE, unlike GONE, keeps the button's layout space, so the input row does not shift as
     * text appears or clears.
     */
    private void updateClearButton(ImageView btn, Editable text) {
        if (text != null && text.length() > 0) {
            btn.setVisibility(View.VISIBLE);
        } else {
            btn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Checks length only, so whitespace-only input gets the active style even though canLogin,
     * which uses isBlank, refuses it. The captcha is not considered.
     */
    private void updateLoginButtonState() {
        if (usernameEdit.getText().length() <= 0) {
            loginButton.setBackgroundResource(R.drawable.shape_login_rect_input_nothing);
            return;
        }

        if (passwordEdit.getText().length() <= 0) {
            loginButton.setBackgroundResource(R.drawable.shape_login_rect_input_nothing);
            return;
        }

        loginButton.setBackgroundResource(R.drawable.shape_login_rect_input_something);
    }

    private void doLogin() {
        // Shown before the inputs are read; this method never dismisses it, and the dialog travels
        // on through LoginRequestBuilder.
        progressDialog.show(getResources().getString(R.string.login_message));

        // Only the username is trimmed and lower-cased; the password and captcha go out as typed.
        // Example: "  ABC " becomes "abc".
        String username = usernameEdit.getText().toString().trim().toLowerCase();
        String password = passwordEdit.getText().toString();
        String secureCode = secureCodeEdit.getText().toString();

        int editTextLength = username.length();
        // Writing the normalized name back fires the username text watcher, which can show the
        // clear button again, so the icons are hidden after this step rather than before it.
        usernameEdit.setText(username);
        usernameEdit.setSelection(editTextLength, editTextLength);

        setIconVisibility(passwordClearButton, View.INVISIBLE);
        setIconVisibility(passwordToggleButton, View.INVISIBLE);
        setIconVisibility(usernameClearButton, View.INVISIBLE);

        // Cleared before every attempt, including the automatic ones made by fillCredentials.
        SessionCacheManager.getInstance().clear();

        // 1. 准备 ui 参数
        LoginRequestBuilder loginUiParam = LoginRequestBuilder.newBuilder()
                .setLoadingDialog(progressDialog)
                .setSecureCodeLayout(secureCodeLayout)
                .setSecureCodeImage(secureCodeImage)
                .setHeaderBgView(headerBg)
                .setForgetPasswordView(forgetPwdText)
                .setPasswordInput(passwordEdit)
                .build();

        // 2. 准备登录参数
        LoginParams loginParams = new LoginParams();
        loginParams.setUsername(username);
        loginParams.setPassword(password);
        loginParams.setSecureCode(secureCode);
        // The UI bundle carries the dialog, captcha views, header, forgot-password link and
        // password field into the flow. mActivity is then cast to BaseActivity, so any other host
        // type throws ClassCastException.
        loginParams.setRequestBuilder(loginUiParam);
        // Records whether a captcha was on screen at submit time, the same test canLogin applies.
        loginParams.setSecureCodeVisible(secureCodeLayout.isShown());

        // 3. 进入登录流程
        LoginResultHandler.doLogin((BaseActivity) mActivity, loginParams);

    }

    /**
     * Username and password must be non-blank. The captcha is required only while its row is
     * shown, and then it just has to be non-empty.
     */
    private boolean canLogin() {
        return !StringUtils.isBlank(usernameEdit.getText().toString())
                && !StringUtils.isBlank(passwordEdit.getText().toString())
                && (!secureCodeLayout.isShown() || !TextUtils.isEmpty(secureCodeEdit.getText().toString()));
    }

    private void registerKeyboardListeners() {
        keyboardLayout.setOnKeyboardChangeListener(this::onKeyboardStateChanged);
        keyboardLayout.setOnKeyBoardHeightListener(this::onKeyboardHeightChanged);
    }

    /**
     * Both branches check keyboardShown, so repeated show or hide events act once per transition.
     */
    private void onKeyboardStateChanged(int state) {
        // -3: keyboard shown, -2: keyboard hidden
        if (state == -3) {
            Logger.e("KeyboardRelativeLayout.KEYBOARD_STATE_SHOW");
            if (!keyboardShown) {
                // While the keyboard is up, the bottom area is anchored under the login button;
                // the hide branch puts it back at the parent bottom.
                layoutBottomBelowLoginButton();
                keyboardShown = true;
                postScrollToLoginButton();
            }
        } else if (state == -2) {
            Logger.e("KeyboardRelativeLayout.KEYBOARD_STATE_HIDE");
            if (keyboardShown) {
                layoutBottomAtParentBottom();
                keyboardShown = false;
                // Resetting both gives the next keyboard session a fresh adjustScrollForInput
                // scroll.
                scrollCountdown = 1;
                inputFocused = false;
            }
        }
    }

    private void onKeyboardHeightChanged(int height) {
        // Each reported height goes into KeyboardHeightStore, which prepareAppData refreshes on
        // creation.
        KeyboardHeightStore.saveKeyboardHeight(mActivity, height);
    }

    private void postScrollToLoginButton() {
        // Posted rather than run inline, so the scroll runs after the current event and the layout
        // change just requested.
        scrollView.postDelayed(this::doScrollToLoginButton, 0);
    }

    private void doScrollToLoginButton() {
        int offset = getScrollOffset();
        scrollView.smoothScrollBy(0, offset);
    }

    @Override
    protected void initViews(View v) {
        // Assigns the view fields the other methods rely on.
        fakeStatusBar = v.findViewById(R.id.v_fake_statusbar);
        keyboardLayout = v.findViewById(R.id.login_layout);
        scrollView = v.findViewById(R.id.login_scroll);
        usernameEdit = v.findViewById(R.id.et_login_username_EditText);
        usernameClearButton = v.findViewById(R.id.iv_login_username_cancel_btn);
        passwordEdit = v.findViewById(R.id.et_login_password);
        passwordClearButton = v.findViewById(R.id.iv_login_password_cancel_btn);
        passwordToggleButton = v.findViewById(R.id.iv_pwd_input_show_or_hide);
        loginButton = v.findViewById(R.id.login_login_button);
        registerText = v.findViewById(R.id.tv_login_register_button);
        smsLoginText = v.findViewById(R.id.tv_login_with_sms_code);
        bottomArea = v.findViewById(R.id.fl_bottom_area);
        forgetPwdText = v.findViewById(R.id.tv_forget_pwd);
        headerBg = v.findViewById(R.id.iv_fake_header_bg);
        avatarImage = v.findViewById(R.id.iv_login_user_avatar);
        apiSettingText = v.findViewById(R.id.tv_api_setting);

        // The API settings link is shown only in debug or internal builds; otherwise it keeps its
        // layout visibility.
        if (shouldShowApiSetting()) {
            apiSettingText.setVisibility(View.VISIBLE);
        }

        backIcon = v.findViewById(R.id.iv_back);
        syncMessagesIcon = v.findViewById(R.id.iv_sync_messages_setting);
        syncMessagesText = v.findViewById(R.id.tv_sync_messages_setting);
        secureCodeLayout = v.findViewById(R.id.secure_code_layout);
        // The captcha views are looked up inside secureCodeLayout, so their ids only need to be
        // unique within that row.
        secureCodeImage = secureCodeLayout.findViewById(R.id.iv_login_secure_code);
        secureCodeRefreshButton = secureCodeLayout.findViewById(R.id.iv_login_secure_code_refresh);
        secureCodeEdit = secureCodeLayout.findViewById(R.id.et_login_secure_code);
        copyrightLayout = v.findViewById(R.id.copyright_layout);
        copyrightLayout.setVisibility(DeviceUtils.isCopyrightAllowed(mActivity) ? View.VISIBLE : View.GONE);

        usernameLine = v.findViewById(R.id.v_username_input_line);
        passwordLine = v.findViewById(R.id.v_password_input_line);
        secureCodeLine = v.findViewById(R.id.v_line_secure_code_input);

        // The starting header height is 45% of the value from a_2.dz; adjustHeaderOnPreDraw may
        // later subtract the bottom area and captcha heights.
        ViewSizeUtils.setHeight(headerBg, (int) (a_2.dz(AtworkApplication.baseContext) * 0.45));
    }

    private boolean shouldShowApiSetting() {
        return DeviceUtils.isDebugMode(mActivity) || DeviceUtils.isInternalBuild(mActivity);
    }

    private void updateSyncMessagesVisibility() {
        // Without the text variant, both views keep the visibility set in the layout.
        if (syncMessagesText == null) {
            return;
        }

        // Tablets get the text label and phones the icon; exactly one of the two is visible.
        if (DeviceUtils.isTablet(mActivity)) {
            syncMessagesIcon.setVisibility(View.GONE);
            syncMessagesText.setVisibility(View.VISIBLE);

        } else {
            syncMessagesIcon.setVisibility(View.VISIBLE);
            syncMessagesText.setVisibility(View.GONE);
        }
    }

    /**
     * Scroll distance is a 39 dp margin plus the login button's current height. Example: at
     * density 2.0 with a 96 px button, 78 + 96 = 174 px. A button not yet laid out has height 0,
     * leaving only the margin.
     */
    private int getScrollOffset() {
        return DensityUtil.dip2px(AtworkApplication.baseContext, 39.0F) + loginButton.getHeight();
    }

    @Override
    protected boolean onBackPressed() {
        // Always reports the press as handled. During an account switch it returns to
        // LoginWithAccountActivity with a slide-back animation and finishes; otherwise the whole
        // task goes to the background instead of closing this screen.
        if (accountSwitch) {
            startActivity(LoginWithAccountActivity.newIntent(mActivity));
            mActivity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            mActivity.finish();

        } else {
            mActivity.moveTaskToBack(true);
        }

        return true;
    }

    private void setIconVisibility(ImageView tv, int visibleState) {
        tv.setVisibility(visibleState);
    }

    private void tryIesLogin() {
        // A failed init is only logged and toasted; the login request is still attempted.
        boolean initResult = AccountManager.getInstance().initIes(mActivity);
        if (!initResult) {
            AtworkDebugLogger.e("IES", "init ies result = " + initResult);
            ToastUtil.showToast("mainActivity, init ies result = " + initResult);
        }

        // Any nonzero result aborts with a log and a toast, so only 0 continues.
        int loginResult = AccountManager.getInstance().requestIesLogin(mActivity);
        if (loginResult != 0) {
            AtworkDebugLogger.e("IES", "requestIesLogin result = " + loginResult);
            ToastUtil.showToast("requestIesLogin result = " + loginResult);
            return;
        }

        IES ies = AccountManager.getInstance().getIes(mActivity);
        if (ies == null) {
            return;
        }
        // ies is captured here and read when the task runs 100 ms later.
        new Handler().postDelayed(() -> fillCredentials(ies), 100);

    }

    private void fillCredentials(IES ies) {
        // Both the stored account name and the password must be non-empty; otherwise the fields
        // are left alone.
        if (TextUtils.isEmpty(ies.iesAccountName) || TextUtils.isEmpty(ies.iesPassword)) {
            return;
        }
        usernameEdit.setText(ies.iesAccountName);
        passwordEdit.setText(ies.iesPassword);

        // Calls doLogin directly and skips canLogin, so a visible captcha row is submitted with
        // whatever code is in its field.
        doLogin();
    }

    private void prepareAppData(final Context context) {
        // If encryption is already initialized, the keyboard height is refreshed on the calling
        // thread; otherwise both steps run in the background.
        if (EncryptUtils.isInitialized(context)) {
            KeyboardHeightStore.refresh(context);

        } else {
            prepareAppDataInBackground(context);
        }

    }

    @SuppressLint("StaticFieldLeak")
    private void prepareAppDataInBackground(final Context context) {
        // A separate dialog, because this runs from onCreate before initData has built
        // progressDialog.
        final LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.show(false);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                // Runs on the ThreadPoolHolder executor; onPostExecute dismisses the dialog on the
                // main thread once both steps finish.
                EncryptUtils.initialize(context);
                KeyboardHeightStore.refresh(context);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                loadingDialog.dismiss();
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    private void adjustHeaderOnPreDraw() {

        // Waits for the first pre-draw after layout so that bottomArea and secureCodeLayout report
        // measured heights. Example: if a_2.dz yields 1000 and the bottom area is 200 px with a 0
        // px captcha row, the header becomes 450 - 200 = 250 px.
        bottomArea.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                try {
                    int flBottomAreaHeight = bottomArea.getHeight();
                    int secureCodeHeight = secureCodeLayout.getHeight();
                    Logger.e("flBottomAreaHeight -> " + flBottomAreaHeight);
                    ViewSizeUtils.setHeight(headerBg, (int) (a_2.dz(AtworkApplication.baseContext) * 0.45) - flBottomAreaHeight - secureCodeHeight);
                    // Removing the listener makes it one-shot. Returning false cancels the current
                    // draw pass, so the frame is redrawn with the new header height.
                    bottomArea.getViewTreeObserver().removeOnPreDrawListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    private void layoutBottomBelowLoginButton() {
        // Keyboard shown: the bottom area goes below the login button, and a rule value of 0
        // removes parent-bottom alignment in RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomArea.getLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW, R.id.login_login_button);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        bottomArea.setLayoutParams(layoutParams);
    }

    private void layoutBottomAtParentBottom() {
        // Reverses layoutBottomBelowLoginButton when the keyboard hides, aligning the bottom area
        // to the parent bottom again.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomArea.getLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW, -1);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        bottomArea.setLayoutParams(layoutParams);
    }

    private void setAvatarSize(int avatarSize) {
        // The same dp size is converted to pixels and used for both width and height. Example: 100
        // dp at density 3.0 gives 300 px on each side.
        ViewGroup.LayoutParams layoutParams = avatarImage.getLayoutParams();
        layoutParams.height = DensityUtil.dip2px(AtworkApplication.baseContext, (float) avatarSize);
        layoutParams.width = DensityUtil.dip2px(AtworkApplication.baseContext, (float) avatarSize);
        avatarImage.setLayoutParams(layoutParams);
    }
}
