/*
 * Drives the zone and image servlets through ServletStubs against the test database. It checks the
 * generated script, form and pages as text, and the image responses as content type and bytes.
 * Both servlets are initialized once for the class, while TestDb.reset runs before each test. Each
 * test therefore builds its own lists, zones and images and reads their ids back rather than
 * assuming them.
 */
package com.Briraro.newsletterDispenser;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The web application's servlets, called as the container calls them. */
public class ServletTest {

    private static zoneDispatcher zones;
    private static ImageDispatcher images;

    /**
     * The servlets are created and initialized once, as a container would, and reused by every
     * test.
     */
    @BeforeClass
    public static void startServlets() throws Exception {
        zones = ServletStubs.init(new zoneDispatcher());
        images = ServletStubs.init(new ImageDispatcher());
    }

    @Before
    public void setUp() throws Exception {
        // Leftover rows from an earlier test would change the ids, image order and subscriber
        // counts asserted below.
        TestDb.reset();
    }

    /** Image serving: ?id=N answers the stored bytes with the stored content type. */
    @Test
    public void imageIsServedWithItsType() throws Exception {
        User admin = TestDb.root().getUser(1);
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1, 2};
        admin.createImage(1, 1, "dot.png", "image/png", png, "a dot");
        // After the reset this is the only image, so the first one from getImages is the one just
        // created.
        int id = ((Image) admin.getImages().next()).getID();

        ServletStubs.Answer answer = ServletStubs.get(images, "id=" + id);
        assertEquals("image/png", answer.contentType);
        assertArrayEquals(png, answer.bytes.toByteArray());
    }

    /** Zone web form: script, form, subscribe (new and known address), key-checked unsubscribe, version. */
    @Test
    public void zoneWebForm() throws Exception {
        NewsletterFactory root = TestDb.root();
        int a = root.createEmailList(null, "Alpha News", EmailList.OPT_IN).getID();
        int b = root.createEmailList(null, "Beta News", EmailList.OPT_IN).getID();
        root.getEmailList(a, null).setUnsubscribePage("<p>Bye from Alpha</p>");
        root.getEmailList(a, null).setDescription("All about Alpha");
        int z = root.createZone("Front").getID();
        Zone zone = root.getZone(z);
        zone.setWidth(300);
        zone.setHeight(200);
        zone.setInformationHeader("Join us");
        zone.setInformationFooter("Thanks");
        zone.setShowDescription(true);
        zone.setDisplayNameField(true);
        zone.addList(a);
        zone.addList(b);

        // With only Z the servlet answers the embed script. The script's iframe points back at the
        // servlet with T=iframe and takes its size from the zone's width and height.
        ServletStubs.Answer scriptAnswer = ServletStubs.get(zones, "Z=" + z);
        assertEquals("text/javascript;charset=UTF-8", scriptAnswer.contentType);
        String script = scriptAnswer.text();
        assertTrue(script, script.contains("src=\"" + PropertyManager.getProperty("ServerURL")
            + "/a.ndzone?Z=" + z + "&T=iframe"));
        assertTrue(script, script.contains("width=300 height=200"));

        // The form must hold the header and footer, a list checkbox per zone list, the description
        // set on list a (showDescription is on), and both name fields (displayNameField is on).
        String form = ServletStubs.get(zones, "Z=" + z + "&T=iframe").text();
        for (String part : new String[] {"<form name=\"newsletterdispenserform\"", "Join us", "Thanks",
                "name=list value=" + a + " >Alpha News", "name=list value=" + b + " >Beta News",
                "<td class=nddesc>All about Alpha</td></tr>", "'First Name';}\"></td></tr>", "'Last Name';}\"></td></tr>"}) {
            assertTrue(part, form.contains(part));
        }

        // The second subscribe reuses the address, so list b is added to the same subscriber
        // instead of creating another. The count stays 1, both lists are held, and the first name
        // from the first call is kept.
        String done = ServletStubs.get(zones, "Z=" + z + "&T=subscribe&email=ann@example.com&firstname=Ann&list=" + a).text();
        assertTrue(done, done.contains("Successfully subscribed!"));
        assertTrue(ServletStubs.get(zones, "Z=" + z + "&T=subscribe&email=ann@example.com&list=" + b)
            .text().contains("Successfully subscribed!"));
        Subscriber ann = root.getSubscriber("ann@example.com");
        assertEquals("Ann", ann.getFirstName());
        assertEquals(1, root.getSubscribersCount());
        assertEquals(set(a, b), listsOf(ann));

        // The wrong key and the right key both get list a's unsubscribe page, so the page tells
        // nothing. Only the stored subscriptions show that the wrong key removed nothing.
        String unsubscribe = "T=unsubscribe&email=ann@example.com&list=" + a + "&key=";
        assertEquals("<p>Bye from Alpha</p>", ServletStubs.get(zones, unsubscribe + "wrong").text());
        assertEquals(set(a, b), listsOf(ann));
        assertEquals("<p>Bye from Alpha</p>", ServletStubs.get(zones, unsubscribe + ann.getKey()).text());
        assertEquals(set(b), listsOf(ann));

        assertTrue(ServletStubs.get(zones, "T=version").text()
            .contains("<body>" + PropertyManager.getYolandaVersion() + "</body>"));
    }

    /** The error pages of the zone form (also an integrated one) and the blank pixel for any id that names no image. */
    @Test
    public void errorPagesAndBlankPixel() throws Exception {
        NewsletterFactory root = TestDb.root();
        int a = root.createEmailList(null, "Alpha News", EmailList.OPT_IN).getID();
        int z = root.createZone("Front").getID();
        root.getZone(z).addList(a);

        // An empty query yields no parameters at all, so the missing zone is reported first.
        assertTrue(ServletStubs.get(zones, "").text().contains("No Zone Specified"));
        // Unsubscribe checks the list before anything else: without a list it reports none
        // specified. With an unknown id it reports the list not available, even though no address
        // is given.
        assertTrue(ServletStubs.get(zones, "T=unsubscribe&email=x@example.com&key=k").text().contains("No List Specified"));
        assertTrue(ServletStubs.get(zones, "T=unsubscribe&list=987654").text().contains("List Not Available"));
        // Each failing case re-renders the form with its message in an nderror cell, and none of
        // them stores a subscriber.
        String[][] cases = {
            {"list=" + a, "Error: No e-mail address specified!"},
            {"email=not-an-address&list=" + a, "Error: Invalid e-mail address!"},
            {"email=ann@example.com", "Error: No newsletters specified!"}};
        for (String[] c : cases) {
            String page = ServletStubs.get(zones, "Z=" + z + "&T=subscribe&" + c[0]).text();
            assertTrue(page, page.contains("<td class=\"nderror\">" + c[1]));
            assertTrue(page, page.contains("newsletterdispenserform"));
        }
        assertEquals(0, root.getSubscribersCount());
        // A well-formed request naming a list id that does not exist gets past validation and
        // fails only when subscribing.
        String failed = ServletStubs.get(zones, "Z=" + z + "&T=subscribe&email=ann@example.com&list=987654").text();
        assertTrue(failed, failed.contains("<td class=\"nderror\">Error: Subscription failed!"));
        // With an integrated form the script hooks the onsubmit of the page form named by
        // setFormName. Subscribe errors still render in the same nderror cell.
        root.getZone(z).setIntegratedForm(true);
        root.getZone(z).setFormName("signup");
        assertTrue(ServletStubs.get(zones, "Z=" + z).text().contains("document.getElementById(\"signup\").onsubmit = newOnsubmit;"));
        assertTrue(ServletStubs.get(zones, "Z=" + z + "&T=subscribe&list=" + a).text()
            .contains("<td class=\"nderror\">Error: No e-mail address specified!"));

        // The expected pixel is read from the test resources beside this class, so the servlet's
        // fallback is compared byte for byte.
        byte[] pixel = Files.readAllBytes(Paths.get(getClass().getResource("images/pixel.gif").toURI()));
        // Covers no id, an id that is not a number, zero and an unknown id; each must give the gif
        // rather than an error.
        for (String query : new String[] {"", "id=abc", "id=0", "id=987654"}) {
            ServletStubs.Answer answer = ServletStubs.get(images, query);
            assertEquals(query, "image/gif", answer.contentType);
            assertArrayEquals(query, pixel, answer.bytes.toByteArray());
        }
    }

    /**
     * Collects the ids into a set, so the checks do not depend on the order getSubscriptions
     * yields.
     */
    private static Set<Integer> listsOf(Subscriber subscriber) throws Exception {
        Set<Integer> ids = new HashSet<>();
        for (Iterator i = subscriber.getSubscriptions(); i.hasNext();) {
            ids.add(((EmailList) i.next()).getID());
        }
        return ids;
    }

    private static Set<Integer> set(Integer... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }
}
