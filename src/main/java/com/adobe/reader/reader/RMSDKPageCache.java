package com.adobe.reader.reader;

/**
 * Page cache of an RMSDK reader, which hands it each page bitmap it shows.
 */
public class RMSDKPageCache extends PageCache {
    public RMSDKPageCache(RMSDKReader reader) {
    }
}
