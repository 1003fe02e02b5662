package com.fsck.k9.activity;

import com.fsck.k9.mail.Flag;

import java.io.Serializable;

/**
 * Stand-in for the K-9 mail library's message reference (not served by any registry): bMi the
 * account id, bMj the folder, uid the message, bMk its flag.
 */
public class MessageReference implements Serializable {

    public String bMi;
    public String bMj;
    public String uid;
    public Flag bMk;
}
