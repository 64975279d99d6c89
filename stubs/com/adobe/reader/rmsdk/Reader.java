// Stand-in for the native RMSDK: an open reader of a book — its viewport and settings, the book laid
// out into screens, highlights, hit tests and painting. Callers lock the reader around its use.
package com.adobe.reader.rmsdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.adobe.reader.reader.ui.RMSDKWebView;
import com.adobe.reader.utils.Matrix;

import java.util.ArrayList;
import java.util.List;

final class Reader {
    /** The viewport of a reflowable book before the app sets one. */
    private static final double DEFAULT_WIDTH = 600, DEFAULT_HEIGHT = 800;

    /** Characters at x + i * charWidth, from top down by height; text drawn at size with its baseline at top + size. */
    static final class Run {
        final int start, end;
        final float x, top, charWidth, height, size;

        Run(int start, int end, float x, float top, float charWidth, float height, float size) {
            this.start = start;
            this.end = end;
            this.x = x;
            this.top = top;
            this.charWidth = charWidth;
            this.height = height;
            this.size = size;
        }
    }

    /** The text range [start, end) one screen shows, and where its characters are. */
    static final class Screen {
        int start, end;
        final List<Run> runs = new ArrayList<>();
    }

    final Book mBook;
    double mWidth, mHeight, mTop, mRight, mBottom, mLeft;
    int mFontSize = 16, mPagingMode;
    boolean mShowPageNumbers, mAutoRedraw = true;
    Bitmap mSurface;
    RMSDKWebView mWebView;
    volatile RMSDKEventManager.RMSDKEventListener mListener;
    final Matrix mNavigation = new Matrix(), mEnvironment = new Matrix();
    /** Per HIGHLIGHT_TYPE ordinal: {start, end, colour}. */
    final List<List<int[]>> mHighlights = List.of(new ArrayList<>(), new ArrayList<>());
    List<Screen> mScreens;
    int mScreen;

    Reader(Book book) {
        mBook = book;
        mWidth = book.pdf && !book.pageWidths.isEmpty() ? book.pageWidths.get(0) : DEFAULT_WIDTH;
        mHeight = book.pdf && !book.pageHeights.isEmpty() ? book.pageHeights.get(0) : DEFAULT_HEIGHT;
        layout();
    }

    boolean isReadium() {
        return mBook.epub3;
    }

    /**
     * Lays the book out for the viewport, font size and margins, keeping the screen that holds the
     * current screen's first character. Reflowable text goes in lines of monospaced characters
     * (width fontSize / 2, line height 1.5 * fontSize) and each spine item starts a new screen;
     * fixed layout has one screen per part: a PDF page scaled to fit, or a spine item's lines.
     */
    void layout() {
        int keep = mScreens == null ? 0 : screen().start;
        String text = mBook.text;
        float charWidth = mFontSize / 2f, lineHeight = mFontSize * 1.5f;
        int columns = Math.max(1, (int) ((mWidth - mLeft - mRight) / charWidth));
        int rows = Math.max(1, (int) ((mHeight - mTop - mBottom) / lineHeight));
        mScreens = new ArrayList<>();
        List<Integer> parts = mBook.parts;
        if (mBook.fixedLayout) {
            for (int i = 0; i < parts.size(); i++) {
                Screen screen = new Screen();
                screen.start = parts.get(i);
                screen.end = i + 1 < parts.size() ? parts.get(i + 1) : text.length();
                if (mBook.pdf) {
                    float w = mBook.pageWidths.get(i), h = mBook.pageHeights.get(i);
                    float scale = (float) Math.min(mWidth / w, mHeight / h);
                    float left = (float) (mWidth - w * scale) / 2, top = (float) (mHeight - h * scale) / 2;
                    for (int c = screen.start; c < screen.end; c++) {
                        float[] b = mBook.boxes.get(c);
                        if (b != null) {
                            screen.runs.add(new Run(c, c + 1, left + b[0] * scale, top + b[1] * scale, b[2] * scale,
                                    b[3] * scale, b[3] * scale));
                        }
                    }
                } else {
                    for (int[] line : lines(text, screen.start, screen.end, columns)) {
                        screen.runs.add(new Run(line[0], line[1], (float) mLeft,
                                (float) mTop + screen.runs.size() * lineHeight, charWidth, lineHeight, mFontSize));
                    }
                }
                mScreens.add(screen);
            }
        } else {
            Screen screen = null;
            for (int[] line : lines(text, 0, text.length(), columns)) {
                if (screen == null || screen.runs.size() == rows || (parts.contains(line[0]) && line[0] > screen.start)) {
                    screen = new Screen();
                    screen.start = mScreens.isEmpty() ? 0 : line[0];
                    mScreens.add(screen);
                }
                screen.runs.add(new Run(line[0], line[1], (float) mLeft,
                        (float) mTop + screen.runs.size() * lineHeight, charWidth, lineHeight, mFontSize));
            }
            for (int i = 0; i < mScreens.size(); i++) {
                mScreens.get(i).end = i + 1 < mScreens.size() ? mScreens.get(i + 1).start : text.length();
            }
        }
        if (mScreens.isEmpty()) {
            Screen empty = new Screen();
            empty.end = text.length();
            mScreens.add(empty);
        }
        mScreen = screenOf(keep);
    }

    /** Lines of at most columns characters, broken at the last space that fits (which then belongs to no line) or at '\n'. */
    private static List<int[]> lines(String text, int from, int to, int columns) {
        List<int[]> lines = new ArrayList<>();
        for (int p = from, next; p < to; p = next) {
            int lineEnd = text.indexOf('\n', p);
            if (lineEnd < 0 || lineEnd > to) lineEnd = to;
            int end = Math.min(p + columns, lineEnd);
            next = end == lineEnd ? lineEnd + 1 : end;
            int space = text.lastIndexOf(' ', end);
            if (end < lineEnd && space > p) {
                end = space;
                next = space + 1;
            }
            lines.add(new int[]{p, end});
        }
        return lines;
    }

    Screen screen() {
        return mScreens.get(mScreen);
    }

    /** The screen showing this offset (the last one for the end of the book). */
    int screenOf(int offset) {
        int index = 0;
        while (index + 1 < mScreens.size() && mScreens.get(index + 1).start <= offset) index++;
        return index;
    }

    String pageName(int screen) {
        return mBook.pageLabels != null ? mBook.pageLabels[screen] : Integer.toString(screen + 1);
    }

    double naturalWidth() {
        return mBook.pdf && !mBook.pageWidths.isEmpty() ? mBook.pageWidths.get(mScreen) : mWidth;
    }

    double naturalHeight() {
        return mBook.pdf && !mBook.pageHeights.isEmpty() ? mBook.pageHeights.get(mScreen) : mHeight;
    }

    /** The boxes (left, top, right, bottom, before the navigation matrix) of [start, end) on the current screen, one per run. */
    List<float[]> boxes(int start, int end) {
        List<float[]> boxes = new ArrayList<>();
        for (Run r : screen().runs) {
            int a = Math.max(start, r.start), b = Math.min(end, r.end);
            if (a < b) boxes.add(new float[]{r.x + (a - r.start) * r.charWidth, r.top, r.x + (b - r.start) * r.charWidth, r.top + r.height});
        }
        return boxes;
    }

    /** A box in view coordinates, through the navigation matrix's scale and translation. */
    float[] toView(float[] box) {
        Matrix m = mNavigation;
        return new float[]{(float) (m.a * box[0] + m.tx), (float) (m.d * box[1] + m.ty), (float) (m.a * box[2] + m.tx), (float) (m.d * box[3] + m.ty)};
    }

    /** The offset of the character under a view point on the current screen; with force the nearest one. -1 when none. */
    int hit(double viewX, double viewY, boolean force) {
        double x = (viewX - mNavigation.tx) / mNavigation.a, y = (viewY - mNavigation.ty) / mNavigation.d;
        int best = -1;
        double bestDistance = Double.MAX_VALUE;
        for (Run r : screen().runs) {
            if (r.end == r.start) continue;
            int c = Math.max(0, Math.min(r.end - r.start - 1, (int) Math.floor((x - r.x) / r.charWidth)));
            double left = r.x + c * r.charWidth;
            double dx = Math.max(0, Math.max(left - x, x - left - r.charWidth));
            double dy = Math.max(0, Math.max(r.top - y, y - r.top - r.height));
            double distance = dx * dx + dy * dy;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = r.start + c;
            }
        }
        return bestDistance == 0 || force ? best : -1;
    }

    /** Draws the current screen onto the surface: background, page number, highlights under the text, then the text. */
    void paint(int x, int y, int width, int height, int selectionColor) {
        Canvas canvas = new Canvas(mSurface);
        canvas.clipRect(x, y, x + width, y + height);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.MONOSPACE);
        if (mShowPageNumbers) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(mFontSize * 0.75f);
            paint.setColor(Color.GRAY);
            canvas.drawText(pageName(mScreen), (float) mWidth / 2, (float) mHeight - mFontSize / 2f, paint);
            paint.setTextAlign(Paint.Align.LEFT);
        }
        canvas.translate((float) mNavigation.tx, (float) mNavigation.ty);
        canvas.scale((float) mNavigation.a, (float) mNavigation.d);
        for (int type = Types.HIGHLIGHT_TYPE.HT_ANNOTATION.getNumVal(); type >= 0; type--) {
            for (int[] highlight : mHighlights.get(type)) {
                paint.setColor(type == Types.HIGHLIGHT_TYPE.HT_SELECTION.getNumVal() ? selectionColor : highlight[2]);
                for (float[] box : boxes(highlight[0], highlight[1])) canvas.drawRect(box[0], box[1], box[2], box[3], paint);
            }
        }
        paint.setColor(Color.BLACK);
        for (Run r : screen().runs) {
            paint.setTextSize(r.size);
            paint.setTextScaleX(1);
            paint.setTextScaleX(r.charWidth / paint.measureText("M"));
            canvas.drawText(mBook.text, r.start, r.end, r.x, r.top + r.size, paint);
        }
    }

    /** The current screen as a simple XHTML page, a paragraph per line of text. */
    String xhtml() {
        StringBuilder body = new StringBuilder();
        for (String paragraph : mBook.text.substring(screen().start, screen().end).split("\n")) {
            body.append("<p>").append(escape(paragraph)).append("</p>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
                + escape(pageName(mScreen)) + "</title></head><body style=\"font-size:" + mFontSize + "px;margin:" + mTop
                + "px " + mRight + "px " + mBottom + "px " + mLeft + "px\">" + body + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
