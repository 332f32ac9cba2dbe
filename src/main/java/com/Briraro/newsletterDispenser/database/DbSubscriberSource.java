/*
 * Keeps one subscriber source in two tables: its id, name, type and priority in
 * ND_subscribersources, and its name/value settings as rows in ND_subscribersourceprop. One
 * constructor creates a new source, inserting the main row and then writing its default settings;
 * the other rebuilds an existing source from its id and then loads its settings. The name and
 * priority setters rewrite the main row at once, while setProperty rewrites the whole set of
 * settings. loadProperties and saveProperties share propertyLock, so a load and a save on one
 * object do not interleave.
 */
package com.Briraro.newsletterDispenser.database;

import com.Briraro.newsletterDispenser.Client;
import com.Briraro.newsletterDispenser.PropertyManager;
import com.Briraro.newsletterDispenser.SubscriberSource;
import com.Briraro.newsletterDispenser.UnauthorizedException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

/** A container for a SubscriberSource, designed to be stored and retrieved
    from a DataBase
*/

public class DbSubscriberSource implements SubscriberSource {

  /**
   * New rows always start with priority 0, which matches the field's default, so a fresh object
   * and its row agree until setSourcePriority is called.
   */
  private static final String INSERT = "insert into ND_subscribersources(sourceID,sourcename,sourcetype," +
                                                                         "sourcepriority) values (?,?,?,0)";

  private static final String SELECT = "select * from ND_subscribersources where sourceID=?";

  /**
   * sourcetype is not part of this update, so a source's type stays as it was inserted.
   */
  private static final String UPDATE = "update ND_subscribersources set sourcename=?,sourcepriority=? " +
                                       "where sourceID=?";

  //Properties starts here.

  private static final String LOAD_PROPERTIES =
        "SELECT name, sourcevalue FROM ND_subscribersourceprop WHERE sourceID=?";

    private static final String DELETE_PROPERTIES =
        "DELETE FROM ND_subscribersourceprop WHERE sourceID=?";

    /**
     * Run once per key by saveProperties after DELETE_PROPERTIES has cleared this source's rows.
     */
    private static final String INSERT_PROPERTY =
        "INSERT INTO ND_subscribersourceprop(sourceID,name,sourcevalue) VALUES(?,?,?)";

  private int id;
  private String sourcename;
  private int sourcetype;
  private int sourcepriority;
  /**
   * Stays null when the id constructor finds no row or its query fails; isValid checks for that.
   */
  private Properties props;

  /**
   * Guards loading and saving of the properties.
   */
  private Object propertyLock = new Object();

  public DbSubscriberSource (String sourcename, int sourcetype) {
		// The id is taken before the insert and is then used as sourceID in both tables.
		id = DbSequenceManager.nextID("Source");
        props = new Properties();
        // Set defaults for JDBC data sources
        if(sourcetype == SQL) {
            props.setProperty("Table", "");
            props.setProperty("Column.FirstName", "");
            props.setProperty("Column.LastName", "");
            props.setProperty("Column.Password", "");
            props.setProperty("PasswordIsHashed", "true");
            props.setProperty("Filter.Where", "");
            props.setProperty("Column.Email", "");
            props.setProperty("DefaultClient",
                    Integer.toString(Client.HTML));
            props.setProperty("Column.Key", "");
            props.setProperty("Column.KeyIsInteger", "true");
        }
		this.sourcename = sourcename;
		this.sourcetype = sourcetype;
		// The main row is written before the settings, which saveProperties keys by the same id;
		// for a non-SQL type props is empty, so that later call only deletes.
		Connection con = null;
		PreparedStatement pstmt = null;
		try{
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement(INSERT);
			pstmt.setInt(1,id);
			pstmt.setString(2,sourcename);
            pstmt.setInt(3,sourcetype);
			pstmt.executeUpdate();
		}
		catch (SQLException se){
			System.err.println("Exception in DbSubscriberSource (10):" + se);
			if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
				se.printStackTrace();
			// The failure is rethrown unchecked, so no object is returned and the default settings
			// are not saved.
			throw new RuntimeException(se);
		}
		finally{
			// If getConnection or prepareStatement failed, pstmt or con is still null; the close
			// then throws and that exception is swallowed here.
			try{pstmt.close();}catch(Exception e){if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())e.printStackTrace();}
			try{con.close();}catch(Exception e){if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())e.printStackTrace();}
		}
        // Save the default properties.
        saveProperties();
    }

  /**
   * Rebuilds a source from its existing row. A query error is logged but not thrown, so like a
   * missing row it leaves the name null, type and priority 0, and props null.
   */
  public DbSubscriberSource(int id) {
      this.id = id;
      Connection con = null;
      PreparedStatement pstmt = null;
      ResultSet rs;
      boolean success = false;
      try {
         con = DbConnectionManager.getConnection();
         pstmt = con.prepareStatement(SELECT);
         pstmt.setInt(1,id);
         rs = pstmt.executeQuery();
         if (rs.next()) {
            sourcename = rs.getString("sourcename");
            sourcepriority = rs.getInt("sourcepriority");
            sourcetype = rs.getInt("sourcetype");
            success = true;
         }
     }
     catch (SQLException se) {
            System.err.println("Exception in DbSubscriberSource(11):" + se);
          if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
            se.printStackTrace();
     }
     finally{
			try{pstmt.close();}catch(Exception e){if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())e.printStackTrace();}
			try{con.close();}catch(Exception e){if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())e.printStackTrace();}
	   }
       // Settings are read only when the row was found; a failure inside loadProperties surfaces
       // as a RuntimeException.
       if (success) {
        // Load the properties.
        loadProperties();
     }
  }

  public int getID(){
    return id;
  }

  public String getSourceName(){
    return sourcename;
  }

  public int getSourceType(){
    return sourcetype;
  }

  public int getSourcePriority(){
    return sourcepriority;
  }

    public int getDefaultClient() {
        // Falls back to the HTML client when the key is missing or not a number. For example, null
        // or "abc" both give Client.HTML.
        int defaultClient = Client.HTML;
        try {
            defaultClient =
                Integer.parseInt(props.getProperty("DefaultClient"));
        }
        catch (Exception e) { }
        return defaultClient;
    }

    public boolean isKeyInteger() {
        // Only the value "true", in any letter case, gives true; a missing key gives false,
        // although new SQL sources default it to "true".
        return new Boolean(props.getProperty("Column.KeyIsInteger")).booleanValue();
    }

    /**
     * For an SQL source, every listed key must be present and non-empty. Filter.Where is not
     * checked and may stay empty. An LDAP source is never valid. Any other type is valid once props
     * is loaded.
     */
    public boolean isValid(){
        // Starts true and is cleared by each failed check, so every check runs even after one has
        // failed.
        boolean valid = true;
        if(props == null) return false;
        if(sourcetype == SQL){
            if(props.get("Table") == null ||
                props.get("Table").equals("")) valid = false;

            if(props.get("Column.FirstName") == null ||
                props.get("Column.FirstName").equals("")) valid = false;

            if(props.get("Column.LastName") == null ||
                props.get("Column.LastName").equals("")) valid = false;

            if(props.get("PasswordIsHashed") == null ||
                props.get("PasswordIsHashed").equals("")) valid = false;

            if(props.get("Column.Password") == null ||
                props.get("Column.Password").equals("")) valid = false;

            if(props.get("Column.Email") == null ||
                props.get("Column.Email").equals("")) valid = false;

            if(props.get("DefaultClient") == null ||
                props.get("DefaultClient").equals("")) valid = false;

            if(props.get("Column.Key") == null ||
                props.get("Column.Key").equals("")) valid = false;

            if(props.get("Column.KeyIsInteger") == null ||
                props.get("Column.KeyIsInteger").equals("")) valid = false;
        }
        if(sourcetype == LDAP){
            valid = false;
        }
        return valid;
    }

    public String getProperty(String name) {
        // The stored value is cast to String; an unknown name gives null.
        return (String)props.get(name);
    }

    public Enumeration propertyNames() {
        return props.propertyNames();
    }

    public void setProperty(String key, String value) {
        // Each call rewrites every stored setting, not just this key, so setting several keys
        // costs one full save per key.
        props.put(key, value);
        saveProperties();
    }

    public void setSourceName(String sourcename) throws UnauthorizedException {
        // Nothing in this body throws UnauthorizedException; a failed update surfaces as a
        // RuntimeException from saveToDb.
        this.sourcename = sourcename;
        saveToDb();
    }

    public void setSourcePriority(int priority) throws UnauthorizedException {
        sourcepriority = priority;
        saveToDb();
    }

    /**
     * Writes name and priority back by id; the field is already changed before this runs, so after
     * a failed update the object holds the new value while the row keeps the old one.
     */
    private void saveToDb(){
    Connection con = null;
		PreparedStatement pstmt = null;
		try{
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement(UPDATE);
            pstmt.setString(1,sourcename);
            pstmt.setInt(2,sourcepriority);
            pstmt.setInt(3,id);
		    pstmt.executeUpdate();
        }
		catch(SQLException se){
		System.err.println("Exception in DbSubscriberSource(12):" + se);
		if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
			se.printStackTrace();
		throw new RuntimeException(se);
	    }
		finally{
		try{pstmt.close();}catch(Exception e){if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())e.printStackTrace();}
		try{con.close();}catch(Exception e){if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())e.printStackTrace();}
		}
    }

    private void loadProperties() {
        synchronized(propertyLock) {
            // Rows are read into a fresh set that replaces props only at the end. If the query
            // fails, the error is thrown and props is not replaced.
            Properties properties = new Properties();
            Connection con = null;
            PreparedStatement pstmt = null;
            try {
                // Load properties
                con = DbConnectionManager.getConnection();
                pstmt = con.prepareStatement(LOAD_PROPERTIES);
                pstmt.setInt(1,id);
                ResultSet rs = pstmt.executeQuery();

                while (rs.next()) {
                    String name = rs.getString("name");
                    String value = rs.getString("sourcevalue");

                    // A name repeated in the table keeps the last value read; a null sourcevalue
                    // makes Properties.put throw NullPointerException, which is not caught here.
                    properties.put(name, value);
                }

            }catch(SQLException se){
                System.err.println("Error in DbSubscriberSource:loadProperties():" + se);

                se.printStackTrace();
                throw new RuntimeException(se);
            } finally {
                try { pstmt.close(); } catch(Exception e) { e.printStackTrace(); }
                try { con.close(); } catch(Exception e) { e.printStackTrace(); }
            }

            props = properties;
        }
    }

    private void saveProperties() {

        // Replaces all stored rows for this id with the current contents of props: delete first,
        // then one insert per key.
        synchronized(propertyLock) {
            Connection con = null;
            PreparedStatement pstmt = null;
            try {
                con = DbConnectionManager.getConnection();
                // Delete the previous properties.
                pstmt = con.prepareStatement(DELETE_PROPERTIES);
                pstmt.setInt(1,id);
                pstmt.execute();
                // The delete statement is closed here before pstmt is reused, since the finally
                // block closes only the last statement.
                pstmt.close();
                // Update the new properties.
                pstmt = con.prepareStatement(INSERT_PROPERTY);
                Enumeration en = props.keys();
                while (en.hasMoreElements()) {
                    String name = (String)en.nextElement();
                    String value = (String)props.get(name);

                    pstmt.setInt(1,id);
                    pstmt.setString(2,name);
                    pstmt.setString(3,value);
                    pstmt.executeUpdate();
                }

            }catch(SQLException se){
                System.err.println("Error in DbSubscriberSource:saveProperties():" + se);
                System.err.println(se);
                // Unlike the other methods here, the error is printed regardless of Debug and
                // without a stack trace, then rethrown.
                throw new RuntimeException(se);
            }finally {
                try { pstmt.close(); } catch(Exception e) { e.printStackTrace(); }
                try { con.close(); } catch(Exception e) { e.printStackTrace(); }
            }
        }
    }
}
