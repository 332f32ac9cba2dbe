/*
 * Stores and loads one newsletter in a relational database over JDBC, as a header row in
 * ND_newsletter keyed by newsletter ID and list ID and body rows in ND_newsletterbody keyed by
 * newsletter ID and body type. One constructor loads an existing header and caches its title,
 * status and dates in fields. The other takes a new ID from DbSequenceManager and inserts a header
 * plus a text and an HTML body row. The getters for title, status and dates return those fields,
 * while the body getters query the database on every call. Each database method opens its own
 * connection from DbConnectionManager and closes the statement and connection in finally.
 */
package com.Briraro.newsletterDispenser.database;

import com.Briraro.newsletterDispenser.Newsletter;
import com.Briraro.newsletterDispenser.NewsletterNotFoundException;
import com.Briraro.newsletterDispenser.PropertyManager;
import com.Briraro.newsletterDispenser.UnauthorizedException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

public class DbNewsletter implements Newsletter {

    /**
     * Dates go into the table as strings of epoch milliseconds, the same form the loading
     * constructor reads back with Long.parseLong.
     */
    private static final String INSERT = "insert into ND_newsletter(newsletterID,listID,title,audit_insert_dt,rec_status) "
            + "values (?,?,?,?,?)";
    private static final String INSERTBODY = "insert into ND_newsletterbody(newsletterID,typeID,newsletterbody)"
            + "values(?,?,?)";
    /**
     * All columns are selected, but the constructor reads only title, rec_status, sent_date and
     * audit_insert_dt, by name.
     */
    private static final String SELECT = "select * from ND_newsletter where newsletterID=? and listID=?";
    private static final String SELECTBODY = "select newsletterbody from ND_newsletterbody where newsletterID=? and typeID=?";
    /**
     * Used only by saveToDb, which writes title, status and sent date together, so each save
     * rewrites all three columns from the fields.
     */
    private static final String UPDATE = "update ND_newsletter set title=?,rec_status=?, sent_date=? where newsletterID=? and listID=?";
    /**
     * This "delete" is an update: it writes a status value into rec_status and leaves the header
     * row and its body rows in place.
     */
    private static final String DELETE = "update ND_newsletter set rec_status=? where newsletterID=? and listID=?";
    private static final String UPDATEBODY = "update ND_newsletterbody set newsletterbody=? where newsletterID=? and typeID=?";
    /**
     * ID and listID together select the header row in SELECT, UPDATE and DELETE, while the body
     * statements match on ID and body type alone.
     */
    private int ID;
    private int listID;
    private String title;
    private java.sql.Date sentdate;
    private java.sql.Date createdate;
    private String status;

    /**
     * Loads the header row for the given ID and list ID into the fields; body text is not read
     * here.
     */
    protected DbNewsletter(int ID, int listID) throws NewsletterNotFoundException {
        Connection conn = null;
        PreparedStatement pstmt = null;

        this.ID = ID;
        this.listID = listID;

        try {
            conn = DbConnectionManager.getConnection();
            pstmt = conn.prepareStatement(SELECT);
            pstmt.setInt(1, ID);
            pstmt.setInt(2, listID);
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                this.title = rs.getString("title");
                this.status = rs.getString("rec_status");
                // A stored sent_date such as "1000" becomes a Date 1000 ms after the epoch; a
                // value that is not a whole number throws NumberFormatException, which is not
                // caught here and leaves the constructor after finally has run.
                this.sentdate = (rs.getString("sent_date") != null)
                        ? new java.sql.Date(Long.parseLong(rs.getString("sent_date")))
                        : null;
                this.createdate = (rs.getString("audit_insert_dt") != null)
                        ? new java.sql.Date(Long.parseLong(rs.getString("audit_insert_dt")))
                        : null;
            } else {
                // Thrown inside the try, so the finally block below still closes the statement and
                // connection.
                throw new NewsletterNotFoundException();
            }
        } catch (SQLException sqle) {
            System.err.println("Exception in DbNewsletter(11):" + sqle);
            if (Boolean.valueOf(PropertyManager.getProperty("Debug"))) {
                sqle.printStackTrace();
            }
            // A database error is reported to callers as the same checked exception as a missing
            // row.
            throw new NewsletterNotFoundException(sqle);
        } finally {
            try {
                // If getConnection or prepareStatement threw, pstmt is still null; the resulting
                // NullPointerException lands in this catch, and the connection close below is
                // still attempted.
                pstmt.close();
            } catch (Exception e) {
                // Boolean.valueOf gives true only for the text "true", ignoring case, so a missing
                // Debug property prints no stack trace.
                if (Boolean.valueOf(PropertyManager.getProperty("Debug"))) {
                    e.printStackTrace();
                }
            }
            try {
                conn.close();
            } catch (Exception e) {
                if (Boolean.valueOf(PropertyManager.getProperty("Debug"))) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates a new newsletter: the header row is inserted first, then one body row for each body
     * type.
     */
    protected DbNewsletter(int listID, String textBody, String htmlBody, String title) {
        Connection conn = null;
        PreparedStatement pstmt = null;

        // The ID is taken before any insert, so the header and both body rows share it.
        this.ID = DbSequenceManager.nextID("Newsletter");
        this.listID = listID;

        try {
            conn = DbConnectionManager.getConnection();
            pstmt = conn.prepareStatement(INSERT);
            pstmt.setInt(1, this.ID);
            pstmt.setInt(2, this.listID);
            pstmt.setString(3, title);
            // The creation time is the current time in milliseconds written as a decimal string.
            pstmt.setString(4,Long.toString(java.util.Calendar.getInstance().getTimeInMillis()));
            // New newsletters start in test status; setStatus may later change it.
            pstmt.setString(5,Newsletter.TEST);
            pstmt.executeUpdate();
            pstmt.close();

            // the text body first, then the HTML body
            pstmt = conn.prepareStatement(INSERTBODY);
            pstmt.setInt(1, this.ID);
            pstmt.setInt(2, Newsletter.TEXT);
            pstmt.setString(3, textBody);
            // The body rows reference this.ID from the header row inserted just above.
            pstmt.executeUpdate();

            // The same statement inserts the HTML body; all three parameters are set again, with
            // only the type changed from TEXT to HTML.
            pstmt.setInt(1, this.ID);
            pstmt.setInt(2, Newsletter.HTML);
            pstmt.setString(3, htmlBody);
            pstmt.executeUpdate();
        } catch (SQLException sqle) {
            System.err.println("Exception in DbNewsletter (10):" + sqle);
            if (Boolean.valueOf(PropertyManager.getProperty("Debug"))) {
                sqle.printStackTrace();
            }
            // SQLException is checked but this constructor declares no checked exceptions, so the
            // error is rethrown wrapped in a RuntimeException.
            throw new RuntimeException(sqle);
        } finally {
            try {
                pstmt.close();
            } catch (Exception e) {
                if (Boolean.valueOf(PropertyManager.getProperty("Debug"))) {
                    e.printStackTrace();
                }
            }
            try {
                conn.close();
            } catch (Exception e) {
                if (Boolean.valueOf(PropertyManager.getProperty("Debug"))) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the unique ID of this newsletter.
     */
    public int getID() {
        return ID;
    }

    /**
     * Returns the text body of this newsletter.
     */
    public String getTextBody() {
        // Reads the body row whose type is TEXT for this newsletter's ID; the list ID is not part
        // of the query.
        Connection conn = null;
        PreparedStatement pstmt = null;
        String object = null;

        try {
            conn = DbConnectionManager.getConnection();
            pstmt = conn.prepareStatement(SELECTBODY);
            pstmt.setInt(1, this.ID);
            pstmt.setInt(2, Newsletter.TEXT);
            ResultSet rs = pstmt.executeQuery();
            // Bodies are not cached, so each call queries the database again; null is returned
            // when no text body row exists, and a failed query throws.
            if (rs.next()) {
                // Only the first matching row is read; if several rows share this ID and type, the
                // rest are ignored.
                object = rs.getString("newsletterbody");
            }
        } catch (SQLException sqle) {
            System.err.println("Exception in DbNewsletter(11):" + sqle);
            if (Boolean.valueOf(PropertyManager.getProperty("Debug"))) {
                sqle.printStackTrace();
            }
            throw new RuntimeException(sqle);
        } finally {
            try {
                pstmt.close();
            } catch (Exception e) {
                if (Boolean.valueOf(PropertyManager.getProperty("Debug"))) {
                    e.printStackTrace();
                }
            }
            try {
                conn.close();
            } catch (Exception e) {
                if (Boolean.valueOf(PropertyManager.getProperty("Debug"))) {
                    e.printStackTrace();
                }
            }
        }
        // Stays null if the query found no row.
        return object;
    }

    /**
     * Returns the HTML body of this newsletter.
     */
    public String getHTMLBody() {
        Connection conn = null;
        PreparedStatement pstmt = null;
        String object = null;

        try {
            conn = DbConnectionManager.getConnection();
            pstmt = conn.prepareStatement(SELECTBODY);
            pstmt.setInt(1, this.ID);
            // Same query as getTextBody, only the type parameter differs.
            pstmt.setInt(2, Newsletter.HTML);
            ResultSet rs = pstmt.executeQuery();
            // Null is returned when no HTML body row exists; a failed query throws.
            if (rs.next()) {
                object = rs.getString("newsletterbody");
            }
        } catch (SQLException sqle) {
            System.err.println("Exception in DbNewsletter(13):" + sqle);
            if (Boolean.valueOf(PropertyManager.getProperty("Debug"))) {
                sqle.printStackTrace();
            }
            throw new RuntimeException(sqle);
        } finally {
            try {
                pstmt.close();
            } catch (Exception e) {
                if (Boolean.valueOf(PropertyManager.getProperty("Debug"))) {
                    e.printStackTrace();
                }
            }
            try {
                conn.close();
            } catch (Exception e) {
                if (Boolean.valueOf(PropertyManager.getProperty("Debug"))) {
                    e.printStackTrace();
                }
            }
        }
        return object;
    }

    /**
     * Returns the title of this newsletter.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns the status of this newsletter.
     */
    public String getStatus() {
        return this.status;
    }

    /**
     * Returns the time when this newsletter was sent.
     */
    public java.sql.Date getSentDate() {
        // Null unless a sent_date was loaded or setStatus was given PUBLISH on this object.
        return this.sentdate;
    }

    /**
     * Returns the time when this newsletter was created.
     */
    public java.sql.Date getCreateDate() {
        // Filled only by the loading constructor from audit_insert_dt.
        return this.createdate;
    }

    /**
     * Errors are logged and rethrown, so callers learn when the status change did not take
     * effect.
     */
    protected void delete() {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try {
            conn = DbConnectionManager.getConnection();
            pstmt = conn.prepareStatement(DELETE);
            // The value goes into the same rec_status column getStatus reports after a reload; the
            // status field of this object is not changed here.
            pstmt.setString(1, Newsletter.DELETE);
            pstmt.setInt(2, this.ID);
            pstmt.setInt(3, this.listID);
            // The update count is not checked, so no matching row means no change and no error.
            pstmt.executeUpdate();
        } catch (SQLException sqle) {
            System.err.println("Exception in DbNewsletter (14):" + sqle);
            if (Boolean.valueOf(PropertyManager.getProperty("Debug"))) {
                sqle.printStackTrace();
            }
            throw new RuntimeException(sqle);
        } finally {
            try {
                pstmt.close();
            } catch (Exception e) {
                if (Boolean.valueOf(PropertyManager.getProperty("Debug"))) {
                    e.printStackTrace();
                }
            }
            try {
                conn.close();
            } catch (Exception e) {
                if (Boolean.valueOf(PropertyManager.getProperty("Debug"))) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Sets the text for this newsletter.
     */
    public void setTextBody(String bodyText) throws UnauthorizedException {
        // Updates the existing text body row in place; no row is inserted, so zero matched rows
        // means the call changes nothing and raises no error.
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = DbConnectionManager.getConnection();
            pstmt = conn.prepareStatement(UPDATEBODY);
            pstmt.setString(1, bodyText);
            pstmt.setInt(2, this.ID);
            pstmt.setInt(3, Newsletter.TEXT);
            // Only SQLException is turned into a RuntimeException; the declared
            // UnauthorizedException is never thrown by this code.
            pstmt.executeUpdate();
        } catch (SQLException sqle) {
            System.err.println("Exception in DbNewsletter (14):" + sqle);
            if (Boolean.valueOf(PropertyManager.getProperty("Debug"))) {
                sqle.printStackTrace();
            }
            throw new RuntimeException(sqle);
        } finally {
            try {
                pstmt.close();
            } catch (Exception e) {
                if (Boolean.valueOf(PropertyManager.getProperty("Debug"))) {
                    e.printStackTrace();
                }
            }
            try {
                conn.close();
            } catch (Exception e) {
                if (Boolean.valueOf(PropertyManager.getProperty("Debug"))) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets the HTML body for this newsletter.
     */
    public void setHTMLBody(String bodyText) throws UnauthorizedException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = DbConnectionManager.getConnection();
            // As with the text body, a missing HTML body row leaves the update with no effect.
            pstmt = conn.prepareStatement(UPDATEBODY);
            pstmt.setString(1, bodyText);
            pstmt.setInt(2, this.ID);
            pstmt.setInt(3, Newsletter.HTML);
            pstmt.executeUpdate();
        } catch (SQLException sqle) {
            System.err.println("Exception in DbNewsletter (15):" + sqle);
            if (Boolean.valueOf(PropertyManager.getProperty("Debug"))) {
                sqle.printStackTrace();
            }
            throw new RuntimeException(sqle);
        } finally {
            try {
                pstmt.close();
            } catch (Exception e) {
                if (Boolean.valueOf(PropertyManager.getProperty("Debug"))) {
                    e.printStackTrace();
                }
            }
            try {
                conn.close();
            } catch (Exception e) {
                if (Boolean.valueOf(PropertyManager.getProperty("Debug"))) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets the title of this newsletter.
     */
    public void setTitle(String title) throws UnauthorizedException {
        // The title is changed in memory before saving, so it keeps the new value even if the
        // database update fails and throws.
        this.title = title;
        saveToDb();
    }

    /**
     * Stores the new status, stamps a sent date when it is PUBLISH, then writes the header through
     * saveToDb.
     */
    public void setStatus(String status) throws UnauthorizedException {
        this.status = status;
        // For example, setStatus(PUBLISH) sets sentdate to now and saves it; a later call with
        // another status keeps that date, and publishing again replaces it with the new time.
        if (Newsletter.PUBLISH.equals(this.status)) {
            this.sentdate = new java.sql.Date(Calendar.getInstance().getTimeInMillis());
        }
        // The fields change before the save, so after a failed save this object holds the new
        // values even though the row may not.
        saveToDb();
    }

    /**
     * Insures that the data in this object is saved to the database.
     */
    private void saveToDb() {
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = DbConnectionManager.getConnection();
            // A new connection is opened for each save rather than kept on the object.
            pstmt = con.prepareStatement(UPDATE);
            pstmt.setString(1, this.title);
            pstmt.setString(2, this.status);
            // A sent date of 1000 ms is written as the string "1000"; with no sent date the
            // parameter is null.
            pstmt.setString(3, (sentdate != null) ? Long.toString(this.sentdate.getTime()) : null);
            pstmt.setInt(4, this.ID);
            pstmt.setInt(5, this.listID);
            // Matches on both ID and listID, so only this header row is rewritten; the update
            // count is not checked.
            pstmt.executeUpdate();
        } catch (SQLException sqle) {
            System.err.println("Exception in DbNewsletter (16):" + sqle);
            if (Boolean.valueOf(PropertyManager.getProperty("Debug"))) {
                sqle.printStackTrace();
            }
            throw new RuntimeException(sqle);
        } finally {
            try {
                pstmt.close();
            } catch (Exception e) {
                if (Boolean.valueOf(PropertyManager.getProperty("Debug"))) {
                    e.printStackTrace();
                }
            }
            try {
                con.close();
            } catch (Exception e) {
                if (Boolean.valueOf(PropertyManager.getProperty("Debug"))) {
                    e.printStackTrace();
                }
            }
        }
    }
}
