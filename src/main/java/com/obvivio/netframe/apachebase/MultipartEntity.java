/*
 * Builds a multipart/form-data HTTP entity from an array of Parts. The constructor picks a random
 * 30-character boundary and puts it in the Content-Type. writeTo and getContentLength both hand
 * the same boundary bytes to Part, so the declared length matches what is written. getContent
 * writes the whole body into memory.
 */
package com.obvivio.netframe.apachebase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * A multipart/form-data body made of parts, written part by part with a random boundary.
 */
public class MultipartEntity extends AbstractHttpEntity {

    private static final char[] BOUNDARY_CHARS =
            "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private final Part[] parts;
    private final byte[] boundary;

    public MultipartEntity(Part[] parts) {
        this.parts = parts;
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        // Draws 30 characters, each picked from the 64 allowed ones.
        for (int i = 0; i < 30; i++) {
            sb.append(BOUNDARY_CHARS[random.nextInt(BOUNDARY_CHARS.length)]);
        }
        this.boundary = sb.toString().getBytes();
        setContentType("multipart/form-data; boundary=" + sb);
    }

    @Override
    public boolean isRepeatable() {
        // writeTo sends the parts again from their sources on every call.
        return true;
    }

    /**
     * -1 (unknown) when a part cannot tell its length.
     */
    @Override
    public long getContentLength() {
        try {
            return Part.getLengthOfParts(parts, boundary);
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public InputStream getContent() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTo(out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        Part.sendParts(out, parts, boundary);
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
