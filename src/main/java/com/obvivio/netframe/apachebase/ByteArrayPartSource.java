/*
 * Serves an in-memory byte array as a PartSource, so a FilePart can send bytes that never were a
 * file.
 */
package com.obvivio.netframe.apachebase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A PartSource over bytes held in memory.
 */
public class ByteArrayPartSource implements PartSource {

    private final String fileName;
    private final byte[] bytes;

    public ByteArrayPartSource(String fileName, byte[] bytes) {
        this.fileName = fileName;
        this.bytes = bytes;
    }

    @Override
    public long getLength() {
        return bytes.length;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public InputStream createInputStream() {
        // Returns a new stream on every call, so the part can be written more than once.
        return new ByteArrayInputStream(bytes);
    }
}
