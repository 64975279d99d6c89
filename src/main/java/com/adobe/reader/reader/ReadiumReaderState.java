package com.adobe.reader.reader;

public class ReadiumReaderState extends ReaderState {
    public ReadiumReaderState(ReadiumReader reader) {
        super(reader);
    }

    public void forceRestoreAtCoverPage() {
        throw new UnsupportedOperationException("TODO");
    }
}
