package com.adobe.reader.reader.ui;

import android.view.MenuItem;

public class ReaderActionMode extends ContextActionModeCallback {
    public interface ActionModeHandler {
        boolean onItemClicked(MenuItem item);

        void onDestroyActionMode();
    }

    public ReaderActionMode(ActionModeHandler handler, RMSDKPageLayout layout) {
        super(layout);
        throw new UnsupportedOperationException("TODO");
    }

    public void setPageLayout(RMSDKPageLayout layout) {
        throw new UnsupportedOperationException("TODO");
    }
}
