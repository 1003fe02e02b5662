package com.selnotro.atwork.infrastructure.newmessage.post.event;

import android.content.Context;
import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A bing reply was recalled: the ids of the recalled replies in the bing mBingId.
 */
public class BingUndoEventMessage extends PostTypeMessage {

    public String mBingId;

    public List<String> mEnvIds = new ArrayList<>();

    /** The "BING_UNDO" event: body.bing_id and the recalled replies' ids in body.envelope_ids. */
    public static BingUndoEventMessage getBingUndoEventMessageFromJson(Map<String, Object> m) {
        BingUndoEventMessage event = new BingUndoEventMessage();
        event.initPostTypeMessageValue(m);
        Map<String, Object> body = (Map<String, Object>) m.get("body");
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
    public static BingUndoEventMessage newUndoEventMessage(Context context, String bingId, String domain, String deliveryId) {
        BingUndoEventMessage event = new BingUndoEventMessage();
        event.deliveryId = UUID.randomUUID().toString();
        event.deliveryTime = System.currentTimeMillis();
        event.from = LoginUserInfo.getInstance().getLoginUserId(context);
        event.to = bingId;
        event.mToType = com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType.Bing;
        event.mToDomain = domain;
        event.mBingId = bingId;
        event.mEnvIds.add(deliveryId);
        return event;
    }
}
