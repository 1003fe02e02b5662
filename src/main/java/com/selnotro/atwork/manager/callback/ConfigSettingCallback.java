package com.selnotro.atwork.manager.callback;

import android.support.annotation.Nullable;

/**
 * Answers a local setting, null when none was saved.
 */
public interface ConfigSettingCallback<T> {
    void onResult(@Nullable T setting);
}
