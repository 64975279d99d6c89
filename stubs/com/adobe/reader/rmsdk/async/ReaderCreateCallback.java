// Stand-in for the native RMSDK: told on the UI thread when reader creation ends.
package com.adobe.reader.rmsdk.async;

import com.adobe.reader.reader.ReaderBase;
import com.adobe.reader.rmsdk.Types;

public interface ReaderCreateCallback {
    void handleReaderCreate(Types.RET_CODE retCode, ReaderBase reader, String errorMessage);
}
