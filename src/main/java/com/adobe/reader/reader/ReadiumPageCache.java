package com.adobe.reader.reader;

import com.adobe.reader.reader.ui.RMSDKWebView;

public class ReadiumPageCache extends PageCache {
    public ReadiumPageCache(RMSDKWebView webView, ReadiumReader reader) {
        super(reader);
        throw new UnsupportedOperationException("TODO");
    }
}
