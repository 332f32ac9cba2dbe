/*
 * Checks admin sign-in through AuthorizationFactory and the access rules that NewsletterFactory
 * applies to root, other admins and the anonymous authorization. Each test starts from a reset
 * database in which root signs in as admin@localhost with password admin.
 */
package com.Briraro.newsletterDispenser;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class AuthorizationTest {

    @Before
    public void setUp() throws Exception {
        TestDb.reset();
    }

    @Test
    public void adminSignIn() throws Exception {
        // Root signs in as user ID 1.
        assertEquals(1, AuthorizationFactory.getAuthorization("admin@localhost", "admin").getUserID());
        TestDb.root().createUser("ann@example.com", "secret", "Ann", "Lee");
        int id = TestDb.root().getUser("ann@example.com").getID();
        assertEquals(id, AuthorizationFactory.getAuthorization("ann@example.com", "secret").getUserID());
        // The anonymous authorization carries ID -1, which the admin rules count as not signed in.
        assertEquals(-1, AuthorizationFactory.getAnonymousAuthorization().getUserID());
    }

    @Test
    public void wrongOrMissingCredentialsAreRefused() {
        // Covers a wrong password, an unknown email and a null in each position. Every pair must
        // throw UnauthorizedException rather than return an authorization.
        String[][] pairs = {{"admin@localhost", "wrong"}, {"nobody@example.com", "admin"},
            {null, "admin"}, {"admin@localhost", null}};
        for (String[] pair : pairs) {
            try {
                AuthorizationFactory.getAuthorization(pair[0], pair[1]);
                fail("signed in with " + pair[0] + "/" + pair[1]);
            } catch (UnauthorizedException expected) {
            }
        }
    }

    /** The proxies' rule: root is user 1, an admin any signed-in user, the owner sees its own. */
    @Test
    public void rootAdminAndOwnerRules() throws Exception {
        NewsletterFactory ann = TestDb.admin("ann@example.com");
        // A factory for the anonymous authorization, used to show that creating a list needs a
        // signed-in admin.
        NewsletterFactory anonymous = NewsletterFactory.getInstance(AuthorizationFactory.getAnonymousAuthorization());
        // only root creates users and reads reports; any admin creates lists, anonymous doesn't
        try { ann.createUser("bob@example.com", "pw", "B", "B"); fail(); } catch (UnauthorizedException e) { }
        try { ann.getReport(); fail(); } catch (UnauthorizedException e) { }
        try { anonymous.createEmailList(null, "x", EmailList.OPT_IN); fail(); } catch (UnauthorizedException e) { }
        EmailList list = ann.createEmailList(null, "Ann's list", EmailList.OPT_IN);
        list = ann.getEmailList(list.getID(), null);
        list.setSenderName("Ann");
        // a stranger is refused the guarded fields, root is not
        NewsletterFactory bob = TestDb.admin("bob@example.com");
        // Bob may load ann's list and read its name, but reading the sender name is refused.
        try { bob.getEmailList(list.getID(), null).getSenderName(); fail(); } catch (UnauthorizedException e) { }
        // Root reads the guarded field that bob could not.
        assertEquals("Ann", TestDb.root().getEmailList(list.getID(), null).getSenderName());
        assertEquals("Ann's list", bob.getEmailList(list.getID(), null).getListName());
        assertNotNull(TestDb.root().getReport());
    }
}
