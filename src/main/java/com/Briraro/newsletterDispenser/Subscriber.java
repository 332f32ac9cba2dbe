package com.Briraro.newsletterDispenser;

import java.util.Iterator;

/**
 * A <code>Subscriber</code> represents a newsletter user.
 *
 */
public interface Subscriber {

    /**
     * Returns the id of the subscriber.
     */
    public int getID();

    /**
     * Returns the email of the subscriber.
     */
    public String getEmail() throws UnauthorizedException;

    /**
     * Returns the first name of the subscriber.
     */
    public String getFirstName() throws UnauthorizedException;

    /**
     * Returns the last name of the subscriber.
     */
    public String getLastName() throws UnauthorizedException;

    /**
     * Returns the client that the subscriber represents.
     */
    public Client getClient() throws UnauthorizedException;

    /**
     * Returns the password of the subscriber.
     */
    public String getPassword() throws UnauthorizedException;

    /**
     * Returns the status of the subscriber.
     */
    public String getStatus() throws UnauthorizedException;

    /**
     * Returns the confirmation key of the subscriber.
     */
    public String getKey() throws UnauthorizedException;

    /**
     * Returns all the EmailList (distribution lis) that this <code>Subscriber</code> belongs to.
     */
    public Iterator getSubscriptions() throws UnauthorizedException;

    /**
     * Sets the first name of the subscriber.
     */
    public void setFirstName(String firstName) throws UnauthorizedException;

    /**
     * Sets the last name of the subscriber.
     */
    public void setLastName(String lastName) throws UnauthorizedException;

    /**
     * Sets the email of the subscriber. The email must be unique in the system,
     * if not it will throw <code>SubscriberAlreadyExistsException</code>.
     */
    public void setEmail(String email) throws UnauthorizedException, SubscriberAlreadyExistsException;

    /**
     * Sets the client of the subscriber.
     */
    public void setClient(Client client) throws UnauthorizedException;

    /**
     * Sets the password of the subscriber.
     */
    public void setPassword(String password) throws UnauthorizedException;

    /**
     * Adds a EmailList to the subscriber's list of distribution list.
     *
     * @throws UnauthorizedException When the caller does not have permissions to perform this operation
     * @throws ListNotFoundException When the id of the distribution list is not valid
     */
    public void addList(int id) throws UnauthorizedException, ListNotFoundException;

    /**
     * Removes the a EmailList from the subscriber's list of distribution list.
     *
     * @throws UnauthorizedException When the caller is not root or subscriber.
     */
    public void removeList(int id) throws UnauthorizedException, ListNotFoundException;

    /**
     * Suspends the subscriber.
     *
     * @throws UnauthorizedException When the caller is not root.
     */
    public void suspend() throws UnauthorizedException;

    /**
     * Deletes the subscriber.
     *
     * @throws UnauthorizedException When the caller is not root.
     */
    public void delete() throws UnauthorizedException;

    /**
     * Activates the subscriber.
     *
     * @throws UnauthorizedException When the caller is not root.
     */
    public void activate() throws UnauthorizedException;

    /**
     * Resets the subscriber's password.
     */
    public void resetPassword(EmailList list);

    /**
     * Returns the source of the subscriber.
     */
    public SubscriberSource getSubscriberSource() throws UnauthorizedException;

}
