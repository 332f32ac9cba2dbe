/*
 * Checked exception for a newsletter that has already been sent, carrying at most a message. Its
 * three printStackTrace overrides print the normal trace first, then, when nestedThrowable holds a
 * value, that throwable's trace to the same destination.
 */
package com.Briraro.newsletterDispenser;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Thrown when a newsletter has already been sent.
 */
public class AlreadySentException extends java.lang.Exception {
    /**
     * When this is null, the overrides print only this exception's own trace.
     */
    private Throwable nestedThrowable = null;

    public AlreadySentException() {
        super();
    }

    public AlreadySentException(String message) {
        super(message);
    }

    public void printStackTrace() {
        super.printStackTrace();
        if (nestedThrowable != null) {
            nestedThrowable.printStackTrace();
        }
    }

    public void printStackTrace(PrintStream s) {
        super.printStackTrace(s);
        if (nestedThrowable != null)
          nestedThrowable.printStackTrace(s);
    }

    public void printStackTrace(PrintWriter w) {
        super.printStackTrace(w);
        if (nestedThrowable != null)
          nestedThrowable.printStackTrace(w);
    }
}
