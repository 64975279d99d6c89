package com.adobe.reader.reader.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.adobe.reader.reader.ReaderBase;
import com.adobe.reader.reader.ReaderNavigation;
import com.adobe.reader.reader.ui.theme.CustomTheme;
import com.ebsco.ebscomobile.R;

/**
 * Runs the layout's page turns and owns the page-number bar ("Page X of Y") at the bottom of the
 * layout: a tap in the middle of the page shows or hides it, a page turn or back hides it.
 */
public class PageNavigationController {
    private final RMSDKPageLayout mLayout;
    private ReaderBase mReader;
    private final TextView mPageNumberBar;
    private int mTotalPageCount = 0;

    public PageNavigationController(RMSDKPageLayout layout, ReaderBase reader, Context context, CustomTheme theme) {
        mLayout = layout;
        mReader = reader;
        mPageNumberBar = (TextView) LayoutInflater.from(context).inflate(R.layout.page_number_bar, layout, false);
        // The layout's child switching leaves a view with this tag alone.
        mPageNumberBar.setTag(RMSDKPageLayout.IGNORE_TAG);
        layout.addView(mPageNumberBar);
        setCustomTheme(theme);
    }

    public void setCustomTheme(CustomTheme theme) {
        mPageNumberBar.setBackgroundColor(theme.getColor(CustomTheme.KeysForTint.BACKGROUNDCOLOR));
    }

    /**
     * True when it hid the page-number bar, so that back press is used up.
     */
    public boolean onBackPressed() {
        boolean shown = mPageNumberBar.getVisibility() == View.VISIBLE;
        dismiss();
        return shown;
    }

    public void onOrientationChange() {
        dismiss();
    }

    public void cleanUp() {
        dismiss();
    }

    public void close() {
        mLayout.removeView(mPageNumberBar);
        mReader = null;
    }

    /**
     * The total the bar shows; until it is set, the navigation's page count.
     */
    public void setTotalPageCount(int count) {
        mTotalPageCount = count;
    }

    public void startNavigation(View view, MotionEvent event, Runnable navigation) {
        dismiss();
        navigation.run();
    }

    public void onTap(View view, MotionEvent event) {
        if (mPageNumberBar.getVisibility() == View.VISIBLE) {
            dismiss();
            return;
        }
        ReaderNavigation navigation = mReader.getReaderNavigation();
        int total = mTotalPageCount > 0 ? mTotalPageCount : navigation.pageCount();
        mPageNumberBar.setText(view.getContext().getString(R.string.PAGE_X_OF_Y,
                (int) navigation.currentPagePosition() + 1, total));
        mPageNumberBar.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        mPageNumberBar.setVisibility(View.GONE);
    }
}
