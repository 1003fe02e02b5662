/*
 * Small collection helpers: a null-safe emptiness check, builders of new ArrayLists from varargs
 * or a single item, and a pass-through to BingRoom.fromPostMessage.
 */
package com.selnotro.atwork.infrastructure.utils;

import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;
import com.selnotro.atwork.modules.bing.model.BingRoom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectionUtils {

    /**
     * A null collection counts as empty, so callers need no separate null check.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return null == collection || collection.isEmpty();
    }

    /** A modifiable list of the given items. */
    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        // A fresh ArrayList, so callers may add or remove items, unlike the fixed-size list from
        // Arrays.asList.
        List<T> list = new ArrayList<>();
        for (T item : items) {
            list.add(item);
        }
        return list;
    }

    /** A list holding just the item. */
    public static <T> List<T> toList(T item) {
        List<T> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    public static BingRoom toBingRoom(BingPostMessage message) {
        return BingRoom.fromPostMessage(message);
    }
}
