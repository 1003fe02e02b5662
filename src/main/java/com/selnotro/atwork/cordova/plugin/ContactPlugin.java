package com.selnotro.atwork.cordova.plugin;

import org.apache.cordova.CordovaPlugin;

/** Base of the plugins that work with the page's contacts and devices. */
public class ContactPlugin extends CordovaPlugin {
}
