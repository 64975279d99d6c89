package com.adobe.reader.contentInfo;

class TagInfo {
    TagInfo(long handle) {
        throw new UnsupportedOperationException("TODO");
    }

    String tagId() {
        throw new UnsupportedOperationException("TODO");
    }
}
