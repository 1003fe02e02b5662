package com.selnotro.atwork.infrastructure.newmessage.post.event;

import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * A bing reply was recalled: the ids of the recalled replies in the bing mBingId.
 */
public class BingUndoEventMessage extends PostTypeMessage {

    public String mBingId;

    public List<String> mEnvIds = new ArrayList<>();

    /** The "BING_UNDO" event: body.bing_id and the recalled replies' ids in body.envelope_ids. */
    public static BingUndoEventMessage getBingUndoEventMessageFromJson(java.util.Map<String, Object> m) {
        BingUndoEventMessage event = new BingUndoEventMessage();
        event.initPostTypeMessageValue(m);
        java.util.Map<String, Object> body = (java.util.Map<String, Object>) m.get("body");
        event.mBingId = getString(body, "bing_id");
        Object ids = null == body ? null : body.get("envelope_ids");
        if (ids instanceof List) {
            for (Object id : (List<Object>) ids) {
                event.mEnvIds.add(String.valueOf(id));
            }
        }
        return event;
    }

    /** The login user recalls her reply deliveryId in the bing bingId. */
    public static BingUndoEventMessage newUndoEventMessage(android.content.Context context, String bingId, String domain, String deliveryId) {
        BingUndoEventMessage event = new BingUndoEventMessage();
        event.deliveryId = java.util.UUID.randomUUID().toString();
        event.deliveryTime = System.currentTimeMillis();
        event.from = com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance().getLoginUserId(context);
        event.to = bingId;
        event.mToType = com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType.Bing;
        event.mToDomain = domain;
        event.mBingId = bingId;
        event.mEnvIds.add(deliveryId);
        return event;
    }
}
