/*
 * Checked exception for a sender or bounce address that is already in use, declared by
 * EmailList.setSenderEmail and setBounceEmail. It holds an optional message, and each
 * printStackTrace variant writes its own trace and then any nested throwable's trace to the same
 * stream or writer.
 */
package com.Briraro.newsletterDispenser;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Thrown when an email list confirmation option email address is already in use
 */
public class EmailAddressAlreadyUsedException extends java.lang.Exception {
    private Throwable nestedThrowable = null;

    public EmailAddressAlreadyUsedException() {
        super();
    }

    public EmailAddressAlreadyUsedException(String message) {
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
