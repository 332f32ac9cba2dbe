package com.Briraro.newsletterDispenser;

/**
 * A valid <code>SubscriberAuthorization</code> indicates that the principal has been
 * authenticated correctly when the code was first created. The valid code is what gives
 * your application indirect access to <code>Subscriber</code>s of
 * newsletterDispenser, without having to store or verify username and password in your
 * application. A valid code is acquired from <em>SubscriberAuthorizationFactory</em>.
 *
 */
public interface SubscriberAuthorization {

    /**
     * Returns the subscriber ID of the user associated with the authorization.
     */
    public int getUserID();

}
