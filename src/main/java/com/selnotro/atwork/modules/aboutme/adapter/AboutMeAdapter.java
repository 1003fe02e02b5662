/*
 * Builds the rows of the "me" tab list and drives the VPN switch shown in one of them.
 * refreshItems empties the item list and refills it in a fixed order: wallet, colleague circle,
 * mail/calendar, contact, dropbox, app shortcuts from appsByGroup, the VPN rows, then settings and
 * about, each gated by its own configuration check. getView binds each row and its notice badge. A
 * tap on the VPN switch registers the VPN listeners, marks the adapter busy, shows a loading
 * dialog and starts or stops a Sangfor or OpenVPN connection. The callbacks from either client
 * switch to the UI thread and most end in onVpnAuthResult, which clears the busy flag, stores
 * whether the VPN should be open and redraws.
 */
package com.selnotro.atwork.modules.aboutme.adapter;

import android.Manifest;
import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velbevan.cache.EmployeeCache;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.app.model.LightNoticeData;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.component.alertdialog.AlertDialogListener;
import com.selnotro.atwork.infrastructure.callback.VpnActionCallback;
import com.selnotro.atwork.infrastructure.callback.VpnReLoginListener;
import com.selnotro.atwork.infrastructure.beeworks.BeeWorks;
import com.selnotro.atwork.infrastructure.permission.CacheStore;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.manager.OrgRegistryManager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.app.AppData;
import com.selnotro.atwork.infrastructure.model.employee.Position;
import com.selnotro.atwork.infrastructure.model.organizationSetting.CustomizationScope;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnType;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.atwork.infrastructure.utils.MapUtil;
import com.selnotro.atwork.infrastructure.utils.platform.PlatformUtils;
import com.selnotro.atwork.modules.aboutme.component.MeFunctionsItemView;
import com.selnotro.atwork.modules.aboutme.model.ListItemType;
import com.selnotro.atwork.modules.aboutme.model.MeFunctionBuilder;
import com.selnotro.atwork.modules.aboutme.model.MeFunctionData;
import com.selnotro.atwork.modules.aboutme.model.ShortcutFunctionData;
import com.selnotro.atwork.modules.aboutme.profile.ProfileFragment;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.main.helper.MainTabHelper;
import com.selnotro.atwork.modules.main.notice.TabNoticeCache;
import com.selnotro.atwork.modules.vpn.listener.VpnStatusListener;
import com.selnotro.atwork.modules.vpn.connect.OpenVpnConnector;
import com.selnotro.atwork.modules.vpn.connect.SangforVpnConnector;
import com.selnotro.atwork.modules.vpn.connect.VpnConnectorBase;
import com.selnotro.atwork.modules.vpn.helper.VpnCheckHelper;
import com.selnotro.atwork.modules.vpn.model.VpnConnectError;
import com.selnotro.atwork.modules.wallet.config.WalletConfig;
import com.selnotro.atwork.utils.DateFormatUtils;
import com.selnotro.atwork.utils.FileOpenUtils;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.atwork.utils.PermissionTipUtil;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.com.sxf_vpn.SxfVPNManager;

import de.blinkt.openvpn.core.VpnStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class AboutMeAdapter extends BaseAdapter {

    private Activity activity;

    /**
     * Rows in display order; getCount, getItem and getView all index into this list, and
     * refreshItems rebuilds it from scratch each time.
     */
    private List<MeFunctionData> items = new ArrayList<>();

    private LoadingDialog loadingDialog;

    /**
     * Switch of the most recently bound VPN_OPEN row; it stays null until that row is drawn, which
     * is why the re-login handlers check it before use.
     */
    private SwitchCompat vpnSwitch;

    /**
     * True while a connect, disconnect or re-login is in flight; bindVpnSwitch passes it to
     * setSwitchState, and onVpnAuthResult or a failed start or logout sets it back to false.
     */
    private boolean vpnOperating = false;

    /**
     * A TreeMap, so app groups become rows in ascending key order.
     */
    private TreeMap<Integer, ArrayList<AppData>> appsByGroup = new TreeMap<>();

    /**
     * Time in ms of the last successful open or TOO_FREQUENT refusal; at -1 the cooldown check in
     * bindVpnSwitch always passes, since now minus -1 exceeds any interval.
     */
    private long lastVpnAttemptTime = -1;

    /**
     * Items are built here while appsByGroup is still the empty map, so shortcut rows appear only
     * after setAppsByGroup followed by refreshItems.
     */
    public AboutMeAdapter(Activity activity) {
        this.activity = activity;
        refreshItems();
        loadingDialog = new LoadingDialog(this.activity);
    }

    /**
     * Only swaps the map; rows are not rebuilt until refreshItems runs.
     */
    public void setAppsByGroup(TreeMap<Integer, ArrayList<AppData>> appsByGroup) {
        this.appsByGroup = appsByGroup;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Rows are appended in this call order, so reordering these calls reorders the list on screen;
     * notifyDataSetChanged redraws it.
     */
    public void refreshItems() {
        items.clear();
        addWalletItem();
        addCircleItem();
        addMailAndContactItems();
        addAppItems();
        addVpnItems();
        addSettingAndAboutItems();
        notifyDataSetChanged();
    }

    private void addWalletItem() {
        if (!WalletConfig.isEnable()) {
            return;
        }

        MeFunctionBuilder walletItem = MeFunctionBuilder.create()
                .setType(ListItemType.WALLET)
                .setTitle(activity.getString(R.string.wallet))
                .setIcon(R.mipmap.icon_my_wallet);
        items.add(walletItem);
    }

    private void addCircleItem() {
        if(OrgRegistryManager.getInstance().isColleagueCircleEnabled(AgreementSettings.getInstance().getCurrentOrg(this.activity))) {
            MeFunctionBuilder meCircle = MeFunctionBuilder.create()
                    .setType(ListItemType.CIRCLE)
                    .setTitle(activity.getString(R.string.college_circle))
                    .setIcon(R.mipmap.icon_x_dark_moments);
            items.add(meCircle);
        }
    }

    /**
     * 是否有邮件权限
     */
    private boolean hasMailPermission() {
        String userId = LoginUserInfo.getInstance().getLoginUserId(activity);
        String orgId = AgreementSettings.getInstance().getCurrentOrg(activity);
        Employee employee = EmployeeCache.getInstance().getEmployee(userId, orgId);
        // No cached employee or no positions falls through to the final false.
        if (employee != null && !employee.positions.isEmpty()){
            if (!DomainSettingsManager.getInstance().isMailEnabled()){
                return false;
            }
            List<CustomizationScope> customizationScopes = OrgRegistryManager.getInstance().getCustomizationScopes(orgId);
            if (CollectionUtils.isEmpty(customizationScopes)){
                return true;
            }else {
                for (CustomizationScope customizationScope : customizationScopes){
                    // Entries are checked in order, and the first entry with an empty scope list
                    // grants access outright.
                    if (CollectionUtils.isEmpty(customizationScope.getScopes())){
                        return true;
                    }else {
                        for (Position position : employee.positions){
                            for (String scope : customizationScope.getScopes()){
                                // Example: position path "/a/b/" and user id "u1" match the scope
                                // "/a/b/u1" in any letter case.
                                if (scope.equalsIgnoreCase(position.path + userId)){
                                    return true;
                                }else {
                                    // Example: scope "/org/dept" matches position path
                                    // "/org/dept/team"; unlike the check above, this prefix test
                                    // is case-sensitive.
                                    if (position.path.startsWith(scope)){
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 添加邮件和联系人item
     */
    private void addMailAndContactItems() {
        // Mail, mail settings and calendar rows are added together or not at all.
        if (hasMailPermission()){
            MeFunctionBuilder meMail = MeFunctionBuilder.create()
                    .setType(ListItemType.MAIL)
                    .setTitle(activity.getString(R.string.my_email))
                    .setIcon(R.mipmap.icon_email);
            MeFunctionBuilder meMailSetting = MeFunctionBuilder.create()
                    .setType(ListItemType.MAIL_SETTING)
                    .setTitle(activity.getString(R.string.my_email_setting))
                    .setIcon(R.mipmap.icon_me_email_setting);
            MeFunctionBuilder meCalendar = MeFunctionBuilder.create()
                    .setType(ListItemType.CALENDAR)
                    .setTitle(activity.getString(R.string.my_calendar))
                    .setIcon(R.mipmap.icon_my_calendar);
            items.add(meMail);
            items.add(meMailSetting);
            items.add(meCalendar);
        }

        if (AppConfig.contactConfig.isEnabled()) {
            MeFunctionBuilder meContact = MeFunctionBuilder.create()
                    .setType(ListItemType.CONTACT)
                    .setTitle(activity.getString(R.string.item_contact))
                    .setIcon(R.mipmap.icon_contact_dark);
            items.add(meContact);
        }

        if (AppConfig.dropboxEnabled) {
            MeFunctionBuilder meDropBox = MeFunctionBuilder.create()
                    .setType(ListItemType.DROPBOX)
                    .setTitle(activity.getString(R.string.my_dropbox))
                    .setIcon(R.mipmap.icon_dropbox);
            items.add(meDropBox);
        }
    }

    /**
     * Each app in each group becomes a shortcut row; only the first app of a group keeps
     * showTitle, so a group of three yields one titled row and two untitled ones.
     */
    private void addAppItems() {
        if (MapUtil.isEmpty(appsByGroup)) {
            return;
        }

        for (List<AppData> appDatas : appsByGroup.values()) {
            for (int i=0; i < appDatas.size(); i++) {
                AppData appData = appDatas.get(i);
                ShortcutFunctionData shortcutFunction = new ShortcutFunctionData();
                shortcutFunction.appInfo = appData;

                if (i != 0) {
                    shortcutFunction.showTitle = false;
                }
                items.add(shortcutFunction);
            }
        }
    }

    private void addVpnItems() {
        // The switch row and the VPN settings row appear only when the current org has VPN
        // enabled.
        if(OrgRegistryManager.getInstance().hasVpnEnabled(AgreementSettings.getInstance().getCurrentOrg(AtworkApplication.baseContext))) {
            MeFunctionBuilder meVpnOpen = MeFunctionBuilder.create()
                    .setType(ListItemType.VPN_OPEN)
                    .setTitle(activity.getString(R.string.sxf_vpn))
                    .setIcon(R.mipmap.icon_connect_switch);

            MeFunctionBuilder meVpnSetting = MeFunctionBuilder.create()
                    .setType(ListItemType.VPN_SETTING)
                    .setTitle(activity.getString(R.string.config_vpn_setting))
                    .setIcon(R.mipmap.icon_vpn_setting)
                    .setAction(VpnCheckHelper.createSettingsAction());

            items.add(meVpnOpen);
            items.add(meVpnSetting);
        }
    }

    private void addSettingAndAboutItems() {
        MeFunctionBuilder meSetting = MeFunctionBuilder.create()
                .setType(ListItemType.SETTING)
                .setTitle(activity.getString(R.string.setting))
                .setIcon(R.mipmap.icon_me_set);

        //关于
        StringBuilder builder = new StringBuilder();
        // The about title is the "about" string, plus the app name when shouldShowVersionInAbout
        // holds. "WorkPlus" is used when appName is empty, or when reading it throws
        // NullPointerException, as it does if the BeeWorks instance or its config is null.
        builder.append(activity.getString(R.string.about));
        if (shouldShowVersionInAbout()) {
            try {
                String appName = BeeWorks.getInstance().config.appName;
                if(!TextUtils.isEmpty(appName)) {
                    builder.append(appName);
                } else {
                    builder.append("WorkPlus");
                }
            } catch (NullPointerException e) {
                builder.append("WorkPlus");
            }
        }

        MeFunctionBuilder meAbout = MeFunctionBuilder.create()
                .setType(ListItemType.ABOUT)
                .setTitle(builder.toString())
                .setIcon(R.mipmap.icon_dark_me_info);

        // Setting and about rows are added unconditionally and always come last.
        items.add(meSetting);
        items.add(meAbout);
    }

    /**
     * The app name is appended only when the version is not hidden by config and the platform
     * check passes.
     */
    private boolean shouldShowVersionInAbout() {
        return !AppConfig.hideVersion && PlatformUtils.isSupported(activity);
    }

    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public Object getItem(int position) {
        return getFunctionItem(position);
    }

    public MeFunctionData getFunctionItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever refreshItems changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are recycled across rows, so every row must reset its notice and switch state
        // below, or a reused view keeps the previous row's badge or switch.
        if(convertView == null) {
            convertView = new MeFunctionsItemView(activity);
        }

        MeFunctionsItemView itemView = (MeFunctionsItemView) convertView;

        MeFunctionData item = getFunctionItem(position);
        itemView.bindData(item);
        bindItemNotice(itemView, item);


        // Only the VPN_OPEN row shows the switch; setSwitchState(false, false) turns it off for
        // every other row.
        if (ListItemType.VPN_OPEN == item.itemType) {
            bindVpnSwitch(itemView);
        } else {
            itemView.setSwitchState(false, false);
        }

        return convertView;
    }

    /**
     * Each branch that finds a notice sets it and returns early, so a row shows at most one
     * notice. Rows with no matching notice fall through to resetNotice, so a recycled view never
     * keeps a stale badge. The about row under shouldHideAbout calls clearNotice instead.
     */
    public void bindItemNotice(MeFunctionsItemView itemView, MeFunctionData item) {
        //消息提醒
        ListItemType itemType = item.itemType;
        if (ListItemType.ABOUT == itemType) {

            if (KeyboardUtils.shouldHideAbout(activity)) {
                itemView.clearNotice();
                return;
            }
        }

        // The circle badge is shown only while the circle is still enabled for the current org,
        // even though the row exists.
        if (ListItemType.CIRCLE == itemType && OrgRegistryManager.getInstance().isColleagueCircleEnabled(AgreementSettings.getInstance().getCurrentOrg(activity))) {
            //发现 notice 显示
            LightNoticeData lightNoticeData = TabNoticeCache.getInstance().getNotice(TabNoticeCache.getInstance().getFoundColleagueKey(activity));
            if (null != lightNoticeData) {
                itemView.setNotice(lightNoticeData);
                return;
            }
        }

        if (ListItemType.MAIL == itemType && DomainSettingsManager.getInstance().isMailEnabled()) {
            //邮箱 notice 显示
            LightNoticeData lightNoticeData = TabNoticeCache.getInstance().getNotice(TabNoticeCache.getInstance().getEmailIdKey());
            if (null != lightNoticeData) {
                itemView.setNotice(lightNoticeData);
                return;
            }
        }

        if (ListItemType.SHORTCUT == itemType) {

            // The cast relies on every SHORTCUT row being a ShortcutFunctionData.
            ShortcutFunctionData shortcutFunctionData = (ShortcutFunctionData) item;

            AppData app = shortcutFunctionData.appInfo;
            String appCode = app.appId;

            // App notices are looked up by the current main tab key together with the app id.
            LightNoticeData lightNoticeData = TabNoticeCache.getInstance().getAppNotice(MainTabHelper.getCurrentTabKey(), appCode);
            if (null != lightNoticeData) {
                itemView.setNotice(lightNoticeData);
                return;
            }
        }
        itemView.resetNotice();
    }

    /**
     * Called on each switch tap before any connect or disconnect, so the callbacks are attached
     * before the clients report back.
     */
    public void registerVpnListeners(){
        // 添加 OpenVpnClient 状态监听
        // (one copy, however often the switch is tapped)
        VpnStatus.removeStateListener(vpnStatusCallback);
        VpnStatus.addStateListener(vpnStatusCallback);
        SxfVPNManager.getInstance().setOnVpnStatusChangeListener(mOnVpnStatusChangeListener);
        SxfVPNManager.getInstance().setOnVpnReLoginListener(mOnVpnReLoginListener);
    }

    /** The me tab's screen is gone: the VPN status no longer reaches this adapter. */
    public void unregisterVpnListeners() {
        // Only the OpenVPN state listener is removed here; the Sangfor listeners set in
        // registerVpnListeners stay as set.
        VpnStatus.removeStateListener(vpnStatusCallback);
    }

    /**
     * The switch's checked state comes from the persisted vpnShouldOpen flag, not from a live
     * connection query.
     */
    public void bindVpnSwitch(MeFunctionsItemView itemView) {
        itemView.setSwitchState(true, vpnOperating);

        vpnSwitch = itemView.switchView;

        vpnSwitch.setChecked(LoginUserInfo.getInstance().getVpnShouldOpen(AtworkApplication.baseContext));

        // The handler reads isChecked as the state before the tap: unchecked starts the VPN,
        // checked stops it. The shown state changes only when the row is rebound after
        // onVpnAuthResult stores the outcome.
        itemView.switchView.setOnClickNotPerformToggle(() -> {

            // Nothing starts when no VPN list is available; only a toast is shown.
            if (!VpnCheckHelper.isVpnListAvailable()) {
                ToastUtil.showToast(R.string.vpn_no_list);
                return;
            }

            // The cooldown applies only to turning the VPN on. Example: with a 60000 ms interval
            // and the last attempt 20 s ago, the toast shows formatDuration(60) and nothing else
            // happens.
            if (!itemView.switchView.isChecked() && System.currentTimeMillis() - lastVpnAttemptTime < AppConfig.vpnConfig.getMinInterval()) {
                ToastUtil.showToast(R.string.vpn_too_frequent, DateFormatUtils.formatDuration(AppConfig.vpnConfig.getMinInterval() / 1000));
                return;
            }
            registerVpnListeners();
            // From here the row is locked: vpnOperating is set, progress shows, the switch hides
            // and a loading dialog appears until a result callback releases them.
            vpnOperating = true;
            itemView.progressBar.setVisibility(View.VISIBLE);
            loadingDialog.show(false);
            itemView.switchView.setVisibility(View.GONE);
            if (!itemView.switchView.isChecked()) {
                startVpn();
            } else {
                stopVpn();
            }
        });
    }

    public void dismissLoading() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Dispatches on the configured VPN type; only SANGFOR and OPENVPN are handled.
     */
    public void startVpn() {
        if (VpnType.SANGFOR == VpnCheckHelper.getCurrentVpnType()) {
            connectSangforVpn();
        } else if (VpnType.OPENVPN == VpnCheckHelper.getCurrentVpnType()) {
            connectOpenVpn();
        }
    }

    private void stopVpn() {
        if (VpnType.SANGFOR == VpnCheckHelper.getCurrentVpnType()) {
            logoutSangforVpn();
        } else if (VpnType.OPENVPN == VpnCheckHelper.getCurrentVpnType()) {
            OpenVpnConnector.logout(activity);
        }
    }

    private void logoutSangforVpn() {
        // Only a failed loginOut is handled here; after a successful one the row is released by a
        // later listener callback.
        boolean loginOutResult = SxfVPNManager.getInstance().loginOut();
        if (!loginOutResult) {
            vpnOperating = false;
            notifyDataSetChanged();
            ToastUtil.showToast(activity.getString(R.string.vpn_logout_fail));
            dismissLoading();
        }
    }

    /**
     * Shared by both clients: passed directly to OpenVpnConnector.connect, set as the Sangfor
     * status listener, and wrapped by vpnStatusCallback. Each callback switches to the UI thread
     * with runOnUiThread before touching views.
     */
    private VpnActionCallback mOnVpnStatusChangeListener = new VpnActionCallback() {

        @Override
        public void onAuthFailed(final String message) {
            // Only a TOO_FREQUENT refusal stamps lastVpnAttemptTime, which starts the cooldown
            // checked in bindVpnSwitch.
            if (VpnConnectError.TOO_FREQUENT == VpnConnectorBase.parseError(message)) {
                lastVpnAttemptTime = System.currentTimeMillis();
            }

            activity.runOnUiThread(() -> showConnectFailed(message));
        }

        private void showConnectFailed(String message) {
            // The error is surfaced only while the profile fragment is the current tab, but the
            // switch state is reset either way.
            if (isAboutMeFragmentSelected(activity)) {
                VpnConnectorBase.handleError(activity, message);
            }
            onVpnAuthResult(false);
        }

        @Override
        public void onFinishedAndOpen() {
            // A successful open also stamps the time, so a later turn-on inside the interval is
            // refused.
            lastVpnAttemptTime = System.currentTimeMillis();
            activity.runOnUiThread(() -> showAuthSuccess());
        }

        private void showAuthSuccess() {
            Logger.e("onAuth", "onAuthSuccess");
            onVpnAuthResult(true);

        }

        @Override
        public void onDismiss() {
            activity.runOnUiThread(() -> showLogout());
        }

        private void showLogout() {
            Logger.e("OpenVPN", "logout");
            onVpnAuthResult(false);
        }

        // Does nothing; a successful connection updates the switch only through onFinishedAndOpen.
        @Override
        public void onSuccess() {

        }

        @Override
        public void onError(String message) {
            activity.runOnUiThread(() -> showError(message));
        }

        private void showError(String message) {
            if (isAboutMeFragmentSelected(activity)) {
                VpnConnectorBase.handleError(activity, message);
            }
            onVpnAuthResult(false);
        }

        @Override
        public void onCancel() {
            activity.runOnUiThread(() -> showDisconnected());
        }

        private void showDisconnected() {
            onVpnAuthResult(false);
        }
    };

    /**
     * During re-login the switch is not clickable and vpnOperating is true; either outcome makes
     * it clickable again and ends in onVpnAuthResult.
     */
    private VpnReLoginListener mOnVpnReLoginListener = new VpnReLoginListener() {
        @Override
        public void onReLoginStart() {
            activity.runOnUiThread(() -> handleStartReLogin());
        }

        private void handleStartReLogin() {
            Logger.e("VPN", "onStartReLogin");
            // Setting vpnOperating before the redraw means the next bind passes the busy state to
            // setSwitchState.
            vpnOperating = true;
            if(vpnSwitch != null) {
                vpnSwitch.setClickable(false);
            }
            dismissLoading();
            notifyDataSetChanged();
        }

        @Override
        public void onReLoginSuccess() {
            activity.runOnUiThread(() -> handleReLoginSuccessful());
        }

        private void handleReLoginSuccessful() {
            Logger.e("VPN", "onReLoginSuccessful");
            if(vpnSwitch != null) {
                vpnSwitch.setClickable(true);
            }
            onVpnAuthResult(true);
        }

        @Override
        public void onReLoginFailed() {
            activity.runOnUiThread(() -> handleReLoginFailed());
        }

        private void handleReLoginFailed() {
            Logger.e("VPN", "onReLoginFailed");
            if(vpnSwitch != null) {
                vpnSwitch.setClickable(true);
            }
            onVpnAuthResult(false);
        }
    };

        private void connectOpenVpn() {
            OpenVpnConnector.connect(activity, mOnVpnStatusChangeListener);
        }

        private void connectSangforVpn() {
            // If init fails, a missing READ_PHONE_STATE permission opens the permission dialog,
            // and any other cause shows a generic toast. Both paths store false, so the switch
            // redraws as off. If init succeeds, this method does nothing more, and the row is
            // released only by a later callback.
            boolean isInitSxfVpnResult = SangforVpnConnector.initSangfor(activity);

            if (!isInitSxfVpnResult) {

                if (!CacheStore.getInstance().hasPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
                    showPhoneStatePermissionDialog();
                } else {
                    ToastUtil.showToast(activity.getString(R.string.vpn_auth_error_by_others));
                }
                vpnOperating = false;
                dismissLoading();
                LoginUserInfo.getInstance().setVpnShouldOpen(activity, false);
                notifyDataSetChanged();
            }
        }

    /**
     * The dialog's confirm button opens the app's permission settings through
     * onPermissionDialogConfirm.
     */
    public void showPhoneStatePermissionDialog() {
        AtworkAlertDialog atworkAlertDialog = KeyboardUtils.createPermissionDialog(activity, Manifest.permission.READ_PHONE_STATE);
        atworkAlertDialog.initialize();
        atworkAlertDialog.setMessage(activity.getString(R.string.require_auth_content_need_reload, activity.getString(R.string.app_name), activity.getString(R.string.auth_phone_state_name), PermissionTipUtil.getPermissionTips(activity)));
        atworkAlertDialog.setOnConfirmListener((AlertDialogListener.AlertDialogClickListener) this::onPermissionDialogConfirm);
        atworkAlertDialog.show();
    }

    private void onPermissionDialogConfirm(AlertDialogListener dialog) {
        FileOpenUtils.openPermissionSettings(activity);
    }

    /**
     * Common end of the callback paths: storing the result makes the next bindVpnSwitch show the
     * switch checked exactly when result is true.
     */
    private void onVpnAuthResult(boolean result) {
        vpnOperating = false;
        LoginUserInfo.getInstance().setVpnShouldOpen(activity, result);
        dismissLoading();
        notifyDataSetChanged();
    }


    /**
     * True only inside MainActivity while its current fragment is a ProfileFragment.
     */
    private boolean isAboutMeFragmentSelected(Activity activity) {

        boolean selected = false;
        if(activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            Logger.e("selectedFragment", mainActivity.currentFragment + "");
            if(mainActivity.currentFragment instanceof ProfileFragment) {
                selected = true;
            }
        }
        return selected;
    }

    public void setVpnOperating(boolean vpnOperating) {
        this.vpnOperating = vpnOperating;
    }

    /**
     * Field initializers run in textual order, so this line must stay after both listener fields;
     * placed above them, it would pass nulls to VpnStatusListener.
     */
    private VpnStatus.StateListener vpnStatusCallback = new VpnStatusListener(this.mOnVpnStatusChangeListener, this.mOnVpnReLoginListener);
}
