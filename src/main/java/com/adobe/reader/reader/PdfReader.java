package com.adobe.reader.reader;

import android.content.Context;

import com.adobe.reader.reader.ui.RMSDKBookPageView;
import com.adobe.reader.utils.Matrix;

/**
 * RMSDK reader for PDF: fixed layout, one page per screen. A pinch zooms the page through the
 * navigation matrix.
 */
public class PdfReader extends RMSDKReader {
    public PdfReader(long readerHandle, Context context, RMSDKBookPageView contentView) {
        super(readerHandle, context, contentView);
        setFixedLayout(true);
        mReaderState = new ReaderState(this);
    }

    /**
     * Scales the page by the pinch's scale about the page's centre and repaints it.
     */
    @Override
    public boolean scaleTo(float scaleFactor) {
        Matrix matrix = new Matrix();
        getNavigationMatrix(matrix);
        double centerX = mDrawRect.exactCenterX(), centerY = mDrawRect.exactCenterY();
        matrix.a *= scaleFactor;
        matrix.d *= scaleFactor;
        matrix.tx = centerX - (centerX - matrix.tx) * scaleFactor;
        matrix.ty = centerY - (centerY - matrix.ty) * scaleFactor;
        setNavigationMatrix(matrix);
        paint();
        return true;
    }

    /**
     * Back to scale 1: the whole page is shown again.
     */
    @Override
    public boolean resetZoom() {
        setNavigationMatrix(new Matrix());
        paint();
        return true;
    }
}
