package com.adobe.reader.reader;

public class ReadiumSearchReader extends SearchReader<SearchResultItemInfo> {
    public ReadiumSearchReader(ReadiumReader reader) {
        super(reader);
    }

    @Override
    protected void handleSearchItemSelection(FindResultInterface result) {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    protected void startSearch() {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    protected void stopBackgroundProcessing() {
        throw new UnsupportedOperationException("TODO");
    }
}
