/*
 * Answer to a cloud-save request: the save text with its version details, or a message.
 */
package com.vellalia.sdk.abroad.gameData.callback;

import com.vellalia.sdk.abroad.gameData.bean.LeyoRequestDataBean;

public interface LeyoGameServerDataRequestCallback {
    void onSuccess(String data, LeyoRequestDataBean bean);

    void onFailed(String message);
}
