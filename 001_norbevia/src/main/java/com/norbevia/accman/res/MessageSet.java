/*
 * Looks up a message by key in the jcam_errors bundle for the default locale and, when arguments
 * are given, fills them in with MessageFormat.
 */
package com.norbevia.accman.res;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The messages of the crypto library, read from the jcam_errors bundle. Arguments fill the
 * {0}, {1}... places of a message.
 */
public class MessageSet {

    private static final String BUNDLE = "jcam_errors";

    public static String getMessage(String key) {
        return getMessage(key, null);
    }

    public static String getMessage(String key, String[] args) {
        String message;
        try {
            // The bundle is looked up on every call; a missing bundle also throws
            // MissingResourceException and so also yields the key.
            message = ResourceBundle.getBundle(BUNDLE, Locale.getDefault()).getString(key);
        } catch (MissingResourceException e) {
            // an unknown key is shown as itself, so the error is not lost
            message = key;
        }
        if (args == null) {
            return message;
        }
        // Only with arguments does MessageFormat run, so a message without them keeps its braces
        // and apostrophes literally; "{0} of {1}" with {"3","5"} gives "3 of 5".
        return MessageFormat.format(message, (Object[]) args);
    }
}
