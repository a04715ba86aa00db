package com.norbevia.accman.jcam.crypto;

/**
 * Base class of the sessions; it makes them loggable by the IPF trace and audit functions.
 */
public class DefaultAdditionalInfoHandler implements LoggableObject {
}
