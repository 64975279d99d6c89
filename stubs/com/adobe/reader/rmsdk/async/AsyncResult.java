// Stand-in for the native RMSDK: the answer of an asynchronous SDK call.
package com.adobe.reader.rmsdk.async;

import com.adobe.reader.rmsdk.RMSDKWrapperCallbackParam;

import java.util.ArrayList;

public class AsyncResult {
    private final RMSDKWrapperCallbackParam mReturnValue;
    private final ArrayList<RMSDKWrapperCallbackParam> mOutParams;

    public AsyncResult(RMSDKWrapperCallbackParam returnValue, ArrayList<RMSDKWrapperCallbackParam> outParams) {
        mReturnValue = returnValue;
        mOutParams = outParams;
    }

    public RMSDKWrapperCallbackParam getReturnValue() {
        return mReturnValue;
    }

    public ArrayList<RMSDKWrapperCallbackParam> getOutParams() {
        return mOutParams;
    }
}
