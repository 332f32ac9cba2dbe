package com.Briraro.newsletterDispenser;

/**
 * Exception that is thrown from the factory when trying to create a new subscriber and
 * there is another subscriber with the same email address.
 *
 */
public class SubscriberAlreadyExistsException extends Exception {

}
