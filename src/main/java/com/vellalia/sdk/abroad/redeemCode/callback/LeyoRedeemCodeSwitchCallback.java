/*
 * Result of redeemCodeSwitch: whether redeem codes are open, or an error message.
 */
package com.vellalia.sdk.abroad.redeemCode.callback;

public interface LeyoRedeemCodeSwitchCallback {
    void onSuccess(boolean isOpen);

    void onFailed(String message);
}
