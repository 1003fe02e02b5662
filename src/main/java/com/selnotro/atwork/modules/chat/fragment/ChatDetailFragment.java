package com.selnotro.atwork.modules.chat.fragment;

import com.selnotro.atwork.support.BaseFragment;

/**
 * The chat screen.
 */
public class ChatDetailFragment extends BaseFragment {

    public static final String KEY_IDENTIFIER = "KEY_IDENTIFIER";

    public static final String KEY_MESSAGE = "KEY_MESSAGE";
}
