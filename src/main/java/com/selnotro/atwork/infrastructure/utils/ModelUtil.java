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

    /** Who the items are, by id and domain. (wt-6) */
    public static List<com.selnotro.atwork.infrastructure.model.user.UserHandleInfo> toUserHandleInfos(List<ShowListItem> items) {
        List<com.selnotro.atwork.infrastructure.model.user.UserHandleInfo> infos = new java.util.ArrayList<>();
        for (ShowListItem item : items) {
            com.selnotro.atwork.infrastructure.model.user.UserHandleInfo info = new com.selnotro.atwork.infrastructure.model.user.UserHandleInfo();
            info.mUserId = item.getId();
            info.mDomainId = item.getDomainId();
            infos.add(info);
        }
        return infos;
    }

    /** The first letters of the words of the item's pinyin, lower case ("alice chen": "ac"). (wt-6) */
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
}
