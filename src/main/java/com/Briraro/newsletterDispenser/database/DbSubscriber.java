package com.Briraro.newsletterDispenser.database;

import com.Briraro.newsletterDispenser.AuthorizationFactory;
import com.Briraro.newsletterDispenser.Client;
import com.Briraro.newsletterDispenser.EmailList;
import com.Briraro.newsletterDispenser.ListNotFoundException;
import com.Briraro.newsletterDispenser.PropertyManager;
import com.Briraro.newsletterDispenser.Subscriber;
import com.Briraro.newsletterDispenser.SubscriberAlreadyExistsException;
import com.Briraro.newsletterDispenser.SubscriberNotFoundException;
import com.Briraro.newsletterDispenser.SubscriberSource;
import com.Briraro.newsletterDispenser.mail.SimpleEmail;
import com.Briraro.newsletterDispenser.password.PasswordGenerator;
import com.Briraro.newsletterDispenser.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * A subscriber stored in ND_subscribers. The password is stored as its hex MD5 hash; the
 * confirmation key signs the unsubscribe links.
 */
public class DbSubscriber implements Subscriber {

	/**
	 * regdate is bound as text holding the epoch milliseconds.
	 */
	private static final String INSERT = "insert into ND_subscribers(subscriberID,email,clientID,password,confirmkey,rec_status,regdate,sourceID) values(?,?,?,?,?,?,?,?)";
	private static final String SELECTID = "select * from ND_subscribers where subscriberID=?";
	private static final String SELECTEMAIL = "select * from ND_subscribers where email=?";
	private static final String UPDATE = "update ND_subscribers set email=?,firstname=?,lastname=?,clientID=?,password=?,confirmkey=?,rec_status=? where subscriberID=?";
	private static final String OTHER_WITH_EMAIL = "select subscriberID from ND_subscribers where email=? and subscriberID<>?";
	private static final String DELETE = "delete from ND_subscribers where subscriberID=?";
	private static final String DELETE_SUBSCRIPTIONS = "delete from ND_subscriptions where subscriberID=?";
	private static final String DELETE_SUBSCRIPTION = "delete from ND_subscriptions where subscriberID=? and listID=?";
	private static final String INSERT_SUBSCRIPTION = "insert into ND_subscriptions(subscriberID,listID) values(?,?)";
	private static final String INSERT_REPORT = "insert into ND_subscriptionrpt(listID,yyear,ymonth,subscriptions,unsubscriptions) values(?,?,?,?,?)";

	/** Length of generated passwords and keys. */
	private static final int GENERATED_LENGTH = 8;

	private int ID;
	private String email;
	private String firstName;
	private String lastName;
	private int clientID;
	private String password;
	private String key;
	private String status;
	private int sourceID;

	/** Loads the subscriber with the given ID. */
	public DbSubscriber(int id) throws SubscriberNotFoundException {
		load(SELECTID, new Integer(id));
	}

	/** Loads the subscriber with the given email address. */
	public DbSubscriber(String email) throws SubscriberNotFoundException {
		load(SELECTEMAIL, email);
	}

	/**
	 * Creates a new active subscriber of the default table, with a generated password and key.
	 */
	protected DbSubscriber(String email, Client client) {
		// The ID comes from the Subscriber sequence, not from the database.
		ID = DbSequenceManager.nextID("Subscriber");
		this.email = email;
		// A null client falls back to Client.HTML.
		clientID = (client != null) ? client.getID() : Client.HTML;
		// Only the hash of the generated password is stored. The plain text is dropped, so the
		// subscriber learns a password only through resetPassword.
		password = StringUtils.hash(PasswordGenerator.generate(GENERATED_LENGTH));
		// Unlike the password, the key is stored as generated, without hashing.
		key = PasswordGenerator.generate(GENERATED_LENGTH);
		status = "A";
		sourceID = SubscriberSource.DEFAULTTABLE;
		DbConnectionManager.executeUpdate(INSERT, new Integer(ID), email, new Integer(clientID), password, key,
				status, Long.toString(Calendar.getInstance().getTimeInMillis()), new Integer(sourceID));
	}

	/**
	 * Returns an iterator over the subscribers with the given IDs, in order; an ID whose
	 * subscriber is gone is left out.
	 */
	static Iterator iterator(List ids) {
		List subscribers = new ArrayList();
		for (int i = 0; i < ids.size(); i++) {
			try {
				// One query per ID. A subscriber removed since the IDs were read is logged and
				// skipped.
				subscribers.add(new DbSubscriber(((Integer) ids.get(i)).intValue()));
			} catch (SubscriberNotFoundException e) {
				System.err.println(e);
			}
		}
		return subscribers.iterator();
	}

	/**
	 * Shared by both loading constructors. The query must select whole ND_subscribers rows by one
	 * parameter, and only the first row is used. SQL errors are logged and reported as
	 * SubscriberNotFoundException.
	 */
	private void load(String query, Object value) throws SubscriberNotFoundException {
		Connection con = null;
		PreparedStatement pstmt = null;
		boolean found = false;
		try {
			con = DbConnectionManager.getConnection();
			pstmt = DbConnectionManager.prepare(con, query, value);
			ResultSet rs = pstmt.executeQuery();
			if (rs.next()) {
				ID = rs.getInt("subscriberID");
				email = rs.getString("email");
				firstName = rs.getString("firstname");
				lastName = rs.getString("lastname");
				clientID = rs.getInt("clientID");
				password = rs.getString("password");
				key = rs.getString("confirmkey");
				status = rs.getString("rec_status");
				sourceID = rs.getInt("sourceID");
				found = true;
			}
		} catch (SQLException sqle) {
			System.err.println("Exception in DbSubscriber(11):" + sqle);
			if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) sqle.printStackTrace();
		} finally {
			DbConnectionManager.close(pstmt, con);
		}
		if (!found) {
			throw new SubscriberNotFoundException();
		}
	}

	/** Save edited values in DB. */
	private void saveToDb() {
		// Status and key are written too, so suspend and activate use the same full-row update.
		DbConnectionManager.executeUpdate(UPDATE, email, firstName, lastName, new Integer(clientID),
				password, key, status, new Integer(ID));
	}

	public int getID() {
		return ID;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public Client getClient() {
		return new DbClient(clientID);
	}

	/** Returns the hash of the password. */
	public String getPassword() {
		return password;
	}

	public String getStatus() {
		return status;
	}

	public String getKey() {
		return key;
	}

	public Iterator getSubscriptions() {
		return new DbEmailListIterator(this, AuthorizationFactory.getAnonymousAuthorization());
	}

	public SubscriberSource getSubscriberSource() {
		return new DbSubscriberSource(sourceID);
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
		saveToDb();
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
		saveToDb();
	}

	/**
	 * @throws SubscriberAlreadyExistsException when another subscriber has the address
	 */
	public void setEmail(String email) throws SubscriberAlreadyExistsException {
		// This subscriber's own row is left out, so setting the current address again passes.
		if (!DbConnectionManager.queryInts(OTHER_WITH_EMAIL, email, new Integer(ID)).isEmpty()) {
			throw new SubscriberAlreadyExistsException();
		}
		this.email = email;
		saveToDb();
	}

	public void setClient(Client client) {
		// A null client throws NullPointerException here. The creating constructor, by contrast,
		// falls back to HTML.
		this.clientID = client.getID();
		saveToDb();
	}

	/** Stores the hash of the given password. */
	public void setPassword(String password) {
		// Hashes before storing. A value that is already a hash would be hashed again.
		this.password = StringUtils.hash(password);
		saveToDb();
	}

	public void addList(int id) throws ListNotFoundException {
		changeSubscription(id, true);
	}

	public void removeList(int id) throws ListNotFoundException {
		changeSubscription(id, false);
	}

	/**
	 * On an opt-in list a row in ND_subscriptions is a subscription, on an opt-out list an
	 * opt-out. Each change is counted in ND_subscriptionrpt for the current year and month.
	 */
	private void changeSubscription(int listID, boolean subscribe) throws ListNotFoundException {
		// Loading the list first makes an unknown list ID throw ListNotFoundException before any
		// row changes.
		EmailList list = new DbEmailList(listID, AuthorizationFactory.getAnonymousAuthorization());
		// A row is wanted for opt-in with subscribe and for opt-out with unsubscribe. Opt-in with
		// unsubscribe and opt-out with subscribe leave no row.
		boolean rowWanted = (list.getListType() == EmailList.OPT_IN) == subscribe;
		// Deleting first means a repeated call leaves at most one row, never a duplicate.
		DbConnectionManager.executeUpdate(DELETE_SUBSCRIPTION, new Integer(ID), new Integer(listID));
		if (rowWanted) {
			DbConnectionManager.executeUpdate(INSERT_SUBSCRIPTION, new Integer(ID), new Integer(listID));
		}
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so January is stored as 0. Each call inserts a new report
		// row with 1 in either subscriptions or unsubscriptions, even when the row state did not
		// change.
		DbConnectionManager.executeUpdate(INSERT_REPORT, new Integer(listID), new Integer(now.get(Calendar.YEAR)),
				new Integer(now.get(Calendar.MONTH)), new Integer(subscribe ? 1 : 0), new Integer(subscribe ? 0 : 1));
	}

	public void suspend() {
		status = "S";
		saveToDb();
	}

	public void activate() {
		status = "A";
		saveToDb();
	}

	/** Removes the subscriber and its subscriptions. */
	public void delete() {
		// Subscription rows go first, so none remain for a subscriber whose row is removed.
		DbConnectionManager.executeUpdate(DELETE_SUBSCRIPTIONS, new Integer(ID));
		DbConnectionManager.executeUpdate(DELETE, new Integer(ID));
	}

	/**
	 * Mails a new generated password in plain text to the subscriber, through the list's SMTP
	 * server and from the list's sender, and stores it once the mail is sent.
	 */
	public void resetPassword(EmailList list) {
		String newPassword = PasswordGenerator.generate(GENERATED_LENGTH);
		try {
			SimpleEmail mail = new SimpleEmail();
			mail.setHostName(list.getSMTPServer());
			mail.addTo(email);
			mail.setFrom(list.getSenderEmail(), list.getSenderName());
			mail.setSubject(list.getListName() + ": your new password");
			mail.setMsg("Your new password for " + list.getListName() + " is: " + newPassword);
			mail.send();
			// The new password is stored only after the mail is sent, so a failed send keeps the
			// old one. Failures are only logged, and the caller is not told.
			setPassword(newPassword);
		} catch (Exception e) {
			System.err.println("Exception in DbSubscriber(12):" + e);
			if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) e.printStackTrace();
		}
	}
}
