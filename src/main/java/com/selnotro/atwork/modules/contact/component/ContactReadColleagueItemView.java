/*
 * Custom LinearLayout that inflates the item_contact_read_colleauge layout into itself from both
 * constructors, so it can be created in code or declared in XML; it keeps the inflated view but
 * offers no method for binding data.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.selnotro.atwork.R;

public class ContactReadColleagueItemView extends LinearLayout {

    private View rootView;

    public ContactReadColleagueItemView(Context context) {
        super(context);
        initView();
    }

    public ContactReadColleagueItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout's children to this view and returns this
        // view itself, so rootView refers to this layout rather than to a separate child.
        rootView = layoutInflater.inflate(R.layout.item_contact_read_colleauge, this);

    }


}
