package com.adobe.reader.reader;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.adobe.reader.ReaderApp;
import com.adobe.reader.reader.ui.RMSDKBookPageView;
import com.adobe.reader.reader.ui.RMSDKPageLayout;
import com.adobe.reader.utils.Point;

import java.util.List;

/**
 * Turns touches on the reader's content view into the page layout's gestures. A tap on a
 * highlight opens its bar; any other tap goes to onTap, so a link under it is followed. A swipe
 * turns the page (the sides swap in right-to-left books). A long press
 * selects, and moving the finger after it drags the selection's end; a touch that starts on a
 * selection handle drags that handle. Pinches zoom a fixed-layout page and scale a reflowable
 * book's font.
 */
public class InputHandler implements View.OnTouchListener {
    private final RMSDKPageLayout mLayout;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private View mContent;
    private boolean mLongPressed = false;
    // The selection point of the handle being dragged, or null.
    private Point mGrabbed;
    private float mScale;
    // Set once the current gesture has pinched, so it does not end in a swipe.
    private boolean mPinched = false;

    public InputHandler(Context context, RMSDKPageLayout layout) {
        mLayout = layout;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onSingleTap(e);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                mLongPressed = true;
                mLayout.onLongPressed(mContent, e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mPinched || Math.abs(velocityX) <= Math.abs(velocityY))
                    return false;
                // A swipe to the left brings in the page on the right.
                turnPage(e2, velocityX < 0);
                return true;
            }
        });
        // Quick taps each count as a tap.
        mGestureDetector.setOnDoubleTapListener(null);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                mScale = 1;
                mPinched = true;
                return true;
            }

            /**
             * The layout gets the scale since the pinch began.
             */
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mScale *= detector.getScaleFactor();
                mLayout.zoomInProgress(mScale);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                mLayout.zoomEnd(mScale);
                // A reflowable book takes the pinch as a font size change.
                ReaderBase reader = ReaderApp.getReader();
                if (!reader.isFixedLayout())
                    reader.setFontSize(Math.round(reader.getRecord().getFontSize() * mScale));
            }
        });
    }

    public void attachToView(View content, Rect viewport) {
        mContent = content;
        content.setOnTouchListener(this);
    }

    public void close() {
        if (mContent != null)
            mContent.setOnTouchListener(null);
        mContent = null;
    }

    /**
     * Other content views than the page view (the Readium web view) also get the touches
     * themselves.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        RMSDKBookPageView page = v instanceof RMSDKBookPageView ? (RMSDKBookPageView) v : null;
        int action = e.getActionMasked();
        mScaleDetector.onTouchEvent(e);

        if (action == MotionEvent.ACTION_DOWN) {
            mPinched = false;
            mGrabbed = page != null ? page.getGrabberAt(e.getX(), e.getY()) : null;
        }
        // A handle drag is kept from the gesture detector, start to end, so it is never a tap.
        if (mGrabbed != null) {
            if (action == MotionEvent.ACTION_MOVE) {
                Point finger = new Point(e.getX(), e.getY());
                if (mGrabbed == page.getSelectionStart())
                    mLayout.onSelectionChanged(v, finger, page.getSelectionEnd());
                else
                    mLayout.onSelectionChanged(v, page.getSelectionStart(), finger);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mGrabbed = null;
            }
            return true;
        }

        if (mLongPressed && action == MotionEvent.ACTION_MOVE)
            mLayout.onLongPressDragged(v, e.getX(), e.getY());
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            mLongPressed = false;
        mGestureDetector.onTouchEvent(e);
        return page != null;
    }

    private void onSingleTap(MotionEvent e) {
        List<BookmarkItem> touched = ReaderApp.getReader().getBookmarkAdapter()
                .getAnnotatoinsByCoordinate(e.getX(), e.getY());
        if (touched != null && !touched.isEmpty())
            mLayout.onHighlightTouched(touched.get(0));
        else
            mLayout.onTap(mContent, e);
    }

    /**
     * Brings in the page on the right side or on the left: the next page in left-to-right books.
     */
    private void turnPage(MotionEvent e, boolean rightSide) {
        if (rightSide != mLayout.isRTL())
            mLayout.nextPage(mContent, e);
        else
            mLayout.prevPage(mContent, e);
    }
}
