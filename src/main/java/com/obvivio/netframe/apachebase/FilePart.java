/*
 * Sends a file field of a multipart body. The Content-Disposition gains a filename, the type is
 * application/octet-stream with binary transfer encoding, and the data is copied from the
 * PartSource each time the part is sent.
 */
package com.obvivio.netframe.apachebase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file field of a multipart body, read from its PartSource when the body is written.
 */
public class FilePart extends PartBase {

    private final PartSource source;

    public FilePart(String name, PartSource source) {
        super(name, "application/octet-stream", null, "binary");
        this.source = source;
    }

    /**
     * Wraps the file in a PartSource that opens the file only when the data is sent.
     */
    public FilePart(String name, final File file) throws FileNotFoundException {
        this(name, new PartSource() {
            @Override
            public long getLength() {
                return file.length();
            }

            @Override
            public String getFileName() {
                return file.getName();
            }

            @Override
            public InputStream createInputStream() throws IOException {
                return new FileInputStream(file);
            }
        });
        // Checked after this(...) because Java requires the constructor call to come first. A path
        // that is not a readable regular file throws FileNotFoundException.
        if (!file.isFile() || !file.canRead()) {
            throw new FileNotFoundException("File is not readable: " + file.getPath());
        }
    }

    public String getFileName() {
        return source.getFileName();
    }

    @Override
    protected String getDispositionParams() {
        return super.getDispositionParams() + "; filename=\"" + getFileName() + "\"";
    }

    @Override
    protected long lengthOfData() {
        // Taken from the source, so it must match the bytes sendData copies, or the computed
        // Content-Length differs from the bytes sent.
        return source.getLength();
    }

    @Override
    protected void sendData(OutputStream out) throws IOException {
        InputStream in = source.createInputStream();
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // Closes the stream even when a write fails.
            in.close();
        }
    }
}
