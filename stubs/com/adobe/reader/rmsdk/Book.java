// Stand-in for the native RMSDK: a book read from its file into plain text (EPUB as a zip, PDF
// through PDFBox), with its metadata, parts (spine items or PDF pages), links and link targets.
package com.adobe.reader.rmsdk;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDPageLabels;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class Book {
    private static final Pattern TOKEN = Pattern.compile("<!--.*?-->|<!\\[CDATA\\[(.*?)]]>|<[!?][^>]*>"
            + "|<(/?)([^\\s/>]+)((?:[^>\"']|\"[^\"]*\"|'[^']*')*?)(/?)>|([^<]+)", Pattern.DOTALL);
    private static final Pattern ATTRIBUTE = Pattern.compile("([^\\s=/]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");
    private static final Pattern ENTITY = Pattern.compile("&(#[xX][0-9a-fA-F]+|#[0-9]+|[a-zA-Z]+);");
    /** Elements whose start and end end a line of text. */
    private static final Set<String> BLOCKS = Set.of("body", "p", "div", "h1", "h2", "h3", "h4", "h5", "h6", "li",
            "ul", "ol", "dl", "dt", "dd", "tr", "table", "blockquote", "pre", "hr", "section", "article", "header",
            "footer", "nav", "aside", "figure", "figcaption");
    private static final Set<String> HIDDEN = Set.of("head", "script", "style");

    final String path;
    final Map<String, String> metadata = new HashMap<>();
    /** The book's plain text; lines end with '\n'. */
    String text = "";
    private final StringBuilder mText = new StringBuilder();
    /** Where each spine item (EPUB) or page (PDF) starts in the text. */
    final List<Integer> parts = new ArrayList<>();
    /** PDF only: each character's box on its page (left, top, width, height in points; null between words). */
    final List<float[]> boxes = new ArrayList<>();
    final List<Float> pageWidths = new ArrayList<>(), pageHeights = new ArrayList<>();
    String[] pageLabels;
    /** Links as (start, end) text ranges and their targets: a URL, or a key of anchors. */
    final List<int[]> linkRanges = new ArrayList<>();
    final List<String> linkTargets = new ArrayList<>();
    /** Link targets inside the book ("path" or "path#id") and their text offsets. */
    final Map<String, Integer> anchors = new HashMap<>();
    boolean pdf, epub3, fixedLayout, rightToLeft, encrypted;

    Book(String path) {
        this.path = path;
        for (String key : new String[]{"DC.title", "DC.creator", "DC.publisher", "DC.date"}) metadata.put(key, "");
    }

    /** Reads the book file; without content only the metadata (and EPUB package facts) are read. */
    static Book read(String path, String password, boolean content) throws IOException {
        Book book = new Book(path);
        if (path.toLowerCase(Locale.ROOT).endsWith(".pdf")) book.readPdf(password, content);
        else book.readEpub(content);
        book.text = book.mText.toString();
        return book;
    }

    /** The target of the link over this text offset, or null. */
    String linkAt(int offset) {
        for (int i = 0; i < linkRanges.size(); i++) {
            if (linkRanges.get(i)[0] <= offset && offset < linkRanges.get(i)[1]) return linkTargets.get(i);
        }
        return null;
    }

    /** The text offset of an internal link target; a missing fragment falls back to its file. */
    Integer anchor(String target) {
        Integer offset = anchors.get(target);
        return offset != null || target.indexOf('#') < 0 ? offset : anchors.get(target.substring(0, target.indexOf('#')));
    }

    private void readPdf(String password, boolean content) throws IOException {
        pdf = fixedLayout = true;
        try (PDDocument document = Loader.loadPDF(new File(path), password)) {
            encrypted = document.isEncrypted();
            PDDocumentInformation info = document.getDocumentInformation();
            metadata.put("DC.title", info.getTitle() == null ? "" : info.getTitle());
            metadata.put("DC.creator", info.getAuthor() == null ? "" : info.getAuthor());
            metadata.put("DC.date", info.getCreationDate() == null ? "" : String.format(Locale.ROOT, "%tF", info.getCreationDate()));
            if (!content) return;
            PDPageLabels labels = document.getDocumentCatalog().getPageLabels();
            pageLabels = labels == null ? null : labels.getLabelsByPageIndices();
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String string, List<TextPosition> positions) {
                    for (TextPosition p : positions) {
                        for (char c : p.getUnicode().toCharArray()) {
                            add(c, new float[]{p.getXDirAdj(), p.getYDirAdj() - p.getHeightDir(), p.getWidthDirAdj(), p.getHeightDir()});
                        }
                    }
                }

                @Override
                protected void writeWordSeparator() {
                    add(' ', null);
                }

                @Override
                protected void writeLineSeparator() {
                    add('\n', null);
                }
            };
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                parts.add(mText.length());
                PDRectangle box = document.getPage(i).getMediaBox();
                pageWidths.add(box.getWidth());
                pageHeights.add(box.getHeight());
                stripper.setStartPage(i + 1);
                stripper.setEndPage(i + 1);
                stripper.getText(document);
                if (mText.length() > 0 && mText.charAt(mText.length() - 1) != '\n') add('\n', null);
            }
        }
    }

    private void add(char c, float[] box) {
        mText.append(c);
        boxes.add(box);
    }

    private void readEpub(boolean content) throws IOException {
        try (ZipFile zip = new ZipFile(path)) {
            String[] opf = {null};
            new Scanner() {
                void start(String name, Map<String, String> attributes) {
                    if (name.equals("rootfile") && opf[0] == null) opf[0] = attributes.get("full-path");
                }
            }.scan(entry(zip, "META-INF/container.xml"));
            Map<String, String> manifest = new HashMap<>();
            List<String> spine = new ArrayList<>();
            new Scanner() {
                String mField;

                void start(String name, Map<String, String> attributes) {
                    mField = null;
                    switch (name) {
                        case "package": epub3 = attributes.getOrDefault("version", "").startsWith("3"); break;
                        case "title": case "creator": case "publisher": case "date": mField = "DC." + name; break;
                        case "meta": mField = "rendition:layout".equals(attributes.get("property")) ? "layout" : null; break;
                        case "item": manifest.put(attributes.get("id"), attributes.get("href")); break;
                        case "itemref": spine.add(attributes.get("idref")); break;
                        case "spine": rightToLeft = "rtl".equals(attributes.get("page-progression-direction")); break;
                        default: break;
                    }
                }

                void end(String name) {
                    mField = null;
                }

                void text(String string) {
                    if ("layout".equals(mField)) fixedLayout = string.trim().equals("pre-paginated");
                    else if (mField != null && metadata.get(mField).isEmpty()) metadata.put(mField, string.trim());
                }
            }.scan(entry(zip, opf[0]));
            if (!content) return;
            for (String id : spine) {
                String chapter = target(opf[0], manifest.get(id));
                endLine();
                parts.add(mText.length());
                anchors.put(chapter, mText.length());
                readXhtml(chapter, entry(zip, chapter));
            }
        }
    }

    /** Appends an XHTML file as text: block elements end lines, links and element ids are kept. */
    private void readXhtml(String chapter, String xhtml) throws IOException {
        new Scanner() {
            int mHidden;
            int mLinkStart;
            String mLinkTarget;

            void start(String name, Map<String, String> attributes) throws IOException {
                if (HIDDEN.contains(name)) {
                    mHidden++;
                    return;
                }
                if (BLOCKS.contains(name)) endLine();
                else if (name.equals("br")) mText.append('\n');
                if (attributes.containsKey("id")) anchors.put(chapter + "#" + attributes.get("id"), mText.length());
                if (name.equals("a") && attributes.containsKey("href")) {
                    mLinkStart = mText.length();
                    mLinkTarget = target(chapter, attributes.get("href"));
                }
            }

            void end(String name) {
                if (HIDDEN.contains(name)) mHidden--;
                else if (BLOCKS.contains(name)) endLine();
                else if (name.equals("a") && mLinkTarget != null) {
                    linkRanges.add(new int[]{mLinkStart, mText.length()});
                    linkTargets.add(mLinkTarget);
                    mLinkTarget = null;
                }
            }

            void text(String string) {
                if (mHidden > 0) return;
                for (char c : string.toCharArray()) {
                    if (!Character.isWhitespace(c)) mText.append(c);
                    else if (mText.length() > 0 && " \n".indexOf(mText.charAt(mText.length() - 1)) < 0) mText.append(' ');
                }
            }
        }.scan(xhtml);
    }

    /** Ends the current line; a trailing space becomes the line break, so no offset moves. */
    private void endLine() {
        int last = mText.length() - 1;
        if (last < 0 || mText.charAt(last) == '\n') return;
        if (mText.charAt(last) == ' ') mText.setCharAt(last, '\n');
        else mText.append('\n');
    }

    /** An href resolved against the file it is in: a zip path (with its fragment), or the URL itself. */
    private static String target(String base, String href) throws IOException {
        if (href.matches("[a-zA-Z][a-zA-Z0-9+.-]*:.*")) return href;
        try {
            URI uri = new URI(null, null, "/" + base, null).resolve(href);
            return uri.getPath().substring(1) + (uri.getFragment() == null ? "" : "#" + uri.getFragment());
        } catch (URISyntaxException | IllegalArgumentException e) {
            throw new IOException("Bad link " + href + " in " + base, e);
        }
    }

    private static String entry(ZipFile zip, String name) throws IOException {
        ZipEntry entry = name == null ? null : zip.getEntry(name);
        if (entry == null) throw new IOException("Missing " + name + " in " + zip.getName());
        return new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
    }

    static String decode(String string) {
        Matcher m = ENTITY.matcher(string);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String entity = m.group(1);
            String value = entity.startsWith("#x") || entity.startsWith("#X") ? new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)))
                    : entity.startsWith("#") ? new String(Character.toChars(Integer.parseInt(entity.substring(1))))
                    : switch (entity) {
                        case "lt" -> "<";
                        case "gt" -> ">";
                        case "amp" -> "&";
                        case "quot" -> "\"";
                        case "apos" -> "'";
                        case "nbsp" -> "\u00a0";
                        default -> m.group();
                    };
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        return m.appendTail(out).toString();
    }

    /** A lenient XML reader: element names without their prefix, attributes and text decoded; an empty
     * element gives a start and an end. */
    private abstract static class Scanner {
        void start(String name, Map<String, String> attributes) throws IOException {
        }

        void end(String name) {
        }

        void text(String string) {
        }

        final void scan(String xml) throws IOException {
            Matcher m = TOKEN.matcher(xml);
            while (m.find()) {
                if (m.group(1) != null) text(m.group(1));
                else if (m.group(6) != null) text(decode(m.group(6)));
                else if (m.group(3) != null) {
                    String name = m.group(3).substring(m.group(3).indexOf(':') + 1).toLowerCase(Locale.ROOT);
                    if (!m.group(2).isEmpty()) {
                        end(name);
                        continue;
                    }
                    Map<String, String> attributes = new HashMap<>();
                    Matcher attribute = ATTRIBUTE.matcher(m.group(4));
                    while (attribute.find()) attributes.put(attribute.group(1), decode(attribute.group(2) != null ? attribute.group(2) : attribute.group(3)));
                    start(name, attributes);
                    if (!m.group(5).isEmpty()) end(name);
                }
            }
        }
    }
}
