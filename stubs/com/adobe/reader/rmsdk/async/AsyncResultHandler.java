// Stand-in for the native RMSDK: receives the answer of an asynchronous SDK call.
package com.adobe.reader.rmsdk.async;

public interface AsyncResultHandler {
    void handleAsyncResult(AsyncResult result);
}
