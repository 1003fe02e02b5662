/*
 * Presents a found chat message as a list item: its id is the message id, its title is the
 * session's name, and it has no domain, avatar or status. The select calls do nothing, so isSelect
 * is always false.
 */
package com.selnotro.atwork.modules.search.model;

import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.ShowListItem;

/**
 * A chat message found by search: its session, its searchable text and its delivery id.
 */
public class SearchMessageItem implements ShowListItem {

    public Session session;

    public String content;

    public String msgId;

    @Override
    public String getId() {
        return msgId;
    }

    @Override
    public String getDomainId() {
        return null;
    }

    @Override
    public String getTitle() {
        // Without a session the title is null; the pinyin title reuses this value.
        return null == session ? null : session.name;
    }

    @Override
    public String getTitlePinyin() {
        return getTitle();
    }

    @Override
    public String getAvatar() {
        return null;
    }

    @Override
    public String getStatus() {
        return null;
    }

    @Override
    public boolean isSelect() {
        return false;
    }

    @Override
    public void select(boolean select) {
    }

    @Override
    public void select() {
    }
}
