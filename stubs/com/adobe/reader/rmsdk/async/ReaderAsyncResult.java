// Stand-in for the native RMSDK: an asynchronous answer of a reader, with the tag of the call.
package com.adobe.reader.rmsdk.async;

import com.adobe.reader.rmsdk.RMSDKWrapperCallbackParam;

import java.util.ArrayList;

public class ReaderAsyncResult extends AsyncResult {
    public int mTag;
    private final ReaderAsyncResultHandler.READER_ASYNC_MESSAGES mReaderMsg;

    public ReaderAsyncResult(ReaderAsyncResultHandler.READER_ASYNC_MESSAGES readerMsg, int tag,
                             ArrayList<RMSDKWrapperCallbackParam> outParams) {
        super(new RMSDKWrapperCallbackParam(), outParams);
        mReaderMsg = readerMsg;
        mTag = tag;
    }

    public ReaderAsyncResultHandler.READER_ASYNC_MESSAGES getReaderMsg() {
        return mReaderMsg;
    }
}
