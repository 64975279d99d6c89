package com.adobe.reader.reader.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.adobe.reader.reader.ReaderBase;
import com.adobe.reader.reader.ui.theme.CustomTheme;

public class PageNavigationController {
    public PageNavigationController(RMSDKPageLayout layout, ReaderBase reader, Context context, CustomTheme theme) {
        throw new UnsupportedOperationException("TODO");
    }

    public void setCustomTheme(CustomTheme theme) {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean onBackPressed() {
        throw new UnsupportedOperationException("TODO");
    }

    public void onOrientationChange() {
        throw new UnsupportedOperationException("TODO");
    }

    public void cleanUp() {
        throw new UnsupportedOperationException("TODO");
    }

    public void close() {
        throw new UnsupportedOperationException("TODO");
    }

    public void setTotalPageCount(int count) {
        throw new UnsupportedOperationException("TODO");
    }

    public void startNavigation(View view, MotionEvent event, Runnable navigation) {
        throw new UnsupportedOperationException("TODO");
    }

    public void onTap(View view, MotionEvent event) {
        throw new UnsupportedOperationException("TODO");
    }

    public void dismiss() {
        throw new UnsupportedOperationException("TODO");
    }
}
