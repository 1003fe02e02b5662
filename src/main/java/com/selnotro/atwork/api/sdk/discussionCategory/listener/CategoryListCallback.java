package com.selnotro.atwork.api.sdk.discussionCategory.listener;

import com.selnotro.atwork.api.sdk.ApiCallback2;
import com.selnotro.atwork.api.sdk.discussionCategory.responseJson.GetDiscussionCategoryResponse;

import java.util.List;

/**
 * Result of loading the discussion categories: the list; onError with a message to show (e.g. no
 * categories); onFailure with the server's error status, or -1 without an answer.
 */
public interface CategoryListCallback extends ApiCallback2<List<GetDiscussionCategoryResponse.DiscussionCategoryEntry>> {

    void onError(String errorMsg);
}
