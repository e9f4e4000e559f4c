/*
 * Answer to a cloud-save upload: success, or a failure message.
 */
package com.vellalia.sdk.abroad.gameData.callback;

public interface LeyoGameServerDataUploadCallback {
    void onSuccess();

    void onFailed(String message);
}
