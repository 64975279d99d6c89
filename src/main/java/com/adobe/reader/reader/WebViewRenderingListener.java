/*
 * Callback for code waiting until a web view's content is drawn.
 */
package com.adobe.reader.reader;

public interface WebViewRenderingListener {
    void onContentRendered();
}
