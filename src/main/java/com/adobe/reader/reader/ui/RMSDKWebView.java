package com.adobe.reader.reader.ui;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adobe.reader.reader.WebViewRenderingListener;

/**
 * The web view a Readium reader loads its pages into. It zooms only once pinch zoom is enabled,
 * and tells its rendering listener once the next loaded page has finished.
 */
public class RMSDKWebView extends WebView {
    private WebViewRenderingListener mRenderingListener;

    public RMSDKWebView(Context context) {
        super(context);
        setPinchZoomEnabled(false);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The listener is told once, for the first page finished after it was set.
                WebViewRenderingListener listener = mRenderingListener;
                mRenderingListener = null;
                if (listener != null) {
                    listener.onContentRendered();
                }
            }
        });
    }

    /**
     * Turns the built-in pinch zoom on or off, without the on-screen zoom buttons.
     */
    public void setPinchZoomEnabled(boolean enabled) {
        WebSettings settings = getSettings();
        settings.setSupportZoom(enabled);
        settings.setBuiltInZoomControls(enabled);
        settings.setDisplayZoomControls(false);
    }

    /**
     * Zooms out step by step until the page is at its smallest scale.
     */
    public void exitZoom() {
        while (zoomOut()) {
        }
    }

    /**
     * A null listener drops the one waiting.
     */
    public void setRenderingListener(WebViewRenderingListener listener) {
        mRenderingListener = listener;
    }
}
