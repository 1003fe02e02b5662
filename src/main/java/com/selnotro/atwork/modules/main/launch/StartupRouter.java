/*
 * Decides where the app goes at startup and opens it after a delay. If the stored encryption
 * version no longer matches, it shows a confirm-only dialog that clears the login and opens login.
 * Otherwise it clears the login when agreement settings require it, opens MainActivity for a
 * logged-in user, or opens login. Each destination is posted as a runnable on the caller's Handler
 * and kept in a field so cancel can remove it. A separately stored route action can be turned into
 * a TransferMessageActivity intent.
 */
package com.selnotro.atwork.modules.main.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.alertdialog.AlertDialogListener;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.manager.AccountManager;
import com.selnotro.atwork.modules.group.activity.TransferMessageActivity;
import com.selnotro.atwork.modules.group.module.TransferMessageControlAction;
import com.selnotro.atwork.modules.login.activity.LoginActivity;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.route.SchemaRouteAction;
import com.selnotro.atwork.utils.EncryptUtils;
import com.selnotro.atwork.utils.OutFieldPunchHelper;

/**
 * Lazily created single instance, so the handler, pending runnables and route action persist
 * between calls.
 */
public class StartupRouter {

    /**
     * Set only when something is scheduled; before that, cancel removes nothing from any queue.
     */
    public Handler mHandler;
    public Runnable mainRunnable;
    public Runnable loginRunnable;

    private SchemaRouteAction routeAction;

    private static StartupRouter instance;

    private StartupRouter(){

    }

    public static StartupRouter getInstance() {
        if (instance == null) {
            instance = new StartupRouter();
        }

        return instance;
    }

    public void navigate(Activity activity, Handler handler, long delay) {

        // The dialog has no cancel button, so nothing is scheduled until the user confirms, and
        // the delay counts from that moment.
        if(!EncryptUtils.isEncryptVersionMatched(activity)){
            new AtworkAlertDialog(activity, AtworkAlertDialog.Type.SIMPLE)
                    .setContent(R.string.encrypt_version_change_tip)
                    .hideTitle()
                    .hideCancelButton()
                    .setOnConfirmListener(alert -> clearLoginAndNavigate(activity, handler, delay, alert))
                    .show();

        }else {



            // An agreement reset overrides a stored login; passing true later forces the plain
            // LoginActivity screen.
            if(AgreementSettings.getInstance().needClearLogin(activity)){
                LoginUserInfo.getInstance().clear(activity);
                scheduleLogin(activity, handler, delay, true);

            }else {
                if (LoginUserInfo.getInstance().isLogin(activity)) {
                    OutFieldPunchHelper.requestPunchForOrgs(AtworkApplication.baseContext);
                    scheduleMainActivity(activity, handler, delay);

                } else {
                    scheduleLogin(activity, handler, delay, false);
                }
            }
        }



    }

    private void clearLoginAndNavigate(Activity activity, Handler handler, long delay, AlertDialogListener alert) {

        LoginUserInfo.getInstance().clear(activity);

        scheduleLogin(activity, handler, delay, true);

    }

    /**
     * Removes whichever runnable is still pending on the last handler used, so neither activity
     * opens after the caller leaves.
     */
    public void cancel() {
        if (null != mHandler) {
            mHandler.removeCallbacks(mainRunnable);
            mHandler.removeCallbacks(loginRunnable);
        }
        mainRunnable = null;
        loginRunnable = null;
    }

    private void scheduleMainActivity(final Activity activity, Handler handler, long delay) {
        mainRunnable = () -> openMainActivity(activity);

        mHandler = handler;
        mHandler.postDelayed(mainRunnable, delay);
    }

    private void openMainActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
        // Cleared after running, so a later cancel has nothing left to remove.
        mainRunnable = null;
    }

    private void scheduleLogin(final Activity activity, Handler handler, long delay, boolean userCleared) {
        loginRunnable = () -> openLogin(activity, userCleared);

        mHandler = handler;
        mHandler.postDelayed(loginRunnable, delay);
    }

    private void openLogin(Activity activity, boolean userCleared) {
        StartupRouter.startLoginWithAction(activity, null, userCleared);
        // Cleared after running, so a later cancel has nothing left to remove.
        loginRunnable = null;
    }

    public static void startLoginWithAction(Activity activity, Intent action, boolean userCleared) {
        // With no activity there is nothing to start or finish, so the call silently does nothing.
        if (null == activity) {
            return;
        }
        Intent intent = getLoginIntent(activity, userCleared);
        // The action may be null, as openLogin passes; the login screen reads it under this key.
        intent.putExtra("DATA_ACTION_INTENT", action);
        activity.startActivity(intent);
        activity.finish();
    }

    private static Intent getLoginIntent(Context context, boolean userCleared) {

        Intent intent = null;


        // Any one condition sends the user to a fresh login. For example, with userCleared false,
        // a saved user id and a usable saved login, the choice falls to the else branch:
        // LoginActivity with true if identity login is enabled and an identity exists, else
        // LoginWithAccountActivity.
        if (userCleared || TextUtils.isEmpty(LoginUserInfo.getInstance().getLoginUserId(context)) || !EncryptUtils.canUseSavedLogin(context)) {
            intent = LoginActivity.newIntent(context, false);

        } else {
            if (AppConfig.loginWithIdentity && null != AccountManager.getInstance().getLoginIdentity(context)) {
                intent = LoginActivity.newIntent(context, true);
            }else {
                intent = LoginWithAccountActivity.newIntent(context);
            }

        }

        return intent;
    }

    /**
     * Returns null when no action is stored or the action isn't a TransferMessageControlAction;
     * the stored action is kept, so callers must call clearRouteAction themselves.
     */
    @Nullable
    public Intent buildRouteIntent(Context context) {
        SchemaRouteAction action = getRouteAction();

        if(null == action){
            return null;
        }

        if(action instanceof TransferMessageControlAction){
            Intent intent = TransferMessageActivity.Companion.newIntent(context, (TransferMessageControlAction)action);
            return intent;
        }

        return null;
    }

    public SchemaRouteAction getRouteAction() {
        return routeAction;
    }

    public void setRouteAction(SchemaRouteAction routeAction) {
        this.routeAction = routeAction;
    }

    public void clearRouteAction(){
        setRouteAction(null);
    }
}
