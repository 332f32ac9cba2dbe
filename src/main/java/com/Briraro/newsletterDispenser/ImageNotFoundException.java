/*
 * Checked exception for an image that cannot be found, which can wrap another throwable. The four
 * constructors set a message, a nested throwable, both or neither, and the printStackTrace
 * overrides print the nested trace after this one.
 */
package com.Briraro.newsletterDispenser;

import java.io.PrintStream;
import java.io.PrintWriter;

public class ImageNotFoundException extends java.lang.Exception {
    private Throwable nestedThrowable = null;

    public ImageNotFoundException() {
        super();
    }

    public ImageNotFoundException(String message) {
        super(message);
    }

    /**
     * With no explicit super call the message stays null, and the throwable is kept only in this
     * field, not as the standard cause, so getCause() does not return it.
     */
    public ImageNotFoundException(Throwable nestedThrowable) {
        this.nestedThrowable = nestedThrowable;
    }
    /**
     * The message goes to the superclass and the nested throwable to this class's field, so both
     * appear in printStackTrace output.
     */
    public ImageNotFoundException(String message, Throwable nestedThrowable) {
        super(message);
        this.nestedThrowable = nestedThrowable;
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
