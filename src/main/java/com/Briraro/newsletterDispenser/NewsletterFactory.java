package com.Briraro.newsletterDispenser;

import java.util.Iterator;
import java.util.List;

/**
 * A <code>NewsletterFactory</code> is the factory used to create and retrieve
 * users,newsletters distribution lists and subscribers from the newsletterDispenser system.
 *
 */
public abstract class NewsletterFactory {

    /**
     * Every instance handed out by getInstance is a NewsletterFactoryProxy around the single
     * loaded implementation, so permission checks live in the proxy. This private object is the
     * lock for that one-time load.
     */
    private static Object initLock = new Object();
    /**
     * Default implementation class. The NewsletterFactory.className property replaces it on the
     * first successful load attempt, and the value persists in this static field.
     */
    private static String className = "com.Briraro.newsletterDispenser.database.DbNewsletterFactory";
    /**
     * Volatile is required for the double-checked locking in getInstance. Without it, another
     * thread could see a non-null reference to a factory that is not fully constructed.
     */
    private static volatile NewsletterFactory factory = null;

    /**
     * Returns an instance of the NewsletterFactory used to access the newsletterDispenser
     * system. Each implementation of the newsletterDispenser system should provide its own
     * factory. The User that is requesting the factory must pass a valid
     * Authorization object.
     */
    public static NewsletterFactory getInstance(Authorization auth) {
        // A null authorization yields null rather than an exception, so callers must check the
        // result. A valid authorization gets a new proxy on every call, all sharing one factory.
        if (auth == null) {
            return null;
        }
        // If no implementation has been loaded yet, do lazy instantiation.
        if (factory == null) {
            synchronized(initLock) {
                // Re-checked under the lock so that two threads racing past the outer test do not
                // both load and instantiate the class.
                if (factory == null) {
                    String cName = PropertyManager.getProperty("NewsletterFactory.className");
                    // When the property yields null, the built-in class name stays in effect.
                    if (cName != null) {
                        className = cName;
                    }
                    try {
                        // The named class needs an accessible no-argument constructor and must
                        // extend NewsletterFactory. Otherwise the cast fails, and that is caught
                        // below like any other load error.
                        Class c = Class.forName(className);
                        factory = (NewsletterFactory)c.newInstance();
                    }
                    catch (Exception e) {
                        System.err.println("Failed to load NewsletterFactory class " +
                            className + ". newsletterDispenser cannot function normally.");
                        e.printStackTrace();
                        // The factory stays null after a failure, so the next call tries the whole
                        // load again. This call returns null instead of throwing.
                        return null;
                    }
                }
            }
        }

        // Now that we have the factory, we'll wrap it with the proxy class and
        // return the proxy.
        return new NewsletterFactoryProxy(factory, auth);
    }

    /**
    * Returns the number of users in this system
    */
    public abstract int getUsersCount();

    /**
     * Creates a new user in this system.
     *
     * @param   user       The unique username of the newsletterDispenser user.
     * @param   password   The new password for the user.
     * @param   firstName  The new first name for the user.
     * @param   lastName   The new last name for the user.
     * @throws  UnauthorizedException if the caller is not authorized
     *          to perform the given operation.
     * @throws  UserAlreadyExistsException if the user already exists.
     */
    public abstract void createUser(String user, String password, String firstName, String lastName)
             throws UnauthorizedException, UserAlreadyExistsException;

    /**
     * Returns an iterator to the users of this system.
     *
     * @param   start   The position of the first user to retrieve.
     * @param   num     The number of users to return.
     * @throws  UnauthorizedException if the caller is not authorized
     *          to perform the given operation.
     */
    public abstract Iterator getAllUsers(int start, int num) throws UnauthorizedException;

    /**
     * Returns an iterator to the users of this system.
     *
     * @throws  UnauthorizedException if the caller is not authorized
     *          to perform the given operation.
     */
    public abstract Iterator getAllUsers() throws UnauthorizedException;

    /**
     * Returns the User object representing the given user ID.
     *
     * @param id  the ID of the user to load.
     * @return the user object representing the given user.
     * @throws UnauthorizedException if the caller is not authorized
     *      to perform this operation.
     * @throws UserNotFoundException if no user could be found with
     *      the requested ID.
     */
    public abstract User getUser(int id) throws UnauthorizedException, UserNotFoundException;

    /**
     * Returns the User object representing the given user.
     *
     * @param username  the username of the user to load.
     * @return the user object representing the given user.
     * @throws UnauthorizedException if the caller is not authorized
     *      to perform this operation.
     * @throws UserNotFoundException if no user could be found with
     *      the requested username.
     */
    public abstract User getUser(String username) throws UnauthorizedException, UserNotFoundException;

    /**
     * Deletes a user.
     *
     * @param id  the id of the user to delete.
     * @throws UnauthorizedException if the caller is not authorized
     *      to perform this operation.
     * @throws UserNotFoundException if no user could be found with
     *      the requested id.
     */
    public abstract void deleteUser(int id)
            throws UnauthorizedException, UserNotFoundException;

    /**
     * Returns the number of emailLists in this system
     */
    public abstract int getEmailListsCount(int id);

    /**
     * Returns the EmailList object representing the given distribution list ID.
     *
     * @param id  the ID of the distribution list to load.
     * @param auth Identifies who wants to get the list
     * @return the distribution list object representing the given ID.
     * @throws UnauthorizedException if the caller is not authorized
     *      to perform this operation.
     * @throws ListNotFoundException if no distribution list could be found with
     *      the requested ID.
     */
    public abstract EmailList getEmailList(int id, Authorization auth) throws ListNotFoundException,
            UnauthorizedException;

    /**
     * Returns an iterator to the EmailList of this system.
     *
     * @throws  UnauthorizedException if the caller is not authorized
     *          to perform the given operation.
     */
    public abstract Iterator getEmailLists(Authorization auth, int start, int howMany) throws UnauthorizedException;

    /**
     * Returns an iterator to the EmailList of this system.
     *
     * @throws  UnauthorizedException if the caller is not authorized
     *          to perform the given operation.
     */
    public abstract Iterator getEmailLists(Authorization auth) throws UnauthorizedException;

    /**
     * Creates a new EmailList in the system
     *
     * @param auth Identifies who is creating the list
     * @param name The name of the list
     * @param listType The type of the list
     * @return the newly created distribution list.
     * @throws UnauthorizedException if the caller is not authorized
     *      to perform this operation.
     */
    public abstract EmailList createEmailList(Authorization auth, String name, int listType ) throws UnauthorizedException;

    /**
     * Deletes a emailLIst
     *
     * @param id  the id of the emailList to delete.
     * @throws UnauthorizedException if the caller is not authorized
     *      to perform this operation.
     */
    public abstract void deleteEmailList(int id, Authorization auth)
            throws UnauthorizedException;

    /**
     * Returns the number of subscribers in this system
     */
    public abstract int getSubscribersCount();

    /**
     * Returns an iterator to the subscribers in this system.
     *
     * @param start The initial position on the iteration
     * @param num The number of item to return
     * @throws  UnauthorizedException if the caller is not authorized
     *          to perform the given operation.
     */
    public abstract Iterator getSubscribers(int start, int num) throws UnauthorizedException;

    /**
     * Returns an iterator to the subscribers in this system.
     *
     * @param start The initial position on the iteration
     * @param num The number of item to return
     * @param criteria The criteria used to filter out subscribers
     * @throws  UnauthorizedException if the caller is not authorized
     *          to perform the given operation.
     */
    public abstract Iterator getSubscribers(int start, int num, String criteria) throws UnauthorizedException;

    /**
     * Returns an subscriber reference to the given subscriber.
     *
     * @param id  the id  of the subscriber to retrieve.
     * @throws UnauthorizedException if the caller is not authorized
     *      to perform this operation.
     */
    public abstract Subscriber getSubscriber(int id) throws UnauthorizedException, SubscriberNotFoundException;

    /**
     * Returns an subscriber reference to the given subscriber.
     *
     * @param email  the email  of the subscriber to retrieve.
     * @throws UnauthorizedException if the caller is not authorized
     *      to perform this operation.
     */
    public abstract Subscriber getSubscriber(String email) throws UnauthorizedException, SubscriberNotFoundException;

    /**
     * Deletes an subscriber.
     *
     * @param id  the id  of the subscriber to delete.
     * @throws UnauthorizedException if the caller is not authorized
     *      to perform this operation.
     */
    public abstract void deleteSubscriber(int id)
            throws UnauthorizedException, SubscriberNotFoundException;

    /**
     * Returns an subscriber reference to the subscriber identified by the authorization object.
     *
     * @param auth identifies a subscriber object
     * @return an subscriber reference to the subscriber identified by the authorization object
     * @throws UnauthorizedException if the caller is not authorized
     *      to perform this operation.
     */
    public abstract Subscriber getSubscriber(SubscriberAuthorization auth)  throws UnauthorizedException, SubscriberNotFoundException;

    /**
     * Deletes an subscriber identified by the authorization object.
     *
     * @param auth identifies a subscriber object
     * @throws UnauthorizedException if the caller is not authorized
     *      to perform this operation.
     */
    public abstract void deleteSubscriber(SubscriberAuthorization auth)
            throws UnauthorizedException, SubscriberNotFoundException;

    /**
     * Creates a new subscriber in the system based on the given email and client.
     * @param email The email address for the new subscriber. The address must be unique in the system.
     * @param client the client that the subscriber represents.
     * @return The newly created subscriber
     * @throws SubscriberAlreadyExistsException if the email address is already assicuated with another Subscriber.
    */
    public abstract Subscriber createSubscriber(String email, Client client) throws SubscriberAlreadyExistsException;

    /**
     * Returns an iterator to the clients in this system.
     */
    public abstract Iterator getClients();

    /**
     * Returns the Client which implements the provided id.
     *
     * @param id the id of the client to get.
     * @return Returns the Client which implements the provided id.
     */
    public abstract Client getClient(int id);

    /**
     * Answers if the email is valid.
     */
    public abstract boolean validEmail(String email);

    /**
     * Gets the image embedded to the HTML version of the newsletters
     *
     * @param id the id of the encapsulator use to identify the image.
     * @return The image to embed to a newsletter
     * @throws ImageNotFoundException if the image does not exists.
    */
    public abstract Image getImage(int id) throws ImageNotFoundException;

    /**
     * Gets the report object that can be used to obtain system statistics specific to newsletters
     * such as number of subscribers per distribution list and number of subscribers per month
     *
     * @return The report object that can be used to obtain system statistics
     * @throws UnauthorizedException if the caller is not a root user of this system.
    */
    public abstract Report getReport() throws UnauthorizedException;

    /**
     * Returns a list (String) of all the variables that can be used in a embedded form of a bulk newsletter
     *
     * @return The list of embedded variables
    */
    public abstract List getEmbeddedVariables();

    /**
     * No UnauthorizedException is declared here; the proxy wraps the result in a ZoneProxy
     * instead.
     */
    public abstract Zone getZone(int id);

    public abstract Zone createZone(String name) throws UnauthorizedException;

    public abstract Iterator getAllZones() throws UnauthorizedException;

    /**
     * As with getZone, the proxy wraps the result rather than checking the caller here.
     */
    public abstract SubscriberSource getSubscriberSource(int id);

    /**
     * sourceType takes the same int codes as SubscriberSource.getSourceType, for which that
     * interface defines DEFAULTTABLE, SQL and LDAP.
     */
    public abstract SubscriberSource createSubscriberSource(String name, int sourceType) throws UnauthorizedException;

    public abstract Iterator getAllSubscriberSource() throws UnauthorizedException;
}
