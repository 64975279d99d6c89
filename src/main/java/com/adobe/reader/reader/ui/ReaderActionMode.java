package com.adobe.reader.reader.ui;

import android.view.ActionMode;
import android.view.MenuItem;

/**
 * The reader layout's contextual bar. Item clicks and the bar's end go to the bar's own handling
 * first, then to the handler (the zoom bar's handler leaves zoom mode when the bar ends).
 */
public class ReaderActionMode extends ContextActionModeCallback {
    public interface ActionModeHandler {
        boolean onItemClicked(MenuItem item);

        void onDestroyActionMode();
    }

    private final ActionModeHandler mHandler;

    public ReaderActionMode(ActionModeHandler handler, RMSDKPageLayout layout) {
        super(layout);
        mHandler = handler;
    }

    public void setPageLayout(RMSDKPageLayout layout) {
        mRMSDKPageLayout = layout;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean handled = super.onActionItemClicked(mode, item);
        return mHandler.onItemClicked(item) || handled;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        super.onDestroyActionMode(mode);
        mHandler.onDestroyActionMode();
    }
}
