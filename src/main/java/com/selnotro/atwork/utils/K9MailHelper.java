package com.selnotro.atwork.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.velbevan.db.service.repository.K9AccountRepository;
import com.velbevan.db.service.repository.K9ContactsRepository;
import com.velbevan.db.service.dao.SessionDao;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.manager.OrgRegistryManager;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.K9Account;
import com.selnotro.atwork.infrastructure.model.K9Contacts;
import com.selnotro.atwork.infrastructure.model.OrganizationSettings;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.LocalApp;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.AppInfoUtils;
import com.selnotro.atwork.infrastructure.utils.AppSettingsUtil;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.file.FilePathResolver;
import com.selnotro.atwork.manager.ExchangeItemManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.manager.AppManager;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.chat.service.AccountQueryService;
import com.selnotro.atwork.modules.dropbox.component.AccountSwitchDialog;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeLockActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.newmessage.manager.SessionNewMessageGroupManager;
import com.fsck.k9.Account;
import com.fsck.k9.K9;
import com.fsck.k9.activity.Accounts;
import com.fsck.k9.activity.MessageCompose;
import com.fsck.k9.activity.MessageList;
import com.fsck.k9.activity.MessageReference;
import com.fsck.k9.activity.setup.AccountSetupBasics;
import com.fsck.k9.mail.Flag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shared by every caller; getEmailApp refills its id and name on each call and hands back this
 * same instance, not a copy.
 */
public class K9MailHelper {
    private static LocalApp emailApp = new LocalApp();

    /**
     * Returns the shared emailApp with the name taken from the given context's resources, so a
     * later call can change what earlier callers hold.
     */
    public static LocalApp getEmailApp(Context context) {
        emailApp.mAppId = "workplus_email_id";
        emailApp.mAppName = context.getString(R.string.my_email);
        return emailApp;
    }

    /**
     * Set on every openEmail call that gets past the null check; nothing here resets it.
     */
    public static boolean emailOpened = false;

    /**
     * Always opens the accounts list, whatever isEntryDirect says, then refreshes the session
     * stored under the given app's id if one exists.
     */
    public static void openEmailChat(final Activity activity, boolean isEntryDirect, LocalApp emailApp) {
        if (null==activity) {
            return;
        }

        K9MailHelper.openEmail(activity, false);

        final Session session = SessionManager.getInstance().findSession(emailApp.mAppId, null);
        if (null != session) {
            SessionManager.getInstance().updateSession(activity, session.identifier, true);
        }
    }

    /**
     * Clears the new-message state before loading accounts. When isEntryDirect is true it picks a
     * landing screen from the unread counts and then zeroes them.
     */
    public static void openEmail(Activity activity, boolean isEntryDirect) {
        if (null==activity) {
            return;
        }

        emailOpened = true;

        SessionNewMessageGroupManager.getInstance().clearNewMessages();
        SessionNewMessageGroupManager.getInstance().clearNewMessageGroups();

        // Loading also registers the delegate with the mail library, so this runs even when
        // isEntryDirect is false and the list goes unused.
        List<K9Account> accounts = loadK9Accounts(activity);

        Intent intent = new Intent();

        if(!isEntryDirect) {
            K9MailHelper.openAccountsList(activity, intent);

        }else{

            // pick where to land from the unread counts of the accounts
            Route route = Route.ROUTE_ACCOUNTS_LIST;

            String account = "";
            String uid = "";
            int total = 0;

            int count = 0;
            // The last account that matches a rule sets the target. Any account after the first
            // with unread above 0 forces the accounts list. Example: unread 1 then 0 opens the
            // message; unread 1 then 3 opens the accounts list. With no accounts the route stays
            // the accounts list.
            for(K9Account accountTmp : accounts){
                int unread = accountTmp.unread;

                if(unread == 1){
                    route = Route.ROUTE_MESSAGE;
                    account = accountTmp.accountuuid;
                    uid = accountTmp.latestemailid;
                }

                if(unread > 2){
                    route = Route.ROUTE_MESSAGE_LIST;
                    account = accountTmp.accountuuid;
                    uid = accountTmp.latestemailid;
                }

                int newTotal = total + unread;
                if(newTotal > total && count != 0) {
                    route = Route.ROUTE_ACCOUNTS_LIST;
                    total = newTotal;
                }
                count++;
            }

            switch (route){
                case ROUTE_ACCOUNTS_LIST: {
                    K9MailHelper.openAccountsList(activity, intent);
                    break;
                }

                case ROUTE_MESSAGE: {
                    K9MailHelper.openMessage(activity, intent, account, uid);
                    break;
                }

                case ROUTE_MESSAGE_LIST: {
                    K9MailHelper.openMessageList(activity, intent, account);
                    break;
                }
            }

            // Done after the screen is started, so the routing above sees the counts from before
            // the reset.
            K9MailHelper.clearUnread(activity, accounts);
        }
    }

    /**
     * Zeroes and stores each non-null account's unread count, sending one clear broadcast per
     * account. A null list does nothing.
     */
    public static void clearUnread(Context context, List<K9Account> accounts){
        if(null == accounts) {
            return;
        }

        for(K9Account account : accounts){
            if(null == account) {
                continue;
            }
            account.unread = 0;
            K9AccountRepository.getInstance().updateAccount(account);
            Intent clearIntent = new Intent(BaseApplication.ACTION_CLEAR_EMAIL_UNREAD);
            context.sendBroadcast(clearIntent);
        }
    }

    /**
     * The same intent is reused by all three open methods, so only the extras set here reach the
     * started screen.
     */
    private static void openAccountsList(Activity activity, Intent intent) {
        intent.setClass(activity, Accounts.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Opens a single INBOX message by account uuid and message uid.
     */
    private static void openMessage(Activity activity, Intent intent, String account, String uid) {
        MessageReference messageReference = new MessageReference();
        messageReference.accountUuid = account;
        messageReference.folderName = "INBOX";
        messageReference.uid = uid;
        messageReference.flag = Flag.SEEN;

        intent.putExtra("message_reference", messageReference);
        intent.setClass(activity, MessageList.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * The "account" extra carries the account uuid, not a display name.
     */
    private static void openMessageList(Activity activity, Intent intent, String account) {
        intent.putExtra("account", account);
        intent.putExtra("folder", "INBOX");
        intent.setClass(activity, MessageList.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public static void composeEmail(Context context, List<String> attend) {
        MessageCompose.A(context, attend);
    }

    /**
     * A missing local path ends with a toast: images get their own message, every other type the
     * generic file message. Otherwise the path is resolved first and the result is mailed.
     */
    public static void shareDropboxFile(final Activity activity, final Fragment fragment, Dropbox dropbox) {

        if (TextUtils.isEmpty(dropbox.mLocalPath)) {
            if (Dropbox.DropboxFileType.Image.equals(dropbox.mDropboxFileType)) {
                ToastUtil.showToast(R.string.image_not_exist_when_send_email);
                return;
            }

            ToastUtil.showToast(activity.getString(R.string.file_not_exist_when_send_email));
            return;
        }

        FilePathResolver.getInstance().resolvePath(dropbox.mLocalPath, false, filePath -> sendFileByEmail(activity, fragment, filePath));
    }

    private static void sendFileByEmail(final Activity activity, final Fragment fragment, String filePath) {
        final ArrayList<String> filePathList = new ArrayList<String>();
        filePathList.add(filePath);
        sendFilesByEmail(activity, fragment, filePathList);
    }

    /**
     * No accounts starts account setup with the files. Several accounts ask the user to pick one.
     * A single account composes at once.
     */
    private static void sendFilesByEmail(final Activity activity, final Fragment fragment, final ArrayList<String> filePaths) {
        List<K9Account> accounts = loadK9Accounts(activity);

        if (accounts.isEmpty()) {
            AccountSetupBasics.h(activity, filePaths);
        } else {
            if (accounts.size() > 1) {
                final AccountSwitchDialog accountSelectDialog = new AccountSwitchDialog();
                Bundle arguments = accountSelectDialog.newArguments(accounts);
                accountSelectDialog.setArguments(arguments);
                accountSelectDialog.setAccountSelectListener(account -> {
                    composeWithAccount(activity, account, filePaths);
                    accountSelectDialog.dismiss();
                });

                // The fragment supplies the fragment manager, so it must be attached whenever more
                // than one account exists.
                accountSelectDialog.show(fragment.getFragmentManager(), "k9account_select");

            } else {

                Account account = com.fsck.k9.Preferences.getPreferences(activity).getAccount(accounts.get(0).accountuuid);
                K9MailHelper.composeWithAccount(activity, account, filePaths);
            }

        }
    }

    public static void composeWithAccount(Activity activity, Account account, List<String> filePaths) {
        MessageCompose.a(activity, account, filePaths);
    }

    /**
     * Keeps only the mail-library accounts that have a stored row for the logged-in user with the
     * same uuid and a non-empty identifier. Results follow the library's order, and each library
     * account takes the first row that matches. The returned objects are fresh copies of those
     * rows.
     */
    public static List<K9Account> loadK9Accounts(Context context) {
        Account accountsN[];
        accountsN = com.fsck.k9.Preferences.getPreferences(context).getAccounts();

        ArrayList<Account> accounts = new ArrayList<Account>();
        List<K9Account> k9Accounts = new ArrayList<K9Account>();

        if (accountsN != null && accountsN.length != 0) {
            // Rows are read once per call and shared by every library account checked in the loop
            // below.
            List<K9Account> dbAccountList = K9AccountRepository.getInstance().queryAccounts(LoginUserInfo.getInstance().getLoginUserId(context));
            for(int i = 0; i < accountsN.length; i++){
                for (K9Account account : dbAccountList) {
                    String identifier = account.identifier;
                    String accountuuid = account.accountuuid;
                    int unread = account.unread;
                    String latestemailid = account.latestemailid;

                    if (TextUtils.isEmpty(identifier) || accountsN[i]==null ||
                            !accountsN[i].getUuid().equals(accountuuid)) {
                        continue;
                    }

                    accounts.add(accountsN[i]);

                    K9Account k9Account = new K9Account();
                    k9Account.accountuuid = accountuuid;
                    k9Account.identifier = identifier;
                    k9Account.latestemailid = latestemailid;
                    k9Account.unread = unread;
                    k9Accounts.add(k9Account);

                    // Stops at the first row that matches, so a duplicate row for the same uuid
                    // never adds a second entry.
                    break;
                }
            }
        }

        User user = UserManager.getInstance().queryUserInSync(AtworkApplication.sApp, LoginUserInfo.getInstance().getLoginUserId(AtworkApplication.sApp), AppConfig.DOMAIN_ID);
        // Handlers given to the mail library. New accounts are stored under the logged-in user,
        // removed accounts are deleted by uuid, and contacts and exchange items are persisted
        // locally.
        com.fsck.k9.b.f iworkDelegate = new com.fsck.k9.b.f() {
            @Override
            public void a(Account account) {
                K9Account k9Account = new K9Account();
                k9Account.accountuuid = account.getUuid();
                k9Account.identifier = LoginUserInfo.getInstance().getLoginUserId(context);
                K9AccountRepository.getInstance().insertAccount(k9Account);
            }

            @Override
            public void b(Account account) {
                K9AccountRepository.getInstance().deleteAccount(account.getUuid());
            }

            @Override
            public void mP(String account) {
                AppManager.getInstance().queryApp(context, getEmailApp(context).mAppId, null, new AppManager.AppCallback() {
                    @Override
                    public void onSuccess(App app) {
                        if (null == app) {
                            return;
                        }

                        openEmailSessionForApp(account, app);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                    }
                });
            }

            @Override
            public void eJ(List<K9Contacts> localContactList) {
                // A null or empty contact list writes nothing.
                if (null == localContactList || localContactList.isEmpty()) {
                    return;
                }

                K9ContactsRepository.getInstance().insertContacts(localContactList);

            }

            @Override
            public void b(final String accountId, final String title, List<microsoft.exchange.webservices.data.core.c.b.f> itemList) {
                if (CollectionUtils.isEmpty(itemList)) {
                    return;
                }
                // The serial executor keeps item saves from overlapping, so batches are written in
                // the order they arrive.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        // Items are saved under the account id plus "_iWork". Example: account
                        // "a1" is stored as "a1_iWork" with the folder "LOCAL".
                        StringBuilder builder = new StringBuilder(accountId);
                        builder.append("_iWork");
                        ExchangeItemManager.saveItems(context, builder.toString(), "LOCAL",
                                itemList);
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
            }

            @Override
            public Cursor b(String identifier, CharSequence file) {
                return K9ContactsRepository.getInstance().queryContacts(identifier, file);
            }
        };

        // Registered even when the filtered list is empty, so the handlers stay in place for
        // accounts added later.
        Accounts.a(iworkDelegate, accounts, user);

        return k9Accounts;
    }

    /**
     * Refreshes the email-entry session only when the account lookup returns an account and such a
     * session exists. A failed lookup does nothing.
     */
    private static void openEmailSessionForApp(String identifier, App app) {
        AccountQueryService.getInstance().queryAccount(identifier, new AccountQueryService.AccountCallback() {
            @Override
            public void onAccountLoaded(K9Account k9Account) {
                if (null == k9Account) {
                    return;
                }

                Session session = SessionDao.getInstance().querySessionByEntryType(Session.EntryType.To_K9Email);

                if (null == session) {
                    return;
                }

                SessionManager.getInstance().updateSession(AtworkApplication.baseContext, session.identifier, true);
            }

            @Override
            public void onAccountNotFound() {
            }
        });
    }

    /**
     * The flag and activity names are set before the org settings are applied, and
     * applyOrgSettings skips that last step when no settings map is loaded.
     */
    public static void initK9(Context context) {
        K9.bEY = false;
        K9 k9 = K9.d(AtworkApplication.sApp);
        k9.o(MainActivity.class.getName(), GestureCodeLockActivity.class.getName(), AppInfoUtils.getAppName(context));
        K9.ni(AppSettingsUtil.getInstance().getSetting(context));
        applyOrgSettings(k9);
    }

    public static void applyOrgSettings(K9 k9) {
        Map<String, OrganizationSettings> map = OrgRegistryManager.getInstance().mOrgSettingsMap;
        if (null == map) {
            return;
        }

        K9.n(map);
    }

    /**
     * Goes through loadK9Accounts, so it also registers the delegate, and it counts only accounts
     * linked to the logged-in user.
     */
    public static boolean hasEmailAccounts(Context context) {
        List<K9Account> accountList = K9MailHelper.loadK9Accounts(context);
        return !CollectionUtils.isEmpty(accountList);
    }

    public enum Route {
        ROUTE_MESSAGE,
        ROUTE_MESSAGE_LIST,
        ROUTE_ACCOUNTS_LIST
    }




}
