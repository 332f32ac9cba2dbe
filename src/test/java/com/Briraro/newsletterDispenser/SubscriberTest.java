/*
 * Covers subscriber records reached through NewsletterFactory. It tests creation with or without a
 * client, reading and updating fields, paging and search, suspend and activate, deletion, and
 * address uniqueness and validation. It also checks what the proxy lets root, the subscriber
 * itself and another admin do. Every test starts from an emptied database signed in as root. The
 * ids helper here is also imported by SubscriptionTest.
 */
package com.Briraro.newsletterDispenser;

import static org.junit.Assert.*;

import com.Briraro.newsletterDispenser.database.DbSequenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class SubscriberTest {

    private NewsletterFactory root;

    @Before
    public void setUp() throws Exception {
        TestDb.reset();
        root = TestDb.root();
    }

    /**
     * Takes a raw iterator of subscribers or e-mail lists and keeps the order it yields. Any other
     * element type fails the cast to EmailList.
     */
    static List<Integer> ids(Iterator it) {
        List<Integer> ids = new ArrayList<Integer>();
        while (it.hasNext()) {
            Object o = it.next();
            ids.add(o instanceof Subscriber ? ((Subscriber) o).getID() : ((EmailList) o).getID());
        }
        return ids;
    }

    @Test
    public void subscriberIDsDifferBeforeTheirRowsAreStored() {
        // Two calls without storing a row still give different ids, so the sequence moves on at
        // each call.
        assertNotEquals(DbSequenceManager.nextID("Subscriber"), DbSequenceManager.nextID("Subscriber"));
    }

    @Test
    public void subscribers() throws Exception {
        int ann = root.createSubscriber("ann@example.com", root.getClient(Client.TEXT)).getID();
        // A null client falls back to HTML, as the assertion two lines below shows.
        int bob = root.createSubscriber("bob@example.com", null).getID();
        assertEquals(2, root.getSubscribersCount());
        assertEquals(ann, root.getSubscriber("ann@example.com").getID());
        assertEquals(Client.HTML, root.getSubscriber(bob).getClient().getID());

        Subscriber s = root.getSubscriber(ann);
        s.setFirstName("Ann");
        s.setLastName("Lee");
        s.setClient(root.getClient(Client.HTML));
        s.setEmail("ann.lee@example.com");
        // Fetching again shows the changes were kept, not only held in the old object.
        s = root.getSubscriber(ann);
        assertEquals("Ann", s.getFirstName());
        assertEquals("Lee", s.getLastName());
        assertEquals(Client.HTML, s.getClient().getID());
        assertEquals("ann.lee@example.com", s.getEmail());
        // A subscriber starts active, status "A", and suspend switches it to "S".
        assertEquals("A", s.getStatus());

        // getSubscribers(start, count): (0, 1) gives only the first of the two and (1, 5) the
        // rest. The third argument filters by part of the address, so "lee@" matches only the
        // renamed one.
        assertEquals(Arrays.asList(ann), ids(root.getSubscribers(0, 1)));
        assertEquals(Arrays.asList(bob), ids(root.getSubscribers(1, 5)));
        assertEquals(Arrays.asList(ann), ids(root.getSubscribers(0, 5, "lee@")));
        // the criteria is plain text: "_" is no wildcard
        assertTrue(ids(root.getSubscribers(0, 5, "n_lee")).isEmpty());

        s.suspend();
        assertEquals("S", root.getSubscriber(ann).getStatus());
        s.activate();
        assertEquals("A", root.getSubscriber(ann).getStatus());

        root.deleteSubscriber(bob);
        root.getSubscriber(ann).delete();
        assertEquals(0, root.getSubscribersCount());
        // A deleted id throws SubscriberNotFoundException rather than returning null.
        try { root.getSubscriber(bob); fail(); } catch (SubscriberNotFoundException e) { }

        List<Integer> clients = new ArrayList<Integer>();
        for (Iterator it = root.getClients(); it.hasNext(); ) clients.add(((Client) it.next()).getID());
        java.util.Collections.sort(clients);
        // Sorted first, since the test does not rely on the order getClients yields. Exactly the
        // two built-in clients exist.
        assertEquals(Arrays.asList(Client.TEXT, Client.HTML), clients);
        assertEquals("Text", root.getClient(Client.TEXT).getName());
    }

    @Test
    public void usedEmailIsRefused() throws Exception {
        root.createSubscriber("ann@example.com", null);
        Subscriber bob = root.createSubscriber("bob@example.com", null);
        // Creating with, or switching to, an address another subscriber holds throws
        // SubscriberAlreadyExistsException. A refused change leaves the old address in place.
        try { root.createSubscriber("ann@example.com", null); fail(); } catch (SubscriberAlreadyExistsException e) { }
        try { root.getSubscriber(bob.getID()).setEmail("ann@example.com"); fail(); } catch (SubscriberAlreadyExistsException e) { }
        assertEquals("bob@example.com", root.getSubscriber(bob.getID()).getEmail());
        root.getSubscriber(bob.getID()).setEmail("bob@example.com"); // its own address is no clash
    }

    @Test
    public void validEmail() {
        String[] good = {"ann@example.com", "a.b+c@mail.example.org"};
        // Rejects null, empty, a missing, repeated or misplaced @, a domain with no dot or a
        // trailing dot, and a space in the name.
        String[] bad = {null, "", "ann", "ann@", "@example.com", "ann@example", "an n@example.com",
            "ann@@example.com", "ann@ex@ample.com", "ann@example."};
        for (String e : good) assertTrue(e, root.validEmail(e));
        for (String e : bad) assertFalse(e, root.validEmail(e));
    }

    /** SubscriberProxy: root reads and runs all, the subscriber itself its own data, a stranger nothing. */
    @Test
    public void rootSelfAndStranger() throws Exception {
        Subscriber created = root.createSubscriber("sue@example.com", null);
        int id = created.getID();
        root.getSubscriber(id).setPassword("pw");
        // Signs in as the subscriber; the anonymous factory then gives that subscriber's own
        // record through this authorization.
        SubscriberAuthorization self = SubscriberAuthorizationFactory.getAuthorization("sue@example.com", "pw");
        NewsletterFactory anonymous = NewsletterFactory.getInstance(AuthorizationFactory.getAnonymousAuthorization());

        Subscriber own = anonymous.getSubscriber(self);
        assertEquals("sue@example.com", own.getEmail());
        own.setFirstName("Sue");
        assertNotNull(own.getKey());
        // No lists exist yet, so the subscriber has no subscriptions.
        assertFalse(own.getSubscriptions().hasNext());
        // The subscriber may edit its own fields but may not suspend or delete itself.
        try { own.suspend(); fail(); } catch (UnauthorizedException e) { }
        try { own.delete(); fail(); } catch (UnauthorizedException e) { }

        // A second admin is a stranger to subscribers. Every read, write and listing throws,
        // whether the subscriber is looked up by id or by address.
        NewsletterFactory ann = TestDb.admin("ann@example.com");
        Subscriber stranger = ann.getSubscriber(id);
        try { stranger.getEmail(); fail(); } catch (UnauthorizedException e) { }
        try { stranger.getPassword(); fail(); } catch (UnauthorizedException e) { }
        try { stranger.getKey(); fail(); } catch (UnauthorizedException e) { }
        try { stranger.getSubscriptions(); fail(); } catch (UnauthorizedException e) { }
        try { stranger.setEmail("x@example.com"); fail(); } catch (UnauthorizedException e) { }
        try { stranger.setPassword("x"); fail(); } catch (UnauthorizedException e) { }
        try { ann.getSubscriber("sue@example.com").getFirstName(); fail(); } catch (UnauthorizedException e) { }
        try { ann.getSubscribers(0, 10); fail(); } catch (UnauthorizedException e) { }
        try { ann.deleteSubscriber(id); fail(); } catch (UnauthorizedException e) { }

        // Root sees the first name the subscriber set, and the address the stranger failed to
        // change.
        assertEquals("Sue", root.getSubscriber(id).getFirstName());
        assertEquals("sue@example.com", root.getSubscriber(id).getEmail());
    }
}
