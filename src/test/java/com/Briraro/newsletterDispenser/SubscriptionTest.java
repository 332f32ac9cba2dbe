/*
 * Checks subscribing and unsubscribing against one opt-in and one opt-out list, and the rows each
 * kind stores in ND_subscriptions. It also checks how suspension removes a subscriber from both
 * kinds of list, and the monthly request report. setUp empties the database, then creates both
 * lists and two subscribers. rows counts the table directly, so the stored rows can be checked
 * beside each list's own view.
 */
package com.Briraro.newsletterDispenser;

import static com.Briraro.newsletterDispenser.SubscriberTest.ids;
import static org.junit.Assert.*;

import com.Briraro.newsletterDispenser.database.DbConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Map;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class SubscriptionTest {

    private NewsletterFactory root;
    private int optIn, optOut, ann, bob;

    @Before
    public void setUp() throws Exception {
        TestDb.reset();
        root = TestDb.root();
        optIn = root.createEmailList(null, "In", EmailList.OPT_IN).getID();
        optOut = root.createEmailList(null, "Out", EmailList.OPT_OUT).getID();
        ann = root.createSubscriber("ann@example.com", null).getID();
        bob = root.createSubscriber("bob@example.com", null).getID();
    }

    private java.util.List<Integer> members(int list) throws Exception {
        return ids(root.getEmailList(list, null).getSubscribers());
    }

    /**
     * Counts a list's raw rows in ND_subscriptions, bypassing the list objects.
     */
    private int rows(int list) throws Exception {
        try (Connection con = DbConnectionManager.getConnection();
             PreparedStatement ps = con.prepareStatement("select count(*) from ND_subscriptions where listID=?")) {
            ps.setInt(1, list);
            ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    public void subscribeAndUnsubscribe() throws Exception {
        Subscriber s = root.getSubscriber(ann);
        assertTrue(members(optIn).isEmpty());
        s.addList(optIn);
        assertEquals(Arrays.asList(ann), members(optIn));
        // The opt-out list appears among the subscriptions though no row was ever added for it.
        assertEquals(Arrays.asList(optIn, optOut), ids(s.getSubscriptions()));
        s.removeList(optIn);
        assertTrue(members(optIn).isEmpty());
        assertEquals(Arrays.asList(optOut), ids(s.getSubscriptions()));
        // An id 1000 past the opt-out list names no list here, so add and remove both throw
        // ListNotFoundException.
        try { s.addList(optOut + 1000); fail(); } catch (ListNotFoundException e) { }
        try { s.removeList(optOut + 1000); fail(); } catch (ListNotFoundException e) { }
    }

    /** Opt-in: a row is a subscription. Opt-out: every active subscriber is in, a row is an opt-out. */
    @Test
    public void optOutReversesTheRowAndSuspendedLeave() throws Exception {
        Subscriber s = root.getSubscriber(ann);
        s.addList(optIn);
        assertEquals(1, rows(optIn));
        assertEquals(Arrays.asList(ann, bob), members(optOut));
        assertEquals(0, rows(optOut));
        // Removing from the opt-out list adds a row and adding back deletes it, the reverse of the
        // opt-in case.
        s.removeList(optOut);
        assertEquals(1, rows(optOut));
        assertEquals(Arrays.asList(bob), members(optOut));
        assertEquals(Arrays.asList(optIn), ids(s.getSubscriptions()));
        s.addList(optOut);
        assertEquals(0, rows(optOut));
        assertEquals(Arrays.asList(ann, bob), members(optOut));

        // A suspended subscriber leaves both kinds of list. Activating brings the opt-in
        // membership back, so its row was kept.
        s.suspend();
        assertTrue(members(optIn).isEmpty());
        assertEquals(Arrays.asList(bob), members(optOut));
        s.activate();
        assertEquals(Arrays.asList(ann), members(optIn));
    }

    @Test
    public void requestsPerMonth() throws Exception {
        root.getSubscriber(ann).addList(optIn);
        root.getSubscriber(bob).addList(optIn);
        root.getSubscriber(ann).removeList(optIn);
        root.getSubscriber(bob).removeList(optOut);
        // Keyed by list id; each value holds the list name, then int arrays. For optIn the first
        // array is {2, 1}, matching its two subscribes and one unsubscribe, and its second stays
        // {0, 0}. For optOut the first array is {0, 1}, for its single removal.
        Map report = root.getReport().getRequestsPerMonth();
        Vector in = (Vector) report.get(optIn);
        assertEquals("In", in.get(0));
        assertArrayEquals(new int[] {2, 1}, (int[]) in.get(1));
        assertArrayEquals(new int[] {0, 0}, (int[]) in.get(2));
        assertArrayEquals(new int[] {0, 1}, (int[]) ((Vector) report.get(optOut)).get(1));
        // Only the two lists created in setUp appear.
        assertEquals(2, report.size());
    }
}
