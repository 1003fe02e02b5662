package com.selnotro.atwork.infrastructure.model.voip;

/**
 * How a meeting went: still on, talked (SUCCESS), or nobody joined (FAILED).
 */
public enum MeetingStatus {
    IN_PROGRESS, SUCCESS, FAILED
}
