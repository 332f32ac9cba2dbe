/*
 * Tests email lists, their formats and newsletters against a freshly reset database, mostly acting
 * as the admin ann, whose authorization is kept for calls that take one. It checks that every list
 * setting survives a reload and that listings are sorted by name and paged. It checks that only
 * the owner or root may change guarded fields and that sender and bounce addresses stay unique
 * across lists. It also checks that values too long to store are reported as runtime errors
 * without altering what was already saved.
 */
package com.Briraro.newsletterDispenser;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** Email lists, their formats and newsletters, with the list's access rules. */
public class EmailListTest {

    /**
     * Name suffixes shared by a getter and a setter on EmailList. The first test calls each setter
     * by reflection and reads the value back through the matching getter.
     */
    private static final String[] SETTINGS = {"SenderEmail", "SenderName", "Company", "PopServer", "PopUsername",
        "PopPassword", "SMTPServer", "UnsubscribePage", "TestEmail", "Description", "ReturnURL", "BounceEmail",
        "BouncePopServer", "BouncePopUsername", "BouncePopPassword"};
    private NewsletterFactory ann;
    private Authorization annAuth;

    @Before
    public void setUp() throws Exception {
        TestDb.reset();
        ann = TestDb.admin("ann@example.com");
        // Ann's account signs in with password pw. This authorization supplies her user ID and
        // decides which lists she sees.
        annAuth = AuthorizationFactory.getAuthorization("ann@example.com", "pw");
    }

    private static List<String> names(Iterator lists) {
        List<String> out = new ArrayList<String>();
        while (lists.hasNext()) out.add(((EmailList) lists.next()).getListName());
        return out;
    }

    @Test
    public void listSettingsPersist() throws Exception {
        int id = ann.createEmailList(null, "News", EmailList.OPT_OUT).getID();
        EmailList l = ann.getEmailList(id, null);
        // Each setting gets a distinct value, its own name plus a domain, so a value stored under
        // the wrong column fails the matching assertion.
        for (String s : SETTINGS) EmailList.class.getMethod("set" + s, String.class).invoke(l, s + "@example.com");
        // Read back through root's factory, so the check does not rely on the object that did the
        // writing.
        l = TestDb.root().getEmailList(id, null);
        for (String s : SETTINGS) assertEquals(s + "@example.com", EmailList.class.getMethod("get" + s).invoke(l));
        assertEquals("News", l.getListName());
        assertEquals(EmailList.OPT_OUT, l.getListType());
        assertEquals(annAuth.getUserID(), l.getUser().getID());
        // Counts are per owner ID, and ann owns only this list.
        assertEquals(1, ann.getEmailListsCount(annAuth.getUserID()));
        ann.deleteEmailList(id, null);
        assertEquals(0, ann.getEmailListsCount(annAuth.getUserID()));
        // A deleted list is reported with ListNotFoundException.
        try { ann.getEmailList(id, null); fail(); } catch (ListNotFoundException e) { }
    }

    @Test
    public void rootSeesAllListsOthersTheirOwnPaged() throws Exception {
        for (String n : new String[] {"C", "A", "B"}) ann.createEmailList(null, n, EmailList.OPT_IN);
        TestDb.admin("bob@example.com").createEmailList(null, "D", EmailList.OPT_IN);
        Authorization rootAuth = AuthorizationFactory.getAuthorization("admin@localhost", "admin");
        // Created as C, A, B but listed by name.
        assertEquals(Arrays.asList("A", "B", "C"), names(ann.getEmailLists(annAuth)));
        // Paging skips start lists and returns at most count, so start 1 with count 1 gives only
        // B.
        assertEquals(Arrays.asList("B"), names(ann.getEmailLists(annAuth, 1, 1)));
        assertEquals(Arrays.asList("A", "B", "C", "D"), names(TestDb.root().getEmailLists(rootAuth)));
        // Root sees every owner's lists. Starting at 2 of the four gives C and D, even though five
        // were asked for.
        assertEquals(Arrays.asList("C", "D"), names(TestDb.root().getEmailLists(rootAuth, 2, 5)));
        assertEquals(3, ann.getEmailListsCount(annAuth.getUserID()));
        // Passing root's ID 1 counts every list, four in all, although root owns none of them.
        assertEquals(4, ann.getEmailListsCount(1));
    }

    @Test
    public void guardedFieldsAreOwnerOrRootOnly() throws Exception {
        int id = ann.createEmailList(null, "News", EmailList.OPT_IN).getID();
        ann.getEmailList(id, null).setDescription("weekly");
        EmailList asBob = TestDb.admin("bob@example.com").getEmailList(id, null);
        // Any admin may read the description, but only the owner or root may change it.
        assertEquals("weekly", asBob.getDescription());
        try { asBob.setDescription("hacked"); fail(); } catch (UnauthorizedException e) { }
        try { asBob.createNewsletter("n", "s", "c"); fail(); } catch (UnauthorizedException e) { }
        try { asBob.getSubscribers(); fail(); } catch (UnauthorizedException e) { }
        // A third admin's delete leaves the list in place, as the following calls still find it.
        TestDb.admin("carl@example.com").deleteEmailList(id, null);
        TestDb.root().getEmailList(id, null).setSenderName("Root");
        // Root's change is visible to the owner, and the owner's earlier description is untouched.
        assertEquals("Root", ann.getEmailList(id, null).getSenderName());
        assertEquals("weekly", ann.getEmailList(id, null).getDescription());
        TestDb.root().deleteEmailList(id, null);
        try { ann.getEmailList(id, null); fail(); } catch (ListNotFoundException e) { }
    }

    @Test
    public void senderAndBounceAddressesAreUnique() throws Exception {
        EmailList one = ann.createEmailList(null, "One", EmailList.OPT_IN);
        one.setSenderEmail("one@example.com");
        one.setBounceEmail("bounce@example.com");
        // Setting a list's own sender address again is accepted. Only use by another list counts
        // as a clash.
        one.setSenderEmail("one@example.com");
        EmailList two = TestDb.admin("bob@example.com").createEmailList(null, "Two", EmailList.OPT_IN);
        for (String used : new String[] {"one@example.com", "bounce@example.com"}) {
            // Each used address is checked against both columns of other lists, so a sender
            // address cannot become a bounce address elsewhere, and the reverse.
            try { two.setSenderEmail(used); fail(used); } catch (EmailAddressAlreadyUsedException e) { }
            try { two.setBounceEmail(used); fail(used); } catch (EmailAddressAlreadyUsedException e) { }
        }
        EmailList reloaded = TestDb.root().getEmailList(two.getID(), null);
        // The refused setters stored nothing, so both fields of the second list remain null.
        assertNull(reloaded.getSenderEmail());
        assertNull(reloaded.getBounceEmail());
    }

    @Test
    public void formats() throws Exception {
        EmailList list = ann.getEmailList(ann.createEmailList(null, "News", EmailList.OPT_IN).getID(), null);
        EmailList other = ann.createEmailList(null, "Other", EmailList.OPT_IN);
        // Created as Plain and then renamed, so the reload shows that the setters write through.
        Format f = list.createFormat("Plain");
        f.setName("Fancy"); f.setHTMLFormat("<b>hi</b>"); f.setTextFormat("hi");
        Format g = list.getFormat(f.getID());
        assertEquals(Arrays.asList("Fancy", "<b>hi</b>", "hi"), Arrays.asList(g.getName(), g.getHTMLFormat(), g.getTextFormat()));
        Iterator all = list.getFormats();
        assertEquals(f.getID(), ((Format) all.next()).getID());
        assertFalse(all.hasNext());
        // A format is found only within its own list. Another list of the same owner cannot reach
        // it.
        try { other.getFormat(f.getID()); fail(); } catch (FormatNotFoundException e) { }
        list.deleteFormat(f.getID());
        assertFalse(list.getFormats().hasNext());
        try { list.getFormat(f.getID()); fail(); } catch (FormatNotFoundException e) { }
    }

    @Test
    public void formatFailuresAreThrownAndIteratorStopsAtEnd() throws Exception {
        EmailList list = ann.createEmailList(null, "News", EmailList.OPT_IN);
        // 256 characters, expected to be refused as a name, so both creating and renaming with it
        // must fail as runtime errors.
        String tooLong = new String(new char[256]).replace('\0', 'n');
        try { list.createFormat(tooLong); fail(); } catch (RuntimeException e) { }
        Format f = list.createFormat("Plain");
        try { f.setName(tooLong); fail(); } catch (RuntimeException e) { }
        // The failed rename leaves the stored name unchanged.
        assertEquals("Plain", list.getFormat(f.getID()).getName());
        // Cast to the concrete iterator to reach previous, which the plain Iterator lacks.
        com.Briraro.newsletterDispenser.database.DbFormatIterator all =
            (com.Briraro.newsletterDispenser.database.DbFormatIterator) list.getFormats();
        all.next();
        // Past the end, next throws NoSuchElementException on each repeated call, and previous
        // afterwards still yields the only format.
        for (int i = 0; i < 2; i++) try { all.next(); fail(); } catch (java.util.NoSuchElementException e) { }
        assertEquals(f.getID(), ((Format) all.previous()).getID());
    }

    @Test
    public void newsletters() throws Exception {
        EmailList list = ann.getEmailList(ann.createEmailList(null, "News", EmailList.OPT_IN).getID(), null);
        // createNewsletter takes a name, a title and one body. That body fills both the text and
        // HTML versions, and the status starts as T with no sent date.
        list.createNewsletter("Issue 1", "Hello", "Body");
        Iterator all = list.getNewsletters();
        Newsletter n = (Newsletter) all.next();
        assertFalse(all.hasNext());
        assertEquals(Arrays.asList("Hello", "Body", "Body", "T"), Arrays.asList(n.getTitle(), n.getTextBody(), n.getHTMLBody(), n.getStatus()));
        assertNull(n.getSentDate());
        // Setting the status to PUBLISH stores P and stamps the sent date with the current time,
        // checked below to within a minute.
        n.setTitle("Hi"); n.setTextBody("text"); n.setHTMLBody("<p>html</p>"); n.setStatus(Newsletter.PUBLISH);
        Newsletter m = list.getNewsletter(n.getID());
        assertEquals(Arrays.asList("Hi", "text", "<p>html</p>", "P"), Arrays.asList(m.getTitle(), m.getTextBody(), m.getHTMLBody(), m.getStatus()));
        assertTrue(Math.abs(m.getSentDate().getTime() - System.currentTimeMillis()) < 60000);
        list.deleteNewsletter(n.getID());
        assertFalse(list.getNewsletters().hasNext());
        try { list.getNewsletter(n.getID() + 1000); fail(); } catch (NewsletterNotFoundException e) { }
    }

    @Test
    public void newsletterTitleTooLongForItsColumnIsReported() throws Exception {
        EmailList list = ann.getEmailList(ann.createEmailList(null, "News", EmailList.OPT_IN).getID(), null);
        // A 256-character title, expected to be refused, so both creating with it and setTitle
        // must fail.
        String title = new String(new char[256]).replace('\0', 't');
        try { list.createNewsletter("Issue 1", title, "Body"); fail(); } catch (RuntimeException e) { }
        list.createNewsletter("Issue 2", "Hello", "Body");
        Newsletter n = (Newsletter) list.getNewsletters().next();
        try { n.setTitle(title); fail(); } catch (RuntimeException e) { }
        // The failed setTitle leaves the stored title as it was.
        assertEquals("Hello", list.getNewsletter(n.getID()).getTitle());
    }
}
