package com.Briraro.newsletterDispenser;

import com.Briraro.newsletterDispenser.database.DbConnectionManager;

import java.sql.Connection;
import java.sql.Statement;

/**
 * Test helper: empties the test database (made by db/mariadb.sh nd_test) back to its seeds.
 */
public class TestDb {

    /**
     * ND_adminusers is left out here because user 1 must survive; it is handled below.
     */
    private static final String[] TABLES = {"ND_emaillists", "ND_emailimages", "ND_listformat",
        "ND_formatbody", "ND_newsletter", "ND_newsletterbody", "ND_subscribers", "ND_subscriptions",
        "ND_subscriptionrpt", "ND_bouncelog", "ND_zone", "ND_zonelists", "ND_subscribersources",
        "ND_subscribersourceprop"};

    public static void reset() throws Exception {
        try (Connection con = DbConnectionManager.getConnection(); Statement st = con.createStatement()) {
            for (String table : TABLES) {
                st.executeUpdate("delete from " + table);
            }
            // Every admin but userID 1 is removed, and its address and password are set back so
            // root() can sign in.
            st.executeUpdate("delete from ND_adminusers where userID<>1");
            st.executeUpdate("update ND_adminusers set email='admin@localhost', password='admin' where userID=1");
        }
    }

    /** The factory as the system root signs in to it. */
    public static NewsletterFactory root() throws UnauthorizedException {
        return NewsletterFactory.getInstance(AuthorizationFactory.getAuthorization("admin@localhost", "admin"));
    }

    /** Creates an admin user through the root and returns the factory as that user signs in. */
    public static NewsletterFactory admin(String email) throws Exception {
        // Every admin made here gets the password "pw", which the sign-in below uses.
        root().createUser(email, "pw", "First", "Last");
        return NewsletterFactory.getInstance(AuthorizationFactory.getAuthorization(email, "pw"));
    }
}
