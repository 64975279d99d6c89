package com.adobe.reader.reader;

public class RMSDKReaderNavigation extends ReaderNavigation {
    public RMSDKReaderNavigation(RMSDKReader reader) {
        super(reader);
    }
}
