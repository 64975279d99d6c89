// Stand-in for the native RMSDK: the table behind every handle the SDK gives out. 0 is "none".
package com.adobe.reader.rmsdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class Handles {
    private static final AtomicLong sNext = new AtomicLong(1);
    private static final Map<Long, Object> sTable = new ConcurrentHashMap<>();

    static long add(Object object) {
        long handle = sNext.getAndIncrement();
        sTable.put(handle, object);
        return handle;
    }

    static <T> T get(long handle, Class<T> type) {
        Object object = sTable.get(handle);
        return type.isInstance(object) ? type.cast(object) : null;
    }

    static void remove(long handle) {
        sTable.remove(handle);
    }
}
