package com.selnotro.atwork.component;

import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialog fragments.
 */
public class BaseDialogFragment extends DialogFragment {
}
