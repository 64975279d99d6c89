package com.adobe.reader.States;

import com.adobe.reader.reader.RMSDKReader;
import com.adobe.reader.reader.ReaderBase;

public class StateFactory {
    public StateFactory(RMSDKReader reader) {
        throw new UnsupportedOperationException("TODO");
    }

    public BaseState getState(ReaderBase.StateID stateID) {
        throw new UnsupportedOperationException("TODO");
    }

    public void close() {
        throw new UnsupportedOperationException("TODO");
    }
}
