/*
 * Retained fragment that creates a FlatCategoryList once in onCreate and exposes it as
 * FlatCategoryData; setRetainInstance(true) keeps that model across activity recreation, and
 * getCategoryData returns null before onCreate.
 */
package com.selnotro.atwork.modules.discussionCategory.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.discussionCategory.model.FlatCategoryData;
import com.selnotro.atwork.modules.discussionCategory.model.FlatCategoryList;

public class FlatCategoryFragment extends Fragment {

    private FlatCategoryData categoryData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        categoryData = new FlatCategoryList();
    }

    public FlatCategoryData getCategoryData() {
        return categoryData;
    }
}
