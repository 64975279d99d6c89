package com.adobe.reader.reader;

public class ReadiumReaderNavigation extends ReaderNavigation {
    public ReadiumReaderNavigation(ReadiumReader reader) {
        super(reader);
    }
}
