/*
 * Runs the first-login sync of discussions and star contacts, and loads the logged-in user in the
 * background. startSync reads the stored LoginSyncStatus, records each unsynced kind in
 * pendingSyncTypes, sets the static syncing flag and sends the matching AuthApi request. Each
 * callback, on success or failure, calls finishSyncType, which clears syncing once the set is
 * empty. On success the data is saved and the status is persisted, so later calls skip that kind.
 * Config settings are synced on every call.
 */
package com.selnotro.atwork.manager;

import android.content.Context;
import android.support.annotation.NonNull;

import com.velbevan.threadpool.ThreadPoolHolder;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.ApiCallback2;
import com.selnotro.atwork.api.sdk.auth.AuthApi;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.api.sdk.user.responseJson.ContactSyncResponse;
import com.selnotro.atwork.api.sdk.user.responseJson.UserResponseParser;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.LoginSyncStatus;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.modules.configsetting.manager.ConfigSettingManager;
import com.selnotro.atwork.utils.ErrorHandleUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SyncManager {

    private static final Object sLock = new Object();

    /**
     * Shared by all callers; it stays true from the moment a kind is queued until finishSyncType
     * empties pendingSyncTypes.
     */
    public static boolean syncing = false;
    public static SyncManager instance = null;

    /**
     * Holds kinds whose request has been sent but not yet answered; this code only ever adds
     * DISCUSSION and FLAT_CONTACT.
     */
    public Set<SyncType> pendingSyncTypes = new HashSet<>();

    /**
     * Blocks a second login-user load while one is running; each outcome of loadLoginUser resets
     * it.
     */
    private boolean fetchingLoginUser = false;

    public static SyncManager getInstance() {
        if (instance == null) {
            synchronized (sLock) {
                if (instance == null) {
                    instance = new SyncManager();
                }
            }
        }
        return instance;
    }

    public void startSync(final Context context) {
        // While a sync is running, no new requests are sent; only the config settings below are
        // synced.
        if (!syncing) {
            clearSyncTypes();

            LoginSyncStatus loginSyncStatus = LoginUserInfo.getInstance().getLoginSyncStatus(context);

            AuthApi authApi = new AuthApi(context);
            // Both kinds are queued before either request starts, so an early callback for one
            // cannot empty the set and clear syncing while the other is still outstanding.
            if (!loginSyncStatus.discussionSynced) {
                syncing = true;
                pendingSyncTypes.add(SyncType.DISCUSSION);
            }
            if (!loginSyncStatus.starContactSynced) {
                syncing = true;
                pendingSyncTypes.add(SyncType.FLAT_CONTACT);
            }
            if (!loginSyncStatus.discussionSynced) {
                authApi.syncDiscussions(new ApiCallback2<List<Discussion>>() {

                    @Override
                    public void onSuccess(List<Discussion> discussions) {
                        finishSyncType(SyncType.DISCUSSION);
                        // Marked synced only on success; on failure the stored status stays false,
                        // so the next startSync retries it.
                        LoginUserInfo.getInstance().setDiscussionSyncStatus(context, true);
                        DiscussionManager.getInstance().saveDiscussions(context, discussions);
                    }

                    @Override
                    public void onFailure(int resultCode, String errorMsg) {
                        // A failure still finishes the kind; without this, syncing would stay true
                        // and block every later startSync.
                        finishSyncType(SyncType.DISCUSSION);
                        ErrorHandleUtil.handleError(resultCode, errorMsg);
                    }

                });
            }

            if (!loginSyncStatus.starContactSynced) {

                authApi.syncStarContacts(new ApiCallback2<ContactSyncResponse>() {

                    @Override
                    public void onSuccess(ContactSyncResponse contactSyncResponse) {
                        finishSyncType(SyncType.FLAT_CONTACT);
                        LoginUserInfo.getInstance().setStarContactSyncStatus(context, true);
                        List<User> users = new ArrayList<>();
                        users.addAll(UserResponseParser.toUsers(contactSyncResponse.contacts));
                        // The parsed contacts are saved with the flag false.
                        UserManager.getInstance().saveUsers(context, users, false);
                    }

                    @Override
                    public void onFailure(int resultCode, String errorMsg) {
                        finishSyncType(SyncType.FLAT_CONTACT);
                        ErrorHandleUtil.handleError(resultCode, errorMsg);
                    }

                });
            }

        }

        // Runs whether or not a discussion or contact sync was started.
        ConfigSettingManager.INSTANCE.syncConfigSettings();
    }

    public void loadLoginUserAsync() {
        if (fetchingLoginUser) {
            return;
        }

        fetchingLoginUser = true;
        // Only the first call starts a load; calls made while it runs return at once.
        ThreadPoolHolder.getExecutor().execute(this::loadLoginUser);
    }

    private void loadLoginUser() {
        Context context = AtworkApplication.baseContext;
        User user = UserManager.getInstance().queryUserLocally(LoginUserInfo.getInstance().getLoginUserId(context));
        // A local hit ends the load at once; on a miss the flag stays set until a fetch callback
        // clears it.
        if (user != null) {
            fetchingLoginUser = false;
        }

        if (null == user) {
            UserManager.getInstance().fetchLoginUser(context, new UserApi.UserCallback() {
                @Override
                public void onFailure(int errCode, String errMsg) {
                    ErrorHandleUtil.handleError(errCode, errMsg);
                    fetchingLoginUser = false;
                }

                @Override
                public void onSuccess(@NonNull User user) {
                    // The stored login basics are only overwritten when the fetched user is the
                    // current login user, but the user is cached either way.
                    if (User.isCurrentUser(context, user.mUserId)) {
                        LoginUserInfo.getInstance().setLoginUserBasic(context, user.mUserId, user.mDomainId, null, user.mUsername, user.mName, user.mAvatar);
                    }
                    UserManager.getInstance().cacheUser(user);
                    fetchingLoginUser = false;
                }
            });
        }
    }

    /**
     * With DISCUSSION and FLAT_CONTACT pending, finishing DISCUSSION leaves one entry and syncing
     * stays true; finishing FLAT_CONTACT then empties the set and clears syncing.
     */
    public void finishSyncType(SyncType syncType) {
        pendingSyncTypes.remove(syncType);

        if (pendingSyncTypes.isEmpty()) {
            syncing = false;
        }
    }

    /**
     * Only empties the set; it leaves syncing unchanged.
     */
    public void clearSyncTypes() {
        pendingSyncTypes.clear();
    }

    enum SyncType {
        DISCUSSION,
        FLAT_CONTACT,
        CONVERSATION_SETTING
    }
}
