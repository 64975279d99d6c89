package com.adobe.reader.reader.ui.theme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * The reading theme's colours: a light theme with yellow highlights, a blue selection and a white
 * page.
 */
public class CustomTheme {
    public enum KeysForTint {
        HIGHLIGHTCOLOR, SELECTIONCOLOR, BACKGROUNDCOLOR
    }

    /**
     * Indexed by the ordinal of KeysForTint.
     */
    private final int[] mColors = {Color.YELLOW, 0xFF3399FF, Color.WHITE};

    public int getColor(KeysForTint key) {
        return mColors[key.ordinal()];
    }

    /**
     * Six hex digits RRGGBB without '#' or alpha, so white is "FFFFFF".
     */
    public String getColorInHex(KeysForTint key) {
        return String.format("%06X", getColor(key) & 0xFFFFFF);
    }

    /**
     * A copy of the page multiplied onto the background colour: the page's white becomes the
     * background and dark text stays dark. With the white background the copy looks the same.
     */
    public Bitmap applyFilter(Bitmap bitmap) {
        Bitmap filtered = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(filtered);
        canvas.drawColor(getColor(KeysForTint.BACKGROUNDCOLOR));
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return filtered;
    }
}
