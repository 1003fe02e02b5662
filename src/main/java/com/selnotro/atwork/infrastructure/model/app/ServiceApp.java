package com.selnotro.atwork.infrastructure.model.app;

import android.content.Context;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A service account: opening it opens its chat session.
 */
public class ServiceApp extends App {

    /** The menu bar of its chat, at most three entries shown. */
    @SerializedName("menus")
    public List<ServiceMenu> mServiceMenus = new ArrayList<>();

    /** A menu entry: sends an event with its value (Click), opens its value as a page (VIEW), or holds sub-menus. */
    public static class ServiceMenu implements Serializable {

        @SerializedName("name")
        public String name;

        @SerializedName("type")
        public ServiceMenuType menuType;

        @SerializedName("value")
        public String value;

        @SerializedName("sub_menus")
        public List<ServiceMenu> subMenus;

        public String getShowName(Context context) {
            return null == name ? "" : name;
        }
    }

    public enum ServiceMenuType {
        @SerializedName("CLICK") Click,
        @SerializedName("VIEW") VIEW
    }
}
