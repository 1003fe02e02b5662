package com.selnotro.atwork.modules.group.listener;

import com.selnotro.atwork.api.sdk.organization.requestModel.QueryRange;
import com.selnotro.atwork.infrastructure.model.ContactModel;

/**
 * A tree row's "load more" was tapped.
 */
public interface LoadMoreListener {

    void onLoadMore(ContactModel model, QueryRange range);
}
