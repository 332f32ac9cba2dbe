/*
 * Runs the list's mail programs and the test mailing against a GreenMail server that is started
 * once for the class and serves SMTP on port 25 and POP3 on port 110. Each test builds a list
 * through the factory, puts its input mail in a mailbox, starts the program under test, and then
 * polls until mailbox counts, received mails or bounce log rows reach their expected values. Only
 * then does it assert. mailsTo picks received messages by recipient, and bounced reads the bounce
 * log over a plain JDBC connection.
 */
package com.Briraro.newsletterDispenser.mail;

import static org.junit.Assert.*;

import com.Briraro.newsletterDispenser.EmailList;
import com.Briraro.newsletterDispenser.NewsletterFactory;
import com.Briraro.newsletterDispenser.Newsletter;
import com.Briraro.newsletterDispenser.Subscriber;
import com.Briraro.newsletterDispenser.TestDb;
import com.Briraro.newsletterDispenser.database.DbConnectionManager;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The mail programs and the test mailing on an in-process SMTP/POP3 server. CommandControl and
 * BounceControl make one pass per JVM right after main, so each test sets up everything first, then
 * starts the program and polls.
 */
public class MailProgramsTest {

    /**
     * Kept as a field so that the tests send their input mail through the same SMTP setup the
     * server listens on.
     */
    private static final ServerSetup SMTP = new ServerSetup(25, null, ServerSetup.PROTOCOL_SMTP);
    private static GreenMail greenMail;

    @BeforeClass
    public static void startMailServer() {
        // The programs read the command and bounce mailboxes over this POP3 server, logging in
        // with the users registered by setUser.
        greenMail = new GreenMail(new ServerSetup[] {SMTP, new ServerSetup(110, null, ServerSetup.PROTOCOL_POP3)});
        greenMail.start();
    }

    @AfterClass
    public static void stopMailServer() {
        greenMail.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Both resets run before every test, so rows and mails left by one test cannot satisfy
        // another test's waitFor counts.
        TestDb.reset();
        greenMail.purgeEmailFromAllMailboxes();
    }

    /** Test mailing: a text and an HTML sample reach the test address with the placeholders filled. */
    @Test
    public void testMailing() throws Exception {
        NewsletterFactory root = TestDb.root();
        EmailList list = newList(root, "Sample list");
        list.setSenderEmail("news@sample.example");
        list.setTestEmail("tester@sample.example");
        list.setCompany("ACME");
        list.createNewsletter("n", "Issue 1", "Hi %%Newsletter FirstName%% %%Newsletter LastName%% of "
            + "%%Newsletter Company%%: %%Newsletter UnsubscribeLink%%");
        Newsletter newsletter = (Newsletter) list.getNewsletters().next();

        // The sample goes to the list's test address rather than to subscribers, as two mails: the
        // text version first, then the HTML version.
        new NewsletterSample(root.getEmbeddedVariables(), list, newsletter).send();

        List<MimeMessage> mails = mailsTo("tester@sample.example");
        assertEquals(2, mails.size());
        // The test address has no subscriber key, so the expected link carries key=invalid
        // together with the list ID.
        String link = "http://localhost:8080/a.ndzone?T=unsubscribe&email=tester@sample.example&key=invalid&list=" + list.getID();
        // The name fields are filled with fixed test values, and the company comes from the list.
        String greeting = "Hi Test First Name Test Last Name of ACME: ";
        assertTrue(mails.get(0).isMimeType("text/plain"));
        assertEquals(greeting + link, mails.get(0).getContent());
        assertTrue(mails.get(1).isMimeType("text/html"));
        assertEquals(greeting + "<a href=\"" + link + "\">Unsubscribe</a>", mails.get(1).getContent());
        assertEquals("Issue 1", mails.get(1).getSubject());
        assertEquals("news@sample.example", ((InternetAddress) mails.get(1).getFrom()[0]).getAddress());

        // This constructor takes no variables. Its text mail is the third one received, index 2,
        // and it must read the same as the first.
        new NewsletterSample(list, newsletter).send(); // the factory's placeholders
        assertEquals(greeting + link, mailsTo("tester@sample.example").get(2).getContent());
    }

    /**
     * Mail commands: SUBSCRIBE and UNSUBSCRIBE mails change the subscriptions and are answered, with
     * the configured replies that start with the list name; a mail without a subject is left alone.
     */
    @Test
    public void mailCommands() throws Exception {
        NewsletterFactory root = TestDb.root();
        EmailList list = newList(root, "Command list");
        list.setSenderEmail("news@cmd.example");
        list.setPopServer("localhost");
        list.setPopUsername("news");
        list.setPopPassword("secret");
        // The login must match the POP username and password set on the list, or the program
        // cannot read the mailbox.
        GreenMailUser mailbox = greenMail.setUser("news@cmd.example", "news", "secret");
        // Subscribed beforehand so that the UNSUBSCRIBE mail has something to remove.
        root.createSubscriber("old@example.com", root.getClient(2)).addList(list.getID());
        GreenMailUtil.sendTextEmail("news@cmd.example", "nosubject@example.com", null, "", SMTP);
        // The lowercase "subscribe" must work as well, so command matching is expected to ignore
        // case.
        GreenMailUtil.sendTextEmail("news@cmd.example", "new@example.com", "subscribe", "", SMTP);
        GreenMailUtil.sendTextEmail("news@cmd.example", "old@example.com", "UNSUBSCRIBE", "", SMTP);
        // A subject that is not a command, used to check that unrelated mail is left in the
        // mailbox.
        GreenMailUtil.sendTextEmail("news@cmd.example", "other@example.com", "Hello", "", SMTP);

        CommandControl.main(new String[0]);

        // Four mails arrive. A count of 2 means the two command mails were removed and the
        // subject-less mail and the "Hello" mail stayed. Each of the two senders must also have
        // received its reply.
        waitFor(() -> greenMail.getManagers().getImapHostManager().getInbox(mailbox).getMessageCount() == 2
            && mailsTo("new@example.com").size() == 1 && mailsTo("old@example.com").size() == 1);
        // Only the new address may remain, which shows that the old subscription was removed.
        Iterator subscribers = list.getSubscribers();
        assertEquals("new@example.com", ((Subscriber) subscribers.next()).getEmail());
        assertFalse(subscribers.hasNext());
        MimeMessage welcome = mailsTo("new@example.com").get(0);
        assertEquals("Successfully Subscribed", welcome.getSubject());
        assertEquals("Command list: you are subscribed.", GreenMailUtil.getBody(welcome));
        MimeMessage goodbye = mailsTo("old@example.com").get(0);
        assertEquals("Successfully Unsubscribed", goodbye.getSubject());
        assertEquals("Command list: you are unsubscribed.", GreenMailUtil.getBody(goodbye));
    }

    /** Bounce handling: each bounce is logged; the third in a row suspends, two do not; an unreadable mail stays. */
    @Test
    public void bounceHandling() throws Exception {
        NewsletterFactory root = TestDb.root();
        EmailList list = newList(root, "Bounce list");
        list.setBounceEmail("bounce@list.example");
        list.setBouncePopServer("localhost");
        list.setBouncePopUsername("bounce");
        list.setBouncePopPassword("secret");
        GreenMailUser mailbox = greenMail.setUser("bounce@list.example", "bounce", "secret");
        for (int i = 1; i <= 3; i++) {
            list.createNewsletter("n" + i, "Issue " + i, "body");
        }
        List<Integer> n = new ArrayList<>();
        // Collected in iterator order. The later assertEquals against bounced, which sorts by
        // newsletterID, therefore expects ascending IDs here.
        for (Iterator i = list.getNewsletters(); i.hasNext();) {
            n.add(((Newsletter) i.next()).getID());
        }
        int always = root.createSubscriber("always@example.com", null).getID();
        int twice = root.createSubscriber("twice@example.com", null).getID();
        // Delivered straight into the mailbox, bypassing SMTP, with an encoding that cannot be
        // decoded. It is the one mail expected to remain afterwards.
        mailbox.deliver(GreenMailUtil.newMimeMessage("Subject: Undeliverable\r\nContent-Transfer-Encoding: x-unknown\r\n\r\nx\r\n"));
        // "always" bounces on all three issues and "twice" only on issues 2 and 3, which gives 3
        // and 2 log rows.
        int[][] bounces = {{n.get(0), always}, {n.get(1), always}, {n.get(1), twice}, {n.get(2), always}, {n.get(2), twice}};
        for (int[] bounce : bounces) {
            // The bounce program finds the list, newsletter and subscriber through these header
            // lines written into the body.
            GreenMailUtil.sendTextEmail("bounce@list.example", "mailer-daemon@example.com", "Undeliverable",
                "Delivery failed.\n" + HeaderConstants.ND_HEADER_LIST_ID + ": " + list.getID() + "\n"
                + HeaderConstants.ND_HEADER_NEWSLETTER_ID + ": " + bounce[0] + "\n"
                + HeaderConstants.ND_HEADER_SUBSCRIBER_ID + ": " + bounce[1] + "\n", SMTP);
        }

        BounceControl.main(new String[0]);

        // A count of 1 means every readable bounce was consumed and only the undecodable mail is
        // left.
        waitFor(() -> greenMail.getManagers().getImapHostManager().getInbox(mailbox).getMessageCount() == 1
            && bounced(list.getID(), always).size() == 3 && bounced(list.getID(), twice).size() == 2);
        assertEquals(n, bounced(list.getID(), always));
        // Three bounces in a row suspend the subscriber ("S"), while two leave "twice" at "A".
        assertEquals("S", root.getSubscriber(always).getStatus());
        assertEquals("A", root.getSubscriber(twice).getStatus());
    }

    private static EmailList newList(NewsletterFactory root, String name) throws Exception {
        // The new list is fetched again by its ID, and that object is the one the setters below
        // act on.
        EmailList list = root.getEmailList(root.createEmailList(null, name, EmailList.OPT_IN).getID(), null);
        list.setSMTPServer("localhost");
        list.setSenderName("The Editors");
        return list;
    }

    private static List<MimeMessage> mailsTo(String address) throws Exception {
        List<MimeMessage> mails = new ArrayList<>();
        for (MimeMessage mail : greenMail.getReceivedMessages()) {
            // Matches the exact address string against all recipients.
            if (GreenMailUtil.getAddressList(mail.getAllRecipients()).contains(address)) {
                mails.add(mail);
            }
        }
        return mails;
    }

    private static List<Integer> bounced(int listID, int subscriberID) throws Exception {
        List<Integer> ids = new ArrayList<>();
        // Both IDs are ints, so the query is built by concatenation. The resources close when the
        // block ends.
        try (Connection con = DbConnectionManager.getConnection(); ResultSet rs = con.createStatement().executeQuery(
                "select newsletterID from ND_bouncelog where listID=" + listID + " and subscriberID=" + subscriberID
                + " order by newsletterID")) {
            while (rs.next()) {
                ids.add(rs.getInt(1));
            }
        }
        return ids;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // The condition is checked before each 200 ms sleep, so a condition that is already true
        // returns at once. Once 30 s have passed with it still false, the assertion fails the
        // test.
        for (long end = System.currentTimeMillis() + 30000; !done.call(); Thread.sleep(200)) {
            assertTrue("the program's pass did not finish within 30 s", System.currentTimeMillis() < end);
        }
    }
}
