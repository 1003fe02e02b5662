/*
 * Shows a received red-envelope chat message as a left-aligned chat row. The constructors inflate
 * the layout and cache its child views, then attach the click handlers. bindMessage stores the
 * message and hands it to the embedded envelope view. The getters return the cached views and the
 * stored message to the base class, which uses them for the shared avatar, name, subtitle and
 * selection handling. A tap toggles selection in select mode and otherwise reports the envelope to
 * the click listener; a long press opens the message menu only outside select mode.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.modules.wallet.component.RedEnvelopeInChatView;

public class LeftRedEnvelopeChatItemView extends LeftBasicUserChatItemView{

    /**
     * Holds the last bound message and stays null until bindMessage runs; both click paths and
     * getMessage read it.
     */
    private RedEnvelopeChatMessage redEnvelopeMessage;

    private ImageView avatarView;
    private TextView nameView;
    private TextView subTitleView;
    private ImageView selectView;
    private RedEnvelopeInChatView redEnvelopeView;

    public LeftRedEnvelopeChatItemView(Context context) {
        super(context);

        // initView must run before registerListener, because registerListener attaches handlers to
        // redEnvelopeView, which is only assigned during inflation.
        initView();
        registerListener();
    }

    public LeftRedEnvelopeChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
        registerListener();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout directly to this view, so the
        // lookups below search that inflated tree.
        View view = inflater.inflate(R.layout.chat_left_red_envelope, this);

        this.avatarView = (ImageView) view.findViewById(R.id.chat_left_red_envelope_avatar);
        this.nameView = (TextView) view.findViewById(R.id.chat_left_red_envelope_username);
        this.subTitleView = (TextView) view.findViewById(R.id.chat_left_red_envelope_sub_title);
        this.selectView = (ImageView) view.findViewById(R.id.left_red_envelope_select);
        redEnvelopeView = (RedEnvelopeInChatView) view.findViewById(R.id.view_red_envelope_in_chat);

    }

    @Override
    public void bindMessage(final ChatPostMessage message) {
        super.bindMessage(message);

        // The cast means only red-envelope messages may be bound here; any other ChatPostMessage
        // subtype throws ClassCastException.
        this.redEnvelopeMessage = (RedEnvelopeChatMessage) message;

        redEnvelopeView.refreshView(redEnvelopeMessage);
    }

    @Override
    protected void registerListener() {
        super.registerListener();
        redEnvelopeView.setOnClickListener(view -> LeftRedEnvelopeChatItemView.this.onContentClick());
        redEnvelopeView.setOnLongClickListener(this::onContentLongClick);
    }

    /**
     * long click on content area
     */
    private boolean onContentLongClick(View view) {
        return openMessageMenu();
    }

    private boolean openMessageMenu() {
        // Returning false in select mode leaves the long press unconsumed, so no menu opens while
        // messages are being picked.
        if(!selectMode) {
            chatItemLongClickListener.onItemLongClick(this.redEnvelopeMessage);
            return true;
        }

        return false;
    }

    /**
     * click on content area
     */
    private void onContentClick() {
        if(selectMode) {
            // The select flag lives on the message itself and is mirrored on the check mark, so
            // the choice travels with the message when the row is rebound.
            this.redEnvelopeMessage.select = !this.redEnvelopeMessage.select;
            select(this.redEnvelopeMessage.select);
        } else if(chatItemClickListener != null) {
            this.chatItemClickListener.onRedEnvelopeClick(redEnvelopeMessage);
        }
    }

    @Override
    protected ImageView getSelectView() {
        return selectView;
    }

    @Override
    protected TextView getNameView() {
        return nameView;
    }

    @Override
    protected TextView getSubTitleView() {
        return subTitleView;
    }

    @Override
    protected ImageView getAvatarView() {
        return avatarView;
    }

    @Override
    protected ChatPostMessage getMessage() {
        return this.redEnvelopeMessage;
    }

    @Override
    protected TextView getConfirmEmergencyView() {
        // This layout has no emergency-confirm button and no message-source label, so null is
        // returned for both.
        return null;
    }

    @Override
    protected MessageSourceView getMessageSourceView() {
        return null;
    }



}
