package com.selnotro.atwork.infrastructure.model;

/**
 * A row of a contact list: a user, an employee or a discussion.
 */
public interface ShowListItem {

    String getId();

    String getDomainId();

    String getTitle();

    String getTitlePinyin();

    String getAvatar();

    String getStatus();

    boolean isSelect();

    void select(boolean select);

    void select();

    /** The name a meeting shows for this participant. */
    default String getParticipantTitle() {
        return getTitle();
    }
}
