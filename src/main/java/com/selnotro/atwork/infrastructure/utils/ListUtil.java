package com.selnotro.atwork.infrastructure.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * List helpers.
 */
public class ListUtil {

    /** A mutable list holding the one item. */
    public static <T> List<T> makeSingleList(T item) {
        List<T> list = new ArrayList<>();
        list.add(item);
        return list;
    }
}
