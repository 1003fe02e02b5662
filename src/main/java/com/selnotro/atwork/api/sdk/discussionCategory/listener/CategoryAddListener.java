package com.selnotro.atwork.api.sdk.discussionCategory.listener;

import com.selnotro.atwork.api.sdk.ApiCallback2;
import com.selnotro.atwork.api.sdk.discussionCategory.responseJson.GetDiscussionCategoryResponse;

import java.util.List;

/**
 * Result of adding or saving discussion categories: the server's whole list; onError with a
 * message to show (the server's own for a refused name or count); onFailure with the server's
 * error status (400: too many categories), or -1 without an answer.
 */
public interface CategoryAddListener extends ApiCallback2<List<GetDiscussionCategoryResponse.DiscussionCategoryEntry>> {

    void onError(String errorMsg);
}
