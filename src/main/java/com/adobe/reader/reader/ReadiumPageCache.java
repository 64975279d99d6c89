package com.adobe.reader.reader;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.adobe.reader.reader.ui.RMSDKWebView;
import com.adobe.reader.reader.ui.theme.CustomTheme;

/**
 * The page on screen of a Readium reader, drawn from its web view at the viewport's size.
 */
public class ReadiumPageCache extends PageCache {
    private final RMSDKWebView mWebView;

    public ReadiumPageCache(RMSDKWebView webView, ReadiumReader reader) {
        mWebView = webView;
    }

    /**
     * A null bitmap captures what the web view shows now.
     */
    @Override
    public void updateCurrentPageCache(Bitmap bitmap) {
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(mViewport.width(), mViewport.height(), Bitmap.Config.ARGB_8888);
            mWebView.draw(new Canvas(bitmap));
        }
        super.updateCurrentPageCache(bitmap);
    }

    /**
     * The web view may have loaded another page since the last capture, so it is captured again.
     */
    @Override
    public Bitmap getCurrent(CustomTheme theme) {
        updateCurrentPageCache(null);
        return super.getCurrent(theme);
    }
}
