package com.adobe.reader.utils;

/**
 * Callback target of the SDK's workflows. state is the ordinal of the workflow's state enum;
 * param1 and param2 are RMSDKWrapperCallbackParams.
 */
public class MulticastDelegate {
    public void invoke(int state, long handle, Object param1, Object param2) {
    }
}
