package com.norbevia.accman.jcam.crypto;

/**
 * Marks the objects the IPF trace and audit functions may be given as the caller.
 */
public interface LoggableObject {
}
