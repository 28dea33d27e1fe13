/*
 * Holds a multipart/form-data request body in memory for Apache HttpClient. Subclasses append
 * encoded parts to the shared out buffer. writeTo sends that buffer and then the closing boundary
 * line. getContentLength and getContent are built from the same two pieces, so all three agree as
 * long as out is not changed between calls.
 */
package com.obvivio.netframe;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * A multipart/form-data body held in memory: subclasses write the parts into out, and the
 * closing boundary is added when the body is written.
 */
public class SimpleMultipartEntity extends AbstractHttpEntity {

    /**
     * Hex form of the current time, e.g. 255 ms gives "-----ff". It is fixed at construction so
     * the Content-Type header and the closing line use the same boundary.
     */
    protected final String boundary = "-----" + Long.toHexString(System.currentTimeMillis());
    protected ByteArrayOutputStream out = new ByteArrayOutputStream();

    public SimpleMultipartEntity() {
        setContentType("multipart/form-data; boundary=" + boundary);
    }

    private byte[] closing() {
        return ("--" + boundary + "--\r\n").getBytes();
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        return out.size() + closing().length;
    }

    @Override
    public InputStream getContent() throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Writes into a fresh buffer, so each call returns a new stream that starts at the first
        // byte.
        writeTo(body);
        return new ByteArrayInputStream(body.toByteArray());
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        outstream.write(out.toByteArray());
        outstream.write(closing());
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
