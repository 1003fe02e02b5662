/*
 * Password login screen for an already known user: it shows that user's avatar and name, takes a
 * password and an optional secure code, and hands them with the stored username to
 * LoginResultHandler.doLogin. Keyboard events from KeyboardRelativeLayout move the bottom area and
 * scroll the form, using the shared flags keyboardShown, inputTouched and autoScrollCount to limit
 * automatic scrolling to once per keyboard appearance. Each onResume reloads the user, schedules a
 * short delayed view refresh, and, when AppConfig.enableIesLogin is set, tries an IES login that
 * fills the password and submits it. Header and bottom-area heights are recalculated after layout
 * through a one-shot pre-draw listener.
 */
package com.selnotro.atwork.modules.login.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.infrastructure.permission.CacheStore;
import com.selnotro.atwork.infrastructure.model.IES;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.KeyboardHeightStore;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.AtworkDebugLogger;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.infrastructure.utils.DeviceUtils;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.atwork.utils.ViewUtils;
import com.selnotro.atwork.layout.KeyboardRelativeLayout;
import com.selnotro.atwork.manager.AccountManager;
import com.selnotro.atwork.manager.SessionCacheManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.activity.SyncMessagesSettingActivity;
import com.selnotro.atwork.modules.login.activity.LoginActivity;
import com.selnotro.atwork.modules.login.flow.LoginResultHandler;
import com.selnotro.atwork.modules.login.model.LoginParams;
import com.selnotro.atwork.modules.login.model.LoginRequestBuilder;
import com.selnotro.atwork.support.BaseActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ImageLoaderUtil;
import com.selnotro.atwork.utils.LineUtils;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.atwork.utils.LogRecorder;
import com.selnotro.atwork.utils.ViewSizeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.ref.WeakReference;

public class LoginWithAccountFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "d";

    private Activity mActivity;

    private View fakeStatusBar;

    private KeyboardRelativeLayout keyboardLayout;

    private TextView switchAccount;

    private ImageView avatarView;

    private ImageView cancelPwdIcon;

    private ImageView showHidePwdIcon;

    private TextView userNameText;

    private EditText passwordInput;

    private Button loginButton;

    private TextView forgetPasswordText;

    private ImageView headerBgView;

    private ScrollView scrollRoot;

    private View copyrightLayout;

    private TextView registerButton;

    private TextView smsLoginButton;

    private LoadingDialog loadingDialog;

    private View passwordLayout;

    private View passwordLine;

    private View secureCodeLine;

    private View secureCodeLayout;

    private ImageView secureCodeImage;

    private ImageView secureCodeRefresh;

    private EditText secureCodeInput;

    private FrameLayout bottomArea;

    /**
     * True between a keyboard-show event and the next keyboard-hide event. It stops repeated show
     * or hide events from moving the bottom area twice.
     */
    private boolean keyboardShown = false;

    /**
     * Set once the user focuses or taps an input. autoScrollIfNeeded then skips scrolling, and a
     * keyboard hide resets it to false.
     */
    private boolean inputTouched = false;

    /**
     * Budget of automatic scrolls for the current keyboard session. autoScrollIfNeeded spends it,
     * and a keyboard hide restores it to 1.
     */
    private int autoScrollCount = 1;

    private TextView syncMessagesText;

    private ImageView syncMessagesIcon;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShouldCheckLogin = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_with_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The header height is first computed in onViewCreated when forgot-password is enabled or
        // the device is a tablet. updateLoginViews may compute it again after the delayed refresh.
        if (shouldShowSecureCode()) {
            adjustBottomAreaHeight();
        }

        updateSyncMessagesVisibility();
        registerListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the avatar, name and a new LoadingDialog are rebuilt each time.
        // If the stored user is missing, the dialog stays unset, and doLogin creates one lazily.
        initData();

        postRefreshView();

        // The IES attempt also repeats on every resume while the flag is on, and it can submit a
        // login without any tap.
        if(AppConfig.enableIesLogin) {
            initIesLogin();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        CacheStore.getInstance().clear();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDomainSettingChange() {
        postRefreshView();
    }

    private void openSyncMessagesSetting() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            startActivity(SyncMessagesSettingActivity.Companion.getIntent(activity));
        }
    }

    private void registerListener() {
        syncMessagesIcon.setOnClickListener(v -> openSyncMessagesSetting());

        if (syncMessagesText != null) {
            syncMessagesText.setOnClickListener(this::onSyncMessagesClick);
        }

        if (smsLoginButton != null) {
            smsLoginButton.setOnClickListener(this::onSmsLoginClick);
        }

        forgetPasswordText.setOnClickListener(this::onForgetPasswordClick);
        keyboardLayout.setOnKeyboardChangeListener(this::onKeyboardStateChange);
        keyboardLayout.setOnClickListener(v -> hideKeyboard());
        keyboardLayout.setOnKeyBoardHeightListener(this::onKeyboardHeightChange);

        switchAccount.setOnClickListener(this);
        cancelPwdIcon.setOnClickListener(this);
        showHidePwdIcon.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateInputState(!TextUtils.isEmpty(s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordInput.setOnFocusChangeListener(this::onPasswordFocusChange);
        passwordInput.setOnClickListener(this::onPasswordClick);
        secureCodeInput.setOnFocusChangeListener(this::onSecureCodeFocusChange);
        secureCodeRefresh.setOnClickListener(this::onRefreshSecureCode);
        secureCodeInput.setOnClickListener(this::onSecureCodeClick);
    }

    private void onSyncMessagesClick(View v) {
        openSyncMessagesSetting();
    }

    private void onSmsLoginClick(View v) {
        // When SMS login is enabled, the configured SMS URL is used. Otherwise the API URL
        // template is formatted with the argument 1.
        String url = AppConfig.isSmsLoginEnabled()
                ? AppConfig.smsLoginUrl
                : String.format(ApiConfig.getInstance().getUrlTemplate(), 1);

        WebViewControlAction webViewControlAction = WebViewControlAction.newAction()
                .setUrl(url)
                .setTitle(getString(R.string.valid_info))
                .setNeedShare(false);

        Intent webViewIntent = WebViewActivity.getIntent(mActivity, webViewControlAction);
        startActivity(webViewIntent);
    }

    private void onForgetPasswordClick(View v) {
        // Does nothing when forgot-password is disabled, even if the text is visible.
        if (AppConfig.isForgetPwdEnabled()) {
            WebViewControlAction webViewControlAction = WebViewControlAction.newAction()
                    .setUrl(AppConfig.forgetPwdUrl)
                    .setNeedShare(false);

            Intent webViewIntent = WebViewActivity.getIntent(mActivity, webViewControlAction);
            startActivity(webViewIntent);
        }
    }

    // -3: keyboard shown, -2: keyboard hidden
    private void onKeyboardStateChange(int state) {
        if (state == -3) {
            Logger.e("KeyboardRelativeLayout.KEYBOARD_STATE_SHOW");
            // A show event only acts on the transition from hidden. It pins the bottom area under
            // the switch-account view and scrolls once toward the login button, without spending
            // autoScrollCount.
            if (!keyboardShown) {
                moveBottomAreaBelowSwitch();
                keyboardShown = true;
                scrollToBottomDelayed();
            }
        } else if (state == -2) {
            Logger.e("KeyboardRelativeLayout.KEYBOARD_STATE_HIDE");
            // A hide event restores the bottom area and resets both scroll guards, so the next
            // keyboard appearance can auto-scroll again.
            if (keyboardShown) {
                moveBottomAreaToBottom();
                keyboardShown = false;
                autoScrollCount = 1;
                inputTouched = false;
            }
        }
    }

    private void onKeyboardHeightChange(int height) {
        KeyboardHeightStore.saveKeyboardHeight(mActivity, height);
    }

    private void onPasswordFocusChange(View v, boolean hasFocus) {
        LineUtils.setLineActive(passwordLine, hasFocus);
        // While the secure-code row is shown, focusing the password neither scrolls nor marks
        // input as touched. Only the secure-code field drives the scroll in that layout.
        if (hasFocus && !secureCodeLayout.isShown()) {
            autoScrollIfNeeded();
            inputTouched = true;
        }
    }

    private void onPasswordClick(View v) {
        if (!secureCodeLayout.isShown()) {
            autoScrollIfNeeded();
            inputTouched = true;
        }
    }

    private void onSecureCodeFocusChange(View v, boolean hasFocus) {
        LineUtils.setLineActive(secureCodeLine, hasFocus);
        if (hasFocus) {
            autoScrollIfNeeded();
            inputTouched = true;
        }
    }

    private void onRefreshSecureCode(View v) {
        LoginResultHandler.loadCaptcha(secureCodeImage);
    }

    private void onSecureCodeClick(View v) {
        autoScrollIfNeeded();
        inputTouched = true;
    }

    /**
     * Scrolls at most once per keyboard session, and only while the keyboard is up and no input
     * has been touched yet. For example, with the keyboard shown, count 1 and inputTouched false,
     * the first tap scrolls and drops the count to 0. Every later tap returns early until a
     * keyboard hide resets the state.
     */
    private void autoScrollIfNeeded() {
        if (autoScrollCount <= 0) {
            return;
        }

        if (!keyboardShown || inputTouched) {
            return;
        }

        autoScrollCount--;
        scrollToBottomDelayed();
    }

    private void scrollToBottomDelayed() {
        // Posting with a zero delay defers the scroll until after the current message. This lets a
        // pending re-layout of the bottom area finish before getScrollOffset reads the button
        // height.
        scrollRoot.postDelayed(this::scrollToBottom, 0);
    }

    private void scrollToBottom() {
        int offset = getScrollOffset();
        scrollRoot.smoothScrollBy(0, offset);
    }

    private void moveBottomAreaBelowSwitch() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomArea.getLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW, R.id.switch_account);
        // Passing 0 clears ALIGN_PARENT_BOTTOM, so only the BELOW rule positions the area while
        // the keyboard is shown.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        bottomArea.setLayoutParams(layoutParams);
    }

    private void moveBottomAreaToBottom() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomArea.getLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW, -1);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        bottomArea.setLayoutParams(layoutParams);
    }

    /**
     * The offset is 29dp plus the login button's current height. For example, at density 2 with a
     * 96 px button, the form scrolls by 58 + 96 = 154 px.
     */
    private int getScrollOffset() {
        int bottomOffset = DensityUtil.dip2px(AtworkApplication.baseContext, 29);
        return bottomOffset + loginButton.getHeight();
    }

    @Override
    protected void initViews(View view) {
        fakeStatusBar = view.findViewById(R.id.v_fake_statusbar);
        scrollRoot = (ScrollView) view.findViewById(R.id.sv_root);
        keyboardLayout = (KeyboardRelativeLayout) view.findViewById(R.id.login_with_account_layout);
        switchAccount = (TextView) view.findViewById(R.id.switch_account);
        avatarView = (ImageView) view.findViewById(R.id.iv_user_avatar);
        cancelPwdIcon = (ImageView) view.findViewById(R.id.iv_cancel_pwd_input);
        showHidePwdIcon = (ImageView) view.findViewById(R.id.iv_pwd_input_show_or_hide);
        userNameText = (TextView) view.findViewById(R.id.tv_user_name);
        passwordInput = (EditText) view.findViewById(R.id.et_password_input);
        loginButton = (Button) view.findViewById(R.id.login_button);
        headerBgView = (ImageView) view.findViewById(R.id.iv_fake_header_bg);
        passwordLayout = view.findViewById(R.id.password_input_layout);
        passwordLine = view.findViewById(R.id.v_line_pwd_input);
        secureCodeLine = view.findViewById(R.id.v_line_secure_code_input);
        registerButton = (TextView) view.findViewById(R.id.tv_login_register_button);
        smsLoginButton = (TextView) view.findViewById(R.id.tv_login_with_sms_code);
        secureCodeLayout = view.findViewById(R.id.secure_code_layout);
        secureCodeImage = (ImageView) secureCodeLayout.findViewById(R.id.iv_login_secure_code);
        secureCodeRefresh = (ImageView) secureCodeLayout.findViewById(R.id.iv_login_secure_code_refresh);
        secureCodeInput = (EditText) secureCodeLayout.findViewById(R.id.et_login_secure_code);
        copyrightLayout = getView().findViewById(R.id.copyright_layout);
        copyrightLayout.setVisibility(
                DeviceUtils.isCopyrightAllowed(mActivity) ? View.VISIBLE : View.GONE);
        bottomArea = (FrameLayout) view.findViewById(R.id.fl_bottom_area);
        forgetPasswordText = (TextView) view.findViewById(R.id.tv_login_forget_password);
        syncMessagesIcon = (ImageView) view.findViewById(R.id.iv_sync_messages_setting);
        syncMessagesText = (TextView) view.findViewById(R.id.tv_sync_messages_setting);

        // Initial header height is 45% of the value returned by a_2.dz. adjustBottomAreaHeight
        // later subtracts the bottom area and the secure-code row from the same value.
        ViewSizeUtils.setHeight(headerBgView, (int) (com.fsck.k9.activity.setup.a_2.dz(AtworkApplication.baseContext) * 0.45));
    }

    private void updateSyncMessagesVisibility() {
        if (syncMessagesIcon == null) {
            return;
        }

        // Tablets show the text label and hide the icon, and phones do the reverse. Only the icon
        // is null-checked, so the text view is assumed to exist whenever the icon does.
        if (DeviceUtils.isTablet(mActivity)) {
            syncMessagesIcon.setVisibility(View.GONE);
            syncMessagesText.setVisibility(View.VISIBLE);
        } else {
            syncMessagesIcon.setVisibility(View.VISIBLE);
            syncMessagesText.setVisibility(View.GONE);
        }
    }


    @Override
    protected View getFakeStatusBar() {
        return fakeStatusBar;
    }

    private void initData() {
        User userVCard = UserManager.getInstance().getUserById(LoginUserInfo.getInstance().getLoginUserId(getActivity()));

        if (userVCard == null) {
            return;
        }

        setAvatar(userVCard);
        userNameText.setText(userVCard.getShowName());

        loadingDialog = new LoadingDialog(mActivity);
    }

    private void setAvatar(User vCard) {
        // The avatar view is set to the configured size while the image loads. It switches to
        // 100dp once a bitmap arrives and returns to the configured size if loading fails.
        setAvatarSize(AppConfig.avatarConfig.size);

        ImageLoaderUtil.loadImage(vCard.mAvatar, avatarView, buildAvatarOptions(), new ImageLoaderUtil.ImageLoadCallback() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                setAvatarSize(100);
            }

            @Override
            public void onImageLoadFailed() {
                setAvatarSize(AppConfig.avatarConfig.size);
            }
        });
    }

    private void setAvatarSize(int size) {
        ViewGroup.LayoutParams params = avatarView.getLayoutParams();
        params.height = DensityUtil.dip2px(AtworkApplication.baseContext, size);
        params.width = DensityUtil.dip2px(AtworkApplication.baseContext, size);
        avatarView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_cancel_pwd_input: {
                passwordInput.setText("");
                break;
            }
            case R.id.iv_pwd_input_show_or_hide: {
                // 129 equals the combination set in the else branch below: TYPE_CLASS_TEXT (1)
                // plus TYPE_TEXT_VARIATION_PASSWORD (128). It therefore means the password is
                // currently masked, and the branch switches to plain text. Each branch moves the
                // cursor to the end after changing the input type.
                if (129 == passwordInput.getInputType()) {
                    showHidePwdIcon.setImageResource(R.mipmap.icon_show_pwd);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    passwordInput.setSelection(passwordInput.getText().length());
                } else {
                    showHidePwdIcon.setImageResource(R.mipmap.icon_hide_pwd);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordInput.setSelection(passwordInput.getText().length());
                }
                break;
            }
            case R.id.login_button: {
                hideKeyboard();
                doLogin();
                break;
            }
            case R.id.switch_account:
                // The switch-account view leads to the other login screen and finishes this one.
                goToSmsLogin();
                break;
            default:
                break;
        }
    }


    /**
     * Called from the password TextWatcher. Clearing the field, including through the cancel icon,
     * hides both icons and switches the button to its empty-input background.
     */
    private void updateInputState(boolean isNotEmpty) {
        if (isNotEmpty) {
            cancelPwdIcon.setVisibility(View.VISIBLE);
            showHidePwdIcon.setVisibility(View.VISIBLE);
            loginButton.setBackgroundResource(R.drawable.shape_login_rect_input_something);
        } else {
            cancelPwdIcon.setVisibility(View.INVISIBLE);
            showHidePwdIcon.setVisibility(View.INVISIBLE);
            loginButton.setBackgroundResource(R.drawable.shape_login_rect_input_nothing);
        }
    }


    /**
     * Validation fails silently: an empty password, or an empty code while the secure-code row is
     * visible, returns without any message. The username comes from LoginUserInfo, not from an
     * input field.
     */
    private void doLogin() {
        String password = passwordInput.getText().toString();
        String secureCode = secureCodeInput.getText().toString();


        if (TextUtils.isEmpty(password)) {
            return;
        }


        if (secureCodeLayout.isShown() && TextUtils.isEmpty(secureCode)) {
            return;
        }

        String username = LoginUserInfo.getInstance().getLoginUserRealUserName(mActivity);

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(mActivity);
        }

        loadingDialog.show(getResources().getString(R.string.login_message));

        // The session cache is cleared before each attempt is sent.
        SessionCacheManager.getInstance().clear();

        // The dialog and the affected views are given to the request builder together with the
        // credentials, so LoginResultHandler receives both.
        LoginRequestBuilder builder = LoginRequestBuilder.newBuilder()
                .setLoadingDialog(loadingDialog)
                .setSecureCodeLayout(secureCodeLayout)
                .setSecureCodeImage(secureCodeImage)
                .setHeaderBgView(headerBgView)
                .setForgetPasswordView(forgetPasswordText)
                .setPasswordInput(passwordInput)

                .build();

        LoginParams loginParams = new LoginParams();
        loginParams.setUsername(username);
        loginParams.setPassword(password);
        loginParams.setSecureCode(secureCode);
        loginParams.setRequestBuilder(builder);
        // Whether the secure code is visible is sampled when the request is built. The code string
        // is passed even when the row is hidden.
        loginParams.setSecureCodeVisible(secureCodeLayout.isShown());

        LoginResultHandler.doLogin((BaseActivity) mActivity, loginParams);
    }

    public void goToSmsLogin() {
        Intent intent = LoginActivity.newIntent(mActivity, true);
        getActivity().startActivity(intent);
        mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        mActivity.finish();
    }


    private void hideKeyboard() {
        KeyboardUtils.hide(mActivity);
    }

    @Override
    protected boolean onBackPressed() {
        mActivity.finish();
        return false;
    }

    public DisplayImageOptions buildAvatarOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);

        builder.showImageOnLoading(R.mipmap.default_login_avatar);
        builder.showImageForEmptyUri(R.mipmap.default_login_avatar);
        builder.showImageOnFail(R.mipmap.default_login_avatar);

        // Images are cached in memory and on disk. The default avatar is shown while loading, for
        // an empty URI and on failure, and the bitmap is drawn with a 180 px corner radius.
        builder.displayer(new RoundedBitmapDisplayer(180));
        return builder.build();
    }


    /**
     * 初始化 IES
     * */
    private void initIesLogin() {
        // 初始化
        boolean initResult = AccountManager.getInstance().initIes(mActivity);
        // An init failure is only logged and recorded, and the login request is still attempted. A
        // non-zero request result or a null IES ends the attempt.
        if (!initResult) {
            AtworkDebugLogger.e("IES", "init ies result = " + initResult);
            LogRecorder.record(mActivity, "mainActivity, init ies result = " + initResult);
        }

        int requestResult = AccountManager.getInstance().requestIesLogin(mActivity);
        if (requestResult  != 0) {
            AtworkDebugLogger.e("IES", "requestIesLogin result = " + requestResult);
            LogRecorder.record(mActivity, "requestIesLogin result = " + requestResult);
            return;
        }

        IES ies = AccountManager.getInstance().getIes(mActivity);
        if (null == ies) {
            return;
        }


        // 延后
        new Handler().postDelayed(() -> autoLoginWithIes(ies), 100);



    }


    private void autoLoginWithIes(IES ies) {
        if (TextUtils.isEmpty(ies.iesPassword)) {
            return;
        }

        passwordInput.setText(ies.iesPassword);

        doLogin();
    }


    private void postRefreshView() {
        // Waits 20 ms before refreshing, and the refresh itself is posted to the UI thread through
        // runOnUiThread. onDomainSettingChange reuses the same path.
        new Handler().postDelayed(this::refreshViewOnUiThread, 20);
    }


    private void refreshViewOnUiThread() {
        mActivity.runOnUiThread(this::updateLoginViews);
    }

    private void updateLoginViews() {
        // Forgot-password is only ever turned on here, never hidden. The SMS login button is
        // hidden on every refresh, whatever the configuration says.
        if (AppConfig.isForgetPwdEnabled()) {
            adjustBottomAreaHeight();
            forgetPasswordText.setText(R.string.forget_pwd);
            forgetPasswordText.setVisibility(View.VISIBLE);
        }

        if (smsLoginButton != null) {
            ViewUtils.setVisible(smsLoginButton, false);
        }
    }

    private boolean shouldShowSecureCode() {
        return AppConfig.isForgetPwdEnabled() ||
                DeviceUtils.isTablet(AtworkApplication.baseContext);
    }

    private void adjustBottomAreaHeight() {
        // Heights are read in a pre-draw listener because both views report 0 until they are laid
        // out. With a_2.dz returning 2000, a 400 px bottom area and a 120 px secure-code row, the
        // header gets 900 − 400 − 120 = 380 px.
        bottomArea.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                try {
                    int flBottomAreaHeight = bottomArea.getHeight();
                    int secureCodeHeight = secureCodeLayout.getHeight();

                    Logger.e("flBottomAreaHeight -> " + flBottomAreaHeight);
                    int topAreaHeight = (int) (com.fsck.k9.activity.setup.a_2.dz(AtworkApplication.baseContext) * 0.45) - flBottomAreaHeight - secureCodeHeight;
                    ViewSizeUtils.setHeight(headerBgView, topAreaHeight);
                    // The listener removes itself only after a successful pass. If an exception is
                    // thrown first, it stays registered and runs again before the next draw.
                    bottomArea.getViewTreeObserver().removeOnPreDrawListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

}
