package com.selnotro.atwork.infrastructure.plugin.zebra;

/** Data the printer sends back. */
public interface ZebraDataListener {

    void onData(String data);
}
