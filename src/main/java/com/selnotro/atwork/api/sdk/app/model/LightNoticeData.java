/*
 * Holds a badge value as a tip with a type string and an optional count text. The is* checks read
 * the type, the create* factories fill a fresh tip, and Tip compares by both of its fields.
 */
package com.selnotro.atwork.api.sdk.app.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Objects;

/**
 * A badge an app shows on its icon or tab: a number, a red dot, or nothing.
 */
public class LightNoticeData implements Serializable {

    public static final String TYPE_NUM = "num";
    public static final String TYPE_POINT = "dot";
    public static final String TYPE_BOOT = "boot";
    public static final String TYPE_NOTHING = "nothing";

    /**
     * Starts as an empty tip, so the checks work on an instance built with new before any type is
     * set; such an instance counts as nothing.
     */
    @SerializedName("tip")
    public Tip tip = new Tip();

    public boolean isNum() {
        return TYPE_NUM.equals(tip.type);
    }

    public boolean isPoint() {
        return TYPE_POINT.equals(tip.type);
    }

    public boolean isBoot() {
        return TYPE_BOOT.equals(tip.type);
    }

    public boolean isNothing() {
        // Anything other than num, dot or boot counts as nothing: a null type, TYPE_NOTHING itself
        // and any unknown string.
        return !isNum() && !isPoint() && !isBoot();
    }

    public static LightNoticeData createNothing() {
        return create(TYPE_NOTHING, null);
    }

    public static LightNoticeData createPoint() {
        return create(TYPE_POINT, null);
    }

    public static LightNoticeData createNum(int num) {
        // The count is kept as text, so createNum(5) gives type "num" and num "5".
        return create(TYPE_NUM, String.valueOf(num));
    }

    private static LightNoticeData create(String type, String num) {
        LightNoticeData data = new LightNoticeData();
        data.tip.type = type;
        data.tip.num = num;
        return data;
    }

    public static class Tip implements Serializable {
        @SerializedName("type")
        public String type;

        @SerializedName("num")
        public String num;

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Tip)) {
                return false;
            }
            Tip other = (Tip) o;
            // Two tips are equal when both type and num match, with null matching null; hashCode
            // uses the same pair.
            return Objects.equals(type, other.type) && Objects.equals(num, other.num);
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, num);
        }
    }
}
