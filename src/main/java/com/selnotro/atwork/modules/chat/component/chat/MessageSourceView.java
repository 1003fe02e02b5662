/*
 * Shows a small label naming where a chat message came from, using child views looked up once when
 * the view is built. bindMessage fills in the source text and hides the whole label when there is
 * none. applyBurnStyle and applyNormalStyle switch the background, icon and prefix color between
 * two looks.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

public class MessageSourceView extends RelativeLayout {

    private TextView sourceFlagView;

    private ImageView sourceIconView;

    private TextView sourceFlagPrefixView;

    private View rootLayout;

    public MessageSourceView(Context context) {
        super(context);
        initViews();
    }

    public MessageSourceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Both constructors call this, inflating the layout with this view as parent, so the four view
     * fields are set before bindMessage or either style method runs.
     */
    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.component_message_source, this);
        rootLayout = view.findViewById(R.id.ll_root);
        sourceFlagView = view.findViewById(R.id.source_flag);
        sourceIconView = view.findViewById(R.id.iv_icon_source);
        sourceFlagPrefixView = (TextView) view.findViewById(R.id.tv_source_flag_prefix);
    }

    public void bindMessage(ChatPostMessage chatPostMessage) {
        // TextUtils.isEmpty treats null and "" alike, so a message with no source turns GONE and
        // takes no space in the row.
        setVisibility(TextUtils.isEmpty(chatPostMessage.source) ? View.GONE : View.VISIBLE);
        sourceFlagView.setText(chatPostMessage.source);
    }

    public void applyBurnStyle(){
        rootLayout.setBackgroundResource(R.drawable.message_source_burn_bg);
        sourceIconView.setBackgroundResource(R.mipmap.icon_burn_message_source);
        // Only the prefix color changes; the source text keeps the color the layout gives it.
        sourceFlagPrefixView.setTextColor(Color.WHITE);
    }

    public void applyNormalStyle(){
        rootLayout.setBackgroundResource(R.drawable.message_source_bg);
        sourceIconView.setBackgroundResource(R.mipmap.icon_message_source);
        sourceFlagPrefixView.setTextColor(ContextCompat.getColor(getContext(), R.color.grid_line));
    }

}
