/*
 * Receives either the loaded configs or a failure message.
 */
package com.vellalia.sdk.abroad.gameData.callback;

import com.vellalia.sdk.abroad.gameData.bean.LeyoConfigs;

public interface LeyoConfigsCallback {
    void onSuccess(LeyoConfigs configs);
    void onFailed(String message);
}
