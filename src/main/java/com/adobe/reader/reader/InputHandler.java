package com.adobe.reader.reader;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.adobe.reader.reader.ui.RMSDKPageLayout;

public class InputHandler {
    public InputHandler(Context context, RMSDKPageLayout layout) {
        throw new UnsupportedOperationException("TODO");
    }

    public void attachToView(View content, Rect viewport) {
        throw new UnsupportedOperationException("TODO");
    }

    public void close() {
        throw new UnsupportedOperationException("TODO");
    }
}
