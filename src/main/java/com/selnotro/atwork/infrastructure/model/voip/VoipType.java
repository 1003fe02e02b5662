/*
 * Names whether a call carries voice only or video too.
 */
package com.selnotro.atwork.infrastructure.model.voip;

public enum VoipType {
    VOICE, VIDEO
}
