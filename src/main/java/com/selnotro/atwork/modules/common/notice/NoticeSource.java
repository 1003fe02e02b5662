package com.selnotro.atwork.modules.common.notice;

import java.util.List;

/**
 * Something that raises a badge: its app id and the tabs the badge counts on.
 */
public interface NoticeSource {

    String getAppId();

    List<String> getTabIds();
}
