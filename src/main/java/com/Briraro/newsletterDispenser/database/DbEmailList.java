/*
 * Wraps one row of ND_emaillists as an EmailList. The loading constructor reads every column into
 * fields, and the creating constructor inserts a row with only the ID, owner, name and type. Each
 * setter changes one field and then rewrites the whole row through saveToDb, so the fields are the
 * source of every update. The two address setters first ask checkAddressUnused whether another
 * list already uses the address. Formats and newsletters are reached through DbFormat and
 * DbNewsletter keyed by this list's ID, and subscribers through a query chosen by the list type.
 */
package com.Briraro.newsletterDispenser.database;

import com.Briraro.newsletterDispenser.Authorization;
import com.Briraro.newsletterDispenser.EmailAddressAlreadyUsedException;
import com.Briraro.newsletterDispenser.EmailList;
import com.Briraro.newsletterDispenser.Format;
import com.Briraro.newsletterDispenser.FormatNotFoundException;
import com.Briraro.newsletterDispenser.ListNotFoundException;
import com.Briraro.newsletterDispenser.Newsletter;
import com.Briraro.newsletterDispenser.NewsletterNotFoundException;
import com.Briraro.newsletterDispenser.PropertyManager;
import com.Briraro.newsletterDispenser.User;
import com.Briraro.newsletterDispenser.UserNotFoundException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An email list stored in ND_emaillists, with its formats, newsletters and subscribers. It serves
 * any caller: access rules are applied by EmailListProxy.
 */
public class DbEmailList implements EmailList {

	/**
	 * Only these four columns are set on creation; the other columns are left out of the insert
	 * until a setter saves the row.
	 */
	private static final String INSERT = "insert into ND_emaillists(listID,userID,listname,typeid) values(?,?,?,?)";
	private static final String SELECT = "select * from ND_emaillists where listID=?";
	/**
	 * Placeholders run in the order saveToDb passes its fields, with listID as the 17th and last,
	 * so adding a column means changing both together.
	 */
	private static final String UPDATE = "update ND_emaillists set listname=?,senderemail=?,sendername=?,company=?,popserver=?,popusername=?,poppassword=?,smtpserver=?,unsubscribepage=?,testemail=?,description=?,returnurl=?,bounceemail=?,bouncepopserver=?,bouncepopusername=?,bouncepoppassword=? where listID=?";
	private static final String ADDRESS_USED = "select listID from ND_emaillists where (senderemail=? or bounceemail=?) and listID<>?";
	/**
	 * The second parameter is the status to leave out; getNewsletters passes Newsletter.DELETE.
	 */
	private static final String NEWSLETTERS = "select newsletterID from ND_newsletter where listID=? and rec_status<>? order by newsletterID";
	/**
	 * Opt-in: the subscribers that have a subscription row for the list, bound as listID then
	 * status.
	 */
	private static final String SUBSCRIBERS_OPT_IN = "select s.subscriberID from ND_subscribers s, ND_subscriptions a where a.subscriberID=s.subscriberID and a.listID=? and s.rec_status=? order by s.subscriberID";
	/**
	 * Opt-out: the subscribers with no row for the list, bound in the opposite order, status then
	 * listID.
	 */
	private static final String SUBSCRIBERS_OPT_OUT = "select subscriberID from ND_subscribers where rec_status=? and subscriberID not in (select subscriberID from ND_subscriptions where listID=?) order by subscriberID";

	private int ID;
	private int userID;
	private String listName;
	/**
	 * Compared with OPT_IN in getSubscribers; any other value takes the opt-out query.
	 */
	private int listType;
	private String senderEmail;
	private String senderName;
	private String company;
	private String popServer;
	private String popUsername;
	private String popPassword;
	private String smtpServer;
	private String unsubscribePage;
	private String testEmail;
	private String description;
	private String returnURL;
	private String bounceEmail;
	private String bouncePopServer;
	private String bouncePopUsername;
	private String bouncePopPassword;

	/**
	 * Loads the list with the given ID, whoever asks.
	 * @throws ListNotFoundException when no list has the ID
	 */
	public DbEmailList(int id, Authorization auth) throws ListNotFoundException {
		Connection con = null;
		PreparedStatement pstmt = null;
		// Stays false both when no row matches and when an SQLException is caught, so a database
		// error also ends in ListNotFoundException once the statement is closed.
		boolean found = false;
		try {
			con = DbConnectionManager.getConnection();
			pstmt = DbConnectionManager.prepare(con, SELECT, new Integer(id));
			ResultSet rs = pstmt.executeQuery();
			if (rs.next()) {
				ID = rs.getInt("listID");
				userID = rs.getInt("userID");
				listName = rs.getString("listname");
				listType = rs.getInt("typeid");
				senderEmail = rs.getString("senderemail");
				senderName = rs.getString("sendername");
				company = rs.getString("company");
				popServer = rs.getString("popserver");
				popUsername = rs.getString("popusername");
				popPassword = rs.getString("poppassword");
				smtpServer = rs.getString("smtpserver");
				unsubscribePage = rs.getString("unsubscribepage");
				testEmail = rs.getString("testemail");
				description = rs.getString("description");
				returnURL = rs.getString("returnurl");
				bounceEmail = rs.getString("bounceemail");
				bouncePopServer = rs.getString("bouncepopserver");
				bouncePopUsername = rs.getString("bouncepopusername");
				bouncePopPassword = rs.getString("bouncepoppassword");
				found = true;
			}
		} catch (SQLException sqle) {
			System.err.println("Exception in DbEmailList(11):" + sqle);
			if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) sqle.printStackTrace();
		} finally {
			// Runs even when the query failed; close catches the exception from a null statement
			// or connection left by a failed getConnection.
			DbConnectionManager.close(pstmt, con);
		}
		if (!found) {
			throw new ListNotFoundException("No list with ID " + id);
		}
	}

	/**
	 * Creates a new list owned by the user of the given authorization.
	 */
	protected DbEmailList(Authorization auth, String name, int listType) {
		// The ID is drawn from the "EmailList" sequence before the insert, so the new row's key is
		// known without reading it back.
		ID = DbSequenceManager.nextID("EmailList");
		userID = auth.getUserID();
		listName = name;
		this.listType = listType;
		// executeUpdate logs an error and returns -1 instead of throwing, so this constructor
		// completes even when the insert does not.
		DbConnectionManager.executeUpdate(INSERT, new Integer(ID), new Integer(userID), name, new Integer(listType));
	}

	/** Save edited values in DB. */
	private void saveToDb() {
		// Writes every editable field each time, so one setter also persists the current in-memory
		// value of every other field.
		DbConnectionManager.executeUpdate(UPDATE, listName, senderEmail, senderName, company, popServer,
				popUsername, popPassword, smtpServer, unsubscribePage, testEmail, description, returnURL,
				bounceEmail, bouncePopServer, bouncePopUsername, bouncePopPassword, new Integer(ID));
	}

	/**
	 * @throws EmailAddressAlreadyUsedException when another list sends from or takes bounces at
	 * the address
	 */
	private void checkAddressUnused(String address) throws EmailAddressAlreadyUsedException {
		// A null address skips the query and is accepted; otherwise any returned ID means another
		// list holds the address.
		if (address != null && !DbConnectionManager.queryInts(ADDRESS_USED, address, address, new Integer(ID)).isEmpty()) {
			throw new EmailAddressAlreadyUsedException(address);
		}
	}

	public int getID() {
		return ID;
	}

	/** Returns the owner, or null when the owner no longer exists. */
	public User getUser() {
		try {
			// Reads the owner from the database afresh on each call.
			return new DbUser(userID);
		} catch (UserNotFoundException e) {
			return null;
		}
	}

	public String getListName() {
		return listName;
	}

	public String getSenderEmail() {
		return senderEmail;
	}

	public String getPopUsername() {
		return popUsername;
	}

	public String getPopPassword() {
		return popPassword;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getCompany() {
		return company;
	}

	public String getUnsubscribePage() {
		return unsubscribePage;
	}

	public String getTestEmail() {
		return testEmail;
	}

	public String getDescription() {
		return description;
	}

	public String getReturnURL() {
		return returnURL;
	}

	public String getPopServer() {
		return popServer;
	}

	public String getSMTPServer() {
		return smtpServer;
	}

	public String getBounceEmail() {
		return bounceEmail;
	}

	public String getBouncePopServer() {
		return bouncePopServer;
	}

	public String getBouncePopUsername() {
		return bouncePopUsername;
	}

	public String getBouncePopPassword() {
		return bouncePopPassword;
	}

	public int getListType() {
		return listType;
	}

	public void setSenderEmail(String senderEmail) throws EmailAddressAlreadyUsedException {
		// Checked before assigning, so a refused address leaves both the field and the stored row
		// unchanged.
		checkAddressUnused(senderEmail);
		this.senderEmail = senderEmail;
		saveToDb();
	}

	public void setPopPassword(String popPassword) {
		this.popPassword = popPassword;
		saveToDb();
	}

	public void setPopUsername(String popUsername) {
		this.popUsername = popUsername;
		saveToDb();
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
		saveToDb();
	}

	public void setCompany(String company) {
		this.company = company;
		saveToDb();
	}

	public void setUnsubscribePage(String unsubscribePage) {
		this.unsubscribePage = unsubscribePage;
		saveToDb();
	}

	public void setTestEmail(String testEmail) {
		this.testEmail = testEmail;
		saveToDb();
	}

	public void setDescription(String description) {
		this.description = description;
		saveToDb();
	}

	public void setReturnURL(String returnURL) {
		this.returnURL = returnURL;
		saveToDb();
	}

	public void setPopServer(String popServer) {
		this.popServer = popServer;
		saveToDb();
	}

	public void setSMTPServer(String server) {
		this.smtpServer = server;
		saveToDb();
	}

	public void setBounceEmail(String bounceEmail) throws EmailAddressAlreadyUsedException {
		// As in setSenderEmail, the check runs first, and it compares against the sender and
		// bounce addresses of the other lists.
		checkAddressUnused(bounceEmail);
		this.bounceEmail = bounceEmail;
		saveToDb();
	}

	public void setBouncePopServer(String bouncePopServer) {
		this.bouncePopServer = bouncePopServer;
		saveToDb();
	}

	public void setBouncePopUsername(String bouncePopUsername) {
		this.bouncePopUsername = bouncePopUsername;
		saveToDb();
	}

	public void setBouncePopPassword(String bouncePopPassword) {
		this.bouncePopPassword = bouncePopPassword;
		saveToDb();
	}

	public Format getFormat(int formatID) throws FormatNotFoundException {
		// Loads an existing format by its ID and this list's ID; the (int, String) constructor
		// used in createFormat makes a new one instead.
		return new DbFormat(formatID, ID);
	}

	public Format createFormat(String format) {
		return new DbFormat(ID, format);
	}

	public Iterator getFormats() {
		return new DbFormatIterator(ID);
	}

	/** Deleting a format that the list does not have does nothing. */
	public void deleteFormat(int formatID) {
		try {
			// The format is loaded with this list's ID before deleting it; a
			// FormatNotFoundException is caught and ignored.
			new DbFormat(formatID, ID).deleteFormat();
		} catch (FormatNotFoundException e) {
		}
	}

	public Newsletter getNewsletter(int newsletterID) throws NewsletterNotFoundException {
		return new DbNewsletter(newsletterID, ID);
	}

	/** Returns the list's newsletters that are not deleted, oldest first. */
	public Iterator getNewsletters() {
		List newsletters = new ArrayList();
		// IDs come sorted by newsletterID; a newsletter that then fails to load is logged and left
		// out, and the call still returns the rest.
		Iterator ids = DbConnectionManager.queryInts(NEWSLETTERS, new Integer(ID), Newsletter.DELETE).iterator();
		while (ids.hasNext()) {
			try {
				newsletters.add(new DbNewsletter(((Integer) ids.next()).intValue(), ID));
			} catch (NewsletterNotFoundException e) {
				System.err.println(e);
			}
		}
		return newsletters.iterator();
	}

	/**
	 * Creates a newsletter whose text and HTML bodies are the given format string and whose title
	 * is the subject.
	 */
	public void createNewsletter(String newsletterName, String subject, String format) {
		new DbNewsletter(ID, format, format, subject);
	}

	public void deleteNewsletter(int newsletterID) throws NewsletterNotFoundException {
		new DbNewsletter(newsletterID, ID).delete();
	}

	/**
	 * Returns the active subscribers: on an opt-in list those with a subscription row, on an
	 * opt-out list those without one.
	 */
	public Iterator getSubscribers() {
		// Only subscribers with status "A" are returned, and each branch binds its parameters in
		// the order its own query expects.
		List ids = (listType == OPT_IN)
			? DbConnectionManager.queryInts(SUBSCRIBERS_OPT_IN, new Integer(ID), "A")
			: DbConnectionManager.queryInts(SUBSCRIBERS_OPT_OUT, "A", new Integer(ID));
		// Each ID becomes a freshly loaded DbSubscriber; IDs that no longer load are dropped.
		return DbSubscriber.iterator(ids);
	}
}
