package com.adobe.reader.reader;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.adobe.reader.reader.ui.theme.CustomTheme;

public abstract class PageCache {
    public static class PageInfo {
        public PageInfo(byte[] compressedPage, long screenBeginning) {
        }
    }

    protected PageCache(ReaderBase reader) {
        throw new UnsupportedOperationException("TODO");
    }

    public void setViewport(Rect viewport) {
        throw new UnsupportedOperationException("TODO");
    }

    public void updateCurrentPageCache(Bitmap bitmap) {
        throw new UnsupportedOperationException("TODO");
    }

    public Bitmap getCurrent(CustomTheme theme) {
        throw new UnsupportedOperationException("TODO");
    }

    public void addToNextPageQueue(PageInfo info, boolean front) {
        throw new UnsupportedOperationException("TODO");
    }

    public void clearCache() {
        throw new UnsupportedOperationException("TODO");
    }

    public void close() {
        throw new UnsupportedOperationException("TODO");
    }
}
