package com.selnotro.atwork.modules.friend.util;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.contact.adapter.SimpleContactAdapter;

import java.util.List;
import java.util.TreeSet;

/**
 * The index letters of an A-Z contact list: the first letters its items have, in the order the list sorts them.
 */
public class FriendIndexUtil {

    public static String[] getLetters(List<? extends ShowListItem> items) {
        TreeSet<String> letters = new TreeSet<>();
        for (ShowListItem item : items) {
            letters.add(SimpleContactAdapter.letterOf(item));
        }
        return letters.toArray(new String[0]);
    }
}
