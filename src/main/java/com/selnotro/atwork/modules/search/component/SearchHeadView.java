package com.selnotro.atwork.modules.search.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnotro.atwork.R;

/**
 * A search box shown at the top of a list (as its header view).
 */
public class SearchHeadView extends LinearLayout {

    private final EditText mEditTextSearch;

    public SearchHeadView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.component_search_head, this);
        mEditTextSearch = findViewById(R.id.search_head_edit);
    }

    public void setHint(int resId) {
        mEditTextSearch.setHint(resId);
    }

    public EditText getEditTextSearch() {
        return mEditTextSearch;
    }

    @Override
    public void clearFocus() {
        mEditTextSearch.clearFocus();
        super.clearFocus();
    }

    /** The button that empties the search field (shown by the screen while there is text). */
    public ImageView getImageViewClearSearch() {
        return findViewById(R.id.search_head_clear);
    }

    /** The clear button empties the field. */
    public void setupSearchHead() {
        getImageViewClearSearch().setOnClickListener(v -> mEditTextSearch.setText(""));
    }

    /** Placed in a layout. */
    public SearchHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.component_search_head, this);
        mEditTextSearch = findViewById(R.id.search_head_edit);
    }
}
