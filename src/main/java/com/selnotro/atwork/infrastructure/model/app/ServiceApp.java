package com.selnotro.atwork.infrastructure.model.app;

/**
 * A service account: opening it opens its chat session.
 */
public class ServiceApp extends App {

    /** The menu bar of its chat, at most three entries shown. */
    @com.google.gson.annotations.SerializedName("menus")
    public java.util.List<ServiceMenu> mServiceMenus = new java.util.ArrayList<>();

    /** A menu entry: sends an event with its value (Click), opens its value as a page (VIEW), or holds sub-menus. */
    public static class ServiceMenu implements java.io.Serializable {

        @com.google.gson.annotations.SerializedName("name")
        public String name;

        @com.google.gson.annotations.SerializedName("type")
        public ServiceMenuType menuType;

        @com.google.gson.annotations.SerializedName("value")
        public String value;

        @com.google.gson.annotations.SerializedName("sub_menus")
        public java.util.List<ServiceMenu> subMenus;

        public String getShowName(android.content.Context context) {
            return null == name ? "" : name;
        }
    }

    public enum ServiceMenuType {
        @com.google.gson.annotations.SerializedName("CLICK") Click,
        @com.google.gson.annotations.SerializedName("VIEW") VIEW
    }
}
