/*
 * Maps one row of the ND_adminusers table to a User object, loading, inserting, updating and
 * deleting it through JDBC prepared statements. Each constructor and database method takes its own
 * connection from DbConnectionManager, runs one statement, and closes the statement and connection
 * in a finally block, swallowing close errors. The fields hold a snapshot of the row, and the
 * getters read only that snapshot. Only setPassword writes it back, through saveToDb, which
 * rewrites every column of the row. Image operations pass this user's userID to DbImage objects,
 * and SQL failures are printed to standard error, with a stack trace when the Debug property is
 * true.
 */
package com.Briraro.newsletterDispenser.database;

import com.Briraro.newsletterDispenser.Image;
import com.Briraro.newsletterDispenser.PropertyManager;
import com.Briraro.newsletterDispenser.UnauthorizedException;
import com.Briraro.newsletterDispenser.User;
import com.Briraro.newsletterDispenser.UserNotFoundException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

public class DbUser
  implements User

{
  private static final String CREATE = "insert into ND_adminusers(userID,email,password,firstName,lastName,status) values(?,?,?,?,?,?)";
  private static final String SELECTEMAIL = "select * from ND_adminusers where email=?";
  private static final String SELECTID = "select * from ND_adminusers where userID=?";
  private static final String DELETEUSER = "delete from ND_adminusers where userID=?";
  /**
   * Parameter order is firstname, lastname, password, status, email, then userID as the key;
   * saveToDb binds in exactly this order.
   */
  private static final String UPDATE = "update ND_adminusers set firstname=?,lastname=?,password=?,status=?,email=? where userID=?";

  private int userID;
  private String email;
  private String password;
  private String firstName;
  private String lastName;
  /**
   * Default for new rows: the initializer runs before the creating constructor's body, so the
   * insert writes "A", while the loading constructors replace it with the stored value.
   */
  private String status = "A";

/**
* Create a new user.
*
* @param email The email of the user
* @param password The password of the user
* @param firstName The first name
* @param lastName The last name
*
*/
protected DbUser(String email,String password,String firstName,String lastName) 
  {
  Connection conn = null;

  PreparedStatement insertUser = null;

  // The id is taken from the sequence manager before any insert, so it is assigned even when the
  // insert then fails.
  userID = DbSequenceManager.nextID("User");

  this.email = email;
  this.password = password;
  this.firstName = firstName;
  this.lastName = lastName;

  try
    {

    conn = DbConnectionManager.getConnection();
    insertUser = conn.prepareStatement(CREATE);

    insertUser.setInt(1,userID);
    insertUser.setString(2,email);
    insertUser.setString(3,password);
    insertUser.setString(4,firstName);
    insertUser.setString(5,lastName);
    insertUser.setString(6,status);
    insertUser.executeUpdate();
    }
  catch(SQLException sqle)
    {
    System.err.println("Exception in DbUser:"+sqle);
    // Boolean.valueOf yields true only for the text "true" in any letter case, so a missing or
    // different Debug value prints no stack trace.
    if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())sqle.printStackTrace();
    // Wrapping in RuntimeException keeps the constructor free of checked exceptions, and the
    // caller receives no half-created object.
    throw new RuntimeException(sqle);
    }
  finally
    {
    try
      {
      // Close failures are caught here so that the connection close below still runs and any
      // exception already thrown from the try block is not replaced.
      insertUser.close();
      }
    catch(Exception e)
      {
      if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())e.printStackTrace();
      }
     try
      {
      conn.close();
      }
    catch(Exception e)
      {
       if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())e.printStackTrace();
      }
    }
  }

  
/**
* Get a new existing user
*
* @param userID The userID of the user to load.
*/
protected DbUser(int userID) throws UserNotFoundException
  {
  Connection conn = null;
  PreparedStatement selectUser = null;

  try
    {

    conn = DbConnectionManager.getConnection();
    selectUser = conn.prepareStatement(SELECTID);

    selectUser.setInt(1,userID);
    ResultSet rs = selectUser.executeQuery();
    // Only the first matching row is read; an empty result throws UserNotFoundException, so no
    // object is produced.
    if (rs.next())
      {
      this.userID = rs.getInt("userID");
      this.email = rs.getString("email");
      this.password = rs.getString("password");
      this.firstName = rs.getString("firstName");
      this.lastName = rs.getString("lastName");
      this.status = rs.getString("status");
      }
    else throw new UserNotFoundException();

    }
  catch(SQLException sqle)
    {
    System.err.println("Exception in DbUser(12):"+sqle);
     if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())sqle.printStackTrace();
    // A database failure is also reported as UserNotFoundException, so callers cannot tell a
    // missing user from a failed query by exception type alone.
    throw new UserNotFoundException(sqle);
    }
  finally
    {
    try
      {
      selectUser.close();
      }
    catch(Exception e)
      {
       if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())e.printStackTrace();
      }
    try
      {
      conn.close();
      }
    catch(Exception e)
      {
       if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())e.printStackTrace();
      }
   }
  }

/**
* Loads an existing user.
*
* param email the email to search for.
* 
* Throws a UserNotFoundException if the email for that user isn't found.
*/
protected DbUser(String email) throws UserNotFoundException
  {
  Connection conn = null;
  PreparedStatement selectUser = null;

  try
    {
    conn = DbConnectionManager.getConnection();
    selectUser = conn.prepareStatement(SELECTEMAIL);

    selectUser.setString(1,email);
    ResultSet rs = selectUser.executeQuery();
    // The query has no ordering, so if several rows share this email, which one comes first is up
    // to the database.
    if (rs.next())
      {
      this.userID = rs.getInt("userID");
      this.email = rs.getString("email");
      this.password = rs.getString("password");
      this.firstName = rs.getString("firstName");
      this.lastName = rs.getString("lastName");
      this.status = rs.getString("status");
      }
    else throw new UserNotFoundException();
    }
  catch(SQLException sqle)
    {
    System.err.println("Exception in DbUser(13):"+sqle);
     if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())sqle.printStackTrace();
    throw new UserNotFoundException(sqle);
    }
  finally
    {
    try
      {
      selectUser.close();
      }
    catch(Exception e)
      {
       if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())e.printStackTrace();
      }
    try
      {
      conn.close();
      }
    catch(Exception e)
      {
       if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())e.printStackTrace();
      }
   }
  }

/**
* Delete a user
*/
protected void deleteUser()
  {
  Connection conn = null;
  PreparedStatement deleteUser = null;

  try
    {
    conn = DbConnectionManager.getConnection();
    deleteUser = conn.prepareStatement(DELETEUSER);

    // Deletes by the id held in this object; the fields keep their values afterwards, and a row
    // that no longer exists simply deletes nothing, with no error.
    deleteUser.setInt(1,userID);
    deleteUser.executeUpdate();
    }
  catch(SQLException sqle)
    {
    System.err.println("Exception in DbUser(13):"+sqle);
     if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())sqle.printStackTrace();
    throw new RuntimeException(sqle);
    }
  finally
    {
    try
      {
      deleteUser.close();
      }
    catch(Exception e)
      {
       if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())e.printStackTrace();
      }
    try
      {
      conn.close();
      }
    catch(Exception e)
      {
       if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())e.printStackTrace();
      }
    }
  }



public int getID() {return userID;}
public String getEmail() {return email;}
public String getPassword() {return password;}
public String getFirstName()
  {
  return firstName;
  }

public String getLastName()
  {
  return lastName;
  }


public String getStatus()
  {
  return status;
  }

public Image getImage(int id)
  {
 // Passes the requested image id together with this user's id to DbImage.
 return new DbImage(id,userID);
  }

public Iterator getImages() throws UnauthorizedException
  {
  return new DbImageIterator(userID);
  }

public void deleteImage(int imageID) throws UnauthorizedException
  {
 new DbImage(imageID,userID).deleteImage();
  }

public void createImage(int width,int height, String name,
                           String contentType,byte[] content,
                           String description) throws UnauthorizedException
  {
  // The new DbImage is neither kept nor returned; only the effects of its constructor matter here.
  new DbImage(userID,width,height, description,name,content, contentType);
  }

public void setPassword(String newPassword) throws UnauthorizedException
  {
  // The field changes before the write, so if saveToDb throws, this object holds the new password
  // while the row keeps the old one.
  password = newPassword;
  saveToDb();
  }

/**
* Save changes to the database.
*/
private void saveToDb()
  {
  Connection conn = null;
  PreparedStatement updateUser = null;

  try
    {

    conn = DbConnectionManager.getConnection();
    updateUser = conn.prepareStatement(UPDATE);

    updateUser.setString(1,firstName);
    updateUser.setString(2,lastName);
    updateUser.setString(3,password);
    updateUser.setString(4,status);
    updateUser.setString(5,email);
    // userID is the WHERE key, so only this object's row is matched, and every other column in it
    // is overwritten with the values held in memory.
    updateUser.setInt(6,userID);

    updateUser.executeUpdate();
    }
  catch(SQLException sqle)
    {
    System.err.println("DbUser: " + sqle);
     if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())sqle.printStackTrace();
    throw new RuntimeException(sqle);
    }
  finally
    {
      try
        {
        updateUser.close();
        }
      catch(Exception e)
        {
        if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())e.printStackTrace();
        }
      try
        {
        conn.close();
        }
      catch(Exception e)
        {
        if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())e.printStackTrace();
        }

    }
  }

}
