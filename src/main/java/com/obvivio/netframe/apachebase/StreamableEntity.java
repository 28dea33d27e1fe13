package com.obvivio.netframe.apachebase;

/**
 * The multipart body of an HttpRequest with files.
 */
public class StreamableEntity extends MultipartEntity {

    public StreamableEntity(EntityPart[] parts) {
        super(parts);
    }
}
