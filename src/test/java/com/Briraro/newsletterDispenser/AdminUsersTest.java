/*
 * Exercises admin user management and each user's image library through NewsletterFactory
 * instances that TestDb hands out for root or for a named admin, starting every test from a reset
 * database. The tests check user counts, the email order of user listings and paging, and password
 * changes as AuthorizationFactory sees them. They also check refusals for non-root callers and
 * duplicate emails, runtime errors for values too long to store, and who may see or delete an
 * image.
 */
package com.Briraro.newsletterDispenser;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** Admin users and the image library. */
public class AdminUsersTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from the reset state, in which root, admin@localhost, is the only user.
        // That is why two creations below give a count of three.
        TestDb.reset();
    }

    /**
     * Collects user emails in iteration order so that whole listings can be compared at once.
     */
    private static List<String> emails(Iterator users) {
        List<String> out = new ArrayList<String>();
        while (users.hasNext()) out.add(((User) users.next()).getEmail());
        return out;
    }

    @Test
    public void rootManagesUsers() throws Exception {
        NewsletterFactory root = TestDb.root();
        root.createUser("ann@example.com", "secret", "Ann", "Lee");
        root.createUser("bob@example.com", "secret", "Bob", "Ray");
        User ann = root.getUser("ann@example.com");
        assertEquals("Lee", root.getUser(ann.getID()).getLastName());
        assertEquals(3, root.getUsersCount());
        assertEquals(Arrays.asList("admin@localhost", "ann@example.com", "bob@example.com"), emails(root.getAllUsers()));
        // getAllUsers(start, count) skips start users of the email-ordered list, so start 1 with
        // count 1 yields only the second user, ann.
        assertEquals(Arrays.asList("ann@example.com"), emails(root.getAllUsers(1, 1)));
        // Start 2 with count 5 returns just bob, since only three users exist. A count running
        // past the end is not an error.
        assertEquals(Arrays.asList("bob@example.com"), emails(root.getAllUsers(2, 5)));
        ann.setPassword("changed");
        assertEquals(ann.getID(), AuthorizationFactory.getAuthorization("ann@example.com", "changed").getUserID());
        // The old password must stop working once setPassword has stored the new one.
        try { AuthorizationFactory.getAuthorization("ann@example.com", "secret"); fail(); } catch (UnauthorizedException e) { }
        root.deleteUser(ann.getID());
        assertEquals(2, root.getUsersCount());
        try { root.getUser(ann.getID()); fail(); } catch (UserNotFoundException e) { }
    }

    @Test
    public void usedEmailAndNonRootCallersAreRefused() throws Exception {
        // Asking TestDb for ann's factory leaves her as a user, so root's later attempt to create
        // the same email is refused.
        int annID = TestDb.admin("ann@example.com").getUser("ann@example.com").getID();
        try { TestDb.root().createUser("ann@example.com", "x", "A", "B"); fail(); } catch (UserAlreadyExistsException e) { }
        NewsletterFactory bob = TestDb.admin("bob@example.com");
        // A non-root admin is refused listing, reading and deleting other users, by ID and by
        // email alike.
        try { bob.getAllUsers(0, 10); fail(); } catch (UnauthorizedException e) { }
        try { bob.getUser(annID); fail(); } catch (UnauthorizedException e) { }
        try { bob.getUser("ann@example.com"); fail(); } catch (UnauthorizedException e) { }
        try { bob.deleteUser(annID); fail(); } catch (UnauthorizedException e) { }
        // Root, ann and bob: the refused calls changed nothing.
        assertEquals(3, TestDb.root().getUsersCount());
    }

    @Test
    public void failedWritesAndVanishedUsersAreReported() throws Exception {
        NewsletterFactory root = TestDb.root();
        // A 300-character string. Each write of it below is expected to be refused as a
        // RuntimeException.
        String tooLong = new String(new char[300]).replace('\0', 'x');
        try { root.createUser(tooLong, "pw", "A", "B"); fail(); } catch (RuntimeException e) { }
        User ann = TestDb.admin("ann@example.com").getUser("ann@example.com");
        try { ann.setPassword(tooLong); fail(); } catch (RuntimeException e) { }
        // An image with a null body must also fail, and the failed insert must leave no image
        // behind.
        try { ann.createImage(1, 1, "a.png", "image/png", null, "A"); fail(); } catch (RuntimeException e) { }
        assertFalse(ann.getImages().hasNext());
        // The iterator is taken before ann is deleted. Its first next returns root, and fetching
        // ann afterwards throws because her row is gone.
        Iterator users = root.getAllUsers();
        root.deleteUser(ann.getID());
        users.next();
        try { users.next(); fail(); } catch (RuntimeException e) { }
    }

    @Test
    public void imageLibrary() throws Exception {
        NewsletterFactory ann = TestDb.admin("ann@example.com");
        User user = ann.getUser("ann@example.com");
        // Includes the byte 255 so the round trip must preserve values that are negative as Java
        // bytes.
        byte[] bytes = {71, 73, 70, 0, 1, (byte) 255};
        user.createImage(16, 8, "logo.gif", "image/gif", bytes, "Our logo");
        Iterator images = user.getImages();
        int id = ((Image) images.next()).getID();
        assertFalse(images.hasNext());
        // The same image is read through the owning User and through the factory, and both must
        // return identical fields and bytes.
        for (Image img : new Image[] {user.getImage(id), ann.getImage(id)}) {
            assertEquals(Arrays.asList("logo.gif", "image/gif", "Our logo", 16, 8),
                Arrays.asList(img.getFileName(), img.getType(), img.getDescription(), img.getWidth(), img.getHeight()));
            assertArrayEquals(bytes, img.getImage());
        }
        user.deleteImage(id);
        assertFalse(user.getImages().hasNext());
        try { ann.getImage(id); fail(); } catch (ImageNotFoundException e) { }
    }

    @Test
    public void imagesBelongToOwnerOrRoot() throws Exception {
        User ann = TestDb.admin("ann@example.com").getUser("ann@example.com");
        User bob = TestDb.admin("bob@example.com").getUser("bob@example.com");
        User root = TestDb.root().getUser(1);
        ann.createImage(1, 1, "a.png", "image/png", new byte[] {1}, "A");
        int id = ((Image) ann.getImages().next()).getID();
        assertFalse(bob.getImages().hasNext());
        // A stranger asking for someone else's image gets an object with null fields instead of an
        // exception.
        assertNull(bob.getImage(id).getFileName());
        assertNull(bob.getImage(id).getImage());
        // Bob's delete has no effect, because root still finds the image afterwards.
        bob.deleteImage(id);
        assertEquals("a.png", root.getImage(id).getFileName());
        // Root's own image listing includes images that belong to other users.
        assertEquals(id, ((Image) root.getImages().next()).getID());
        root.deleteImage(id);
        assertFalse(ann.getImages().hasNext());
    }
}
