/*
 * Builds sortedItems from sourceItems during construction, keeping only entries whose mOwnerId
 * matches ownerId, ignoring case. In Time mode, a title entry labelled with the item's relative
 * day is inserted the first time each label appears. In Name mode, the kept entries are instead
 * sorted by Dropbox's natural ordering. Null arguments are replaced by empty values, so a null
 * source list yields an empty sortedItems.
 */
package com.selnotro.atwork.modules.dropbox;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.modules.dropbox.fragment.UserDropboxFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DropboxSorter {

    public int mIndex;
    public int mTop;

    /**
     * Relative-day labels that already have a title entry; the contains check limits each label to
     * one header.
     */
    private List<String> addedNames = new ArrayList<>();
    private UserDropboxFragment.SortedMode sortMode;

    public List<Dropbox> sortedItems = new ArrayList<>();
    private List<Dropbox> sourceItems;
    public String ownerId;

    private List<String> fileNames;

    public DropboxSorter(List<Dropbox> sourceItems, ArrayList<String> fileNames, String ownerId, UserDropboxFragment.SortedMode sortMode) {
        this.sortMode = sortMode;

        if (null == sourceItems) {
            this.sourceItems = new ArrayList<>();
        } else {
            this.sourceItems = sourceItems;
        }

        if (null == fileNames) {
            this.fileNames = new ArrayList<>();
        } else {
            this.fileNames = fileNames;
        }

        // Replacing null lets equalsIgnoreCase be called on ownerId below without a null check. An
        // item whose mOwnerId is null never matches.
        if (null == ownerId) {
            this.ownerId = "";
        } else {
            this.ownerId = ownerId;
        }

        // Tests the parameter, not the field, so a null list returns here with sortedItems left
        // empty.
        if (null == sourceItems) {
            return;
        }

        for (Dropbox dropbox : sourceItems) {
            // Null entries and entries owned by someone else are skipped and never reach
            // sortedItems.
            if (null != dropbox && this.ownerId.equalsIgnoreCase(dropbox.mOwnerId)) {
                if (this.sortMode == UserDropboxFragment.SortedMode.Time) {
                    // The modified time is formatted with the device's date pattern, then turned
                    // into a relative day label against the current time. Items with the same
                    // label share one header.
                    String time = DateUtils.millisToString(dropbox.mLastModified, DateUtils.getDatePattern(AtworkApplication.baseContext));
                    String section = DateUtils.getRelativeDayLabel(AtworkApplication.baseContext, DateUtils.getCurrentTimeMillis(), time);
                    // Headers follow source order. If items of one day are not adjacent in
                    // sourceItems, a later one is appended under whichever header precedes it,
                    // because each label gets a title entry only once.
                    if (!addedNames.contains(section)) {
                        addedNames.add(section);

                        // header entry that groups the following items by day
                        Dropbox sectionDrop = new Dropbox();
                        sectionDrop.mIsTitle = true;
                        sectionDrop.mFileName = section;

                        sortedItems.add(sectionDrop);
                    }
                }
                sortedItems.add(dropbox);
            }
        }

        // Name mode adds no title entries, so this sort only reorders kept items, using Dropbox's
        // compareTo. In Time mode no sort runs, and source order is kept.
        if (this.sortMode == UserDropboxFragment.SortedMode.Name) {
            Collections.sort(sortedItems);
        }

    }

}
