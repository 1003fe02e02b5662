package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.BodyType;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

import java.util.UUID;

/**
 * A shared article, business card or organization invitation sent as a message.
 */
public class ShareChatMessage extends ChatPostMessage {

    public enum ShareType {
        BusinessCard, OrgInviteBody
    }

    public ArticleItem mArticleItem;

    public ShareType mShareType;

    public BodyType mBodyType;

    /** A new message from the sender sharing the item; its receiver is set by reGenerate or the sender. */
    public static ShareChatMessage newSendShareMessage(ArticleItem item, String fromId, String fromDomainId, String fromName, String fromAvatar, ParticipantType fromType, BodyType bodyType, ShareType shareType) {
        ShareChatMessage message = new ShareChatMessage();
        message.mArticleItem = item;
        message.mShareType = shareType;
        message.mBodyType = bodyType;
        message.deliveryId = UUID.randomUUID().toString();
        message.deliveryTime = System.currentTimeMillis();
        message.from = fromId;
        message.mFromDomain = fromDomainId;
        message.mFromName = fromName;
        message.mFromType = fromType;
        return message;
    }

    /** Readdresses the message (a new id and time) from the sender to the receiver. */
    public void reGenerate(Context context, String fromId, String toId, String toDomainId, ParticipantType fromType, ParticipantType toType, BodyType bodyType, String orgId, ShowListItem receiver, String fromName, String fromAvatar) {
        deliveryId = UUID.randomUUID().toString();
        deliveryTime = System.currentTimeMillis();
        from = fromId;
        to = toId;
        mToDomain = toDomainId;
        mFromType = fromType;
        mToType = toType;
        mBodyType = bodyType;
        mOrgId = orgId;
        mFromName = fromName;
        if (null != receiver) {
            mToName = receiver.getTitle();
        }
    }

    @Override
    public String getSessionShowTitle() {
        return null == mArticleItem ? null : mArticleItem.title;
    }
}
