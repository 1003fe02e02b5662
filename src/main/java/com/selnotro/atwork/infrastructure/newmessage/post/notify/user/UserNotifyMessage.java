package com.selnotro.atwork.infrastructure.newmessage.post.notify.user;

import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;

/**
 * A notice from the server about the login user's own account.
 */
public class UserNotifyMessage extends PostTypeMessage {
}
