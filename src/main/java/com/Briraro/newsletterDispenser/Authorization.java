/*
 * Supplies the numeric ID of the user on whose behalf calls are made.
 */
package com.Briraro.newsletterDispenser;

public interface Authorization {
    public int getUserID();
}
