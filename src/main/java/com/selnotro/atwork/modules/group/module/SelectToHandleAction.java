package com.selnotro.atwork.modules.group.module;

import java.io.Serializable;

/**
 * What a picker does with the contacts or sessions picked in it (e.g. forward messages to them);
 * handed through the picker's UserSelectControlAction.
 */
public interface SelectToHandleAction extends Serializable {
}
