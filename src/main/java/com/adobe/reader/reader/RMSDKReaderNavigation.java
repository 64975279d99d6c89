package com.adobe.reader.reader;

/**
 * Navigation of an RMSDK reader: the SDK reports each move as internal navigation, which the
 * reader's current state handles.
 */
public class RMSDKReaderNavigation extends ReaderNavigation {
    public RMSDKReaderNavigation(RMSDKReader reader) {
        super(reader);
    }
}
