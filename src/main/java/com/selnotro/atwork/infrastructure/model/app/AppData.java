package com.selnotro.atwork.infrastructure.model.app;

import java.io.Serializable;

/**
 * An app as a shortcut in the me tab shows it: id, name and icon.
 */
public class AppData implements Serializable {

    public String appId;

    public String name;

    public String iconUrl;
}
