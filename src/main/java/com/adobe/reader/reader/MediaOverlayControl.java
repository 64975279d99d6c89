package com.adobe.reader.reader;

/**
 * Media overlay playback of a Readium book.
 */
public class MediaOverlayControl {
    private final ReadiumReader mReader;

    public MediaOverlayControl(ReadiumReader reader) {
        mReader = reader;
    }
}
