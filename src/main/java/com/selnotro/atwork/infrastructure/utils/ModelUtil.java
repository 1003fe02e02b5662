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
}
