/*
 * A ViewAnimator that stacks the reader's content view (index 0) under two image overlays and
 * animates between them when pages turn, zoom starts or a book opens. A page turn runs through
 * PageNavigationController.startNavigation: its callback snapshots the current page into the
 * overlay, enters CHANGING_PAGE, picks a slide animation and asks ReaderNavigation to move. The
 * reader's paint callbacks then move the state through RENDERING_PAGE to IDLE and bring the
 * content back with whatever animation was installed. changeState is the single place that drives
 * the delayed progress bar and the mUserInteractionsEnabled gate. onMeasure feeds the viewport
 * size, and setReader must run before the touch, zoom and action-mode methods, which dereference
 * mReader and mPageNavigationController.
 */
package com.adobe.reader.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import com.adobe.reader.ReaderApp;
import com.adobe.reader.reader.BookmarkItem;
import com.adobe.reader.reader.InputHandler;
import com.adobe.reader.reader.OnPaintListener;
import com.adobe.reader.reader.ReaderBase;
import com.adobe.reader.reader.ReaderNavigation;
import com.adobe.reader.reader.ui.theme.CustomTheme;
import com.adobe.reader.utils.Point;
import com.ebsco.ebscomobile.R;
import com.ebsco.ebscomobile.ReaderMainActivity;

public class RMSDKPageLayout extends ViewAnimator implements ReaderNavigation.OnPageChangeListener,
        OnPaintListener {

    /**
     * Children whose tag equals this string are skipped by showChild, so their visibility is left
     * alone; changeState puts it on the progress bar.
     */
    public static final String IGNORE_TAG = "IGNORE_THIS_VIEW";
    /**
     * Child positions fixed by initialize; setReader replaces the child at CONTENT_VIEW_INDEX with
     * the reader's content view.
     */
    public static final int CONTENT_VIEW_INDEX = 0;
    public static final int OVERLAY_VIEW_INDEX = 1;
    public static final int NEXT_OVERLAY_VIEW_INDEX = 2;

    public enum State {
        CREATED,
        IDLE,
        INITIALIZING,
        OPENING_BOOK,
        CHANGING_PAGE,
        RENDERING_PAGE,
        PAGE_ZOOM_PINCH_STARTED,
        PAGE_ZOOM_IN_PROGRESS,
        PAGE_ZOOMED,
        VIEWPORT_CHANGED,
        FONT_SIZE_SCALING
    }

    // to know if viewSize changes
    public interface LayoutSizeChangeListener
    {
        // Width, Height
        void viewportChanged(int width, int height);
    }

    /**
     * Set to the same object as mReader; onMeasure only checks it for null before sending
     * VIEWPORT_CHANGED.
     */
    private LayoutSizeChangeListener mViewportSizeListener;

    private static final boolean DISPLAY_THUMBNAIL_AT_START = false;

    /**
     * Animation lengths in milliseconds.
     */
    private static final int FADE_IN_DURATION = 150;
    private static final int PAGE_IN_DURATION = 150;
    private static final int PAGE_OUT_DURATION = 150;
    private Context mContext;
    private ReaderBase mReader;

    private PageNavigationController mPageNavigationController;
    private InputHandler mInputHandler;
    /**
     * When mActionModeAutoHandled is true this class neither finishes nor invalidates
     * mCurrentActionMode itself; finishCurrentActionMode clears the content view's focus instead.
     */
    private ActionMode mCurrentActionMode = null;
    private boolean mActionModeAutoHandled = false;
    private CustomTheme mTheme;
    private ImageView mOverlay;
    private ImageView mNextOverlay;
    private View mPageLoadingProgressBar;

    /**
     * Shown in the overlay while the book is in OPENING_BOOK.
     */
    private Bitmap mSplashImage;

    /**
     * Pair of animations for the incoming and outgoing child; a null member means that side
     * switches without animation.
     */
    private static class InOutAnimation {
        Animation In;
        Animation Out;
    }

    /**
     * Attached only to the in animations, so the overlay bitmap is dropped once the incoming child
     * has finished appearing, and the reader is told the display animation ended.
     */
    private class OnAnimationEndListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
            mOverlay.setImageBitmap(null);
            if (mReader != null)
                mReader.pageDisplayAnimationEnd();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * The pair showChild actually plays; setAnimation copies references from one of the presets
     * below into it and cancelAnimations nulls both.
     */
    private InOutAnimation mCurrentAnimation = new InOutAnimation();

    private final InOutAnimation mNextPageAnimation = new InOutAnimation();
    private final InOutAnimation mPrevPageAnimation = new InOutAnimation();
    private final InOutAnimation mFadeInAnimations = new InOutAnimation();

    /**
     * Last measured size; zero means not yet measured, which onMeasure and setReader use to decide
     * when INITIALIZING runs.
     */
    private int mLastHeight = 0;
    private int mLastWidth = 0;

    /**
     * Gates nextPage, prevPage, the navigation part of onTap and non-forced
     * finishCurrentActionMode; cleared while a page changes, renders or is zoomed.
     */
    private boolean mUserInteractionsEnabled = false;

    private static final int TIME_DELAY_TO_SHOW_PROGRESS_BAR = 500;
    /**
     * Read on the UI thread after the delay, so clearing it before the delay ends keeps the bar
     * hidden.
     */
    private boolean mShouldDisplayProgressBar = false;
    private Thread mLoadingAnimationLazyThread = null;

    private State mState = State.CREATED;

    /**
     * This thread only sets the visibility of the progress bar when time
     * elapses to TIME_DELAY_TO_SHOW_PROGRESS_BAR That ensures that the progress
     * bar is set to visible only if TIME_DELAY_TO_SHOW_PROGRESS_BAR ms have
     * elapsed and it still should be visible
     */
    class LazyDisplayLoadingAnimation implements Runnable {
        /**
         * Interrupting the sleep lands in the empty catch, so nothing is posted. If the thread was
         * not interrupted, the posted check of mShouldDisplayProgressBar still decides: a render
         * that ends after 300 ms never shows the bar, one that takes 700 ms shows it from 500 ms
         * until hideLoadingAnimation.
         */
        @Override
        public void run() {
            try {
                Thread.sleep(TIME_DELAY_TO_SHOW_PROGRESS_BAR);
                // Requires the view's context to be an Activity; the cast fails otherwise.
                Activity activity = (Activity) mContext;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mShouldDisplayProgressBar) {
                            mPageLoadingProgressBar.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Each call interrupts the previous pending thread and starts a fresh 500 ms timer, so
     * back-to-back states such as CHANGING_PAGE then RENDERING_PAGE restart the delay.
     */
    private void showLoadingAnimation() {
        // Make sure there is always only one thread trying to display the
        // progress bar
        // lazily
        if (mLoadingAnimationLazyThread != null) {
            mLoadingAnimationLazyThread.interrupt();
        }

        // Show the progress bar only if it takes a certain time (500ms) to
        // render the page
        mLoadingAnimationLazyThread = new Thread(new LazyDisplayLoadingAnimation());
        mLoadingAnimationLazyThread.start();

        mShouldDisplayProgressBar = true;
    }

    /**
     * Cancels any pending display and hides the bar at once; it dereferences
     * mPageLoadingProgressBar, which INITIALIZING or OPENING_BOOK must already have looked up.
     * INVISIBLE keeps the bar's layout space.
     */
    private void hideLoadingAnimation() {
        if (mLoadingAnimationLazyThread != null) {
            if (mLoadingAnimationLazyThread.isAlive()) {
                mLoadingAnimationLazyThread.interrupt();
            }
        }
        mLoadingAnimationLazyThread = null;
        mShouldDisplayProgressBar = false;
        mPageLoadingProgressBar.setVisibility(View.INVISIBLE);
    }

    public boolean getActionModeAutoHandled() {
        return mActionModeAutoHandled;
    }

    public RMSDKPageLayout(Context context) {
        super(context);
        initialize(context);
    }

    public RMSDKPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public void initialize(Context context) {
        mContext = context;
        mOverlay = new ImageView(mContext);
        mNextOverlay = new ImageView(mContext);
        // Empty placeholder so the indexes hold before setReader installs the real content view.
        addView(new ImageView(mContext), CONTENT_VIEW_INDEX, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mOverlay, OVERLAY_VIEW_INDEX, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mNextOverlay, NEXT_OVERLAY_VIEW_INDEX, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The next page comes in from the right and pushes the old one out to the left; the
        // previous page the other way. The end of each in animation releases the overlay.
        mFadeInAnimations.In = new AlphaAnimation(0, 1);
        mFadeInAnimations.In.setDuration(FADE_IN_DURATION);
        // Relative-to-parent X from 1 to 0 slides the view in from the right edge; the zeros are
        // ABSOLUTE type with zero offset, so Y stays put.
        mNextPageAnimation.In = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0, 0, 0, 0, 0);
        mNextPageAnimation.Out = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1, 0, 0, 0, 0);
        mPrevPageAnimation.In = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_PARENT, 0, 0, 0, 0, 0);
        mPrevPageAnimation.Out = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1, 0, 0, 0, 0);
        mNextPageAnimation.In.setDuration(PAGE_IN_DURATION);
        mPrevPageAnimation.In.setDuration(PAGE_IN_DURATION);
        mNextPageAnimation.Out.setDuration(PAGE_OUT_DURATION);
        mPrevPageAnimation.Out.setDuration(PAGE_OUT_DURATION);
        // The out animations have no listener, so cleanup depends on the in animation of whichever
        // child becomes visible.
        mFadeInAnimations.In.setAnimationListener(new OnAnimationEndListener());
        mNextPageAnimation.In.setAnimationListener(new OnAnimationEndListener());
        mPrevPageAnimation.In.setAnimationListener(new OnAnimationEndListener());
    }

    /**
     * The switch applies side effects; applyState decides whether mState records the new value.
     * INITIALIZING and VIEWPORT_CHANGED leave the previous state in place.
     */
    public void changeState(State state) {
        boolean applyState = false;
        switch (state) {
            case CREATED:
                applyState = true;
                break;
            case INITIALIZING:
                // findViewById searches this view's descendants, so the bar must be one of its
                // children; the tag stops showChild from hiding it.
                mPageLoadingProgressBar =
                        findViewById(R.id.page_loading_progress_bar);
                mPageLoadingProgressBar.setTag(IGNORE_TAG);
                mUserInteractionsEnabled = true;
            // INITIALIZING falls through here, so the first measure also pushes the size to the
            // reader and attaches the input handler.
            case VIEWPORT_CHANGED:
                if (mReader != null) {
                    mReader.viewportChanged(mLastWidth, mLastHeight);
                    // Touch area matches the measured size, e.g. 1080 by 1920 gives Rect(0, 0,
                    // 1080, 1920).
                    mInputHandler.attachToView(mReader.getContentView(),
                            new Rect(0, 0, mLastWidth, mLastHeight));
                }
                // the current state is kept
                break;
            case OPENING_BOOK:
                // The progress bar will be null if the viewport is not
                // initialized to give a dimension
                if (mPageLoadingProgressBar == null) {
                    mPageLoadingProgressBar = findViewById(R.id.page_loading_progress_bar);
                }

                mOverlay.setImageBitmap(mSplashImage);
                // No animation while switching to the splash overlay; the fade installed next
                // plays when onPaintEnd shows the content.
                cancelAnimations();
                setDisplayedChild(OVERLAY_VIEW_INDEX);
                setAnimation(mFadeInAnimations);

                if (mPageLoadingProgressBar != null) {
                    showLoadingAnimation();
                    mPageLoadingProgressBar.setTag(IGNORE_TAG);
                }
                applyState = true;
                break;
            case CHANGING_PAGE:
                mUserInteractionsEnabled = false;
                showLoadingAnimation();
                applyState = true;
                break;
            case PAGE_ZOOM_IN_PROGRESS:
            case RENDERING_PAGE:
                showLoadingAnimation();
                mUserInteractionsEnabled = false;
                applyState = true;
                break;
            // IDLE during or after a zoom is redirected to PAGE_ZOOMED, which sets mState itself,
            // so interactions stay disabled until quitZoomMode.
            case IDLE:
                if ((mState == State.PAGE_ZOOM_IN_PROGRESS) | (mState == State.PAGE_ZOOMED)) {
                    changeState(State.PAGE_ZOOMED);
                } else {
                    hideLoadingAnimation();
                    mUserInteractionsEnabled = true;
                    applyState = true;
                }
                break;
            // Side effects run only on entering the state; repeated zoomInProgress calls during
            // one pinch skip them. Requires mReader to be set.
            case PAGE_ZOOM_PINCH_STARTED:
                if (mState != state) {
                    mReader.setClearCache(true);
                    startZoomMode();
                    mReader.finishAction();
                }
                applyState = true;
                break;
            case PAGE_ZOOMED:
                mUserInteractionsEnabled = false;
                hideLoadingAnimation();
                applyState = true;
                break;
            // Same once-per-entry cache clearing as the pinch case, for reflowable books that
            // scale fonts instead of zooming.
            case FONT_SIZE_SCALING:
                if (mState != state) {
                    mReader.setClearCache(true);
                    mReader.finishAction();
                }
                applyState = true;
                break;
            default:
                Log.e("eReader", "Error in changeState(): Invalid readerState value.");
                applyState = true;
                break;
        }

        if (applyState) {
            mState = state;
        }
    }

    /**
     * A null reader leaves the old content view in place and only clears the references.
     * Controllers are created before setCustomTheme because that method returns early without a
     * navigation controller.
     */
    public void setReader(ReaderBase reader, CustomTheme theme) {
        mViewportSizeListener = reader;
        mReader = reader;

        if (mReader == null)
            return;

        removeViewAt(CONTENT_VIEW_INDEX);
        addView(mReader.getContentView(), CONTENT_VIEW_INDEX, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        clearAnimation();

        // A loaded book shows its content directly; otherwise the splash overlay stays until the
        // first paint ends.
        if (mReader.isBookLoaded())
            setDisplayedChild(CONTENT_VIEW_INDEX);
        else
            changeState(State.OPENING_BOOK);

        mInputHandler = new InputHandler(mContext, this);
        mPageNavigationController = new PageNavigationController(this, mReader, mContext, theme);
        ((ReaderMainActivity) mContext)
                .setReadingModeManager(((ReaderMainActivity) mContext).getReadingModeManager());

        // Registration delivers willNavigate, totalPageCountReady and the paint callbacks to this
        // view.
        mReader.getReaderNavigation().registerForPageChange(this);
        mReader.setPaintListener(this);

        setCustomTheme(theme);
        // onMeasure only triggers INITIALIZING on the first size, so a reader set after measuring
        // needs it here.
        if (mLastHeight > 0 && mLastWidth > 0)
            changeState(State.INITIALIZING);
    }

    public void setSplashImage(Bitmap bitmap) {
        mSplashImage = bitmap;
    }

    /**
     * The overlay background takes the theme colour so areas the bitmap does not cover match the
     * page; the hex string from the theme gets a leading '#' for parseColor, e.g. "FFFFFF" becomes
     * "#FFFFFF".
     */
    public void setCustomTheme(CustomTheme theme) {
        mTheme = theme;

        if (mPageNavigationController != null)
            mPageNavigationController.setCustomTheme(theme);
        else {
            Log.e("RMSDKPageLayout", "Error: page navigation controller is null");
            return;
        }

        mOverlay.setBackgroundColor(Color.parseColor("#"
                + mTheme.getColorInHex(CustomTheme.KeysForTint.BACKGROUNDCOLOR)));
    }

    /**
     * Reset rewinds the shared Animation objects, which are reused on every page turn.
     * ViewAnimator's own in and out animations are set too, though showChild plays
     * mCurrentAnimation.
     */
    private void setAnimation(InOutAnimation inOutAnimation) {
        if (inOutAnimation.In != null)
            inOutAnimation.In.reset();

        if (inOutAnimation.Out != null)
            inOutAnimation.Out.reset();

        mCurrentAnimation.In = inOutAnimation.In;
        mCurrentAnimation.Out = inOutAnimation.Out;
        setInAnimation(inOutAnimation.In);
        setOutAnimation(inOutAnimation.Out);
    }

    private void cancelAnimations() {
        mCurrentAnimation.In = null;
        mCurrentAnimation.Out = null;
        setInAnimation(null);
        setOutAnimation(null);
    }

    /**
     * False when no reader or navigation is attached.
     */
    public boolean isRTL() {
        boolean ret = false;
        if (mReader != null) {
            if (mReader.getReaderNavigation() != null)
                ret = mReader.getReaderNavigation().isRTL();
        }
        return ret;

    }

    /**
     * The snapshot is taken on the calling thread, the view switch is posted to the UI thread; if
     * the cache has no bitmap, the overlay keeps its previous image. The switch has no animation,
     * so the overlay covers the content instantly while the next page renders.
     */
    private void showOverlay() {
        if(mReader == null)
            return;

        // set overlay
        final Bitmap currentPage = mReader.getCache().getCurrent(mTheme);
        final Activity activity = (Activity) mContext;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentPage != null)
                    mOverlay.setImageBitmap(currentPage);
                cancelAnimations();
                setDisplayedChild(OVERLAY_VIEW_INDEX);
            }
        });
    }

    /**
     * Gets current custom theme of the application
     **/
    public CustomTheme getCustomTheme() {
        return mTheme;
    }

    /**
     * Method which displays ViewAnimator child corresponding to
     * CONTENT_VIEW_INDEX.
     */
    public void showContent(boolean animate) {
        // With false nothing changes.
        if (animate)
            setDisplayedChild(CONTENT_VIEW_INDEX);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // A change from zero width or height counts as first layout; e.g. 0x0 to 1080x1920
        // initializes, while a later 1920x1080 after rotation sends VIEWPORT_CHANGED.
        if ((mLastWidth != width) || (mLastHeight != height)) {
            boolean shouldInit = (mLastHeight == 0) || (mLastWidth == 0);
            mLastHeight = height;
            mLastWidth = width;

            if (shouldInit)
                changeState(State.INITIALIZING);
            else if (mViewportSizeListener != null) {
                changeState(State.VIEWPORT_CHANGED);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public boolean onBackPressed() {
        // Non-forced, so the action mode survives a back press while interactions are disabled.
        finishCurrentActionMode(false);
        if (mPageNavigationController != null)
            return mPageNavigationController.onBackPressed();
        else
            return false;
    }

    public void onOrientationChange() {
        if (mPageNavigationController != null)
            mPageNavigationController.onOrientationChange();
        if (mReader != null)
            mReader.onOrientationChange();
    }

    /**
     * Tweaked ViewAnimator's setDisplayedChild to play the anims associated
     * with this, rather than mInAnimation and mOutAnimation.
     */
    void showChild(int which) {
        // Out animations start only on views that were visible, so hidden children never flash; a
        // hidden child still carrying the current in animation has it cleared.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            Object tag = getChildAt(i).getTag();
            if (tag == null || !tag.equals(IGNORE_TAG)) {
                View v = getChildAt(i);
                if (i == which) {
                    if (mCurrentAnimation.In != null)
                        v.startAnimation(mCurrentAnimation.In);
                    v.setVisibility(View.VISIBLE);
                } else {
                    if ((mCurrentAnimation.Out != null) && (v.getVisibility() == View.VISIBLE))
                        v.startAnimation(mCurrentAnimation.Out);
                    else if (v.getAnimation() == mCurrentAnimation.In)
                        v.clearAnimation();
                    v.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void setDisplayedChild(int whichChild) {
        // Out-of-range indexes wrap: with three children, 3 becomes 0 and -1 becomes 2.
        if (whichChild >= getChildCount()) {
            whichChild = 0;
        } else if (whichChild < 0) {
            whichChild = getChildCount() - 1;
        }

        boolean hasFocus = getFocusedChild() != null;
        showChild(whichChild);
        if (hasFocus) {
            requestFocus(FOCUS_FORWARD);
        }
    }

    /**
     * An exception stops the remaining steps in the try, but the finally block still drops every
     * reference, so callers get a detached layout either way. mState is not reset.
     */
    public void cleanUpPreviousReader() {
        try {
            mUserInteractionsEnabled = false;
            mPageNavigationController.cleanUp();
            finishCurrentActionMode(true);
            if (mInputHandler != null)
                mInputHandler.close();
            if (mPageNavigationController != null)
                mPageNavigationController.close();
            if (mReader != null)
                mReader.close();
            if (mLoadingAnimationLazyThread != null) {
                mLoadingAnimationLazyThread.interrupt();
            }

        } catch (Exception e) {
            Log.e("eReader", "Error while closing book !");
            e.printStackTrace();
        } finally {
            mInputHandler = null;
            mPageNavigationController = null;
            mLoadingAnimationLazyThread = null;
            mReader = null;
        }

    }

    /**
     * Only starts from IDLE, so paints during a page change or zoom keep their state. A new cache
     * first freezes the current page in the overlay so the repaint happens behind it.
     */
    @Override
    public void onPaintBegin(final boolean aNewCache) {
        if (mState == State.IDLE) {
            if (aNewCache) {
                showOverlay();
            }

            Activity activity = (Activity) mContext;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    changeState(State.RENDERING_PAGE);
                    setAnimation(mFadeInAnimations);
                }
            });
        }
    }

    /**
     * Posted to the UI thread; the null check covers a reader cleaned up before the post ran. The
     * content then appears with whatever animation setAnimation last installed.
     */
    @Override
    public void onPaintEnd() {
        Activity activity = (Activity) mContext;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mReader == null || mReader.getReaderNavigation() == null)
                    return;

                changeState(State.IDLE);
                showContent(true);
            }
        });
    }

    public PageNavigationController getNavigationController() {
        return mPageNavigationController;
    }

    /**
     * The work is posted to the UI thread. quitZoomMode always runs at the end, which re-enables
     * interactions.
     */
    public void finishCurrentActionMode(boolean force) {
        if(force ||  mUserInteractionsEnabled) {
            ReaderApp.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mCurrentActionMode != null && !mActionModeAutoHandled ) {
                        mCurrentActionMode.finish();
                    } else if(mCurrentActionMode != null && mActionModeAutoHandled && mReader != null)
                        mReader.getContentView().clearFocus();
                    mCurrentActionMode = null;
                    mActionModeAutoHandled = false;

                    if (mReader != null)
                        mReader.finishAction();

                    quitZoomMode();
                }
            });
        }
    }

    /**
     * Only fixed-layout books pass the page count to the navigation controller.
     */
    @Override
    public void totalPageCountReady(int totalPageCount) {
        if (mReader != null && mReader.isFixedLayout()) {
            mPageNavigationController.setTotalPageCount(totalPageCount);
        }
    }

    @Override
    public void willNavigate() {
        // Forced so any selection or zoom mode closes before the page moves, even with
        // interactions disabled.
        finishCurrentActionMode(true);
    }

    @Override
    public void pageNavigated(ReaderNavigation.PageInfo info) {
    }

    @Override
    public void pageNavigatedOrRefreshed(ReaderNavigation.PageInfo info) {
    }

    @Override
    public void pageRenderer(ReaderNavigation.PageInfo info) {
    }

    //Methods for handling user interactions
    public void nextPage(View v, MotionEvent e) {
        if (mUserInteractionsEnabled) {
            // The callback is handed to the controller, which decides when it runs. It does
            // nothing at the last page or while a navigation is pending, so rapid taps do not
            // queue turns.
            mPageNavigationController.startNavigation(v, e, new Runnable() {
                @Override
                public void run() {
                    if (!mReader.getReaderNavigation().isAtEnd() &&
                            !mReader.getReaderNavigation().isNavigationPending()) {
                        showOverlay();
                        changeState(State.CHANGING_PAGE);
                        // In right-to-left books the next page slides in from the left, matching
                        // reading direction.
                        if (isRTL())
                            setAnimation(mPrevPageAnimation);
                        else
                            setAnimation(mNextPageAnimation);
                        mReader.getReaderNavigation().nextPage();
                    }
                }
            });
        }
    }

    public void prevPage(View v, MotionEvent e) {
        if (mUserInteractionsEnabled) {
            mPageNavigationController.startNavigation(v, e, new Runnable() {
                @Override
                public void run() {
                    // Mirror of nextPage: blocked at the first page or while navigation is
                    // pending, with animations swapped.
                    if (!mReader.getReaderNavigation().isAtBeginning() &&
                            !mReader.getReaderNavigation().isNavigationPending()) {
                        showOverlay();
                        changeState(State.CHANGING_PAGE);
                        if (isRTL())
                            setAnimation(mNextPageAnimation);
                        else
                            setAnimation(mPrevPageAnimation);
                        mReader.getReaderNavigation().prevPage();
                    }
                }
            });
        }
    }

    public void onTap(View v, MotionEvent e) {
        if (mUserInteractionsEnabled)
            mPageNavigationController.onTap(v, e);
        // The reader receives the click even while interactions are disabled.
        mReader.onClick(new Point(e.getX(), e.getY()));
    }

    public boolean onLongPressed(View v, MotionEvent e) {
        return mReader.onLongPress(new Point(e.getX(), e.getY()));
    }

    public void onLongPressDragged(View v, double x, double y) {
        mReader.onLongPressDragged(new Point(x, y));
    }


    public boolean onSelectionChanged(View v, Point start, Point end) {
        return mReader.onSelectionChanged(start, end);
    }

    /**
     * Show highlight section of the action mode. This will reset the state of the action mode and
     * display highlight option to the corresponding action mode handler
     */
    public ActionMode showHighlighAction(ReaderActionMode handler, boolean isHighlightOnOtherPages) {
        View view = mReader != null ? mReader.getContentView() : null;
        if (view == null) {
            return null;
        }
        handler.setPageLayout(this);
        // An existing action mode is reused and only its tag changes; invalidate makes the
        // callback rebuild its menu from that tag.
        mCurrentActionMode = (mCurrentActionMode == null) ?
                startActionMode(handler) : mCurrentActionMode;
        mActionModeAutoHandled = isHighlightOnOtherPages;

        ContextActionModeCallback.ActionModeInfo info;
        if (mCurrentActionMode.getTag() != null) {
            info = (ContextActionModeCallback.ActionModeInfo) mCurrentActionMode.getTag();
        } else {
            info = new ContextActionModeCallback.ActionModeInfo(false, true, null);
        }

        info.setShowHighlightOption(true);
        info.setBookMarkItem(null);
        mCurrentActionMode.setTag(info);
        try {
            mCurrentActionMode.invalidate();
        } catch (NullPointerException e) {
            mCurrentActionMode = startActionMode(handler);
            mCurrentActionMode.setTag(info);
        }

        return mCurrentActionMode;
    }

    /**
     * This can be used to perform the needed tasks when a highlight is touched. Currently this
     * displays an action mode over the view
     *
     * @param bookmark the touched highlight
     */

    public void onHighlightTouched(final BookmarkItem bookmark) {
        View view = mReader != null ? mReader.getContentView() : null;
        if (view == null) {
            return;
        }

        // Without a mode, a handler that ignores clicks is used just to host the highlight menu.
        if (mCurrentActionMode == null) {
            ReaderActionMode dummyHandler = new ReaderActionMode(new ReaderActionMode.ActionModeHandler() {
                @Override
                public boolean onItemClicked(MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode() {

                }
            }, this);
            mCurrentActionMode = startActionMode(dummyHandler);
        }
        ContextActionModeCallback.ActionModeInfo info;
        if (mCurrentActionMode.getTag() != null) {
            info = (ContextActionModeCallback.ActionModeInfo) mCurrentActionMode.getTag();
        } else {
            info = new ContextActionModeCallback.ActionModeInfo(false, false, bookmark);
        }
        info.setBookMarkItem(bookmark);
        info.setShowHighlightOption(false);
        mCurrentActionMode.setTag(info);
            // Auto-handled modes are not invalidated here.
            if (mCurrentActionMode != null && !mActionModeAutoHandled)
                mCurrentActionMode.invalidate();
    }

    private ActionMode startZoomMode() {
        boolean shouldCreateNewActionMode;
        // A new mode is started unless the current one already shows the zoom option, so repeated
        // pinches reuse it.
        if (mCurrentActionMode == null || mCurrentActionMode.getTag() == null) {
            shouldCreateNewActionMode = true;
        } else {
            ContextActionModeCallback.ActionModeInfo actionModeInfo =
                    (ContextActionModeCallback.ActionModeInfo) mCurrentActionMode.getTag();
            shouldCreateNewActionMode = !actionModeInfo.shouldShowZoomOption();
        }

        if (shouldCreateNewActionMode) {
            mCurrentActionMode = startActionMode(new ReaderActionMode(new ReaderActionMode.ActionModeHandler() {
                @Override
                public boolean onItemClicked(MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode() {
                    // Closing the zoom action mode undoes the zoom.
                    quitZoomMode();
                }
            }, this));
            mUserInteractionsEnabled = false;
            mCurrentActionMode.setTag(new ContextActionModeCallback.ActionModeInfo(true, false, null));
            if (!mActionModeAutoHandled)
                mCurrentActionMode.invalidate();
            mReader.setZoomed(true);
        }
        return mCurrentActionMode;
    }

    void quitZoomMode() {
        if (mReader != null && mReader.isZoomed()) {
            mReader.getReaderNavigation().setShouldCache(false);
            // A true resetZoom means a re-render follows, which the next onPaintEnd ends in IDLE.
            if (mReader.resetZoom()) {
                changeState(State.RENDERING_PAGE);
            } else
                changeState(State.IDLE);
            mReader.setZoomed(false);
        }
        // The field is cleared before finish, and setZoomed(false) has already run, so the destroy
        // callback's nested quitZoomMode sees nothing left to finish.
        ActionMode temp = mCurrentActionMode;
        mCurrentActionMode = null;
        mUserInteractionsEnabled = true;
        if (temp != null && !mActionModeAutoHandled)
            temp.finish();
    }


    public boolean zoomInProgress(float scale) {
        // Reflowable books scale fonts; fixed-layout books start a pinch only from IDLE or
        // PAGE_ZOOMED. Always returns true.
        if (!mReader.isFixedLayout()) {
            changeState(State.FONT_SIZE_SCALING);
        } else if (mState == State.IDLE || mState == State.PAGE_ZOOMED) {
            changeState(State.PAGE_ZOOM_PINCH_STARTED); // the scale was started
        }
        return true;
    }

    public boolean zoomEnd(float scale) {
        // Reflowable books rebuild from scratch: cache cleared, caching off, controller dismissed,
        // state back to IDLE.
        if (!mReader.isFixedLayout()) {
            mReader.clearCache();
            mReader.getReaderNavigation().setShouldCache(false);
            mPageNavigationController.dismiss();
            changeState(State.IDLE);
        } else if (scale != 0) {
            if (mState == State.PAGE_ZOOM_PINCH_STARTED) {
                if (mReader.scaleTo(scale)) {
                    mUserInteractionsEnabled = false;
                    changeState(State.PAGE_ZOOM_IN_PROGRESS);
                }
            }
        }
        return true;
}
}
