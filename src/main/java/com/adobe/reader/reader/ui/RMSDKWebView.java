package com.adobe.reader.reader.ui;

import android.content.Context;
import android.webkit.WebView;

import com.adobe.reader.reader.WebViewRenderingListener;

public class RMSDKWebView extends WebView {
    public RMSDKWebView(Context context) {
        super(context);
    }

    public void setPinchZoomEnabled(boolean enabled) {
        throw new UnsupportedOperationException("TODO");
    }

    public void exitZoom() {
        throw new UnsupportedOperationException("TODO");
    }

    public void setRenderingListener(WebViewRenderingListener listener) {
        throw new UnsupportedOperationException("TODO");
    }
}
