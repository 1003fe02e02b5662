package com.selnotro.atwork.modules.bing.fragment;

import java.lang.ref.WeakReference;

/**
 * The file dialog of a new bing's attachment: its upload progress shows while it is open.
 */
public class BingFileDialogFragment extends FileStatusDialogFragment {

    private static WeakReference<BingFileDialogFragment> sShown = new WeakReference<>(null);

    @Override
    public void onStart() {
        super.onStart();
        sShown = new WeakReference<>(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        sShown.clear();
    }

    /** Redraws the open dialog's progress, if one is open. */
    public static void refreshProgress() {
        BingFileDialogFragment shown = sShown.get();
        if (null != shown && null != shown.mFileStatusView) {
            shown.mFileStatusView.refreshView();
        }
    }
}
