/*
 * Handles the outcome of a login request and routes the user to the next screen. doLogin sends the
 * credentials through LoginRequester and dismisses the loading dialog in both outcomes. On success
 * it syncs settings and navigates, then records the user, fetches their profile and syncs
 * organizations and employees. On failure the code picks the reaction: show the captcha, open a
 * help web page, or report the error. Navigation is a chain: navigateAfterLogin checks the
 * agreement and then the change-password step, navigateOnLogin checks the gesture step, and
 * goToMain ends it, with domain settings, a stored first-login step and the two static flags
 * deciding each branch.
 */
package com.selnotro.atwork.modules.login.flow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.domain.FirstLoginSetting;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.infrastructure.shared.KeyboardHeightStore;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.shared.store.LoginStateStore;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.AppInfoUtils;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeInputActivity;
import com.selnotro.atwork.modules.login.listener.LoginCallback;
import com.selnotro.atwork.modules.login.model.LoginParams;
import com.selnotro.atwork.modules.login.model.LoginRequestBuilder;
import com.selnotro.atwork.modules.login.service.LoginRequester;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.main.launch.StartupRouter;
import com.selnotro.atwork.modules.setting.activity.ChangePasswordActivity;
import com.selnotro.atwork.support.BaseActivity;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.ImageLoaderUtil;
import com.selnotro.atwork.utils.OutFieldPunchHelper;
import com.selnotro.atwork.utils.ViewSizeUtils;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.manager.CurrentOrganizationManager;
import com.selnotro.atwork.manager.EmployeeManager;
import com.selnotro.atwork.manager.OrganizationManager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.modules.login.activity.LoginSignAgreementActivity;
import com.velbevan.cache.EmployeeCache;
import com.fsck.k9.activity.setup.a_2;

import java.util.List;

public class LoginResultHandler {

    /**
     * Read by navigateAfterLogin: when true, the change-password screen opens even for an account
     * with no stored step 0 and no first-login mark.
     */
    private static boolean changePasswordShown = false;
    /**
     * Read by navigateOnLogin: when true, the gesture screen opens whatever the stored step is and
     * whether or not the user is known.
     */
    private static boolean gestureSetupShown = false;

    public static void doLogin(BaseActivity activity, LoginParams params) {

        String username = params.getUsername();
        String password = params.getPassword();
        String orgCode = params.getOrgCode();
        LoginRequestBuilder requestBuilder = params.getRequestBuilder();

        boolean isLoadCaptcha = params.isLoadCaptcha();


        LoginRequester requester = new LoginRequester(activity);
        // Set before login() is called, so the value is in place when the request starts.
        requester.setSecureCode(params.getSecureCode());
        Context context = AtworkApplication.baseContext;
        requester.login(username, password, orgCode, AppInfoUtils.getVersionName(context), new LoginCallback() {
            @Override
            public void onSuccess(String sessionId, boolean isFirstLogin) {
                requestBuilder.loadingDialog.dismiss();

                ImageLoaderUtil.initImageLoader(activity);

                syncUserData(context);

                // The known-user flag is read here, before recordLoginUser below records this
                // username.
                navigateAfterLogin(activity, isFirstLogin, KeyboardHeightStore.isUserLoggedBefore(activity, username), password);

                recordLoginUser(context, username);
                saveLoginUser(activity, username);
                OutFieldPunchHelper.requestPunchForOrgs(activity);
                syncLoginOrgs(context);
            }


            @Override
            public void onFailure(int code, String reason) {

                requestBuilder.loadingDialog.dismiss();

                // This code reveals the captcha area on the UI thread and loads a fresh captcha
                // image.
                if (201009 == code) {
                    //显示验证码区域并刷新验证码
                    showLoginFormOnUi(activity, requestBuilder);
                } else if (201032 == code || 201033 == code) {
                    // The password field is cleared only when the form has one, after a 100 ms
                    // delay and on the UI thread.
                    if (null != requestBuilder.passwordInput) {
                        new Handler().postDelayed(() -> clearErrorOnUi(activity, requestBuilder), 100);
                    }
                    // The help URL template takes the username URI-encoded, so "a b" is inserted
                    // as "a%20b".
                    String url = String.format(AppConfig.urlConfig.getLoginHelpUrl(), Uri.encode(username));
                    WebViewControlAction webViewControlAction = WebViewControlAction.newAction().setHideTitle(true).setNeedShare(false).setUrl(url).setFullScreen(false);
                    activity.startActivity(WebViewActivity.getIntent(activity, webViewControlAction));
                } else {

                    //这时也要载入验证码 ----> 根据 isLoadCaptcha
                    if (isLoadCaptcha) {
                        // Other failures reload the captcha only when params asked for it, and
                        // always pass the code to the shared error handler.
                        loadCaptcha(requestBuilder.captchaView);
                    }
                    ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Login, code, reason);
                }

            }

            // setText must run on the UI thread, so the clear is posted there.
            private void clearErrorOnUi(BaseActivity activity, LoginRequestBuilder requestBuilder) {
                //消除错误状态
                activity.runOnUiThread(() -> clearError(requestBuilder));
            }

            private void clearError(LoginRequestBuilder requestBuilder) {
                requestBuilder.passwordInput.setText("");
            }

        });
    }

    /**
     * Marks the username as a new user in LoginStateStore only when it has no earlier record, then
     * records this visit in either case.
     */
    private static void recordLoginUser(Context context, String username) {
        boolean hasLoggedBefore = KeyboardHeightStore.isUserLoggedBefore(context, username);

        if (!hasLoggedBefore) {
            LoginStateStore.INSTANCE.setNewUser(context, true);
        }


        //记录此次用户访问记录
        KeyboardHeightStore.recordUser(context, username);
    }

    /**
     * Only when the sync mode equals 1 is the email sync time touched. A duration of 0 sets it to
     * now on every login. Otherwise the time from the duration is stored only when it is later
     * than the stored one, so the value never moves back: with stored 1000, a computed 1500 is
     * saved, while a computed 800 leaves 1000.
     */
    private static void syncUserData(Context context) {
        boolean shouldSyncUserData = 1 == KeyboardHeightStore.getSyncUserDataMode(context);
        if (shouldSyncUserData) {
            //未设置同步周期则 每次都需同步
            int noOperationDuration = KeyboardHeightStore.getSyncDuration(context);
            if (0 == noOperationDuration) {
                AgreementSettings.getInstance().setUserEmailSyncTime(context, DateUtils.getCurrentTime(), null);
            } else {
                //计算同步周期的时间戳
                long userEmailSyncCircleTime = AgreementSettings.getInstance().getUserEmailSyncTime(context);
                long recordLogoutTime = DateUtils.getTimeByDuration(noOperationDuration);
                if (recordLogoutTime > userEmailSyncCircleTime) {
                    AgreementSettings.getInstance().setUserEmailSyncTime(context, recordLogoutTime, null);
                }
            }
        }
    }

    public static void loadCaptcha(ImageView captchaView) {
        // The device id fills two slots of the template and the current millis a third, so each
        // call builds a distinct URL.
        String captchaUrl = String.format(ApiConfig.getInstance().getCaptchaUrl(), AppConfig.getDeviceId(), AppConfig.getDeviceId(), System.currentTimeMillis());
        ImageLoaderUtil.displayImage(captchaUrl, captchaView, ImageLoaderUtil.getDefaultOptions());
    }

    private static void showLoginFormOnUi(Activity activity, LoginRequestBuilder requestBuilder) {
        activity.runOnUiThread(() -> showLoginForm(requestBuilder));
    }

    private static void showLoginForm(LoginRequestBuilder requestBuilder) {
        // The listener is attached before the captcha area becomes visible, so it runs on the
        // layout pass that gives the area its real height.
        adjustSecureLayout(requestBuilder);
        requestBuilder.secureLayout.setVisibility(View.VISIBLE);
        loadCaptcha(requestBuilder.captchaView);
    }

    private static void adjustSecureLayout(LoginRequestBuilder requestBuilder) {
        requestBuilder.secureLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //画面平衡调整
                int secureLayoutHeight = requestBuilder.secureLayout.getHeight();
                int appNameLayoutHeight = requestBuilder.appNameLayout.getHeight();

                Logger.e("secureLayoutHeight -> " + secureLayoutHeight);

                // The product is truncated to int before both heights are subtracted; for example
                // 0.45 × 2000 = 900, minus 300 and 200, gives a logo height of 400.
                ViewSizeUtils.setHeight(requestBuilder.logoView, (int) (0.45 * a_2.dz(AtworkApplication.baseContext)) - secureLayoutHeight - appNameLayoutHeight);

                // Removing the listener after one run means the height is set only once, on the
                // first layout pass.
                requestBuilder.secureLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * The current organization stays while the user is in it, else it becomes the first of the
     * user's; the user's own employee records are stored (the me tab reads them).
     */
    private static void syncLoginOrgs(Context context) {
        OrganizationManager.getInstance().getCurrentOrganization(context, organization ->
                CurrentOrganizationManager.getInstance().setCurrentOrganization(context, organization.mOrgCode, true));
        EmployeeManager.getInstance().queryUserEmployees(context, LoginUserInfo.getInstance().getLoginUserId(context), new EmployeeManager.EmployeeListCallback() {
            @Override
            public void onLoaded(List<Organization> organizations, List<Employee> employees) {
                // stored by the query: the cache reads them afresh
                EmployeeCache.getInstance().clear();
            }

            // A failed query leaves the stored records and the employee cache as they were.
            @Override
            public void onLoadFailed() {
            }
        });
    }

    /**
     * On success, stores the user's basics with the login name lower-cased ("Alice" becomes
     * "alice") and updates the manager's user record; failures go to the common error handler.
     */
    private static void saveLoginUser(Activity activity, final String userName) {
        UserManager.getInstance().fetchLoginUser(activity, new UserApi.UserCallback() {
            @Override
            public void onSuccess(@NonNull User user) {
                LoginUserInfo.getInstance().setLoginUserBasic(activity, user.mUserId, user.mDomainId, userName.toLowerCase(), user.mUsername, user.getShowName(), user.mAvatar);
                UserManager.getInstance().updateUser(user);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleCommonError(errorCode, errorMsg);
            }
        });
    }


    /**
     * Every branch starts the next screen and finishes the login activity. An unsigned agreement
     * passes all arguments on to the agreement screen. When the domain password setting is not
     * DISABLED, the change-password screen opens if the stored step is 0, this is a first login,
     * or the flag is set. Under FORCE the step is then stored as 0, which makes the check true
     * again on the next login until the step changes. Otherwise the gesture check follows.
     */
    public static void navigateAfterLogin(BaseActivity activity, boolean isFirstLogin, boolean isFirst, String oldPasswordBeforeReset) {
        if (!AgreementSettings.getInstance().isAgreementSigned(activity)) {
            // the user agreement comes first; signing it goes on with this step
            activity.startActivity(LoginSignAgreementActivity.getIntent(activity, isFirstLogin, isFirst, oldPasswordBeforeReset));
            activity.finish();
            return;
        }
        if (FirstLoginSetting.DISABLED != DomainSettingsManager.getInstance().getChangePasswordSetting()) {

            boolean isInitAccount = 0 == AgreementSettings.getInstance().getFirstLoginStep(activity);
            if (changePasswordShown || isInitAccount || isFirstLogin) {
                goToChangePassword(activity, oldPasswordBeforeReset, isFirst);
                activity.finish();
                if (FirstLoginSetting.FORCE == DomainSettingsManager.getInstance().getChangePasswordSetting()) {
                    AgreementSettings.getInstance().setFirstLoginStep(activity, 0);
                }
                return;
            }
        }

        navigateOnLogin(activity, isFirst);
        activity.finish();
    }

    /**
     * Does not finish the activity; the caller does. With gestures DISABLED it goes straight to
     * main. Otherwise it goes to main only when the flag is unset, the stored step is not 1, and
     * isFirst is true (from doLogin, this means the username was seen before). Every other case
     * opens gesture input, and under FORCE it stores step 1 so the gesture screen returns next
     * time.
     */
    public static void navigateOnLogin(BaseActivity activity, boolean isFirst) {
        if (FirstLoginSetting.DISABLED == DomainSettingsManager.getInstance().getGestureSetting()) {
            goToMain(activity);
        } else {
            boolean isUnsetUserGesture =
                    1 == AgreementSettings.getInstance().getFirstLoginStep(activity);

            if (!gestureSetupShown && !isUnsetUserGesture && isFirst) {
                goToMain(activity);
            } else {
                goToGestureInput(activity);
                if (FirstLoginSetting.FORCE == DomainSettingsManager.getInstance().getGestureSetting()) {
                    AgreementSettings.getInstance().setFirstLoginStep(activity, 1);
                }
            }
        }
    }

    /**
     * With a pending startup route, main and the route screen start as one back stack with the
     * route on top. The pending route and the activity's action intent are then cleared so they
     * are not replayed. Without one, main opens alone with the slide transition.
     */
    public static void goToMain(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MainActivity.class);

        Intent routeIntent = StartupRouter.getInstance().buildRouteIntent(activity);
        if (routeIntent != null) {
            activity.startActivities(new Intent[]{intent, routeIntent});
            StartupRouter.getInstance().clearRouteAction();
            activity.clearActionIntent();
        } else {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    public static void goToChangePassword(BaseActivity activity, String oldPassword, boolean isFirst) {
        activity.startActivity(ChangePasswordActivity.getIntent(activity, ChangePasswordActivity.Mode.INIT_CHANGE, oldPassword, isFirst));
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public static void goToGestureInput(BaseActivity activity) {
        activity.startActivity(GestureCodeInputActivity.getIntent(activity, 2));
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
}
