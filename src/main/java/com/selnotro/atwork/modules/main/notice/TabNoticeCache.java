/*
 * Keeps in-memory tab badge data: lightNotices maps a hash key to its latest LightNoticeData, and
 * userAppNotices groups those keys by login user and then by tab. Sources register their tab ids;
 * updates store data under the source's app id and then broadcast a local refresh intent for each
 * tab. getAggregatedNotice then folds a tab's keys into one badge. Every per-user lookup goes
 * through getUserNotices, which reads the current login user id, so results follow whoever is
 * logged in, and the single shared instance serves the whole process.
 */
package com.selnotro.atwork.modules.main.notice;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.app.model.LightNoticeData;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.modules.common.notice.NoticeSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TabNoticeCache {
    /**
     * Action of the local broadcast built by sendTabRefresh; receivers read the tab id from the
     * extra named by extraTabId.
     */
    public static String actionTabRefresh = "TAB_REFRESH_NOTICE";
    public static String extraTabId = "TAB_REFRESH_TAB_ID";

    private static TabNoticeCache instance = new TabNoticeCache();

    /**
     * Latest notice per hash key, shared across users, unlike the per-user bindings below.
     */
    private ConcurrentHashMap<String, LightNoticeData> lightNotices = new ConcurrentHashMap<>();

    // user id -> tab id -> notice keys
    private ConcurrentHashMap<String, Map<String, Set<String>>> userAppNotices = new ConcurrentHashMap<>();

    private TabNoticeCache() {

    }

    public static TabNoticeCache getInstance() {
        return instance;
    }

    @NonNull
    private Map<String, Set<String>> getUserNotices(Context context) {
        String userId = AgreementSettings.getInstance().getLoginUserId(context);


        // Created lazily; putIfAbsent keeps whichever map wins a concurrent first insert, so two
        // callers for the same user never write into different maps.
        Map<String, Set<String>> userNotices = userAppNotices.get(userId);
        if (null == userNotices) {
            userNotices = new HashMap<>();
            Map<String, Set<String>> existing = userAppNotices.putIfAbsent(userId, userNotices);
            if (null != existing) {
                userNotices = existing;
            }
        }

        return userNotices;
    }

    /**
     * Adds noticeId to the set under appId for the current user, creating an ArraySet on first
     * use; adding the same id twice leaves one entry.
     */
    public void addNoticeId(String appId, String noticeId) {
        Map<String, Set<String>> userNotices = getUserNotices(AtworkApplication.baseContext);

        Set<String> ids = userNotices.get(appId);
        if (null == ids) {
            ids = new ArraySet<>();
            userNotices.put(appId, ids);
        }

        ids.add(noticeId);
    }


    public void registerApp(NoticeSource noticeSource) {
        List<String> ids = noticeSource.getTabIds();
        bindAppIds(ids, noticeSource.getAppId());
    }

    /**
     * Each tab id becomes a key whose set receives appId, so aggregating that tab later reads the
     * notice stored under appId, as updateNotice stores it.
     */
    public void bindAppIds(List<String> ids, String appId) {

        for (String id : ids) {
            addNoticeId(id, appId);
        }
    }

    /**
     * Drops the whole set under that key for the current user only, and broadcasts no refresh.
     */
    public void removeAppNotices(String appId) {
        Map<String, Set<String>> userNotices = getUserNotices(AtworkApplication.baseContext);

        userNotices.remove(appId);

    }

    public void removeNoticeFromAll(String hashKey) {
        Map<String, Set<String>> userNotices = getUserNotices(AtworkApplication.baseContext);

        Set<Map.Entry<String, Set<String>>> set = userNotices.entrySet();

        for (Map.Entry<String, Set<String>> entry : set) {
            String appIcon = entry.getKey();
            Set<String> ids = entry.getValue();

            if (CollectionUtils.isEmpty(ids)) {
                continue;
            }

            // A refresh goes out only for tabs whose set actually held hashKey; if it sat under
            // two tabs, two broadcasts are sent.
            if (ids.remove(hashKey)) {
                sendTabRefresh(appIcon);
            }
        }
    }

    public void removeNoticeId(String appId, String hashKey) {
        Map<String, Set<String>> userNotices = getUserNotices(AtworkApplication.baseContext);

        Set<String> ids = userNotices.get(appId);
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }

        ids.remove(hashKey);
    }


    public void putNotice(String hashKey, LightNoticeData lightNoticeData) {
        if (lightNoticeData != null) {
            this.lightNotices.put(hashKey, lightNoticeData);
        }
    }


    /**
     * A missing stored notice counts as changed; otherwise only tip is compared, so
     * lightNoticeData and its tip must be non-null.
     */
    public boolean isNoticeChanged(String hashKey, LightNoticeData lightNoticeData) {
        LightNoticeData storageNoticeData = getNotice(hashKey);

        if (storageNoticeData == null) {
            return true;
        }


        return !lightNoticeData.tip.equals(storageNoticeData.tip);
    }


    @Nullable
    public LightNoticeData getNotice(String hashKey) {
        if (null == hashKey) {
            return null;
        }
        return this.lightNotices.get(hashKey);
    }

    @Nullable
    public LightNoticeData getAppNotice(String appId, String hashKey) {
        Map<String, Set<String>> userNotices = getUserNotices(AtworkApplication.baseContext);

        Set<String> ids = userNotices.get(appId);

        // Returns data only if hashKey is bound under appId for the current user; a stored notice
        // under an unbound key yields null.
        return (ids == null || !ids.contains(hashKey)) ? null : getNotice(hashKey);
    }


    /**
     * Number notices are summed; for example, tips "3" and "2" plus a point give a badge of 5.
     * With no numbers, any point or boot notice gives a point, and an empty or unknown tab gives
     * nothing. Keys with no stored data are skipped.
     */
    public LightNoticeData getAggregatedNotice(String appIcon) {
        Map<String, Set<String>> userNotices = getUserNotices(AtworkApplication.baseContext);

        Set<String> ids = userNotices.get(appIcon);

        if (CollectionUtils.isEmpty(ids)) {
            return LightNoticeData.createNothing();
        }


        int numTotal = 0;
        boolean hasPoint = false;
        boolean hasBoot =false;

        for (String id : ids) {
            LightNoticeData noticeData = this.getNotice(id);

            if (null == noticeData) {
                continue;
            }


            if (noticeData.isNum()) {
                // tip.num is parsed as a decimal string; a non-numeric value throws
                // NumberFormatException out of this method.
                int num = Integer.parseInt(noticeData.tip.num);

                numTotal += num;
            } else if (noticeData.isPoint()) {
                hasPoint = true;
            } else if (noticeData.isBoot()) {
                hasBoot = true;
            } else {
                noticeData.isNothing();
            }
        }

        if (0 == numTotal) {
            if (hasPoint) {
                return LightNoticeData.createPoint();
            }
            if (hasBoot) {
                return LightNoticeData.createPoint();
            }
            return LightNoticeData.createNothing();
        }

        return LightNoticeData.createNum(numTotal);
    }

    /**
     * Stores under the source's app id, which registerApp binds to each of its tabs, then
     * broadcasts once per tab so each tab re-aggregates.
     */
    public void updateNotice(NoticeSource noticeSource, LightNoticeData lightNoticeData) {
        TabNoticeCache.getInstance().putNotice(noticeSource.getAppId(), lightNoticeData);

        broadcastTabRefresh(noticeSource.getTabIds());
    }

    public void sendTabRefresh(String appId) {
        Intent intent = new Intent(actionTabRefresh);
        intent.putExtra(extraTabId, appId);
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
    }

    public void broadcastTabRefresh(List<String> appIds) {
        for (String appId : appIds) {
            sendTabRefresh(appId);
        }
    }



    @NonNull
    public String getFoundColleagueKey(Context context) {
        // Scoped to the login user, giving the user id followed by "_FOUND_COLLEAGUE".
        return AgreementSettings.getInstance().getLoginUserId(context) + "_" + "FOUND_COLLEAGUE";
    }

    /**
     * Empties data and bindings for every user, so sources must register again before any tab
     * aggregates anything.
     */
    public void clear() {
        this.lightNotices.clear();
        this.userAppNotices.clear();
    }


    public String getEmailIdKey() {
        return "workplus_email_id";
    }


}
