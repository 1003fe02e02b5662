/*
 * Gives a chat bubble's minimum width in pixels: the larger of the passed value and 230 dp
 * converted for the screen density.
 */
package com.selnotro.atwork.modules.chat.article;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;

public final class ChatBubbleUtil {
    public static final int getMinBubbleWidth(final int minWidth) {
        int dynMinWidth = DensityUtil.dip2px(AtworkApplication.baseContext, 230f);
        return dynMinWidth > minWidth ? dynMinWidth : minWidth;
    }
}
