// Stand-in for the native RMSDK: the value holder that SDK calls fill as out-parameters.
package com.adobe.reader.rmsdk;

public class RMSDKWrapperCallbackParam {
    public long longVal;
    public double doubleVal;
    public Object objectVal;

    public RMSDKWrapperCallbackParam() {
    }

    public RMSDKWrapperCallbackParam(String value) {
        objectVal = value;
    }

    public String getStringVal() {
        return objectVal instanceof String ? (String) objectVal : null;
    }
}
