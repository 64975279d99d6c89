package com.adobe.reader.reader;

/**
 * Navigation of a Readium reader. Its moves are reported as page info, not as internal
 * navigation, so the report of the new page is what ends a pending navigation.
 */
public class ReadiumReaderNavigation extends ReaderNavigation {
    public ReadiumReaderNavigation(ReadiumReader reader) {
        super(reader);
    }

    @Override
    public void pageNavigated(PageInfo info) {
        unsetNavigationPending();
        super.pageNavigated(info);
    }
}
