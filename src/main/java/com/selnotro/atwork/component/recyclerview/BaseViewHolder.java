package com.selnotro.atwork.component.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * A row of a BaseQuickAdapter, with a shortcut to set the text of its views.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }

    public BaseViewHolder setText(int viewId, CharSequence text) {
        ((TextView) itemView.findViewById(viewId)).setText(text);
        return this;
    }
}
