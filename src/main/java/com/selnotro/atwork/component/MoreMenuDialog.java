/*
 * A bottom menu fragment. Callers give the item texts, optional per-index colours and a listener
 * before it is shown, and onCreateView builds one TextView per item from these. A tap passes the
 * item's text, not its index, to the listener; the cancel view dismisses the fragment.
 */
package com.selnotro.atwork.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * A menu of text items shown from the bottom of the screen; a tap hands the item's text to the
 * listener.
 */
public class MoreMenuDialog extends BaseDialogFragment {

    private String[] mItems = new String[0];
    /**
     * Text colours keyed by item index; only indexes that have an entry are recoloured.
     */
    private final SparseIntArray mItemColors = new SparseIntArray();
    private OnItemClickListener mListener;

    public void setMoreItems(String[] items) {
        mItems = items;
        // New items drop the old colours, so setItemTextColor must come after setMoreItems.
        mItemColors.clear();
    }

    public void setItemTextColor(int index, int color) {
        mItemColors.put(index, color);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_more_menu, container, false);
        LinearLayout itemsLayout = view.findViewById(R.id.more_menu_items);
        for (int i = 0; i < mItems.length; i++) {
            final String item = mItems[i];
            TextView itemView = (TextView) inflater.inflate(R.layout.item_more_menu, itemsLayout, false);
            itemView.setText(item);
            // Uses indexOfKey rather than get, because get returns 0 for a missing key and 0 is a
            // valid colour (transparent black).
            if (mItemColors.indexOfKey(i) >= 0) {
                itemView.setTextColor(mItemColors.get(i));
            }
            itemView.setOnClickListener(v -> {
                if (null != mListener) {
                    // Tapping an item leaves the dialog open.
                    mListener.onItemClick(item);
                }
            });
            itemsLayout.addView(itemView);
        }
        view.findViewById(R.id.more_menu_cancel).setOnClickListener(v -> dismiss());
        return view;
    }

    public interface OnItemClickListener {
        void onItemClick(String item);
    }
}
