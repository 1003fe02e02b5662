package com.selnotro.atwork.infrastructure.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return null == collection || collection.isEmpty();
    }

    /** A modifiable list of the given items. */
    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        List<T> list = new ArrayList<>();
        for (T item : items) {
            list.add(item);
        }
        return list;
    }

    /** A list holding just the item. */
    public static <T> java.util.List<T> toList(T item) {
        java.util.List<T> list = new java.util.ArrayList<>();
        list.add(item);
        return list;
    }

    public static com.selnotro.atwork.modules.bing.model.BingRoom toBingRoom(com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage message) {
        return com.selnotro.atwork.modules.bing.model.BingRoom.fromPostMessage(message);
    }
}
