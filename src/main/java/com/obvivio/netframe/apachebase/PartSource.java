package com.obvivio.netframe.apachebase;

import java.io.IOException;
import java.io.InputStream;

/**
 * An interface used for streaming parts from arbitrary sources.
 */
public interface PartSource {

    /**
     * Number of bytes the source provides.
     */
    long getLength();

    /**
     * Gets filename of part's source file. E.g. if the name of source file under the
     * {@link #createInputStream()} is /path/system.log then this {@link #getFileName()}
     * method should return "system.log".
     * @return the filename
     */
    String getFileName();

    /**
     * @return fresh input stream to source file of the stream
     * @throws IOException Thrown if {@link InputStream} could not be created.
     */
    InputStream createInputStream() throws IOException;

}
