/*
 * Sends a text field as a UTF-8 text/plain part with 8bit encoding. The value is encoded once in
 * the constructor, so the length and the data always agree.
 */
package com.obvivio.netframe.apachebase;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A text field of a multipart body, sent as UTF-8.
 */
public class StringPart extends PartBase {

    private final byte[] content;

    public StringPart(String name, String value) {
        super(name, "text/plain", "UTF-8", "8bit");
        this.content = value.getBytes(Charset.forName("UTF-8"));
    }

    @Override
    protected long lengthOfData() {
        return content.length;
    }

    @Override
    protected void sendData(OutputStream out) throws IOException {
        out.write(content);
    }
}
