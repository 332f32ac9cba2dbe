/*
 * Checks subscriber sign-in by plain password, by the value getPassword returns and by key, and
 * that a password reset mails a new password. Each test starts from a reset database holding one
 * subscriber with a password set. A GreenMail SMTP server is started on port 25 and stopped in
 * tearDown. The reset test reads the new password out of the received mail and signs in with it.
 */
package com.Briraro.newsletterDispenser;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SubscriberSignInTest {

    private NewsletterFactory root;
    private Subscriber sue;
    private GreenMail mail;

    @Before
    public void setUp() throws Exception {
        TestDb.reset();
        root = TestDb.root();
        sue = root.getSubscriber(root.createSubscriber("sue@example.com", null).getID());
        sue.setPassword("s3cret");
        // A null bind address on port 25, where the list in the reset test sends to localhost.
        // Port 25 is below 1024, which some systems only let privileged processes bind.
        mail = new GreenMail(new ServerSetup(25, null, ServerSetup.PROTOCOL_SMTP));
        mail.start();
    }

    @After
    public void tearDown() {
        mail.stop();
    }

    /**
     * Each of the three sign-in paths must throw UnauthorizedException. If a call returns, fail
     * runs, and its AssertionError is not caught by these handlers.
     */
    private static void refused(String email, String password, String hash, String key) {
        try { SubscriberAuthorizationFactory.getAuthorization(email, password); fail(email + "/" + password); }
        catch (UnauthorizedException e) { }
        try { SubscriberAuthorizationFactory.getAuthorizationHashPassword(email, hash); fail(email + "/" + hash); }
        catch (UnauthorizedException e) { }
        try { SubscriberAuthorizationFactory.getAuthorizationWithKey(email, key); fail(email + "/" + key); }
        catch (UnauthorizedException e) { }
    }

    @Test
    public void signIn() throws Exception {
        int id = sue.getID();
        assertEquals(id, SubscriberAuthorizationFactory.getAuthorization("sue@example.com", "s3cret").getUserID());
        // The value getPassword returns is accepted by the hash path, while the plain path refuses
        // it (see the next test).
        assertEquals(id, SubscriberAuthorizationFactory.getAuthorizationHashPassword("sue@example.com", sue.getPassword()).getUserID());
        assertEquals(id, SubscriberAuthorizationFactory.getAuthorizationWithKey("sue@example.com", sue.getKey()).getUserID());
        // An anonymous authorization carries the user id -1.
        assertEquals(-1, SubscriberAuthorizationFactory.getAnonymousAuthorization().getUserID());
    }

    @Test
    public void wrongOrMissingCredentialsAreRefused() throws Exception {
        Subscriber bob = root.createSubscriber("bob@example.com", null);
        refused("sue@example.com", "wrong", "wrong", "wrong");
        // the hash is no password, the password no hash; another's key or password is no match
        refused("sue@example.com", sue.getPassword(), "s3cret", bob.getKey());
        refused("bob@example.com", "s3cret", sue.getPassword(), sue.getKey());
        refused("nobody@example.com", "s3cret", sue.getPassword(), sue.getKey());
        // A null address, and null password, hash and key, must also end in UnauthorizedException
        // rather than another exception.
        refused(null, "s3cret", sue.getPassword(), sue.getKey());
        refused("sue@example.com", null, null, null);
    }

    @Test
    public void resetPasswordMailsTheNewOne() throws Exception {
        EmailList list = root.createEmailList(null, "News", EmailList.OPT_IN);
        list = root.getEmailList(list.getID(), null);
        list.setSMTPServer("localhost");
        list.setSenderEmail("news@localhost");
        list.setSenderName("News");

        sue.resetPassword(list);
        // Sending may finish after resetPassword returns, so this waits up to five seconds for one
        // message.
        assertTrue(mail.waitForIncomingEmail(5000, 1));
        MimeMessage[] received = mail.getReceivedMessages();
        assertEquals(1, received.length);
        assertEquals("sue@example.com", received[0].getAllRecipients()[0].toString());
        assertEquals("news@localhost", ((javax.mail.internet.InternetAddress) received[0].getFrom()[0]).getAddress());
        // The new password is taken as the first run of letters and digits after "is: " in the
        // body.
        Matcher m = Pattern.compile("is: ([A-Za-z0-9]+)").matcher(GreenMailUtil.getBody(received[0]));
        assertTrue(m.find());
        String mailed = m.group(1);

        assertEquals(sue.getID(), SubscriberAuthorizationFactory.getAuthorization("sue@example.com", mailed).getUserID());
        // The old password stops working once the reset is done.
        try { SubscriberAuthorizationFactory.getAuthorization("sue@example.com", "s3cret"); fail(); }
        catch (UnauthorizedException e) { }

        // a list seen by a stranger hides its SMTP settings: no mail, and the password stays
        sue.resetPassword(TestDb.admin("eve@example.com").getEmailList(list.getID(), null));
        // Still one message: resetting through the stranger's view of the list sent nothing.
        assertEquals(1, mail.getReceivedMessages().length);
        assertEquals(sue.getID(), SubscriberAuthorizationFactory.getAuthorization("sue@example.com", mailed).getUserID());
    }
}
