package com.Briraro.newsletterDispenser;

/**
 * A factory that creates the Authorization objects of the admin users. Created
 * Authorization objects are passed to <code>NewsletterFactory.getInstance</code>.
 */
public abstract class AuthorizationFactory {

    /**
     * Default implementation class, replaced by the AuthorizationFactory.className property when
     * that property is set.
     */
    private static String className = "com.Briraro.newsletterDispenser.database.DbAuthorizationFactory";
    /**
     * Volatile so that a thread passing the unlocked null check in loadAuthorizationFactory sees a
     * fully built factory set by another thread.
     */
    private static volatile AuthorizationFactory factory = null;

    /**
     * Returns a new Authorization for the admin user with the given email and password.
     *
     * @throws UnauthorizedException if the email/password pair is invalid.
     */
    public static Authorization getAuthorization(String email, String password)
            throws UnauthorizedException
    {
        loadAuthorizationFactory();
        return factory.createAuthorization(email, password);
    }

    /**
     * Returns the anonymous Authorization (user ID -1).
     */
    public static Authorization getAnonymousAuthorization() {
        loadAuthorizationFactory();
        return factory.createAnonymousAuthorization();
    }

    public abstract Authorization createAuthorization(String email, String password)
            throws UnauthorizedException;

    public abstract Authorization createAnonymousAuthorization();

    private static void loadAuthorizationFactory() {
        // If no implementation has been loaded yet, do lazy instantiation.
        if (factory == null) {
            synchronized(AuthorizationFactory.class) {
                // Checked again under the lock, since another thread may have set the factory
                // between the first check and taking the lock.
                if (factory == null) {
                    String cName = PropertyManager.getProperty("AuthorizationFactory.className");
                    if (cName != null) {
                        className = cName;
                    }
                    try {
                        Class c = Class.forName(className);
                        factory = (AuthorizationFactory)c.newInstance();
                    }
                    catch (Exception e) {
                        System.err.println("Exception loading class: " + e);
                        e.printStackTrace();
                        // The factory stays null after a failure, so the next call tries to load
                        // the class again.
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
}
