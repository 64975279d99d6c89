package com.adobe.reader.reader.ui.theme;

import android.graphics.Bitmap;

public class CustomTheme {
    public enum KeysForTint {
        HIGHLIGHTCOLOR, SELECTIONCOLOR, BACKGROUNDCOLOR
    }

    public int getColor(KeysForTint key) {
        throw new UnsupportedOperationException("TODO");
    }

    public String getColorInHex(KeysForTint key) {
        throw new UnsupportedOperationException("TODO");
    }

    public Bitmap applyFilter(Bitmap bitmap) {
        throw new UnsupportedOperationException("TODO");
    }
}
