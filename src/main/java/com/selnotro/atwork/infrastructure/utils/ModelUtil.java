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
}
