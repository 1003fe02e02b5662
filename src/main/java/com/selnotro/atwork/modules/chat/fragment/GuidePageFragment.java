/*
 * A full-screen dialog that dims the screen and shows a single guide hint made of an icon, text
 * and a connecting line. The caller sets the icon and text through the setters before the dialog
 * is shown; updateGuideContent copies them into the views once in onViewCreated. A one-time
 * pre-draw pass lines the guide area up with the icon, and a tap anywhere on the root dismisses
 * the dialog.
 */
package com.selnotro.atwork.modules.chat.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.BaseDialogFragment;
import com.selnotro.atwork.component.UnreadImageView;
import com.selnotro.atwork.infrastructure.utils.statusbar.StatusBarUtil;

public class GuidePageFragment extends BaseDialogFragment {

    private LinearLayout guideAreaLayout;
    private UnreadImageView guideIconView;
    private TextView guideTextView;
    private View rootView;
    private View lineView;

    /**
     * Stays -1 until setGuideIcon is called; it is passed unchanged to UnreadImageView.setIcon.
     */
    private int guideIcon = -1;
    private String guideText = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_guide_page_chat_list, container, false);
        // Views must be found before the listeners are registered, because registerListener uses
        // rootView and guideAreaLayout.
        initViews(view);
        registerListener();

        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The window background uses the same translucent color that changeStatusBar applies to
        // the status bar, so the dimming looks continuous.
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent_70);

        updateGuideContent();
    }


    private void initViews(View v) {
        rootView = v.findViewById(R.id.rl_root);
        guideAreaLayout = v.findViewById(R.id.ll_guide_area);
        guideIconView = v.findViewById(R.id.iv_guide_icon);
        guideTextView = v.findViewById(R.id.tv_guide);
        lineView = v.findViewById(R.id.v_line);
    }

    private void registerListener() {
        rootView.setOnClickListener(v -> dismiss());

        ViewTreeObserver vto = guideAreaLayout.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // aligns the guide area's center with the icon's center before the first draw
                int centerIcon = guideIconView.getLeft() + guideIconView.getWidth() / 2;
                int centerLine = guideAreaLayout.getLeft() + guideAreaLayout.getWidth() / 2;

                // Example: with the icon center at 200 and the area center at 250, the area gets a
                // right margin of 50. With the icon center at 200 and the area center at 150, the
                // line drops its gravity and takes a left margin of its current left plus 50,
                // which moves it under the icon. When the centers are equal, nothing changes.
                if (centerLine > centerIcon) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) guideAreaLayout.getLayoutParams();
                    params.rightMargin = (centerLine - centerIcon);
                    guideAreaLayout.setLayoutParams(params);

                } else if (centerLine < centerIcon) {
                    LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) lineView.getLayoutParams();
                    lineParams.gravity = Gravity.NO_GRAVITY;
                    lineParams.leftMargin = lineView.getLeft() + centerIcon - centerLine;
                    lineView.setLayoutParams(lineParams);
                }

                // Removed after the first pass so the margins are applied only once. Returning
                // false cancels this frame, so the next draw uses the new layout params.
                guideAreaLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                return false;
            }
        });
    }

    @Override
    protected void changeStatusBar(View view) {
        StatusBarUtil.setWindowStatusBarColor((ViewGroup) view, getDialog().getWindow(), ContextCompat.getColor(AtworkApplication.baseContext, R.color.transparent_70));
    }

    public void setGuideIcon(int guideIcon) {
        this.guideIcon = guideIcon;
    }

    public void setGuideText(String guideText) {
        this.guideText = guideText;
    }

    private void updateGuideContent() {
        guideIconView.setIcon(guideIcon);
        guideTextView.setText(guideText);
    }
}
