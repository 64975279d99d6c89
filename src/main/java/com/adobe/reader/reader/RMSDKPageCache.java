package com.adobe.reader.reader;

public class RMSDKPageCache extends PageCache {
    public RMSDKPageCache(RMSDKReader reader) {
        super(reader);
    }
}
