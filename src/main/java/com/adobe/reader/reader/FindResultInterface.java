/*
 * One search hit: snippet, 1-based hit index, hit length, and page number.
 */
package com.adobe.reader.reader;

public interface FindResultInterface {
    String getContent();

    int getResultIndex();

    int getResultLength();

    int getPageNumber();

    void release();
}
