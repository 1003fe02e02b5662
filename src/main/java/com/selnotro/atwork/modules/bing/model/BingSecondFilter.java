package com.selnotro.atwork.modules.bing.model;

/**
 * The bing list's second filter: every bing, the ones I sent, the ones I received.
 */
public enum BingSecondFilter {
    ALL, SEND, RECEIVE
}
