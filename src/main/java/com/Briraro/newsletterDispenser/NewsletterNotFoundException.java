/*
 * Checked exception with an optional nested cause that is kept outside the standard cause chain.
 * Each printStackTrace overload prints this exception's trace and then, when present, the cause's
 * trace to the same stream or writer.
 */
package com.Briraro.newsletterDispenser;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Thrown when a newsletter could not be found in the system.
 *
 */
public class NewsletterNotFoundException extends Exception {

    /**
     * Not passed to super, so getCause() does not return it. Only the three printStackTrace
     * overrides print it.
     */
    private Throwable nestedThrowable = null;

    public NewsletterNotFoundException() {
        super();
    }

    public NewsletterNotFoundException(String msg) {
        super(msg);
    }

    /**
     * The cause is stored only in the nested field, so the message stays null.
     */
    public NewsletterNotFoundException(Throwable thr) {
        nestedThrowable = thr;
    }

    public NewsletterNotFoundException(String msg, Throwable thr) {
        super(msg);
        nestedThrowable = thr;
    }

    public void printStackTrace() {
        super.printStackTrace();
        if (nestedThrowable != null) {
            nestedThrowable.printStackTrace();
        }
    }

    public void printStackTrace(PrintStream ps) {
        super.printStackTrace(ps);
        if (nestedThrowable != null) {
            nestedThrowable.printStackTrace(ps);
        }
    }

    public void printStackTrace(PrintWriter pw) {
        // Ordering matters for readers of the output: the outer trace comes first, followed by the
        // nested cause on the same writer.
        super.printStackTrace(pw);
        if (nestedThrowable != null) {
            nestedThrowable.printStackTrace(pw);
        }
    }
}
