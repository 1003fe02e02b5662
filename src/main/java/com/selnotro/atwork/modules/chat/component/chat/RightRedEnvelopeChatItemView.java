/*
 * A right-aligned chat row that shows a red envelope message sent by the current user. The
 * constructors inflate the layout into this view, cache its children, then wire the click
 * handlers. bindMessage stores the message, redraws the envelope and shows or hides the detail
 * link. The field redEnvelopeMessage is shared by the click handlers and getMessage, and the view
 * getters hand the cached children to the base class.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.modules.chat.component.ChatSendStatusView;
import com.selnotro.atwork.modules.wallet.activity.RedEnvelopeDetailActivity;
import com.selnotro.atwork.modules.wallet.component.RedEnvelopeInChatView;
import com.selnotro.atwork.modules.wallet.util.RedEnvelopeHelper;

public class RightRedEnvelopeChatItemView extends RightBasicUserChatItemView {

    private ImageView avatarView;
    private ImageView selectView;
    private ChatSendStatusView chatSendStatusView;
    private RedEnvelopeInChatView redEnvelopeView;
    private TextView checkDetailView;

    private RedEnvelopeChatMessage redEnvelopeMessage;

    public RightRedEnvelopeChatItemView(Context context) {
        super(context);
        // initView must come before registerListener, because the listeners are attached to the
        // views that initView looks up; the reverse order would fail on null views.
        initView();
        registerListener();
    }

    public RightRedEnvelopeChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        registerListener();
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated layout to this view, so the lookups below
        // search this row's own children.
        View view = layoutInflater.inflate(R.layout.chat_right_red_envelope, this);

        avatarView = view.findViewById(R.id.chat_right_red_envelope_avatar);
        selectView = view.findViewById(R.id.right_red_envelope_select);
        redEnvelopeView = view.findViewById(R.id.view_red_envelope_in_chat);
        checkDetailView = view.findViewById(R.id.tv_check_detail);
        chatSendStatusView = view.findViewById(R.id.chat_right_red_envelope_send_status);
    }

    @Override
    protected void registerListener() {
        super.registerListener();

        // The click handlers read redEnvelopeMessage, which stays null until bindMessage has
        // run at least once.
        redEnvelopeView.setOnClickListener(v -> handleItemClick());

        // Returning true from the long press consumes the gesture, so no ordinary click fires
        // after it.
        redEnvelopeView.setOnLongClickListener(this::handleLongPress);

        checkDetailView.setOnClickListener(this::openDetail);
    }

    private boolean handleLongPress(View v) {
        return handleItemLongPress();

    }

    private void openDetail(View v) {
        // The detail screen gets the bound message itself, so it shows whatever envelope was last
        // bound to this row.
        Intent intent = RedEnvelopeDetailActivity.getIntent(getContext(), redEnvelopeMessage);
        getContext().startActivity(intent);
    }

    // Long press is only handled when not in selection mode
    private boolean handleItemLongPress() {
        if (!selectMode) {
            this.chatItemLongClickListener.onItemLongClick(redEnvelopeMessage);
            return true;
        }

        return false;
    }

    // In selection mode a click toggles selection, otherwise it is forwarded to the click listener
    private void handleItemClick() {
        if (selectMode) {
            // The flag on the message is flipped first and its new value is passed to select, so
            // the message and the checkbox stay in step.
            redEnvelopeMessage.select = !redEnvelopeMessage.select;
            select(redEnvelopeMessage.select);

        } else if(null != this.chatItemClickListener){
            this.chatItemClickListener.onRedEnvelopeClick(redEnvelopeMessage);
        }
    }


    @Override
    public void bindMessage(ChatPostMessage message) {
        super.bindMessage(message);

        // The caller must bind a RedEnvelopeChatMessage here; any other ChatPostMessage makes this
        // cast throw a ClassCastException.
        redEnvelopeMessage = (RedEnvelopeChatMessage) message;
        redEnvelopeView.refreshView(redEnvelopeMessage);
        if (RedEnvelopeHelper.canCheckDetail(redEnvelopeMessage)) {
            // GONE rather than INVISIBLE, so the row takes no space for the link when the detail
            // cannot be checked.
            checkDetailView.setVisibility(VISIBLE);
        } else {
            checkDetailView.setVisibility(GONE);
        }
    }

    @Override
    protected ImageView getSelectView() {
        return selectView;
    }

    @Override
    protected ChatSendStatusView getChatSendStatusView() {
        return chatSendStatusView;
    }

    @Override
    protected ImageView getAvatarView() {
        return avatarView;
    }

    @Override
    protected ChatPostMessage getMessage() {
        // Returns null until bindMessage has run once.
        return redEnvelopeMessage;
    }

    @Override
    protected MessageSourceView getMessageSourceView(){
        return null;
    }
}
