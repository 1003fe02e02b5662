package com.selnotro.atwork.infrastructure.model;

import java.io.Serializable;

/**
 * A contact the mail library found in a mail account, kept so the compose screen can suggest it.
 */
public class K9Contacts implements Serializable {

    /** The account (its login user) the contact was found for. */
    public String identifier;

    public String name;

    public String email;
}
