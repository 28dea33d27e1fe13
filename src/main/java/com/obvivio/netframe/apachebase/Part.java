/*
 * Frames and sizes one part of a multipart/form-data body. A part writes a dash-dash boundary
 * line, Content-Disposition, optional Content-Type and Content-Transfer-Encoding headers, a blank
 * line, its data and a CRLF. sendParts writes every part that way and ends with the closing
 * boundary. length and getLengthOfParts rebuild the same header bytes, so the computed size equals
 * the bytes sent when lengthOfData is exact.
 */
package com.obvivio.netframe.apachebase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * One part of a multipart/form-data body: its headers, then its data.
 */
public abstract class Part {

    static final byte[] CRLF = {'\r', '\n'};
    static final byte[] DASHES = {'-', '-'};

    public abstract String getName();

    public abstract String getContentType();

    public abstract String getCharset();

    public abstract String getTransferEncoding();

    /**
     * Length of the data, without the headers.
     */
    protected abstract long lengthOfData() throws IOException;

    protected abstract void sendData(OutputStream out) throws IOException;

    /**
     * What follows form-data in the Content-Disposition header.
     */
    protected String getDispositionParams() {
        return "; name=\"" + getName() + "\"";
    }

    /**
     * The boundary line and the part's headers, up to the blank line before the data.
     */
    private byte[] header(byte[] boundary) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("Content-Disposition: form-data").append(getDispositionParams()).append("\r\n");
        // A null content type leaves out the whole header, including any charset.
        if (getContentType() != null) {
            sb.append("Content-Type: ").append(getContentType());
            if (getCharset() != null) {
                sb.append("; charset=").append(getCharset());
            }
            sb.append("\r\n");
        }
        if (getTransferEncoding() != null) {
            sb.append("Content-Transfer-Encoding: ").append(getTransferEncoding()).append("\r\n");
        }
        sb.append("\r\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(DASHES);
        out.write(boundary);
        out.write(CRLF);
        // Headers are encoded as UTF-8, so a non-ASCII field name counts its encoded bytes, not
        // its characters, in length.
        out.write(sb.toString().getBytes("UTF-8"));
        return out.toByteArray();
    }

    public void send(OutputStream out, byte[] boundary) throws IOException {
        out.write(header(boundary));
        sendData(out);
        out.write(CRLF);
    }

    public long length(byte[] boundary) throws IOException {
        // Example: a 100-byte header plus 10 data bytes plus the 2-byte CRLF gives 112.
        return header(boundary).length + lengthOfData() + CRLF.length;
    }

    public static void sendParts(OutputStream out, Part[] parts, byte[] boundary) throws IOException {
        for (Part part : parts) {
            part.send(out, boundary);
        }
        out.write(DASHES);
        out.write(boundary);
        out.write(DASHES);
        out.write(CRLF);
    }

    public static long getLengthOfParts(Part[] parts, byte[] boundary) throws IOException {
        long total = 0;
        for (Part part : parts) {
            total += part.length(boundary);
        }
        // Adds the closing line "--", boundary, "--", CRLF. With a 30-byte boundary that adds 36,
        // and an empty parts array gives just those 36.
        return total + DASHES.length + boundary.length + DASHES.length + CRLF.length;
    }
}
