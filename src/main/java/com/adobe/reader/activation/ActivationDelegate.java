package com.adobe.reader.activation;

/**
 * Told when an activation ends. error is null on success.
 */
public interface ActivationDelegate {
    void activationCallbackWithError(String error, boolean isFulfillment, boolean isStandalone,
                                     AuthorizationFragment.ACTIVATION_CODE code);
}
