/*
 * Checked exception thrown by the proxy setters when SkinUtils.isSystemRoot rejects the caller's
 * authorization; it may carry a nested throwable.
 */
package com.Briraro.newsletterDispenser;

import java.io.PrintStream;
import java.io.PrintWriter;

public class UnauthorizedException extends Exception {
    /**
     * Kept here instead of being passed to super, so the printStackTrace overrides below are what
     * print it; it stays null after the first two constructors.
     */
    private Throwable nestedThrowable = null;

    public UnauthorizedException() {
        super();
    }

    public UnauthorizedException(String msg) {
        super(msg);
    }

    public UnauthorizedException(Throwable nestedThrowable) {
        super();

        this.nestedThrowable = nestedThrowable;
    }

    public UnauthorizedException(String msg, Throwable nestedThrowable) {
        super(msg);

        this.nestedThrowable = nestedThrowable;
    }

    public void printStackTrace() {
        super.printStackTrace();
        // Each override prints this trace first, then the nested one to the same target, skipping
        // it when null.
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
