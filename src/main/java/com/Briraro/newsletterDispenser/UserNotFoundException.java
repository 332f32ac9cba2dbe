/*
 * Checked exception that may wrap another throwable, printing the wrapped trace after its own in
 * all three printStackTrace forms.
 */
package com.Briraro.newsletterDispenser;

import java.io.PrintStream;
import java.io.PrintWriter;

public class UserNotFoundException extends Exception {
    /**
     * Null unless a Throwable-taking constructor set it; super never receives it, so these
     * overrides alone print it.
     */
    private Throwable nestedThrowable = null;

    public UserNotFoundException() {
        super();
    }

    public UserNotFoundException(String msg) {
        super(msg);
    }

    public UserNotFoundException(Throwable nestedThrowable) {
        super();

        this.nestedThrowable = nestedThrowable;
    }

    public UserNotFoundException(String msg, Throwable nestedThrowable) {
        super(msg);

        this.nestedThrowable = nestedThrowable;
    }

    public void printStackTrace() {
        super.printStackTrace();
        if (nestedThrowable != null) {
            nestedThrowable.printStackTrace();
        }
    }

    public void printStackTrace(PrintStream ps) {
        super.printStackTrace(ps);
        // Uses the same PrintStream, so both traces land together in one output with this
        // exception's trace first.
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
