/*
 * Builds its view from a CommonPopSelectWithTitleData: the title text, then one TextView per item.
 * The item equal to getSelectedItem is set selected and coloured blue, and the rest are black. A
 * tap dismisses the dialog and then hands the position and text to the listener. setData must come
 * before the view is made.
 */
package com.selnotro.atwork.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * A titled list to choose one item from; the chosen one is marked, a tap hands the item's position
 * and text to the listener and closes the dialog.
 */
public class PopSelectWithTitleDialog extends BaseDialogFragment {

    /**
     * Starts empty, so a dialog shown without setData has a null title and no rows.
     */
    private CommonPopSelectWithTitleData mData = new CommonPopSelectWithTitleData();
    private OnSelectListener mListener;

    public void setData(CommonPopSelectWithTitleData data) {
        mData = data;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pop_select_with_title, container, false);
        ((TextView) view.findViewById(R.id.pop_select_title)).setText(mData.getTitle());
        LinearLayout itemsLayout = view.findViewById(R.id.pop_select_items);
        for (int i = 0; i < mData.getItems().size(); i++) {
            final int position = i;
            final String item = mData.getItems().get(i);
            TextView itemView = (TextView) inflater.inflate(R.layout.item_more_menu, itemsLayout, false);
            itemView.setText(item);
            // Matching is by text, so every item equal to the selection is marked; a null
            // selection marks none.
            itemView.setSelected(item.equals(mData.getSelectedItem()));
            itemView.setTextColor(getResources().getColor(item.equals(mData.getSelectedItem()) ? R.color.common_blue_bg : R.color.common_item_black));
            itemView.setOnClickListener(v -> {
                dismiss();
                if (null != mListener) {
                    mListener.onSelect(position, item);
                }
            });
            itemsLayout.addView(itemView);
        }
        return view;
    }

    public interface OnSelectListener {
        void onSelect(int position, String text);
    }
}
