/*
 * Builds the main settings list from a string array and sends each tapped row to its screen by
 * matching the row text against localized strings. onViewCreated creates the adapter in initData
 * before setup attaches listeners to it. One switch row, the discussion helper, is changed on the
 * server first and flipped locally only after the server accepts the change. The screen also
 * clears stored messages on a worker thread behind a confirmation dialog. Logout leaves any
 * running VoIP call, clears app data, opens the login screen and closes the socket connection.
 */
package com.selnotro.atwork.modules.setting.account;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velbevan.cache.CacheHelper;
import com.velbevan.threadpool.ThreadPoolHolder;
import com.velbevan.db.service.dao.BaseMessageDao;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.configSetting.userSetting.model.UserConfigChatSettings;
import com.selnotro.atwork.api.sdk.configSetting.userSetting.model.UserConfigSettings;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.WorkplusSwitchCompat;
import com.selnotro.atwork.component.alertdialog.AlertDialogListener;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.atwork.manager.VoipManager;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.common.adapter.SettingItemAdapter;
import com.selnotro.atwork.modules.configsetting.manager.ConfigSettingManager;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeManagerActivity;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.setting.activity.ChangePasswordActivity;
import com.selnotro.atwork.modules.setting.activity.LanguageSettingActivity;
import com.selnotro.atwork.modules.setting.activity.MessagePushSettingActivity;
import com.selnotro.atwork.modules.setting.activity.TextSizeSettingActivity;
import com.selnotro.atwork.modules.setting.activity.WebviewFloatActionSettingActivity;
import com.selnotro.atwork.modules.voip.util.VoipUtils;
import com.selnotro.atwork.services.ImSocketService;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;

/**
 * 设置
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "h";

    private ImageView backButton;
    private TextView mTvTitle;
    private ListView settingList;
    private TextView logoutButton;

    /**
     * Row labels from R.array.setting_array. Both the switch callback and onItemClick identify
     * rows by these texts, so changing a string resource changes which branch a row takes.
     */
    private String[] itemNames;
    /**
     * Passed to the adapter as null; initData loads no icons.
     */
    private TypedArray itemIcons;
    private SettingItemAdapter settingAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initData must run first: setup calls setOnSwitchItemClickListener on settingAdapter,
        // which is null until initData creates it.
        initData();
        setup();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void initViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.title_bar_common_back);
        mTvTitle = (TextView) view.findViewById(R.id.title_bar_common_title);
        settingList = (ListView) view.findViewById(R.id.setting_list);
        // A null divider removes the ListView's default separator lines between rows.
        settingList.setDivider(null);
        logoutButton = (TextView) view.findViewById(R.id.setting_logout_tv);
    }

    private void setup() {
        backButton.setOnClickListener(this);
        settingList.setOnItemClickListener(this);
        logoutButton.setOnClickListener(this);

        settingAdapter.setOnSwitchItemClickListener(this::onSwitchItemClicked);
    }

    /**
     * Maps the position back to its label. Only the discussion helper label has an action; other
     * switch rows do nothing here.
     */
    private void onSwitchItemClicked(WorkplusSwitchCompat workplusSwitch, int position) {

        String itemName = itemNames[position];
        if (getStrings(R.string.discussion_helper).equals(itemName)) {
            updateDiscussionHelper(workplusSwitch);
            return;
        }
    }

    /**
     * Sends the opposite of the switch's current state as the wanted value. For example, a switch
     * showing off sends enabled true. On success, true is stored locally and the switch toggles to
     * on; on failure the switch stays off and ErrorHandleUtil handles the error.
     */
    private void updateDiscussionHelper(WorkplusSwitchCompat workplusSwitch) {
        UserConfigChatSettings chatSettings = new UserConfigChatSettings();
        chatSettings.setChatAssistantEnabled(!workplusSwitch.isChecked());

        UserConfigSettings userConfigSettings = new UserConfigSettings();
        userConfigSettings.setChatSetting(chatSettings);

        ConfigSettingManager.INSTANCE.updateUserConfigSettings(AtworkApplication.baseContext, userConfigSettings, new ApiCallback() {
            @Override
            public void onSuccess() {
                // isChecked is read here before toggle, so it still gives the state before this
                // change, and the stored value matches the one sent to the server.
                AgreementSettings.getInstance().setDiscussionHelperEnabled(AtworkApplication.baseContext, !workplusSwitch.isChecked());
                workplusSwitch.toggle();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleError(errorCode, errorMsg);
            }
        });
    }

    private void initData() {
        mTvTitle.setText(getString(R.string.setting));

        itemNames = getResources().getStringArray(R.array.setting_array);
        itemIcons = null;

        // The adapter gets the same label array, so the positions passed to onSwitchItemClicked
        // line up with itemNames.
        settingAdapter = new SettingItemAdapter(mActivity, itemNames, itemIcons);

        settingList.setAdapter(settingAdapter);
    }

    /**
     * Logout first starts leaving any active VoIP call, then schedules the logout without waiting
     * for the leave callback.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_bar_common_back) {
            finish();

        } else if (id == R.id.setting_logout_tv) {
            leaveVoipIfNeeded();
            doLogout();
        }
    }

    private void doLogout() {
        // The logout itself runs about 100 ms later on this thread's looper, after the click
        // handler has returned.
        new Handler().postDelayed(this::logoutAndRestart, 100);
    }

    /**
     * Clears app data, opens the login screen, reports RESULT_OK to the hosting activity and
     * closes this screen. The IM socket is closed last, after finish has been requested.
     */
    private void logoutAndRestart() {
        AtworkApplication.clearData();

        mActivity.startActivity(LoginWithAccountActivity.newIntent(getActivity()));
        mActivity.setResult(Activity.RESULT_OK);
        finish();

        ImSocketService.closeConnection();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Matching is case-insensitive against the localized strings, and a label that matches
        // none of them does nothing.
        String str = (String) adapterView.getItemAtPosition(position);
        if (getString(R.string.push_message_setting).equalsIgnoreCase(str)) {
            Intent intent = MessagePushSettingActivity.createIntent(mActivity);
            startActivity(intent);

        } else if (getString(R.string.change_password).equalsIgnoreCase(str)) {
            // Password change opens one of two screens, chosen by AppConfig.isWebChangePassword.
            // One is the configured web page in a WebView with its title hidden; the other is the
            // native ChangePasswordActivity.
            if (AppConfig.isWebChangePassword()) {
                WebViewControlAction action = WebViewControlAction.newAction()
                        .setUrl(AppConfig.changePasswordUrl)
                        .setHideTitle(true);
                Intent intent = WebViewActivity.getIntent(mActivity, action);
                startActivity(intent);

            } else {
                Intent intent = ChangePasswordActivity.getIntent(mActivity, ChangePasswordActivity.Mode.DEFAULT, null, true);
                startActivity(intent);
            }

        } else if (getString(R.string.gesture_password_manager).equalsIgnoreCase(str)) {
            Intent intent = GestureCodeManagerActivity.createIntent(mActivity);
            startActivity(intent);

        } else if (getString(R.string.language_setting).equalsIgnoreCase(str)) {
            Intent intent = LanguageSettingActivity.createIntent(mActivity);
            startActivity(intent);

        } else if (getString(R.string.text_size).equalsIgnoreCase(str)) {
            Intent intent = TextSizeSettingActivity.createIntent(mActivity);
            startActivity(intent);

        } else if (getString(R.string.webview_float_action_helper).equalsIgnoreCase(str)) {
            Intent intent = WebviewFloatActionSettingActivity.INSTANCE.createIntent(mActivity);
            startActivity(intent);

        } else if (getString(R.string.clean_messages_data).equalsIgnoreCase(str)) {
            // Clearing messages is only asked for here. The dialog shows the current message
            // count, and the work starts from its confirm callback.
            new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE)
                    .setMessage(getStrings(R.string.clean_messages_data_tip, AppConfig.messageCounter.getMessageCount()))
                    .setOnConfirmListener(this::onCleanDataConfirmed)
                    .show();
        }
    }

    /**
     * The listener argument is not used; confirming always starts the clean.
     */
    private void onCleanDataConfirmed(AlertDialogListener listener) {
        cleanMessagesData();
    }

    /**
     * The loading dialog is shown on the UI thread, then the database work moves to the shared
     * executor, so the UI thread stays free while messages are deleted.
     */
    private void cleanMessagesData() {
        LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show(false, 30000);

        ThreadPoolHolder.getExecutor().execute(() -> cleanDataInBackground(loadingDialog));
    }

    private void cleanDataInBackground(LoadingDialog loadingDialog) {
        // The cache is cleared only when the database delete reports success, so a failed delete
        // leaves cached data in place.
        boolean success = BaseMessageDao.getInstance().clearAllMessages();
        if (success) {
            CacheHelper.getInstance().clear();
        }

        // Posted back to the main thread because dismissing the dialog and showing a toast touch
        // views.
        AtworkApplication.runOnMainThread(() -> onCleanDataFinished(loadingDialog, success));
    }

    private void onCleanDataFinished(LoadingDialog loadingDialog, boolean success) {
        loadingDialog.dismiss();

        if (success) {
            toast(R.string.clean_messages_data_successfully);
        } else {
            toast(R.string.clean_messages_data_unsuccessfully);
        }
    }

    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }

    /**
     * Leaves the current VoIP session only when VoipUtils reports a call in progress. The leave is
     * asynchronous, and its success callback only logs.
     */
    public void leaveVoipIfNeeded() {
        if (VoipUtils.isHandlingVoipCall()) {
            VoipManager.leave(getActivity(), null, null, VoipManager.getInstance().getSession().getCurrentId(), AtworkApplication.getLoginUserHandleInfo(mActivity), new VoipManager.LeaveCallback() {
                @Override
                public void onSuccess() {
                    Logger.e("VOIP", "leave success");
                }

                @Override
                public void onFailure(int errorCode, String erroMsg) {

                }
            });
        }
    }
}
