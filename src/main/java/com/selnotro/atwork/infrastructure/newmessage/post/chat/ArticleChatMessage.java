/*
 * Parses an article message from a service app and gives the sessions list its summary line. Each
 * entry of body.articles becomes an ArticleItem in order, and the first one's title names the
 * whole message.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One or more articles sent by a service app; a single one shows large, several as a list.
 */
public class ArticleChatMessage extends ChatPostMessage {

    public List<ArticleItem> articles = new ArrayList<>();

    public static ArticleChatMessage getArticleChatMessageFromJson(Map<String, Object> m) {
        ArticleChatMessage message = new ArticleChatMessage();
        message.initChatTypeMessageValue(m);
        Map<String, Object> body = (Map<String, Object>) m.get("body");
        // A missing body or a non-list articles value leaves the list empty.
        Object articles = null == body ? null : body.get("articles");
        if (articles instanceof List) {
            for (Object item : (List<Object>) articles) {
                // Each entry must be a JSON object; its fields are read by name.
                Map<String, Object> article = (Map<String, Object>) item;
                ArticleItem articleItem = new ArticleItem();
                articleItem.id = getString(article, "id");
                articleItem.url = getString(article, "url");
                articleItem.title = getString(article, "title");
                articleItem.summary = getString(article, "summary");
                articleItem.coverMediaId = getString(article, "cover_media_id");
                articleItem.mCoverUrl = getString(article, "cover_url");
                // getLong gives 0 when create_time is missing and also accepts numbers sent as
                // strings.
                articleItem.createTime = getLong(article, "create_time");
                message.articles.add(articleItem);
            }
        }
        return message;
    }

    @Override
    public String getSessionShowTitle() {
        // Only the first article's title is shown: articles titled "A" and "B" give "[Article] A";
        // with no articles the line is empty.
        return articles.isEmpty() ? "" : "[Article] " + articles.get(0).title;
    }
}
