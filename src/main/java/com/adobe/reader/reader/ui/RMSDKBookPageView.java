package com.adobe.reader.reader.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.ActionMode;
import android.view.MenuItem;
import android.widget.ImageView;

import com.adobe.reader.utils.Point;

/**
 * Shows the page bitmap, the selection overlay over it and the text grabber: one handle at the
 * left edge of the selection's first box (knob on top) and one at the right edge of its last box
 * (knob below). The overlay and the boxes are in the page bitmap's coordinates, which are the
 * view's.
 */
public class RMSDKBookPageView extends ImageView {
    private static final float KNOB_RADIUS_DP = 6;
    private static final float GRABBER_REACH_DP = 24;

    private Bitmap mOverlay;
    private boolean mGrabberShown = false;
    private Point mStartTop = new Point(0, 0);
    private Point mStartBottom = new Point(0, 0);
    private Point mEndTop = new Point(0, 0);
    private Point mEndBottom = new Point(0, 0);
    // The selection's points; invertTextGrabber swaps the objects, so a grabbed point keeps its
    // handle.
    private Point mStart = new Point(0, 0);
    private Point mEnd = new Point(0, 0);
    private final Paint mGrabberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    public RMSDKBookPageView(Context context, boolean fixedLayout) {
        super(context);
        mDensity = context.getResources().getDisplayMetrics().density;
        mGrabberPaint.setColor(0xFF3399FF);
        mGrabberPaint.setStrokeWidth(2 * mDensity);
    }

    public void setOverlayImage(Bitmap overlay) {
        mOverlay = overlay;
        postInvalidate();
    }

    public void updateTextGrabber(Point firstLeftTop, Point firstLeftBottom, Point lastRightTop, Point lastRightBottom,
                                  Point start, Point end) {
        mStartTop.set(firstLeftTop);
        mStartBottom.set(firstLeftBottom);
        mEndTop.set(lastRightTop);
        mEndBottom.set(lastRightBottom);
        mStart.set(start);
        mEnd.set(end);
        mGrabberShown = true;
        invalidate();
    }

    /**
     * The handles swap roles, as the selection's ends do when one is dragged past the other.
     */
    public void invertTextGrabber() {
        Point top = mStartTop, bottom = mStartBottom, point = mStart;
        mStartTop = mEndTop;
        mStartBottom = mEndBottom;
        mStart = mEnd;
        mEndTop = top;
        mEndBottom = bottom;
        mEnd = point;
        postInvalidate();
    }

    public void removeTextGrabber() {
        mGrabberShown = false;
        postInvalidate();
    }

    public void refresh() {
        invalidate();
    }

    public Point getSelectionStart() {
        return mStart;
    }

    public Point getSelectionEnd() {
        return mEnd;
    }

    /**
     * The selection point (start or end) whose handle knob is nearest to (x, y) and within reach
     * of a finger, or null.
     */
    public Point getGrabberAt(double x, double y) {
        if (!mGrabberShown)
            return null;
        Point touch = new Point(x, y);
        double toStart = mStartTop.distance(touch), toEnd = mEndBottom.distance(touch);
        if (Math.min(toStart, toEnd) > GRABBER_REACH_DP * mDensity)
            return null;
        return toStart < toEnd ? mStart : mEnd;
    }

    /**
     * Inside a reader layout a selection's bar is the layout's highlight bar (Copy, Add
     * highlight); the given callback is not used there.
     */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        if (!(getParent() instanceof RMSDKPageLayout))
            return super.startActionMode(callback);
        RMSDKPageLayout layout = (RMSDKPageLayout) getParent();
        return layout.showHighlighAction(new ReaderActionMode(new ReaderActionMode.ActionModeHandler() {
            @Override
            public boolean onItemClicked(MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode() {
            }
        }, layout), false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mOverlay != null)
            canvas.drawBitmap(mOverlay, 0, 0, null);
        if (mGrabberShown) {
            drawHandle(canvas, mStartTop, mStartBottom, mStartTop);
            drawHandle(canvas, mEndTop, mEndBottom, mEndBottom);
        }
    }

    private void drawHandle(Canvas canvas, Point top, Point bottom, Point knob) {
        canvas.drawLine((float) top.x, (float) top.y, (float) bottom.x, (float) bottom.y, mGrabberPaint);
        canvas.drawCircle((float) knob.x, (float) knob.y, KNOB_RADIUS_DP * mDensity, mGrabberPaint);
    }
}
