/*
 * Backs NewsletterFactory with the ND_ tables. Most methods construct the matching Db object,
 * whose constructor either loads a row by ID or inserts a new one. Some first run a short check or
 * count through DbConnectionManager. Before a user or subscriber is created, a lookup on the email
 * column makes a duplicate raise an exception. List counting and deletion let user 1 reach every
 * list, and paged subscriber queries map start and num onto SQL offset and limit.
 */
package com.Briraro.newsletterDispenser.database;

import com.Briraro.newsletterDispenser.Authorization;
import com.Briraro.newsletterDispenser.Client;
import com.Briraro.newsletterDispenser.EmailList;
import com.Briraro.newsletterDispenser.Image;
import com.Briraro.newsletterDispenser.ImageNotFoundException;
import com.Briraro.newsletterDispenser.ListNotFoundException;
import com.Briraro.newsletterDispenser.NewsletterFactory;
import com.Briraro.newsletterDispenser.Report;
import com.Briraro.newsletterDispenser.Subscriber;
import com.Briraro.newsletterDispenser.SubscriberAlreadyExistsException;
import com.Briraro.newsletterDispenser.SubscriberAuthorization;
import com.Briraro.newsletterDispenser.SubscriberNotFoundException;
import com.Briraro.newsletterDispenser.SubscriberSource;
import com.Briraro.newsletterDispenser.User;
import com.Briraro.newsletterDispenser.UserAlreadyExistsException;
import com.Briraro.newsletterDispenser.UserNotFoundException;
import com.Briraro.newsletterDispenser.Zone;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The database implementation of NewsletterFactory, loaded by name by
 * NewsletterFactory.getInstance and wrapped there in a NewsletterFactoryProxy.
 */
public class DbNewsletterFactory extends NewsletterFactory {

	private static final String COUNT_USERS = "select count(*) from ND_adminusers";
	private static final String USER_WITH_EMAIL = "select userID from ND_adminusers where email=?";
	/**
	 * The user ID is bound twice, so 1 = ? makes user 1 match every row; for example, id 5 counts
	 * the lists with userID 5, while id 1 counts all lists.
	 */
	private static final String COUNT_LISTS = "select count(*) from ND_emaillists where userID=? or 1 = ?";
	/**
	 * Same owner-or-user-1 rule as COUNT_LISTS, applied to the deletion.
	 */
	private static final String DELETE_LIST = "delete from ND_emaillists where listID=? and (userID=? or 1 = ?)";
	private static final String DELETE_LIST_SUBSCRIPTIONS = "delete from ND_subscriptions where listID=?";
	private static final String DELETE_LIST_ZONES = "delete from ND_zonelists where listID=?";
	private static final String COUNT_SUBSCRIBERS = "select count(*) from ND_subscribers";
	private static final String SUBSCRIBER_WITH_EMAIL = "select subscriberID from ND_subscribers where email=?";
	/**
	 * limit comes before offset, so callers bind num and then start.
	 */
	private static final String SUBSCRIBERS = "select subscriberID from ND_subscribers order by subscriberID limit ? offset ?";
	/**
	 * locate(?, email) > 0 keeps the emails that contain the criteria anywhere, and the criteria
	 * is bound ahead of limit and offset.
	 */
	private static final String SUBSCRIBERS_CONTAINING = "select subscriberID from ND_subscribers where locate(?, email) > 0 order by subscriberID limit ? offset ?";

	/**
	 * Arrays.asList gives a fixed-size list, so set works but add and remove throw, and this
	 * single instance is handed to every caller of getEmbeddedVariables.
	 */
	private static final List embeddedVariables = Arrays.asList(new String[] {
		"%%Newsletter FirstName%%", "%%Newsletter LastName%%",
		"%%Newsletter Company%%", "%%Newsletter UnsubscribeLink%%" });

	public DbNewsletterFactory() {
	}

	public int getUsersCount() {
		// count(*) returns one row, so the first element holds the total.
		return DbConnectionManager.queryInts(COUNT_USERS).get(0);
	}

	public void createUser(String user, String password, String firstName, String lastName)
			throws UserAlreadyExistsException {
		// Refuses an email that is already used before DbUser inserts it; the check and the insert
		// run as separate statements.
		if (!DbConnectionManager.queryInts(USER_WITH_EMAIL, user).isEmpty()) {
			throw new UserAlreadyExistsException(user);
		}
		new DbUser(user, password, firstName, lastName);
	}

	public Iterator getAllUsers(int start, int num) {
		return new DbUserIterator(start, num);
	}

	public Iterator getAllUsers() {
		return new DbUserIterator();
	}

	public User getUser(int id) throws UserNotFoundException {
		return new DbUser(id);
	}

	public User getUser(String username) throws UserNotFoundException {
		return new DbUser(username);
	}

	public void deleteUser(int id) throws UserNotFoundException {
		new DbUser(id).deleteUser();
	}

	/** Counts the lists the user sees: its own, or all of them for user 1. */
	public int getEmailListsCount(int id) {
		// Binds id to both placeholders of COUNT_LISTS.
		return DbConnectionManager.queryInts(COUNT_LISTS, new Integer(id), new Integer(id)).get(0);
	}

	public EmailList getEmailList(int id, Authorization auth) throws ListNotFoundException {
		return new DbEmailList(id, auth);
	}

	public Iterator getEmailLists(Authorization auth, int start, int howMany) {
		return new DbEmailListIterator(auth, start, howMany);
	}

	public Iterator getEmailLists(Authorization auth) {
		return new DbEmailListIterator(auth);
	}

	public EmailList createEmailList(Authorization auth, String name, int listType) {
		return new DbEmailList(auth, name, listType);
	}

	/**
	 * Deletes the list, when it is the caller's or the caller is user 1, with its subscriptions
	 * and zone links.
	 */
	public void deleteEmailList(int id, Authorization auth) {
		Integer userID = new Integer(auth.getUserID());
		// Subscriptions and zone links are removed only when a list row was really deleted. A list
		// of another user matches no row, and a failed delete returns -1, so in both cases its
		// links stay untouched.
		if (DbConnectionManager.executeUpdate(DELETE_LIST, new Integer(id), userID, userID) > 0) {
			DbConnectionManager.executeUpdate(DELETE_LIST_SUBSCRIPTIONS, new Integer(id));
			DbConnectionManager.executeUpdate(DELETE_LIST_ZONES, new Integer(id));
		}
	}

	public int getSubscribersCount() {
		return DbConnectionManager.queryInts(COUNT_SUBSCRIBERS).get(0);
	}

	/** Returns num subscribers from position start, in the order of their IDs. */
	public Iterator getSubscribers(int start, int num) {
		// Example: start 20 and num 10 bind limit 10 offset 20, giving the 21st to 30th
		// subscribers by ID.
		return DbSubscriber.iterator(DbConnectionManager.queryInts(SUBSCRIBERS, new Integer(num), new Integer(start)));
	}

	/** As getSubscribers(start, num), of the subscribers whose email contains criteria. */
	public Iterator getSubscribers(int start, int num, String criteria) {
		return DbSubscriber.iterator(DbConnectionManager.queryInts(SUBSCRIBERS_CONTAINING, criteria,
				new Integer(num), new Integer(start)));
	}

	public Subscriber getSubscriber(int id) throws SubscriberNotFoundException {
		return new DbSubscriber(id);
	}

	public Subscriber getSubscriber(String email) throws SubscriberNotFoundException {
		return new DbSubscriber(email);
	}

	public void deleteSubscriber(int id) throws SubscriberNotFoundException {
		new DbSubscriber(id).delete();
	}

	public Subscriber getSubscriber(SubscriberAuthorization auth) throws SubscriberNotFoundException {
		// The subscriber's ID is read from the authorization through getUserID.
		return new DbSubscriber(auth.getUserID());
	}

	public void deleteSubscriber(SubscriberAuthorization auth) throws SubscriberNotFoundException {
		new DbSubscriber(auth.getUserID()).delete();
	}

	public Subscriber createSubscriber(String email, Client client) throws SubscriberAlreadyExistsException {
		// Same duplicate check as createUser, this time on the subscribers' email column.
		if (!DbConnectionManager.queryInts(SUBSCRIBER_WITH_EMAIL, email).isEmpty()) {
			throw new SubscriberAlreadyExistsException();
		}
		return new DbSubscriber(email, client);
	}

	public Iterator getClients() {
		return new DbClientIterator();
	}

	public Client getClient(int id) {
		return new DbClient(id);
	}

	/** One "@" with text before it, a dot in the domain after it, and no spaces. */
	public boolean validEmail(String email) {
		return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	public Image getImage(int id) throws ImageNotFoundException {
		return new DbImage(id);
	}

	public Report getReport() {
		// Returns the instance held by DbReport rather than building a new one.
		return DbReport.getInstance();
	}

	public List getEmbeddedVariables() {
		return embeddedVariables;
	}

	public Zone getZone(int id) {
		return new DbZone(id);
	}

	public Zone createZone(String name) {
		return new DbZone(name);
	}

	public Iterator getAllZones() {
		return new DbZoneIterator();
	}

	public SubscriberSource getSubscriberSource(int id) {
		return new DbSubscriberSource(id);
	}

	public SubscriberSource createSubscriberSource(String name, int sourceType) {
		return new DbSubscriberSource(name, sourceType);
	}

	public Iterator getAllSubscriberSource() {
		return new DbSubscriberSourceIterator();
	}
}
