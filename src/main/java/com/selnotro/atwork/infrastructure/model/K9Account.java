package com.selnotro.atwork.infrastructure.model;

import java.io.Serializable;

/**
 * A mail account known to the K-9 mail library, with its unread count.
 */
public class K9Account implements Serializable {

    public String accountuuid;

    /** The login user the account belongs to. */
    public String identifier;

    public int unread;

    public String latestemailid;
}
