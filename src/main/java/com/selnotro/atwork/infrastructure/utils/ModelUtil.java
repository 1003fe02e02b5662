package com.selnotro.atwork.infrastructure.utils;

import com.selnotro.atwork.infrastructure.model.ShowListItem;

import java.util.ArrayList;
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
                } else if (item instanceof com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMember) {
                    ids.add(((com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMember) item).mUserId);
                }
            }
        }
        return ids;
    }

    /** Sorted by their pinyin titles, A to Z. */
    public static void sortShowListItems(List<ShowListItem> items) {
        java.util.Collections.sort(items, (a, b) -> String.valueOf(a.getTitlePinyin()).compareToIgnoreCase(String.valueOf(b.getTitlePinyin())));
    }

    /** What else an item is found by in a member search: a user's username. */
    public static String getSearchKey(ShowListItem item) {
        if (item instanceof com.selnotro.atwork.infrastructure.model.user.User) {
            return ((com.selnotro.atwork.infrastructure.model.user.User) item).mUsername;
        }
        return null;
    }

    /** Who the items are, by id and domain. */
    public static List<com.selnotro.atwork.infrastructure.model.user.UserHandleInfo> toUserHandleInfos(List<ShowListItem> items) {
        List<com.selnotro.atwork.infrastructure.model.user.UserHandleInfo> infos = new java.util.ArrayList<>();
        for (ShowListItem item : items) {
            com.selnotro.atwork.infrastructure.model.user.UserHandleInfo info = new com.selnotro.atwork.infrastructure.model.user.UserHandleInfo();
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
        java.util.Collections.sort(items, (a, b) -> {
            int byTime = Long.compare(readTimeOf(a), readTimeOf(b));
            return 0 != byTime ? byTime : String.valueOf(a.getTitlePinyin()).compareTo(String.valueOf(b.getTitlePinyin()));
        });
    }

    private static long readTimeOf(ShowListItem item) {
        if (item instanceof com.selnotro.atwork.infrastructure.model.user.User) {
            return ((com.selnotro.atwork.infrastructure.model.user.User) item).readTime;
        }
        return item instanceof com.selnotro.atwork.infrastructure.model.Employee ? ((com.selnotro.atwork.infrastructure.model.Employee) item).mReadTime : 0;
    }
}
