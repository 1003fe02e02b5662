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
        // A restored overlay keeps its action but not its contents, so they are added again.
        SearchDialogFragment restored = (SearchDialogFragment) getSupportFragmentManager().findFragmentByTag("SearchDialog");
        if (restored != null) {
            restored.addSearchContent(SearchContent.SEARCH_USER);
            return;
        }
        SearchDialogFragment fragment = new SearchDialogFragment();
        fragment.setSearchAction(SearchAction.VOIP);
        fragment.addSearchContent(SearchContent.SEARCH_USER);
        fragment.show(getSupportFragmentManager(), "SearchDialog");
    }
}
