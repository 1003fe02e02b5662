/*
 * Keeps a GroupedCategoryData in a fragment that calls setRetainInstance(true), so the same
 * category model survives activity recreation. DiscussionCategoryChildFragment finds this fragment
 * by the tag "data provider" and reads the model through getCategoryData.
 */
package com.selnotro.atwork.modules.discussionCategory.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.discussionCategory.model.ExpandableCategoryData;
import com.selnotro.atwork.modules.discussionCategory.model.GroupedCategoryData;

import java.util.HashMap;

public final class CategoryDataFragment extends Fragment {

    private HashMap viewCache;
    private GroupedCategoryData categoryData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        categoryData = new GroupedCategoryData();
    }

    public final ExpandableCategoryData getCategoryData() {
        // The cast always succeeds because GroupedCategoryData extends ExpandableCategoryData;
        // before onCreate runs, this returns null.
        return (ExpandableCategoryData) categoryData;
    }

    public void clearViewCache() {
        if (viewCache == null) {
            return;
        }
        viewCache.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

}
