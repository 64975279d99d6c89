// Stand-in for the native RMSDK: the listener type through which the SDK reports reader events.
package com.adobe.reader.rmsdk;

public class RMSDKEventManager {
    public interface RMSDKEventListener {
        void handleEvent(int msgType, RMSDKWrapperCallbackParam param1, RMSDKWrapperCallbackParam param2,
                         RMSDKWrapperCallbackParam param3);
    }
}
