/*
 * Callback that receives the App a user tapped.
 */
package com.selnotro.atwork.modules.app.callback;

import com.selnotro.atwork.infrastructure.model.app.App;

public interface AppClickListener {
    /**
     * 应用点击监听
     * @param app 点击的app
     */
    void onAppClick(App app);
}
