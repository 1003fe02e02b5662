/*
 * A vertical row inflated from item_org_switch_dialog, holding the name text, a selection image
 * and a divider. Whoever fills the pick-one dialog sets each part one by one.
 */
package com.selnotro.atwork.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * One row of a pick-one dialog (organizations, mail accounts): name, selection mark, divider.
 */
public class OrgSwitchDialogItemView extends LinearLayout {

    private final TextView mNameView;
    private final ImageView mSelectView;

    public OrgSwitchDialogItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.item_org_switch_dialog, this);
        mNameView = findViewById(R.id.org_switch_name);
        mSelectView = findViewById(R.id.org_switch_select);
    }

    public void setOrgName(String name) {
        mNameView.setText(name);
    }

    public CharSequence getOrgName() {
        return mNameView.getText();
    }

    public void setSelectImg(int resId) {
        mSelectView.setImageResource(resId);
        // The resource id also goes into the tag, since an ImageView can't report which resource
        // it shows; reading the tag tells which mark is set.
        mSelectView.setTag(resId);
    }

    public void setTextColor(int color) {
        mNameView.setTextColor(color);
    }

    public void setSelectVisible(int visibility) {
        mSelectView.setVisibility(visibility);
    }

    public void hideDivider() {
        // The divider is looked up on each call rather than kept in a field.
        findViewById(R.id.org_switch_divider).setVisibility(GONE);
    }
}
