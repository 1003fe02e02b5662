package com.selnotro.atwork.infrastructure.model.voip;

/**
 * The phases of the meeting the user is in.
 */
public enum CallState {
    /** No meeting. */
    CallState_Idle,
    /** Joining; nobody else is in yet. */
    CallState_Calling,
    /** Talking with others. */
    CallState_StartCall,
    /** The meeting is over. */
    CallState_Ended
}
