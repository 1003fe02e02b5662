/*
 * Shows an adapter's views side by side in a row that scrolls sideways, the one child a
 * HorizontalScrollView takes. Whenever the adapter reports a change, the row is torn down and
 * rebuilt with every item. Taps go to an OnItemClickListener with the item's position and id.
 */
package com.selnotro.atwork.modules.group.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of the adapter's views that scrolls sideways (the picked members' heads).
 */
public class HorizontalListView extends HorizontalScrollView {

    /**
     * The only child of the scroll view; every item view goes into it.
     */
    private final LinearLayout mRow;
    private ListAdapter mAdapter;
    private AdapterView.OnItemClickListener mListener;

    /**
     * Only onChanged rebuilds; an invalidated adapter leaves the row as it was.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(mRow);
    }

    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first, so its changes no longer rebuild this row.
        if (null != mAdapter) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        adapter.registerDataSetObserver(mObserver);
        // Builds the row at once, so items already in the adapter show without waiting for a
        // change.
        rebuild();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    private void rebuild() {
        // Every change rebuilds all views from scratch: null is passed as the convertView, so the
        // adapter makes a new view for each item.
        mRow.removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // A final copy per iteration gives each view's click its own position.
            final int position = i;
            View view = mAdapter.getView(i, null, mRow);
            view.setOnClickListener(v -> {
                if (null != mListener) {
                    // The AdapterView argument is null, since this is no AdapterView; the id is
                    // asked from the adapter at tap time.
                    mListener.onItemClick(null, v, position, mAdapter.getItemId(position));
                }
            });
            mRow.addView(view);
        }
    }

    /** Scrolls to the last item. */
    public void setLastSection() {
        // Posted so the scroll runs after the new views are laid out; scrolling at once would stop
        // short of an item just added.
        post(() -> fullScroll(FOCUS_RIGHT));
    }
}
