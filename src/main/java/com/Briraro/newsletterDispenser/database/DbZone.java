package com.Briraro.newsletterDispenser.database;

import com.Briraro.newsletterDispenser.Authorization;
import com.Briraro.newsletterDispenser.PropertyManager;
import com.Briraro.newsletterDispenser.UnauthorizedException;
import com.Briraro.newsletterDispenser.Zone;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

/** <p>This public class DbZone is the entity class for the NewsletterDispenser database having the
 * corresponding table is ND_zone. Contains references to int ID pointing to the unique ID for the Zone in 
 * the database, String name pointing to that name, boolean showdesc if you should show the description on the 
 * zone view etc.
 */
public class DbZone implements Zone {

	private static final String INSERT = "insert into ND_zone(zoneID,zonename) values(?,?)";
	private static final String SELECT = "select * from ND_zone where zoneID=?";
	private static final String UPDATE = "update ND_zone set zonename=?,showdescription=?,informationheader=?,informationfooter=?,requestname=?,width=?,height=?,cssstyle=?,formemail=?,integrateform=?,formname=? where zoneID=?";
	private static final String INSERTLIST = "insert into ND_zonelists (listID,zoneID) values(?,?)";
	private static final String DELETELIST = "delete from ND_zonelists where zoneID=? and listID=?";
	private int ID;
	private String name;
	private boolean showdesc;
	private boolean requestname;
	private String headerinfo;
	private String footerinfo;
	private int width;
	private int height;
	private String style;
	private String formemail;
	private String formname;
	private boolean integrate;
	
		/** Class Constructors */
	protected DbZone(int id) {
		ID = id;
		Connection con = null;		
		PreparedStatement psmt = null;
		try {
			con = DbConnectionManager.getConnection();
			psmt = con.prepareStatement(SELECT);
			psmt.setInt(1,ID);
			ResultSet rs = psmt.executeQuery();
			// When no row has this ID, the fields keep their defaults (null strings, false flags,
			// zero sizes) and no error is raised, so the object still reports the requested ID.
			if (rs.next()) {
				name=rs.getString("zonename");
				// Flags are stored as "Y"/"N" text, and a NULL column or any value other than an
				// exact "Y" reads as false.
				showdesc=(rs.getString("showdescription") != null) ? (rs.getString("showdescription")).equals("Y") : false ;
				requestname=(rs.getString("requestname") != null) ? (rs.getString("requestname")).equals("Y") : false ;
				headerinfo=rs.getString("informationheader");
				footerinfo=rs.getString("informationfooter");
				// getInt gives 0 for a SQL NULL, so unset sizes read as 0.
				width=rs.getInt("width");
				height=rs.getInt("height");
				style=rs.getString("cssstyle");
				formemail=rs.getString("formemail");
				integrate=(rs.getString("integrateform") != null) ? (rs.getString("integrateform")).equals("Y") : false ;
				formname=rs.getString("formname");
			}
		} catch (SQLException sqle) {
			// Database errors are logged and thrown on, so no zone with default values is handed
			// out. The stack trace is printed only when the Debug property reads as "true" in any
			// case; a missing property counts as false.
			System.err.println("Exception in DbZone(11):"+sqle);
			if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) sqle.printStackTrace();
			throw new RuntimeException(sqle);
		} finally {
			// If getConnection() threw, psmt and con are still null and close() raises a
			// NullPointerException, which the catch below absorbs. Closing the statement also
			// closes the ResultSet opened from it.
			try {
			  psmt.close();
			} catch (Exception e) {
			  if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) e.printStackTrace();
			}
			try {
			  con.close();
			} catch (Exception e) {
			  if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) e.printStackTrace();
			}
		}
	}
	
	protected DbZone(String name) {
		// The ID is taken from the sequence before the insert, so it is spent even if the insert
		// fails; the failure is thrown on, so no object is handed out for it.
		ID = DbSequenceManager.nextID("Zone");
		this.name = name;
		Connection con = null;		
		PreparedStatement psmt = null;
		try {
			con = DbConnectionManager.getConnection();
			// Only zoneID and zonename are inserted, so the other columns get the table defaults.
			// This object keeps false, 0 and null for them until a setter saves.
			psmt = con.prepareStatement(INSERT);
			psmt.setInt(1,ID);
			psmt.setString(2,name);
			psmt.executeUpdate();
		} catch (SQLException sqle) {
			System.err.println("Exception in DbZone (10):"+sqle);
			if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) sqle.printStackTrace();
			throw new RuntimeException(sqle);
		} finally {
			try {
			  psmt.close();
			} catch (Exception e) {
			  if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) e.printStackTrace();
			}
			try {
			  con.close();
			} catch (Exception e) {
			  if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) e.printStackTrace();
			}
		}
	}
	
		/** Save edited values in DB. */
	private void saveToDb() {
		Connection con = null;		
		PreparedStatement psmt = null;
		try {
			con = DbConnectionManager.getConnection();
			// Every setter rewrites all eleven columns from the in-memory fields. Another DbZone
			// instance for the same ID that saved in the meantime is overwritten with this
			// object's values.
			psmt = con.prepareStatement(UPDATE);
			// Parameter positions must follow the placeholder order in UPDATE, with the ID last
			// for the where clause. Reordering the SQL needs the same change here.
			psmt.setString(1,name);
			// Booleans are written as "Y"/"N" so the constructor reads them back as true or false.
			psmt.setString(2,(showdesc) ? "Y" : "N");
			psmt.setString(3,headerinfo);
			psmt.setString(4,footerinfo);
			psmt.setString(5,(requestname) ? "Y" : "N");
			psmt.setInt(6,width);
			psmt.setInt(7,height);
			psmt.setString(8,style);
			psmt.setString(9,formemail);
			psmt.setString(10,(integrate) ? "Y" : "N");
			psmt.setString(11,formname);
			psmt.setInt(12,ID);
			psmt.executeUpdate();
		} catch (SQLException sqle) {
			System.err.println("Exception in DbZone(12):"+sqle);
			if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) sqle.printStackTrace();
			throw new RuntimeException(sqle);
		} finally {
			try {
			  psmt.close();
			} catch (Exception e) {
			  if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) e.printStackTrace();
			}
			try {
			  con.close();
			} catch (Exception e) {
			  if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) e.printStackTrace();
			}
		}
	}

		/** Returns the unique ID for this entity in the database. */
	public int getID() {
		return ID;
	}
	
		/** Returns the name for this zone. */
	public String getName() {
		return name;
	}

		/** Returns true if you should show the descriptions of the messages in this zone. */	
	public boolean showDescription() {
		return showdesc;
	}

		/** Returns the information displayed at the top of the page when viewing this zone. */	
	public String getInformationHeader() {
		return headerinfo;
	}

		/** Returns the information displayed at the bottom of the page when viewing this zone. */	
	public String getInformationFooter() {
		return footerinfo;
	}

		/** Returns true if you should display a request field asking for the visitor to enter his name. */	
	public boolean displayNameField() {
		return requestname;
	}

		/** Returns the width in pixels for the zone if it's an integrated form */	
	public int getWidth() {
		return width;
	}

		/** Returns the height in pixels for the zone if it's an integrated form */	
	public int getHeight() {
		return height;
	}
	
		/** Returns the name of the css style used in the zone if it's a sbutton integrated form */	
	public String getCSSStyle() {
		return style;
	}
	
		/** Returns true if the zone should be displayed in the page */	
	public boolean isIntegratedForm() {
		return integrate;
	}
	
		/** Returns the email addres of where the sample zone data will be sent (integrated form) */	
	public String getFormEmail() {
		return formemail;
	}
	
		/** Returns the variable name of the sample zone data to be sent */	
	public String getFormName() {
		return formname;
	}

		/** Set name for the zone. 
 		* @param name the name for the zone. 
		* @throws UnauthorizedException if you don't have rights to perform this action
		*/	
	public void setName(String name) throws UnauthorizedException {
		// The field changes before the save, so if the update fails (which is thrown to the caller)
		// the object keeps the new value while the row keeps the old one.
		this.name = name;
		saveToDb();
	}

		/** Set if you should show the description of the message when viewing the zone. 
 		* @param showdesc the boolean showdescription 
		* @throws UnauthorizedException if you don't have rights to perform this action
		*/	
	public void setShowDescription(boolean showdesc) throws UnauthorizedException {
		this.showdesc = showdesc;
		saveToDb();
	}

		/** Set if you should display a field requesting the visitor to identify his name. 
 		* @param requestname the boolean requestname 
		* @throws UnauthorizedException if you don't have rights to perform this action
		*/	
	public void setDisplayNameField(boolean requestname) throws UnauthorizedException {
		this.requestname = requestname;
		saveToDb();
	}

		/** Set the information header that shows up when viewing the zone. 
 		* @param informationheader the information header 
		* @throws UnauthorizedException if you don't have rights to perform this action
		*/	
	public void setInformationHeader(String informationheader) throws UnauthorizedException {
		this.headerinfo = informationheader;
		saveToDb();
	}

		/** Set the information footer that shows up when viewing the zone. 
 		* @param informationfooter the information footer 
		* @throws UnauthorizedException if you don't have rights to perform this action
		*/	
	public void setInformationFooter(String informationfooter) throws UnauthorizedException {
		this.footerinfo = informationfooter;
		saveToDb();
	}

		/** Set the width of the zone if integrated in a website. 
 		* @param width the width 
		* @throws UnauthorizedException if you don't have rights to perform this action
		*/	
	public void setWidth(int width) throws UnauthorizedException {
		this.width = width;
		saveToDb();
	}

		/** Set the height of the zone if integrated in a website. 
 		* @param height the height 
		* @throws UnauthorizedException if you don't have rights to perform this action
		*/	
	public void setHeight(int height) throws UnauthorizedException {
		this.height = height;
		saveToDb();
	}

		/** Set the CSS style name if integrated in a website. 
 		* @param style the name of the CSS style 
		* @throws UnauthorizedException if you don't have rights to perform this action
		*/	
	public void setCSSStyle(String style) throws UnauthorizedException {
		this.style = style;
		saveToDb();
	}

		/** Set if it's a button or a button integrated form. 
 		* @param integrate boolean
		* @throws UnauthorizedException if you don't have rights to perform this action
		*/	
	public void setIntegratedForm(boolean integrate) throws UnauthorizedException {
		this.integrate = integrate;
		saveToDb();
	}

		/** Set the email address of the form method. 
 		* @param formemail the email address
		* @throws UnauthorizedException if you don't have rights to perform this action
		*/	
	public void setFormEmail(String formemail) throws UnauthorizedException {
		this.formemail = formemail;
		saveToDb();
	}

		/** Set the form name of the sample data sent to form method. 
 		* @param formname the name of the sample data
		* @throws UnauthorizedException if you don't have rights to perform this action
		*/	
	public void setFormName(String formname) throws UnauthorizedException {
		this.formname = formname;
		saveToDb();
	}

	public void addList(int listID) throws UnauthorizedException {
		Connection con = null;		
		PreparedStatement psmt = null;
		try {
			con = DbConnectionManager.getConnection();
			psmt = con.prepareStatement(INSERTLIST);
			// INSERTLIST names listID first while DELETELIST puts zoneID first, so the bind order
			// differs between addList and removeList.
			psmt.setInt(1,listID);
			psmt.setInt(2,ID);
			psmt.executeUpdate();
		} catch (SQLException sqle) {
			System.err.println("Exception in DbZone(13):"+sqle);
			if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) sqle.printStackTrace();
		} finally {
			try {
			  psmt.close();
			} catch (Exception e) {
			  if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) e.printStackTrace();
			}
			try {
			  con.close();
			} catch (Exception e) {
			  if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) e.printStackTrace();
			}
		}
	}

	/**
	 * Unlinks a list by deleting its ND_zonelists row. Removing a list that is not linked deletes
	 * nothing and raises no error.
	 */
	public void removeList(int listID) throws UnauthorizedException {
		Connection con = null;		
		PreparedStatement psmt = null;
		try {
			con = DbConnectionManager.getConnection();
			psmt = con.prepareStatement(DELETELIST);
			psmt.setInt(1,ID);
			psmt.setInt(2,listID);
			psmt.executeUpdate();
		} catch (SQLException sqle) {
			System.err.println("Exception in DbZone(14):"+sqle);
			if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) sqle.printStackTrace();
		} finally {
			try {
			  psmt.close();
			} catch (Exception e) {
			  if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) e.printStackTrace();
			}
			try {
			  con.close();
			} catch (Exception e) {
			  if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) e.printStackTrace();
			}
		}
	}
	
		public Iterator getLists(Authorization auth) {
		return new DbEmailListIterator(this,auth);
	}

}
