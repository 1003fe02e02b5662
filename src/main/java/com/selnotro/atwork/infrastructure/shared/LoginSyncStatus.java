package com.selnotro.atwork.infrastructure.shared;

/** Which login-time syncs have finished for the login user. */
public class LoginSyncStatus {

    public boolean discussionSynced;

    public boolean starContactSynced;
}
