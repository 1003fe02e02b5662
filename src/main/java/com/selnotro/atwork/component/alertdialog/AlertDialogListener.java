package com.selnotro.atwork.component.alertdialog;

/**
 * What a dialog's button handler is given: the dialog, to close it.
 */
public interface AlertDialogListener {

    void dismiss();

    interface AlertDialogClickListener {
        void onClick(AlertDialogListener dialog);
    }
}
