/*
 * Checked exception that EmailList.getFormat declares for a format ID it cannot find. Besides an
 * optional message, it keeps a nestedThrowable field whose trace, when non-null, each
 * printStackTrace override appends after its own.
 */
package com.Briraro.newsletterDispenser;

import java.io.PrintStream;
import java.io.PrintWriter;

public class FormatNotFoundException extends java.lang.Exception {
    private Throwable nestedThrowable = null;

    public FormatNotFoundException() {
        super();
    }

    public FormatNotFoundException(String message) {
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
