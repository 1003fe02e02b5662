/*
 * Hosts the search screen in a single-fragment activity and picks one of two fragment
 * implementations from the search configuration when the fragment is created. Callers build the
 * launching Intent with the static factory, which attaches a NewSearchControlAction under a fixed
 * extra key.
 */
package com.selnotro.atwork.modules.search.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.modules.search.dialog.NewSearchFragment;
import com.selnotro.atwork.modules.search.dialog.SearchFragment;
import com.selnotro.atwork.modules.search.model.NewSearchControlAction;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class NewSearchActivity extends SingleFragmentActivity {


    /**
     * The code that reads this extra must use the same key string. Because putExtra compiles for
     * this type, NewSearchControlAction is either Serializable or Parcelable.
     */
    public static Intent a(Context context, NewSearchControlAction action) {
        Intent intent = new Intent(context, NewSearchActivity.class);
        intent.putExtra("DATA_NEW_SEARCH_CONTROL_ACTION", action);

        return intent;
    }


    @Override
    protected Fragment createFragment() {

        if (AppConfig.searchConfig.isNewSearchEnabled()) {
            return new NewSearchFragment();

        } else {
            return new SearchFragment();

        }
    }

}
