/*
 * Callback pair: onSuccess on success, onError with a response string otherwise.
 */
package com.adobe.reader.activation;

public interface VendorIDDelegate {
    void onSuccess();

    void onError(String response);
}
