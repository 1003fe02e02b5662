package com.selnotro.atwork.infrastructure.plugin.zebra;

/** The printer's status changes. */
public interface ZebraStatusListener {

    void onStatus(String status);
}
