package com.obvivio.netframe.apachebase;

/**
 * A part of the body that a StreamableEntity writes for an HttpRequest with files.
 */
public abstract class EntityPart extends Part {
}
