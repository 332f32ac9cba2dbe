package com.Briraro.newsletterDispenser.database;

import com.Briraro.newsletterDispenser.Format;
import com.Briraro.newsletterDispenser.FormatNotFoundException;
import com.Briraro.newsletterDispenser.Newsletter;
import com.Briraro.newsletterDispenser.PropertyManager;
import com.Briraro.newsletterDispenser.UnauthorizedException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** 
This object represents one newsletter format. Inside this object the methods that interact with the database are contained. In order to create a new format use DbEmailList.createFormat
@see com.Briraro.newsletterDispenser.database.DbEmailList
@see com.Briraro.newsletterDispenser.Format
@see com.Briraro.newsletterDispenser.database.DbFormatIterator
*/
public class DbFormat  implements Format{
    /** SQL statement constants */
    private static final String INSERT = "insert into ND_listformat (formatID,listID,formatname) values (?,?,?)";
    /**
     * Body rows carry a typeid: Newsletter.HTML for the HTML body and Newsletter.TEXT for the text
     * body, as the setters below use them. The insert leaves formatbody unset.
     */
    private static final String INSERTBODY = "insert into ND_formatbody (formatID,listID,typeid) values (?,?,?)";
    private static final String SELECT = "select * from ND_listformat where formatID=? and listID=?";
    private static final String SELECTBODY = "select formatbody from ND_formatbody where formatID=? and listID=? and typeid=?";
    private static final String UPDATE = "update ND_listformat set formatname=? where formatID=? and listID=?";
    private static final String UPDATEBODY = "update ND_formatbody set formatbody=? where formatID=? and listID=? and typeid=?";
    private static final String DELETE = "delete from ND_listformat where formatID=? and listID=?";
    /**
     * Removes every typeid row of this format-list pair at once.
     */
    private static final String DELETEBODY = "delete from ND_formatbody where formatID=? and listID=?";

    /** private instance variables */
    private int ID;
    private int listID;
    private String Name;
    private String HTMLBody;
    private String TextBody;


    /**
     * Creates a new instance of the DbFormat
     @param listID ID of the list this format is linked to. This is used when creating the new format
     @param name name of the new format*/
    protected DbFormat(int listID, String name){
	// The ID is drawn from the "Format" sequence before any row is written, so it is set even if
	// the inserts below fail.
	ID = DbSequenceManager.nextID("Format");
	this.listID = listID;
	Name = name;
	
	Connection con = null;
	PreparedStatement pstmt = null;
	try{
	    con = DbConnectionManager.getConnection();
	    pstmt = con.prepareStatement(INSERT);
	    pstmt.setInt(1,ID);
	    pstmt.setInt(2,listID);
	    pstmt.setString(3,name);
	    pstmt.executeUpdate();
	    pstmt.close();
	    // Creates the empty HTML row now because setHTMLFormat only runs an UPDATE;
	    // without this row that update would match nothing.
	    pstmt = con.prepareStatement(INSERTBODY);
	    pstmt.setInt(1,ID);
	    pstmt.setInt(2,listID);
	    pstmt.setInt(3,Newsletter.HTML);
	    pstmt.executeUpdate();
	    pstmt.close();
	    // Creates the empty text row for the same reason, for setTextFormat.
	    pstmt = con.prepareStatement(INSERTBODY);
	    pstmt.setInt(1,ID);
	    pstmt.setInt(2,listID);
	    pstmt.setInt(3,Newsletter.TEXT);
	    pstmt.executeUpdate();
	}
	catch(SQLException e){
	    // An SQL failure is logged and thrown, so no object is returned for rows that are partly
	    // or wholly missing.
	    System.err.println("Exception in DbFormat (10):"+e);
	    if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
		e.printStackTrace();
	    throw new RuntimeException(e);
	}
	finally{
	    try {
		// If the connection or statement was never obtained, this close throws on a null reference
		// and the catch below swallows it.
		pstmt.close();
	    }    catch(Exception ex) {
		if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
		    ex.printStackTrace();
	    }
	    try	    {
		con.close();
	    }	    catch(Exception ex)	    {
		if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
		    ex.printStackTrace();
	    }  
	}
    }

    /**
     * Loads an existing DbFormat from the database
     * @param listID ID of the list this format is linked to
     * @param ID ID of the format
     * @exception FormatNotFoundException Throws a FormatNotFoundException if there is no such listid-format pair presently in the database, or if the load fails
     */
    protected DbFormat(int ID, int listID) throws FormatNotFoundException{
	this.ID = ID;
	this.listID = listID;
	
	Connection con = null;
	PreparedStatement pstmt = null;
	try	{
	    con = DbConnectionManager.getConnection();
	    pstmt = con.prepareStatement(SELECT);
	    pstmt.setInt(1,ID);
	    pstmt.setInt(2,listID);
	    ResultSet rs = pstmt.executeQuery();
	    // A missing header row is reported by FormatNotFoundException. It is not an SQLException,
	    // so it leaves the method, but the finally block still closes the resources.
	    if (!rs.next()) 
		throw new FormatNotFoundException();
	    this.Name = rs.getString("formatname");
	    //read the formatbody
	    pstmt.close();
	    pstmt = con.prepareStatement(SELECTBODY);
	    pstmt.setInt(1,ID);
	    pstmt.setInt(2,listID);
	    pstmt.setInt(3,Newsletter.HTML);
	    rs = pstmt.executeQuery();
	    // If the body row is missing, HTMLBody stays null.
	    if (rs.next())
		this.HTMLBody = rs.getString("formatbody");
	    pstmt.close();
	    pstmt = con.prepareStatement(SELECTBODY);
	    pstmt.setInt(1,ID);
	    pstmt.setInt(2,listID);
	    pstmt.setInt(3,Newsletter.TEXT);
	    rs = pstmt.executeQuery();
	    if (rs.next())
		this.TextBody = rs.getString("formatbody");
	}
	catch(SQLException e)
	{
	    // An SQL error is logged and reported to the caller as a FormatNotFoundException.
	    System.err.println("Exception in DbFormat(11):"+e);
	    if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
		e.printStackTrace();
	    throw new FormatNotFoundException(e.toString());
	}
	finally
	{
	    try
	    {
		pstmt.close();
	    }
	    catch(Exception ex)
	    {
		if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
		    ex.printStackTrace();
	    }
	    try
	    {
		con.close();
	    }
	    catch(Exception ex)
	    {
		if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
		    ex.printStackTrace();
	    }  
	}
    }
    /**
     * Retrieves the ID of the format.
     * @return ID of the format
     */
    public int getID(){
	return ID;
    }
    /**
     * Retrieves the name of the format.
     * @return format name
     */
    public String getName(){
	return Name;
    }
    
    /**
     * Retrieves the HTML body of the format.
     * @return HTML body
     */
    public String getHTMLFormat(){
	return HTMLBody;
    }
    /**
     * Retrieves the Text body of the format.
     * @return text body
     */
    public String getTextFormat(){
	return TextBody;
    }
    /**
     * Changes the name of the format.
     * @param Name new format name
     * @see Format
     */
    public void setName(String Name) throws UnauthorizedException{
	// The field changes before the write; if saveToDb fails it throws, and the database keeps the
	// old name.
	this.Name = Name;
	saveToDb();
    }
    /**
     * Changes the body of the format in HTML form.
     * @param HTML new format HTML
     * @see Format
     */
    public void setHTMLFormat(String HTML) throws UnauthorizedException{
	// The in-memory body is replaced first; a failed update below is thrown to the caller.
	this.HTMLBody = HTML;
	Connection con = null;
	PreparedStatement pstmt = null;
	try	{
	    con = DbConnectionManager.getConnection();
	    pstmt = con.prepareStatement(UPDATEBODY);
	    pstmt.setString(1,HTMLBody);
	    pstmt.setInt(2,ID);
	    pstmt.setInt(3,listID);
	    // Targets the HTML row that the creating constructor inserted.
	    pstmt.setInt(4,Newsletter.HTML);
	    pstmt.executeUpdate();
	}
	catch(SQLException e)	{
	    System.err.println("Exception in DbFormat(21):"+e);
	    if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
		e.printStackTrace();
	    throw new RuntimeException(e);
	}
	finally	{
	    try	    {
		pstmt.close();
	    }	    catch(Exception ex)	    {
		if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
		    ex.printStackTrace();
	    }
	    try
	    {
		con.close();
	    }
	    catch(Exception ex)
	    {
		if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
		    ex.printStackTrace();
	    }  
	}

    }
    /**
     * Changes the body of the format in text form.
     * @param Text new format text
     * @see Format
     */
    public void setTextFormat(String Text) throws UnauthorizedException{
	this.TextBody = Text;
	Connection con = null;
	PreparedStatement pstmt = null;
	try	{
	    con = DbConnectionManager.getConnection();
	    pstmt = con.prepareStatement(UPDATEBODY);
	    pstmt.setString(1,TextBody);
	    pstmt.setInt(2,ID);
	    pstmt.setInt(3,listID);
	    // Targets the text row that the creating constructor inserted.
	    pstmt.setInt(4,Newsletter.TEXT);
	    pstmt.executeUpdate();
	}
	catch(SQLException e)	{
	    System.err.println("Exception in DbFormat(22):"+e);
	    if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
		e.printStackTrace();
	    throw new RuntimeException(e);
	}
	finally	{
	    try	    {
		pstmt.close();
	    }	    catch(Exception ex)	    {
		if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
		    ex.printStackTrace();
	    }
	    try
	    {
		con.close();
	    }
	    catch(Exception ex)
	    {
		if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
		    ex.printStackTrace();
	    }  
	}

    }
    /**
     * Saves the current status of the object to the database.
     */
	private void saveToDb() {
		Connection con = null;
		PreparedStatement pstmt = null;
		try	{
			con = DbConnectionManager.getConnection();
			// Only the name is written here; each body is saved by its own setter.
			pstmt = con.prepareStatement(UPDATE);
			pstmt.setString(1,Name);
			pstmt.setInt(2,ID);
			pstmt.setInt(3,listID);
			pstmt.executeUpdate();
		}
		catch(SQLException e)  {
			System.err.println("Exception in DbFormat(12):"+e);
			if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
				e.printStackTrace();
			throw new RuntimeException(e);
		}
		finally {
			try	   {
				pstmt.close();
			}  catch(Exception ex)	{
				if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
			    		ex.printStackTrace();
				}
				try  {
			    		con.close();
				}    catch(Exception ex)    {
					if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
			    		ex.printStackTrace();
				}  
			}
	}
    /**
     * Deletes this format and all stored HTML/Text.
     */
    protected void deleteFormat(){
	Connection con = null;
	PreparedStatement pstmt = null;
	try	{
	    con = DbConnectionManager.getConnection();
	    // The header row is deleted before the bodies, so an SQL error here skips the body delete.
	    pstmt = con.prepareStatement(DELETE);
	    pstmt.setInt(1,ID);
	    pstmt.setInt(2,listID);
	    pstmt.executeUpdate();
	    pstmt.close();
		pstmt = con.prepareStatement(DELETEBODY);
		pstmt.setInt(1,ID);
	    pstmt.setInt(2,listID);
	    pstmt.executeUpdate();

	}
	catch(SQLException e)	{
	    System.err.println("Exception in DbFormat(14):"+e);
	    if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
		e.printStackTrace();
	}
	finally	{
	    try	   {
		pstmt.close();
	    }  catch(Exception ex)	{
		if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
		    ex.printStackTrace();
	    }
	    try  {
		con.close();
	    }    catch(Exception ex)    {
		if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
		    ex.printStackTrace();
	    }  
	}
    }
}
