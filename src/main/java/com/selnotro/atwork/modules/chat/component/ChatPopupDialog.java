package com.selnotro.atwork.modules.chat.component;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.selnotro.atwork.component.BaseDialogFragment;

import java.util.ArrayList;

/**
 * Provisional (wt-10) until wt-5's ChatPopupDialog: a pop-up list of the texts given as the
 * argument DATA_ITEMS_LIST; the tapped text goes to the listener and the pop-up closes.
 */
public class ChatPopupDialog extends BaseDialogFragment {

    public static final String DATA_ITEMS_LIST = "DATA_ITEMS_LIST";

    public interface OnTextSelectedListener {
        void onTextSelected(String text);
    }

    private OnTextSelectedListener mOnTextSelectedListener;

    public void setOnTextSelectedListener(OnTextSelectedListener listener) {
        mOnTextSelectedListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<String> items = getArguments().getStringArrayList(DATA_ITEMS_LIST);
        String[] texts = items.toArray(new String[0]);
        return new AlertDialog.Builder(getActivity())
                .setItems(texts, (dialog, which) -> {
                    if (null != mOnTextSelectedListener) {
                        mOnTextSelectedListener.onTextSelected(texts[which]);
                    }
                })
                .create();
    }
}
