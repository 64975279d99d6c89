// Stand-in for the native RMSDK: receives a reader's asynchronous answers.
package com.adobe.reader.rmsdk.async;

public interface ReaderAsyncResultHandler {
    /** The ordinal is the native message code: 5 repaint, 6 render done, 8 and 9 selection. */
    enum READER_ASYNC_MESSAGES {
        RAM_CREATED, RAM_VIEWPORT_SET, RAM_FONT_SIZE_SET, RAM_MARGINS_SET, RAM_NAVIGATED,
        RAM_REPAINT, RAM_RENDER_DONE, RAM_SEARCH_DONE, RAM_SELECTION_STARTED, RAM_SELECTION_UPDATED
    }

    void handleAsyncResult(ReaderAsyncResult readerAsyncResult);
}
