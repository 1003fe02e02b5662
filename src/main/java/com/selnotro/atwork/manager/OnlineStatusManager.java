/*
 * Keeps a process-wide cache of per-user online flags and fills it by querying the user API in
 * background batches. loadOnlineStatus wraps one id in a list for loadOnlineStatusList, which does
 * nothing when the domain setting is off or the list is empty. Otherwise, on a pool thread, it
 * splits the ids into batches of at most 100 and sends each through requestOnlineStatus. Each
 * successful batch adds its online ids to a shared output list and writes both online and offline
 * ids into the cache. The callback receives the collected online ids on the main thread.
 */
package com.selnotro.atwork.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.api.sdk.user.callback.OnlineListCallback;
import com.selnotro.atwork.api.sdk.user.requestJson.OnlineListRequest;
import com.selnotro.atwork.api.sdk.user.responseJson.OnlineStatusResponse;
import com.selnotro.atwork.api.sdk.util.JsonResultUtil;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.velbevan.threadpool.ThreadPoolHolder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 在线状态管理器
 */
public class OnlineStatusManager {

    /**
     * Used only to guard creation of the singleton in getInstance.
     */
    private static final Object sLock = new Object();

    /**
     * 单例
     */
    private static volatile OnlineStatusManager instance = null;
    /**
     * 在线状态缓存
     */
    private HashMap<String, Boolean> statusMap = new HashMap<>();


    private OnlineStatusManager()
    {
    }

    public static OnlineStatusManager getInstance() {
        // The volatile field lets this unlocked check see a fully built instance, and the second
        // check inside the lock stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (sLock) {
                if(instance == null) {
                    instance = new OnlineStatusManager();
                }
            }
        }
        return instance;
    }

    /**
     * 判断是否在线, 未知状态默认在线
     */
    public synchronized boolean isOnline(String id) {
        // containsKey is checked first because get on an unknown id returns null, which would fail
        // when unboxed to boolean; unknown ids fall through and count as online.
        if (statusMap.containsKey(id)) {
            return statusMap.get(id);
        }
        return true;
    }

    /**
     * 改变在线状态
     */
    public synchronized void setOnline(String id, boolean online) {
        statusMap.put(id, online);
    }

    /**
     * 更新状态列表
     */
    public synchronized void updateOnlineStatus(List<String> onlineList, List<String> offlineList) {
        // Online ids are written before offline ids, so an id in both lists ends up offline;
        // setOnline re-enters the monitor this method already holds.
        for (String id : onlineList) {
            setOnline(id, true);
        }
        for (String id : offlineList) {
            setOnline(id, false);
        }
    }

    /**
     * 异步加载对方在线状态
     */
    public void loadOnlineStatus(final Context context, final String user, final OnlineListCallback onlineListCallback) {
        List<String> iList = new ArrayList<>();
        iList.add(user);
        loadOnlineStatusList(context, iList, onlineListCallback);
    }

    /**
     * 异步批量加载对方在线状态, 每批最多 100 个
     */
    public void loadOnlineStatusList(final Context context, final List<String> userIds, final OnlineListCallback onlineListCallback) {
        // On this early return the callback is never called.
        if (!DomainSettingsManager.getInstance().isUserOnlineStatusEnabled() || CollectionUtils.isEmpty(userIds)) {
            return;
        }
        new AsyncTask<Void, Void, List<String>>(){

            @Override
            protected List<String> doInBackground(Void ...voids) {
                return loadInBatches(voids);
            }

            @Override
            protected void onPostExecute(List<String> outOnlineIds) {
                deliverResult(outOnlineIds);
            }

            protected void deliverResult(List<String> outOnlineIds) {
                onlineListCallback.onOnlineList(outOnlineIds);
            }

            // Each id is added after a full batch is flushed. With 250 ids, batches of 100 go out
            // at i = 100 and i = 200, and the last 50 go out after the loop. With exactly 100 ids,
            // nothing is flushed inside the loop and the final call sends all 100. Batches run one
            // after another on the same thread.
            protected List<String> loadInBatches(Void ...voids) {
                List<String> outOnlineIds = new ArrayList<>();
                List<String> sendIds = new ArrayList<>();
                for (int i = 0; i < userIds.size(); i++) {
                    if (sendIds.size() == 100) {
                        List<String> curIds = new ArrayList<>();
                        // The batch is copied into a fresh list before sendIds is cleared and
                        // reused.
                        curIds.addAll(0, sendIds);
                        requestOnlineStatus(context, outOnlineIds, curIds);
                        sendIds.clear();
                    }
                    sendIds.add(userIds.get(i));
                }
                requestOnlineStatus(context, outOnlineIds, sendIds);
                return outOnlineIds;
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor(), new Void[0]);
    }

    /**
     * 网络请求
     */
    public void requestOnlineStatus(Context context, List<String> outOnlineIds, List<String> userIds) {
        // query returns its HttpResult directly, so this waits for the network; loadInBatches
        // calls it from the background task.
        HttpResult result = sendOnlineQuery(context, userIds);

        if (result.isRequestSuccess()) {
            String finalResult = JsonResultUtil.getResultJson(result.result);
            OnlineStatusResponse response = new Gson().fromJson(finalResult, OnlineStatusResponse.class);
            // outOnlineIds accumulates across batches, and a failed batch adds nothing, so the
            // callback only sees ids from successful batches.
            outOnlineIds.addAll(response.onlineUsers);
            updateOnlineStatus(response.onlineUsers, response.offlineUsers);
        } else {
            // A failure that carries no resultResponse is not reported.
            if (null != result.resultResponse) {
                ErrorHandleUtil.handleError(result.resultResponse.status, result.resultResponse.message);
            }
        }
    }

    private HttpResult sendOnlineQuery(Context context, List<String> ids) {
        OnlineListRequest request = new OnlineListRequest();
        request.userIds = ids;
        // The ids travel as the userIds field of the serialized OnlineListRequest.
        String params = new Gson().toJson(request);
        return UserApi.getInstance().query(context, params);
    }
}
