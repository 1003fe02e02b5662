package com.selnotro.atwork.modules.chat.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * The dialog shown while a voice message is recorded: recording, "release to cancel", or too
 * short (it then closes by itself).
 */
public class RecordDialogFragment extends DialogFragment {

    public enum Mode {
        RECORDING, CANCEL, TOO_SHORT
    }

    /** How long the too-short notice stays (ms). */
    private static final long TOO_SHORT_SHOWN = 1000;

    private Mode mMode = Mode.RECORDING;

    private TextView mTipView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_record, container, false);
        mTipView = view.findViewById(R.id.tv_record_tip);
        mMode = Mode.RECORDING;
        showMode();
        return view;
    }

    public void setMode(Mode mode) {
        mMode = mode;
        showMode();
        if (Mode.TOO_SHORT == mode && null != mTipView) {
            mTipView.postDelayed(() -> {
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }, TOO_SHORT_SHOWN);
        }
    }

    /** Releasing the voice button now drops the recording. */
    public boolean isCancelZone() {
        return Mode.CANCEL == mMode;
    }

    private void showMode() {
        if (null == mTipView) {
            return;
        }
        int tip = Mode.CANCEL == mMode ? R.string.record_release_to_cancel
                : Mode.TOO_SHORT == mMode ? R.string.record_too_short : R.string.record_move_up_to_cancel;
        mTipView.setText(tip);
    }
}
