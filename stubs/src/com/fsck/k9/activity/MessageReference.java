package com.fsck.k9.activity;

import com.fsck.k9.mail.Flag;

import java.io.Serializable;

/**
 * Stand-in for the K-9 mail library's message reference (not served by any registry):
 * accountUuid the account id, folderName the folder, uid the message, flag its flag.
 */
public class MessageReference implements Serializable {

    public String accountUuid;
    public String folderName;
    public String uid;
    public Flag flag;
}
