/*
 * Turns one read notice into read receipts, one per message it names, so a single notice can mark
 * several messages read. Each receipt copies the notice's envelope and differs only in msgId.
 */
package com.selnotro.atwork.infrastructure.newmessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A read receipt: receiveFrom read the message msgId at timestamp.
 */
public class ReceiptMessage extends PostTypeMessage {

    public String msgId;

    public String receiveFrom;

    public long timestamp;

    /** One receipt per message id the "RECEIPT" notice names. */
    public static List<ReceiptMessage> getReceiptMessagesFromJson(Map<String, Object> m) {
        List<ReceiptMessage> receipts = new ArrayList<>();
        // A missing body or a msg_ids value that is not a list yields an empty list rather than an
        // error.
        Map<String, Object> body = (Map<String, Object>) m.get("body");
        Object ids = null == body ? null : body.get("msg_ids");
        if (ids instanceof List) {
            for (Object id : (List<Object>) ids) {
                ReceiptMessage receipt = new ReceiptMessage();
                receipt.initPostTypeMessageValue(m);
                // String.valueOf keeps the id as text whatever JSON type it arrived as.
                receipt.msgId = String.valueOf(id);
                // The reader is the notice's sender, and the read time is when the notice was
                // delivered; for msg_ids ["a","b"] both receipts share that sender and time.
                receipt.receiveFrom = receipt.from;
                receipt.timestamp = receipt.deliveryTime;
                receipts.add(receipt);
            }
        }
        return receipts;
    }
}
