/*
 * Tests zones and subscriber sources through NewsletterFactory. It checks that every zone setting
 * and its lists are stored and read back, and that failed writes come out as runtime exceptions.
 * It checks that only root may create, list or change zones and sources. It checks that an SQL
 * source reads subscribers from an outside table through SQLTableSubscriberIterator. Each test
 * starts from an emptied database as root. The tests that need the outside table ext_people create
 * it themselves and drop it in a finally block.
 */
package com.Briraro.newsletterDispenser;

import static org.junit.Assert.*;

import com.Briraro.newsletterDispenser.database.DbConnectionManager;
import com.Briraro.newsletterDispenser.database.sources.SQLTableSubscriber;
import com.Briraro.newsletterDispenser.database.sources.SQLTableSubscriberIterator;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.Before;
import org.junit.Test;

/** Zones and subscriber sources. */
public class ZoneAndSourceTest {

    private NewsletterFactory root;

    @Before
    public void setUp() throws Exception {
        TestDb.reset();
        root = TestDb.root();
    }

    @Test
    public void zoneSettingsAndLists() throws Exception {
        int a = root.createEmailList(null, "A", EmailList.OPT_IN).getID();
        int b = root.createEmailList(null, "B", EmailList.OPT_IN).getID();
        int id = root.createZone("Front page").getID();
        Zone z = root.getZone(id);
        // Every value is checked after a fresh getZone below, so each setter must store it rather
        // than only keep it on z.
        z.setName("Home"); z.setShowDescription(true); z.setInformationHeader("head"); z.setInformationFooter("foot");
        z.setDisplayNameField(true); z.setWidth(300); z.setHeight(200); z.setCSSStyle(Zone.SAMPLECSS);
        z.setIntegratedForm(true); z.setFormEmail("form@example.com"); z.setFormName("field");
        // Adding both lists and then removing a leaves only b, the one list getLists returns.
        z.addList(a); z.addList(b); z.removeList(a);
        z = root.getZone(id);
        assertEquals(Arrays.asList("Home", "head", "foot", Zone.SAMPLECSS, "form@example.com", "field", 300, 200, true, true, true),
            Arrays.asList(z.getName(), z.getInformationHeader(), z.getInformationFooter(), z.getCSSStyle(), z.getFormEmail(),
                z.getFormName(), z.getWidth(), z.getHeight(), z.showDescription(), z.displayNameField(), z.isIntegratedForm()));
        Iterator lists = z.getLists(null);
        assertEquals(b, ((EmailList) lists.next()).getID());
        assertFalse(lists.hasNext());
        Iterator zones = root.getAllZones();
        assertEquals(id, ((Zone) zones.next()).getID());
        assertFalse(zones.hasNext());
    }

    @Test
    public void failedZoneWritesAreReported() throws Exception {
        // 300 copies of 'x'. A zone name this long makes the insert fail, which must come out as a
        // RuntimeException and leave no zone behind.
        String tooLong = new String(new char[300]).replace('\0', 'x');
        try { root.createZone(tooLong); fail(); } catch (RuntimeException e) { }
        assertFalse(root.getAllZones().hasNext());
        Zone z = root.createZone("Front");
        // An update that fails is reported the same way as a failed insert.
        try { z.setFormEmail(tooLong); fail(); } catch (RuntimeException e) { }
    }

    @Test
    public void onlyRootWritesZonesAndSources() throws Exception {
        // Root attaches the second admin's own list to the zone, yet that admin still may not
        // change the zone or its lists.
        NewsletterFactory ann = TestDb.admin("ann@example.com");
        int list = ann.createEmailList(null, "A", EmailList.OPT_IN).getID();
        Zone zone = root.createZone("Front");
        zone.addList(list);
        int source = root.createSubscriberSource("People", SubscriberSource.SQL).getID();
        try { ann.createZone("Mine"); fail(); } catch (UnauthorizedException e) { }
        try { ann.getAllZones(); fail(); } catch (UnauthorizedException e) { }
        // The other admin may fetch and read the zone and the source, but each create, listing and
        // write throws UnauthorizedException.
        Zone z = ann.getZone(zone.getID());
        try { z.setName("Mine"); fail(); } catch (UnauthorizedException e) { }
        try { z.addList(list + 1); fail(); } catch (UnauthorizedException e) { }
        try { z.removeList(list); fail(); } catch (UnauthorizedException e) { }
        try { ann.createSubscriberSource("Mine", SubscriberSource.SQL); fail(); } catch (UnauthorizedException e) { }
        try { ann.getAllSubscriberSource(); fail(); } catch (UnauthorizedException e) { }
        SubscriberSource s = ann.getSubscriberSource(source);
        try { s.setProperty("Table", "ND_adminusers"); fail(); } catch (UnauthorizedException e) { }
        try { s.setSourceName("Mine"); fail(); } catch (UnauthorizedException e) { }
        // Fetched again to show the refused writes left the name, the list and the properties
        // unchanged. An unset Table property reads as an empty string.
        z = ann.getZone(zone.getID());
        assertEquals("Front", z.getName());
        Iterator lists = z.getLists(null);
        assertEquals(list, ((EmailList) lists.next()).getID());
        assertFalse(lists.hasNext());
        s = ann.getSubscriberSource(source);
        assertEquals(Arrays.asList("People", ""), Arrays.asList(s.getSourceName(), s.getProperty("Table")));
    }

    @Test
    public void sqlSubscriberSource() throws Exception {
        // A source of another type made first, so the listing order can be checked below.
        int low = root.createSubscriberSource("Low", SubscriberSource.DEFAULTTABLE).getID();
        int id = root.createSubscriberSource("People", SubscriberSource.SQL).getID();
        SubscriberSource s = root.getSubscriberSource(id);
        // A new SQL source has no table or columns yet, so it is not valid until the properties
        // below are set.
        assertFalse(s.isValid());
        String[] props = {"Table", "ext_people", "Column.Email", "email", "Column.FirstName", "first", "Column.LastName",
            "last", "Column.Password", "pass", "Column.Key", "uid", "Filter.Where", "uid < 3"};
        // The properties are name/value pairs, read by stepping two at a time. Filter.Where limits
        // the rows to uid below 3.
        for (int i = 0; i < props.length; i += 2) s.setProperty(props[i], props[i + 1]);
        s.setSourceName("External");
        s.setSourcePriority(5);
        s = root.getSubscriberSource(id);
        assertTrue(s.isValid());
        for (int i = 0; i < props.length; i += 2) assertEquals(props[i + 1], s.getProperty(props[i]));
        assertEquals(Arrays.asList("External", 5, SubscriberSource.SQL),
            Arrays.asList(s.getSourceName(), s.getSourcePriority(), s.getSourceType()));
        // The source just given priority 5 is listed ahead of the one created earlier.
        Iterator all = root.getAllSubscriberSource();
        assertEquals(id, ((SubscriberSource) all.next()).getID());
        assertEquals(low, ((SubscriberSource) all.next()).getID());

        try (Connection con = DbConnectionManager.getConnection(); Statement st = con.createStatement()) {
            st.executeUpdate("drop table if exists ext_people");
            st.executeUpdate("create table ext_people (uid int, email varchar(99), first varchar(99), last varchar(99), pass varchar(99))");
            st.executeUpdate("insert into ext_people values (1,'a@example.com','Al','Ames','h1'),"
                + "(2,'b@example.com','Bea','Bell','h2'),(3,'c@example.com','Cy','Cole','h3')");
            try {
                StringBuilder seen = new StringBuilder();
                // Only the first two rows are expected, since the filter drops uid 3. Each entry
                // joins a row's uid (the Key column), address, first and last name and password,
                // in table order.
                for (Iterator it = new SQLTableSubscriberIterator(s); it.hasNext(); ) {
                    SQLTableSubscriber p = (SQLTableSubscriber) it.next();
                    seen.append(p.getUID() + p.getEmail() + p.getFirstName() + p.getLastName() + p.getPassword() + ";");
                }
                assertEquals("1a@example.comAlAmesh1;2b@example.comBeaBellh2;", seen.toString());
            } finally {
                // Dropping here runs even when the assertion fails, so the outside table does not
                // reach later tests.
                st.executeUpdate("drop table ext_people");
            }
        }
    }

    @Test
    public void sourceFailuresAreReported() throws Exception {
        // 256 'n' characters. A source name this long fails both on create and on rename, each as
        // a RuntimeException.
        String name = new String(new char[256]).replace('\0', 'n');
        try { root.createSubscriberSource(name, SubscriberSource.SQL); fail(); } catch (RuntimeException e) { }
        SubscriberSource s = root.createSubscriberSource("People", SubscriberSource.SQL);
        try { s.setSourceName(name); fail(); } catch (RuntimeException e) { }
        // Every field maps to the email column and the key to uid, so a table with just those two
        // columns is enough.
        String[] props = {"Table", "ext_people", "Column.Email", "email", "Column.FirstName", "email", "Column.LastName",
            "email", "Column.Password", "email", "Column.Key", "uid"};
        for (int i = 0; i < props.length; i += 2) s.setProperty(props[i], props[i + 1]);
        try (Connection con = DbConnectionManager.getConnection(); Statement st = con.createStatement()) {
            st.executeUpdate("drop table if exists ext_people");
            // With the table absent, building the iterator already fails.
            try { new SQLTableSubscriberIterator(s); fail(); } catch (RuntimeException e) { }
            st.executeUpdate("create table ext_people (uid int, email varchar(99))");
            // The first row has a null address: next throws on it, and the next call still gives
            // row 2. previous throws.
            st.executeUpdate("insert into ext_people values (1,null),(2,'b@example.com')");
            try {
                SQLTableSubscriberIterator it = new SQLTableSubscriberIterator(s);
                try { it.next(); fail(); } catch (RuntimeException e) { }
                assertEquals("2", ((SQLTableSubscriber) it.next()).getUID());
                try { it.previous(); fail(); } catch (RuntimeException e) { }
            } finally {
                st.executeUpdate("drop table ext_people");
            }
        }
        // A property name of 256 characters also fails to store.
        try { s.setProperty(name, "v"); fail(); } catch (RuntimeException e) { }
    }
}
