/*
 * Builds the two intents that start the red envelope giving screen, and hosts
 * GiveRedEnvelopeFragment. The extras are keyed by plain strings: DATA_SOURCE_INFO and DATA_MODE
 * in both cases, and DATA_DISCUSSION_LIST only in the multi case. A key changed here must also
 * change wherever it is read.
 */
package com.selnotro.atwork.modules.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.SourceInfo;
import com.selnotro.atwork.infrastructure.model.SourceType;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.modules.wallet.redenvelope.GiveRedEnvelopeFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

import java.util.ArrayList;

/**
 * Gives a red envelope into the chat it was opened from (NORMAL) or into several discussions at
 * once (MULTI_DISCUSSIONS): GiveRedEnvelopeFragment.
 */
public class GiveRedEnvelopeActivity extends SingleFragmentActivity {

    /**
     * Enums are Serializable, so putExtra stores the mode as a Serializable extra, and a reader
     * gets it back with getSerializableExtra.
     */
    public enum Mode {
        NORMAL, MULTI_DISCUSSIONS
    }

    /** Into the chat the source names. */
    public static Intent getIntent(Context context, SourceInfo sourceInfo) {
        Intent intent = new Intent(context, GiveRedEnvelopeActivity.class);
        intent.putExtra("DATA_SOURCE_INFO", sourceInfo);
        intent.putExtra("DATA_MODE", Mode.NORMAL);
        return intent;
    }

    /** Into each of the discussions. */
    public static Intent getIntent(Context context, ArrayList<Discussion> discussions) {
        Intent intent = new Intent(context, GiveRedEnvelopeActivity.class);
        // The source names only the discussion type and leaves its other three values null; the
        // target discussions travel separately in the list extra.
        intent.putExtra("DATA_SOURCE_INFO", SourceInfo.newInstance(SourceType.DISCUSSION, null, null, null));
        intent.putExtra("DATA_MODE", Mode.MULTI_DISCUSSIONS);
        // putParcelableArrayListExtra needs an ArrayList of Parcelable, so Discussion must stay
        // Parcelable for this to compile.
        intent.putParcelableArrayListExtra("DATA_DISCUSSION_LIST", discussions);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new GiveRedEnvelopeFragment();
    }
}
