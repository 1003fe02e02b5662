package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A card a service app sends: a coloured top with the app's name and avatar, a title, rows of
 * content whose "{{key.DATA}}" slots are filled from the data list, and actions.
 */
public class TemplateMessage extends ChatPostMessage {

    @SerializedName("top_color")
    public String mTopColor;

    @SerializedName("top_title")
    public String mTopTitle;

    @SerializedName("top_avatar")
    public String mTopAvatar;

    @SerializedName("title")
    public String mTitle;

    /** Rows of content; a row of one shows full width, a row of two as two columns. */
    @SerializedName("contents")
    public List<List<TemplateContent>> mTemplateContents = new ArrayList<>();

    @SerializedName("data")
    public List<TemplateItem> mDataList = new ArrayList<>();

    @SerializedName("actions")
    public List<TemplateAction> mTemplateActions = new ArrayList<>();

    public static TemplateMessage getTemplateMessageFromJson(Map<String, Object> m) {
        Gson gson = new Gson();
        TemplateMessage message = gson.fromJson(gson.toJson(m.get("body")), TemplateMessage.class);
        message.initChatTypeMessageValue(m);
        return message;
    }

    @Override
    public String getSessionShowTitle() {
        return "[Card] " + (null == mTitle ? "" : mTitle);
    }

    /** One piece of content: its text with "{{key.DATA}}" slots, aligned left, center or right. */
    public static class TemplateContent implements Serializable {
        @SerializedName("content")
        public String mContent;

        @SerializedName("align")
        public String mAlign;
    }

    /** The value of one slot, with its colour, font size (sp) and style ("normal" or "bold"). */
    public static class TemplateItem implements Serializable {
        @SerializedName("key")
        public String mKey;

        @SerializedName("value")
        public String mValue;

        @SerializedName("color")
        public String mColor;

        @SerializedName("font_size")
        public String mFontSize;

        @SerializedName("font_style")
        public String mFontStyle;
    }

    /** An action: "url" opens mValue in the web view, "send" sends mValue as a reply. */
    public static class TemplateAction implements Serializable {
        @SerializedName("name")
        public String mName;

        @SerializedName("color")
        public String mColor;

        @SerializedName("type")
        public String mType;

        @SerializedName("value")
        public String mValue;
    }
}
