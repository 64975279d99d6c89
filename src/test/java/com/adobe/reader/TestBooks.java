/*
 * Writes small EPUB and PDF files into a books folder under the app's files directory, the folder
 * that tests then expect the library to list. EPUBs are zipped by hand from the given chapter
 * bodies; PDFs are drawn with PDFBox, one text line per page. waitFor polls a condition while
 * running the main looper's queued work, and startLibrary and open use it to drive the activity
 * the way a user would, returning once the app has settled.
 */
package com.adobe.reader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.adobe.reader.reader.ReaderBase;
import com.adobe.reader.reader.ui.RMSDKPageLayout;
import com.ebsco.ebscomobile.R;
import com.ebsco.ebscomobile.ReaderMainActivity;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test books made on the fly in the library folder, and the steps to open one through the app.
 */
public final class TestBooks {
    /**
     * Only static helpers; no instances.
     */
    private TestBooks() {
    }

    public static File libraryFolder(Context context) {
        File folder = new File(context.getFilesDir(), "books");
        // Creates the folder on first use and does nothing when it already exists.
        folder.mkdirs();
        return folder;
    }

    /**
     * An EPUB of the given package version ("2.0" or "3.0"); each chapter is the body of one XHTML
     * file in the spine. opfExtra goes into the OPF's metadata, spineAttributes into its spine tag.
     */
    public static File epub(Context context, String fileName, String version, String title, String author,
                            String opfExtra, String spineAttributes, String... chapters) throws IOException {
        // A second book with the same file name overwrites the first.
        File file = new File(libraryFolder(context), fileName);
        StringBuilder manifest = new StringBuilder(), spine = new StringBuilder();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // The EPUB container format expects the mimetype entry first in the archive.
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
                    + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile "
                    + "full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            // Chapter i becomes OEBPS/ch{i}.xhtml with manifest id ch{i} and one spine itemref, so
            // two chapters are read in the order ch0, ch1.
            for (int i = 0; i < chapters.length; i++) {
                put(zip, "OEBPS/ch" + i + ".xhtml", "<?xml version=\"1.0\"?><html xmlns=\"http://www.w3.org/1999/xhtml\">"
                        + "<head><title>c" + i + "</title></head><body>" + chapters[i] + "</body></html>");
                manifest.append("<item id=\"ch").append(i).append("\" href=\"ch").append(i)
                        .append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"ch").append(i).append("\"/>");
            }
            // Written last because it needs the manifest and spine built in the loop. A null title
            // or author leaves that element out, and the identifier is the file name, so books
            // with different names differ. All text is inserted as given, without XML escaping.
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\""
                    + version + "\" unique-identifier=\"id\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                    + (title == null ? "" : "<dc:title>" + title + "</dc:title>")
                    + (author == null ? "" : "<dc:creator>" + author + "</dc:creator>")
                    + "<dc:identifier id=\"id\">" + fileName + "</dc:identifier>" + opfExtra + "</metadata><manifest>"
                    + manifest + "</manifest><spine " + spineAttributes + ">" + spine + "</spine></package>");
        }
        return file;
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        // Each entry is one UTF-8 text file.
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /**
     * A PDF with one line of text on each page.
     */
    public static File pdf(Context context, String fileName, String... pages) throws IOException {
        File file = new File(libraryFolder(context), fileName);
        try (PDDocument document = new PDDocument()) {
            for (String text : pages) {
                // A new PDPage is US Letter by default, 612 by 792 points.
                PDPage page = new PDPage();
                document.addPage(page);
                try (PDPageContentStream stream = new PDPageContentStream(document, page)) {
                    stream.beginText();
                    stream.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 14);
                    // PDF coordinates start at the bottom left, so the text begins one inch from
                    // the left and 92 points below the top.
                    stream.newLineAtOffset(72, 700);
                    stream.showText(text);
                    stream.endText();
                }
            }
            document.save(file);
        }
        return file;
    }

    /**
     * Idles the main looper until the condition holds, failing after 15 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs everything posted to the main thread so far, such as results that background
            // work hands back to the UI.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Fails once the 15 000 ms deadline passes; the condition is always checked before
            // this, so one late success still counts.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                // A short pause between polls gives background threads time to make progress.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Starts the app past the authorization screen (the user's own skip), showing the library.
     */
    public static ReaderMainActivity startLibrary() {
        // Set before the activity is built, so onCreate skips the authorization screen even on a
        // device with no activation.
        AppStates.sharedAppStates().setHasSkippedActivation(true);
        ReaderMainActivity activity = Robolectric.buildActivity(ReaderMainActivity.class).setup().get();
        // Flushes work that creation posted, so the library adapter is in place when the caller
        // looks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Chooses the book with this title in the library view and waits until its reader is READY and
     * the reader view is idle.
     */
    public static ReaderBase open(ReaderMainActivity activity, String title) {
        ListView library = activity.findViewById(R.id.library_view);
        int position = -1;
        for (int i = 0; i < library.getCount(); i++) {
            if (title.equals(((com.adobe.reader.contentInfo.ContentRecord) library.getItemAtPosition(i)).title()))
                position = i;
        }
        assertTrue("no book titled " + title, position >= 0);
        // Cleared first, so the wait below cannot be satisfied by a reader left from an earlier
        // book.
        ReaderApp.setReader(null);
        shadowOf(library).performItemClick(position);
        waitFor(() -> ReaderApp.getReader() != null && ReaderApp.getReader().isLoaded());
        RMSDKPageLayout layout = activity.findViewById(R.id.reader_view);
        // The layout's state is private, so it is read by reflection.
        waitFor(() -> ReflectionHelpers.getField(layout, "mState") == RMSDKPageLayout.State.IDLE);
        return ReaderApp.getReader();
    }
}
