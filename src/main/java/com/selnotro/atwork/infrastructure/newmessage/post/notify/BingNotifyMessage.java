/*
 * Builds a bing notice from a parsed JSON map by filling the common post fields first, then
 * reading the bing id and the operator from the nested body map.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.notify;

import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;

import java.util.Map;

/**
 * A notice about a bing: mOperator confirmed the bing mBingId (at deliveryTime).
 */
public class BingNotifyMessage extends PostTypeMessage {

    public String mBingId;

    public String mOperator;

    public static BingNotifyMessage getBingNotifyMessageFromJson(Map<String, Object> m) {
        BingNotifyMessage notify = new BingNotifyMessage();
        notify.initPostTypeMessageValue(m);
        // mBingId and mOperator come from this body map, not from the top level of the message.
        Map<String, Object> body = (Map<String, Object>) m.get("body");
        notify.mBingId = getString(body, "bing_id");
        notify.mOperator = getString(body, "operator");
        return notify;
    }
}
