/*
 * Opens the discussion search and picker and keeps its picks in a static map. The map lives in the
 * class rather than in an activity, so callers fill it before the screen opens and read it after
 * it closes. getIntent empties it first, so picks must be reported only after that call.
 */
package com.selnotro.atwork.modules.group.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.modules.group.fragment.DiscussionSearchFragment;
import com.selnotro.atwork.modules.group.module.DiscussionSelectControlAction;
import com.selnotro.atwork.support.SingleFragmentActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks discussions by searching them (DiscussionSearchFragment); the picks are kept here as the
 * fragment reports them.
 */
public class SelectDiscussionListActivity extends SingleFragmentActivity {

    /**
     * Keyed by discussion id, so one discussion is held at most once. The LinkedHashMap keeps the
     * order of the first pick: putting an id that is already there replaces the value but keeps
     * its place.
     */
    private static final Map<String, Discussion> sSelected = new LinkedHashMap<>();

    public static Intent getIntent(Context context, DiscussionSelectControlAction controlAction) {
        // Clearing here means every opening starts with no picks, even if an earlier opening left
        // some behind.
        sSelected.clear();
        return new Intent(context, SelectDiscussionListActivity.class).putExtra("DATA_DISCUSSION_SELECT_CONTROL_ACTION", controlAction);
    }

    public static void onDiscussionSelectChanged(Discussion discussion) {
        // The map follows the discussion's own flag at the time of the call: a picked discussion
        // is put in and an unpicked one is taken out by id; taking out an id that is not there
        // does nothing.
        if (discussion.isSelect()) {
            sSelected.put(discussion.getId(), discussion);
        } else {
            sSelected.remove(discussion.getId());
        }
    }

    public static List<Discussion> getSelectedDiscussions() {
        // Returns a new list in pick order, so the caller may change it without touching the map.
        return new ArrayList<>(sSelected.values());
    }

    @Override
    protected Fragment createFragment() {
        return new DiscussionSearchFragment();
    }
}
