package com.adobe.reader.States;

import com.adobe.reader.reader.ReaderBase;
import com.adobe.reader.rmsdk.RMSDKWrapperCallbackParam;
import com.adobe.reader.rmsdk.async.ReaderAsyncResult;

/**
 * One state of an RMSDK reader: the reader hands its events, async results and paints to it.
 */
public interface States {
    ReaderBase.StateID getState();

    void handleEvent(int msgType, RMSDKWrapperCallbackParam param0, RMSDKWrapperCallbackParam param1,
                     RMSDKWrapperCallbackParam param2);

    void handleAsyncResult(ReaderAsyncResult result);

    boolean shouldHandleInternalNavigation(double docPos);

    void pageNavigated();

    void refreshedPaint(int tag);

    void paint(int tag);

    void onOrientationChange();

    void finishAction();
}
