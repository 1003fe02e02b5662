package com.selnotro.atwork.modules.search.activity;

import android.os.Bundle;

import com.selnotro.atwork.modules.search.dialog.SearchDialogFragment;
import com.selnotro.atwork.modules.search.model.SearchAction;
import com.selnotro.atwork.modules.search.model.SearchContent;
import com.selnotro.atwork.support.AtworkBaseActivity;

/**
 * Shows the search overlay as the VoIP history's search bar does: users only, picked for a call.
 */
public class SearchDialogActivity extends AtworkBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SearchDialogFragment fragment = new SearchDialogFragment();
        fragment.setSearchAction(SearchAction.VOIP);
        fragment.addSearchContent(SearchContent.SEARCH_USER);
        fragment.show(getSupportFragmentManager(), "SearchDialog");
    }
}
