/*
 * Callback interface reporting a contact and its new checked state when it changes.
 */
package com.selnotro.atwork.modules.contact.component;

import com.selnotro.atwork.infrastructure.model.ContactModel;

public interface ContactCheckListener {
    void onContactChecked(ContactModel contactModel, boolean checked);
}
