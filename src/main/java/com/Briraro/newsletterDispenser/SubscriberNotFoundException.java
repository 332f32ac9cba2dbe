/*
 * Checked exception with no message and no fields, used only as a type.
 */
package com.Briraro.newsletterDispenser;

public class SubscriberNotFoundException extends Exception {
}
