package com.selnotro.atwork.modules.voip.manager.agora.listener;

import com.selnotro.atwork.infrastructure.model.voip.CallState;

/**
 * What a meeting view hears from PhotoStateManager. Calls come from the engine's thread.
 */
public interface CallStateListener {

    /** Someone joined or left, or changed mute or video. */
    void onMembersChanged();

    void onUidChanged(long uid);

    void onAccountChanged(String account);

    void onCallStateChanged(CallState state);
}
