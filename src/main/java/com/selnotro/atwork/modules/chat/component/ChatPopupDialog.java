/*
 * Shows a dialog with a title and one row per string, both read from its arguments bundle. Tapping
 * a row hands that row's text to the listener, if one is set.
 */
package com.selnotro.atwork.modules.chat.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

import java.util.ArrayList;

/**
 * A titled list of text items (arguments DATA_ITEMS_TITLE, DATA_ITEMS_LIST); a tap hands the
 * item's text to the listener.
 */
public class ChatPopupDialog extends DialogFragment {

    public interface OnClickItemListener {
        void onClick(String text);
    }

    private OnClickItemListener mListener;

    public void setOnClickItemListener(OnClickItemListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No system title bar; the layout's own title view is used instead.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_chat_popup, container, false);
        TextView title = view.findViewById(R.id.chat_popup_title);
        LinearLayout items = view.findViewById(R.id.chat_popup_items);
        Bundle arguments = getArguments();
        // Without arguments, the dialog shows the bare layout with no title text and no rows.
        if (null != arguments) {
            title.setText(arguments.getString("DATA_ITEMS_TITLE"));
            ArrayList<String> list = arguments.getStringArrayList("DATA_ITEMS_LIST");
            // A missing list gives no rows, while the title is still set.
            for (String text : null == list ? new ArrayList<String>() : list) {
                TextView item = (TextView) inflater.inflate(R.layout.item_chat_popup, items, false);
                item.setText(text);
                // Each row's click handler captures its own text. The listener is read at tap
                // time, so it may be set after the view is created.
                item.setOnClickListener(v -> {
                    if (null != mListener) {
                        mListener.onClick(text);
                    }
                });
                items.addView(item);
            }
        }
        return view;
    }
}
