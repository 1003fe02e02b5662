/*
 * A single row of the about-me function list. The constructor inflates one layout into this view
 * and caches its child views. bindData fills the title, icon, top divider and right-hand text from
 * a MeFunctionData. setSwitchState then chooses whether a switch, a spinner or neither is shown.
 * The notice methods pass straight through to the embedded LightNoticeItemView. Because bindData
 * hides the progress bar, setSwitchState must be called after it for a loading spinner to stay
 * visible.
 */
package com.selnotro.atwork.modules.aboutme.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.app.model.LightNoticeData;
import com.selnotro.atwork.component.WorkplusSwitchCompat;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.aboutme.model.MeFunctionData;
import com.selnotro.atwork.modules.common.component.LightNoticeItemView;
import com.selnotro.atwork.utils.ImageLoaderUtil;

public class MeFunctionsItemView extends RelativeLayout {

    public TextView titleView;
    public TextView rightTextView;
    public LightNoticeItemView noticeView;
    public ImageView iconView;
    public View topDivider;
    public View bottomDivider;
    public ImageView arrowView;
    public WorkplusSwitchCompat switchView;
    public ProgressBar progressBar;


    public MeFunctionsItemView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the layout's children directly to this RelativeLayout,
        // so the lookups below search that inflated tree.
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_about_me_functions, this);

        progressBar = (ProgressBar) view.findViewById(R.id.me_progressbar);
        titleView = (TextView)view.findViewById(R.id.me_function_name);
        rightTextView = (TextView)view.findViewById(R.id.tv_name_rightest);
        iconView = (ImageView)view.findViewById(R.id.about_me_function_icon);
        noticeView = (LightNoticeItemView)view.findViewById(R.id.me_notice_view);
        switchView = (WorkplusSwitchCompat)view.findViewById(R.id.me_switcher_button);
        arrowView = (ImageView)view.findViewById(R.id.arrow_right);
        topDivider = view.findViewById(R.id.v_dagger_up);
        bottomDivider = view.findViewById(R.id.v_dagger_bottom);
    }

    /**
     * A null notice is ignored, so whatever notice was shown before stays.
     */
    public void setNotice(LightNoticeData lightNoticeData) {
        if(lightNoticeData != null) {
            noticeView.showLightNotice(lightNoticeData);
        }
    }

    public void bindData(MeFunctionData toAboutMeFunctionData) {
        titleView.setText(toAboutMeFunctionData.getTitle());

        // An icon resource id of -1 means there is no local drawable, and a non-empty URL is tried
        // instead. With neither, the icon view keeps whatever image it already had.
        if(-1 != toAboutMeFunctionData.getIconResId()) {
            ImageLoaderUtil.displayImage("drawable://" + toAboutMeFunctionData.getIconResId(), iconView, ImageLoaderUtil.getLoadingOptions(R.mipmap.loading_icon_size));
        } else if(!StringUtils.isEmpty(toAboutMeFunctionData.getIconUrl())) {
            ImageLoaderUtil.displayImageByUrl(toAboutMeFunctionData.getIconUrl(), iconView, ImageLoaderUtil.getLoadingOptions(R.mipmap.loading_icon_size));
        }

        if(toAboutMeFunctionData.showTopDivider) {
            topDivider.setVisibility(VISIBLE);
        } else {
            topDivider.setVisibility(GONE);
        }

        if(StringUtils.isEmpty(toAboutMeFunctionData.getRightText())) {
            rightTextView.setVisibility(GONE);
        } else {
            rightTextView.setVisibility(VISIBLE);
            rightTextView.setText(toAboutMeFunctionData.getRightText());
        }

        // The spinner is always hidden here, and setSwitchState may show it again.
        progressBar.setVisibility(GONE);
    }

    public void clearNotice() {
        noticeView.clearLightNotice();
    }

    public void resetNotice() {
        noticeView.resetLightNotice();
    }


    /**
     * The arrow ends up hidden in every branch.
     */
    public void setSwitchState(boolean showSwitch, boolean needLoading) {
        if (!showSwitch) {
            switchView.setVisibility(GONE);
            arrowView.setVisibility(GONE);
            return;
        }

        arrowView.setVisibility(GONE);

        if (needLoading) {
            progressBar.setVisibility(VISIBLE);
            switchView.setVisibility(GONE);
        } else {
            progressBar.setVisibility(GONE);
            switchView.setVisibility(VISIBLE);
        }

        // The checked state comes from the logged-in user's stored VPN preference, whatever this
        // row's function is. It is set even while the switch is hidden for loading.
        boolean isOpen = LoginUserInfo.getInstance().getVpnShouldOpen(getContext());
        switchView.setChecked(isOpen);
    }
}
