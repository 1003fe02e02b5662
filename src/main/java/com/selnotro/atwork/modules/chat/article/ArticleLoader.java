/*
 * Loads an article for a chat entry after an 800 ms delay and reports progress through
 * ArticleLoadCallback. Each loadArticle call stores a new random id in the static currentRequestId
 * and gives it to a fresh ArticleRetryTask. The task checks that id before every step and every
 * callback, so a newer call silences all older tasks. Failed fetches are retried at once, then
 * again after a pause.
 */
package com.selnotro.atwork.modules.chat.article;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.selnotro.atwork.api.sdk.message.MessageApi;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;

import java.util.UUID;

public class ArticleLoader {

    /**
     * 标识化请求所使用的标识
     */
    public static String currentRequestId;

    /**
     * 重试请求的最大次数
     */
    private static final int MAX_RETRY_COUNT = 3;

    /**
     * 重新请求间隔
     */
    private static final long SPACING_TIME = 2000;


    /**
     * Returns early when there is no callback or when burn mode is allowed. new Handler() binds to
     * the calling thread's Looper, so this must be called from a thread that has one.
     */
    public static void loadArticle(Context context, String chatId, ArticleLoader.ArticleLoadCallback callback) {
        if (null == callback) {
            return;
        }

        if (BurnMessageHelper.isBurnAllowed()) {
            return;
        }

        currentRequestId = UUID.randomUUID().toString();
        callback.onWaiting();
        //延迟请求
        new Handler().postDelayed(new ArticleRetryTask(context, currentRequestId, chatId, callback), 800);
    }

    private static class ArticleRetryTask implements Runnable {

        private int retryCount = 0;
        private String requestId;
        private ArticleLoader.ArticleLoadCallback callback;
        private String chatId;
        private Context mContext;

        public ArticleRetryTask(Context context, String requestId, String chatId, ArticleLoader.ArticleLoadCallback callback) {
            this.mContext = context;
            this.requestId = requestId;
            this.chatId = chatId;
            this.callback = callback;
            this.retryCount = 0;
        }

        @SuppressLint("StaticFieldLeak")
        @Override
        public void run() {
            requestArticle();
        }

        private void scheduleRetry() {
            final ArticleLoader.ArticleRetryTask retryTask = this;
            new Handler().postDelayed(() -> {
                retryTask.retryLoad();
            }, ArticleLoader.SPACING_TIME);
        }

        /**
         * Resets the counter so each delayed round again gets its full set of immediate retries,
         * unless a newer request has taken over.
         */
        private void retryLoad() {
            if (isLegal()) {
                callback.onWaiting();
                this.retryCount = 0;
                requestArticle();
            }
        }

        private boolean isLegal() {
            return null != currentRequestId && currentRequestId.equals(requestId);
        }

        private void requestArticle() {
            // Also stops silently when chatId is not reported as a URL, so no callback fires after
            // onWaiting.
            if (!isLegal() || !ChatInteractionManager.getDefaultInstance().isUrl(chatId)) {
                return;
            }

            callback.onLoading();
            MessageApi.fetchArticle(mContext, chatId, new MessageApi.ArticleFetchCallback() {
                @Override
                public void onSuccess(ArticleItem articleItem) {
                    if (isLegal()) {
                        callback.onLoaded(articleItem);
                        retryCount = 0;
                    }
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {

                    if (!isLegal()) {
                        return;
                    }

                    // With MAX_RETRY_COUNT at 3, a round makes four fetches (the first plus three
                    // retries) before onFailed. scheduleRetry then starts another round 2000 ms
                    // later, and this repeats for as long as the id stays current.
                    if (retryCount < MAX_RETRY_COUNT) {
                        retryCount++;
                        requestArticle();
                    } else {
                        callback.onFailed();
                        scheduleRetry();
                    }
                }
            });
        }

    }

    public interface ArticleLoadCallback {
        void onWaiting();

        void onLoading();

        void onLoaded(ArticleItem articleItem);

        void onFailed();
    }
}
