package com.adobe.reader.reader.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.adobe.reader.utils.Point;

public class RMSDKBookPageView extends ImageView {
    public RMSDKBookPageView(Context context, boolean fixedLayout) {
        super(context);
    }

    public void setOverlayImage(Bitmap overlay) {
        throw new UnsupportedOperationException("TODO");
    }

    public void updateTextGrabber(Point firstLeftTop, Point firstLeftBottom, Point lastRightTop, Point lastRightBottom,
                                  Point start, Point end) {
        throw new UnsupportedOperationException("TODO");
    }

    public void invertTextGrabber() {
        throw new UnsupportedOperationException("TODO");
    }

    public void removeTextGrabber() {
        throw new UnsupportedOperationException("TODO");
    }

    public void refresh() {
        throw new UnsupportedOperationException("TODO");
    }
}
