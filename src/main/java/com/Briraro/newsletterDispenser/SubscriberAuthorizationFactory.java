package com.Briraro.newsletterDispenser;

/**
 * A factory interface that specifies methods to generate and manipulate
 * Authorization objects. Created  Authorization objects can then be passed to
 * methods in <code>NewsletterFactory</code> when your code needs to represent
 * a potential operation.
 *
 */
public abstract class SubscriberAuthorizationFactory {

    /**
     * Default implementation class. The SubscriberAuthorizationFactory.className property replaces
     * it on the first load attempt.
     */
    private static String className = "com.Briraro.newsletterDispenser.database.DbSubscriberAuthorizationFactory";
    /**
     * Volatile so the double-checked locking in loadAuthorizationFactory publishes a fully
     * constructed factory to other threads.
     */
    private static volatile SubscriberAuthorizationFactory factory = null;

    /**
     * Returns a new Authorization created from a username and password.
     * The password is the actual text password when creating a new
     * Authorization.
     *
     * @param username the username to create a new Authorization from.
     * @param password the text password to create a new Authorization from.
     * @throws UnauthorizedException if the username/password is invalid.
     */
    public static SubscriberAuthorization getAuthorization(String username, String password)
            throws UnauthorizedException
    {
        // Every static accessor loads the factory first. A load failure surfaces as a
        // RuntimeException from any of them.
        loadAuthorizationFactory();
        return factory.createAuthorization(username, password);
    }

    /**
     * Returns a new Authorization created from a username and hashed password.
     * Use this method to create a new subscriberAuthorization
     * from a stored hashed password.
     *
     * @param username the username to create a new Authorization from.
     * @param hashedPassword the hashed password to create a new Authorization
     *      from.
     * @throws UnauthorizedException if the username/password is invalid.
     */
    public static SubscriberAuthorization getAuthorizationHashPassword(
        String username, String hashedPassword) throws UnauthorizedException
    {
        loadAuthorizationFactory();
        return factory.createAuthorizationWithHashPassword(username, hashedPassword);
    }

    /**
     * Returns a new Authorization consisting of the user and key.
     *
     * @param username the username to create a new Authorization from.
     * @param key the key for the authorization.
     * @throws UnauthorizedException if the username/key is invalid.
     */
    public static SubscriberAuthorization getAuthorizationWithKey(
        String username, String key) throws UnauthorizedException
    {
        loadAuthorizationFactory();
        return factory.createAuthorizationWithKey(username, key);
    }

    /**
     * Returns a new anonymous Authorization that can be used by by guest user.
     *
     * @return an anonymous Authorization
     */
    public static SubscriberAuthorization getAnonymousAuthorization() {
        loadAuthorizationFactory();
        return factory.createAnonymousAuthorization();
    }

    /**
     * Implementations throw UnauthorizedException when the credentials do not match.
     */
    public abstract SubscriberAuthorization createAuthorization(String username,
        String password) throws UnauthorizedException;

    public abstract SubscriberAuthorization
        createAuthorizationWithHashPassword(String username, String hashedPassword)
            throws UnauthorizedException;

    public abstract SubscriberAuthorization
        createAuthorizationWithKey(String username, String key)
            throws UnauthorizedException;

    public abstract SubscriberAuthorization createAnonymousAuthorization();

    /**
     * Locks on the class object, not a private lock. The second null test keeps racing threads
     * from loading the class twice.
     */
    private static void loadAuthorizationFactory() {
        // If no implementation has been loaded yet, do lazy instantiation.
        if (factory == null) {
            synchronized(SubscriberAuthorizationFactory.class) {
                if (factory == null) {
                    // Get the factory class name to load.
                    String cName = PropertyManager.getProperty("SubscriberAuthorizationFactory.className");
                    if (cName != null) {
                        className = cName;
                    }
                    try {
                        // The named class needs an accessible no-argument constructor and must
                        // extend SubscriberAuthorizationFactory.
                        Class c = Class.forName(className);
                        factory = (SubscriberAuthorizationFactory)c.newInstance();
                    }
                    catch (Exception e) {
                        System.err.println("Exception loading class: " + e);
                        e.printStackTrace();
                        // Unlike NewsletterFactory.getInstance, which returns null, this throws.
                        // The factory stays null, so the next call retries.
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
 }
