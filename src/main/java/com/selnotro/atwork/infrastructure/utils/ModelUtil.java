package com.selnotro.atwork.infrastructure.utils;

import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers over list items.
 */
public class ModelUtil {

    /** The items in order, each id kept once (its first item). */
    public static List<ShowListItem> filterDuplicates(List<ShowListItem> items) {
        List<ShowListItem> result = new ArrayList<>();
        Set<String> ids = new LinkedHashSet<>();
        for (ShowListItem item : items) {
            if (ids.add(item.getId())) {
                result.add(item);
            }
        }
        return result;
    }

    /** The ids of list items or bing members, in order. */
    public static List<String> toIdList(List<?> items) {
        List<String> ids = new ArrayList<>();
        if (null != items) {
            for (Object item : items) {
                if (item instanceof ShowListItem) {
                    ids.add(((ShowListItem) item).getId());
                } else if (item instanceof BingMember) {
                    ids.add(((BingMember) item).mUserId);
                }
            }
        }
        return ids;
    }

    /** Sorted by their pinyin titles, A to Z. */
    public static void sortShowListItems(List<ShowListItem> items) {
        Collections.sort(items, (a, b) -> String.valueOf(a.getTitlePinyin()).compareToIgnoreCase(String.valueOf(b.getTitlePinyin())));
    }

    /** What else an item is found by in a member search: a user's username. */
    public static String getSearchKey(ShowListItem item) {
        if (item instanceof User) {
            return ((User) item).mUsername;
        }
        return null;
    }

    /** Who the items are, by id and domain. */
    public static List<UserHandleInfo> toUserHandleInfos(List<ShowListItem> items) {
        List<UserHandleInfo> infos = new ArrayList<>();
        for (ShowListItem item : items) {
            UserHandleInfo info = new UserHandleInfo();
            info.mUserId = item.getId();
            info.mDomainId = item.getDomainId();
            info.showName = item.getTitle();
            infos.add(info);
        }
        return infos;
    }

    /** The first letters of the words of the item's pinyin, lower case ("alice chen": "ac"). */
    public static String getLetterName(ShowListItem item) {
        String pinyin = item.getTitlePinyin();
        if (null == pinyin) {
            return "";
        }
        StringBuilder letters = new StringBuilder();
        for (String word : pinyin.trim().split("\\s+")) {
            if (!word.isEmpty()) {
                letters.append(Character.toLowerCase(word.charAt(0)));
            }
        }
        return letters.toString();
    }

    /** Orders a read/unread list: who read first comes first, then by name. */
    public static void sortItems(List<? extends ShowListItem> items) {
        Collections.sort(items, (a, b) -> {
            int byTime = Long.compare(readTimeOf(a), readTimeOf(b));
            return 0 != byTime ? byTime : String.valueOf(a.getTitlePinyin()).compareTo(String.valueOf(b.getTitlePinyin()));
        });
    }

    private static long readTimeOf(ShowListItem item) {
        if (item instanceof User) {
            return ((User) item).readTime;
        }
        return item instanceof Employee ? ((Employee) item).mReadTime : 0;
    }
}
