/*
 * Tests the admin report and the factory's client and placeholder lookups, acting as root against
 * a database reset before each test. It builds lists, subscribers and newsletters through the
 * public API, or writes dates directly with SQL. It then checks subscriber counts per list under
 * opt-in and opt-out rules, the twelve month labels, and the counts per month of new subscribers
 * and sent newsletters.
 */
package com.Briraro.newsletterDispenser;

import static org.junit.Assert.*;

import com.Briraro.newsletterDispenser.database.DbConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** Reports (but requests per month), with the factory's clients and placeholders. */
public class ReportTest {

    private NewsletterFactory root;

    @Before
    public void setUp() throws Exception {
        TestDb.reset();
        root = TestDb.root();
    }

    private Subscriber subscriber(String email) throws Exception {
        // Every test subscriber gets an example.com address and the HTML client.
        return root.createSubscriber(email + "@example.com", root.getClient(Client.HTML));
    }

    @Test
    public void subscribersPerListFollowOptInAndOptOutRules() throws Exception {
        int in = root.createEmailList(null, "In", EmailList.OPT_IN).getID();
        int out = root.createEmailList(null, "Out", EmailList.OPT_OUT).getID();
        int anns = TestDb.admin("ann@example.com").createEmailList(null, "Ann's", EmailList.OPT_IN).getID();
        Subscriber s1 = subscriber("s1"), s2 = subscriber("s2"), s3 = subscriber("s3"), s4 = subscriber("s4");
        // On the opt-in list four subscribers join, then s3 leaves and s4 is suspended, so only s1
        // and s2 count, giving 2.
        s1.addList(in); s2.addList(in); s3.addList(in); s4.addList(in);
        s3.removeList(in);
        s4.suspend();
        // On the opt-out list every active subscriber counts unless removed. With s4 suspended and
        // s2 removed, s1 and s3 make 2, and s1's explicit addList does not count it twice.
        s2.removeList(out);
        s1.addList(out);
        // Root's report covers every list, keyed by list ID in list-name order, with the name and
        // count as each value. Ann's list has 0.
        Map perList = root.getReport().getSubscribersPerList(AuthorizationFactory.getAuthorization("admin@localhost", "admin"));
        assertEquals(Arrays.asList(anns, in, out), Arrays.asList(perList.keySet().toArray()));
        assertEquals(Arrays.asList(Arrays.asList("Ann's", 0), Arrays.asList("In", 2), Arrays.asList("Out", 2)),
            Arrays.asList(perList.values().toArray()));
        // Ann's authorization limits the report to her own list.
        perList = root.getReport().getSubscribersPerList(AuthorizationFactory.getAuthorization("ann@example.com", "pw"));
        assertEquals(Arrays.asList(anns), Arrays.asList(perList.keySet().toArray()));
    }

    @Test
    public void monthlyCounts() throws Exception {
        EmailList list = root.createEmailList(null, "News", EmailList.OPT_IN);
        subscriber("s1");
        subscriber("s2");
        // The suspended subscriber is left out, so this month counts 2 new subscribers.
        subscriber("s3").suspend();
        for (String s : new String[] {"sent", "deleted", "test"}) list.createNewsletter(s, s, s);
        Iterator all = list.getNewsletters();
        // The test takes the first two newsletters as the ones to publish. The third stays
        // unpublished.
        Newsletter sent = (Newsletter) all.next(), deleted = (Newsletter) all.next();
        sent.setStatus(Newsletter.PUBLISH);
        deleted.setStatus(Newsletter.PUBLISH);
        // A published newsletter that is then deleted no longer counts, and neither does the
        // unpublished one, so this month shows 1.
        list.deleteNewsletter(deleted.getID());

        Report report = root.getReport();
        String[] months = report.getMonths();
        Calendar now = Calendar.getInstance();
        // Labels are the English month name and the year joined by a dot, newest first: index 0 is
        // this month and index 11 is eleven months back.
        assertEquals(String.format(Locale.ENGLISH, "%tB.%<tY", now), months[0]);
        now.add(Calendar.MONTH, -11);
        assertEquals(String.format(Locale.ENGLISH, "%tB.%<tY", now), months[11]);
        Map subscribers = report.getSubscribersPerMonth();
        assertEquals(Arrays.asList(months), Arrays.asList(subscribers.keySet().toArray()));
        assertEquals(Arrays.asList(2, 0), Arrays.asList(subscribers.get(months[0]), subscribers.get(months[1])));
        Vector newsletters = (Vector) report.getNewslettersPerMonth().get(list.getID());
        // Each list's vector starts with its name, followed by counts per month from the current
        // one: 1 sent this month and 0 last month.
        assertEquals(Arrays.asList("News", 1, 0), newsletters.subList(0, 3));
    }

    /** Who joined, or what was sent, on the 1st of a month at 10:00 counts in that month. */
    @Test
    public void monthStartsAtMidnightOfTheFirst() throws Exception {
        EmailList list = root.createEmailList(null, "News", EmailList.OPT_IN);
        list.createNewsletter("n", "n", "n");
        Calendar first = Calendar.getInstance();
        // 10:00 on the 1st of this month, so the month must be taken to start at midnight of the
        // 1st for these rows to count.
        first.set(first.get(Calendar.YEAR), first.get(Calendar.MONTH), 1, 10, 0, 0);
        // Direct SQL sets dates that the API would stamp as now. Try-with-resources closes the
        // connection.
        try (Connection con = DbConnectionManager.getConnection()) {
            stamp(con, "update ND_subscribers set regdate=? where subscriberID=?", first, subscriber("s1").getID());
            // Also marks the newsletter as published with P, since the unpublished one in the
            // earlier test was not counted.
            stamp(con, "update ND_newsletter set sent_date=?, rec_status='P' where newsletterID=?", first,
                ((Newsletter) list.getNewsletters().next()).getID());
        }
        Report report = root.getReport();
        assertEquals(1, report.getSubscribersPerMonth().get(report.getMonths()[0]));
        assertEquals(Arrays.asList("News", 1, 0), ((Vector) report.getNewslettersPerMonth().get(list.getID())).subList(0, 3));
    }

    private static void stamp(Connection con, String sql, Calendar when, int id) throws Exception {
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            // The timestamp is bound as its millisecond count written as text.
            ps.setString(1, Long.toString(when.getTimeInMillis()));
            ps.setInt(2, id);
            ps.executeUpdate();
        }
    }

    @Test
    public void clientsAndPlaceholders() throws Exception {
        StringBuilder seen = new StringBuilder();
        for (Iterator it = root.getClients(); it.hasNext(); ) seen.append(((Client) it.next()).getName() + ";");
        // Exactly two clients, in this order.
        assertEquals("Text;HTML;", seen.toString());
        assertEquals("HTML mail", root.getClient(Client.HTML).getDescription());
        // containsAll lets the list hold placeholders beyond these four.
        assertTrue(root.getEmbeddedVariables().containsAll(Arrays.asList("%%Newsletter FirstName%%",
            "%%Newsletter LastName%%", "%%Newsletter Company%%", "%%Newsletter UnsubscribeLink%%")));
    }
}
