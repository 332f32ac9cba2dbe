/*
 * Checked exception that can carry a nested cause. Each of the three printStackTrace overloads
 * prints this exception's own trace first and then the cause's trace to the same destination.
 */
package com.Briraro.newsletterDispenser;

import java.io.PrintStream;
import java.io.PrintWriter;

public class ListNotFoundException extends Exception {

    /**
     * Held apart from the standard Throwable cause. It is never passed to super, so getCause()
     * does not report it and only the printStackTrace overrides below show it.
     */
    private Throwable nestedThrowable = null;

    public ListNotFoundException() {
        super();
    }

    public ListNotFoundException(String msg) {
        super(msg);
    }

    /**
     * Only the nested field is set, so the message stays null and the standard cause stays unset.
     */
    public ListNotFoundException(Throwable thr) {
        nestedThrowable = thr;
    }

    public ListNotFoundException(String msg, Throwable thr) {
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
        super.printStackTrace(pw);
        if (nestedThrowable != null) {
            nestedThrowable.printStackTrace(pw);
        }
    }
}
