package com.selnotro.atwork.modules.aboutme.listener;

/**
 * Callback for a chosen about-me function, identified by an int type code.
 */
public interface MeFunctionListener {

    void onFunctionSelected(int functionType);

}
