/*
 * Walks through admin users in ascending userID order, either all of them or one page of them.
 * Each constructor runs one query, copies the userIDs into an int array, and closes the statement
 * and connection before returning, so iterating holds no database resources. next and previous
 * move a cursor over that array and build a fresh DbUser for each id, which runs its own query at
 * that moment. remove is not supported.
 */
package com.Briraro.newsletterDispenser.database;

import com.Briraro.newsletterDispenser.PropertyManager;
import com.Briraro.newsletterDispenser.UserNotFoundException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class DbUserIterator implements Iterator


  {
  private int[] users;
   /**
    * Index of the element last returned: -1 means before the first, and users.length means past
    * the end after a failed next.
    */
   private int currentIndex = -1;

 private static final String GETUSERS="SELECT userID FROM ND_adminusers order by userID";

public DbUserIterator()
  {
  Connection conn = null;
  PreparedStatement getUserStatement = null;
  ResultSet rs = null;
  ArrayList userIDs = new ArrayList();
  try
    {
    conn = DbConnectionManager.getConnection();
    getUserStatement = conn.prepareStatement(GETUSERS);

    rs = getUserStatement.executeQuery();

    while (rs.next())
      {
     userIDs.add(new Integer(rs.getInt(1)));
      }

    }
  catch(SQLException sqle)
      {
      System.err.println("Exception in DbUserIterator(11):"+sqle);
       if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())sqle.printStackTrace();
      throw new RuntimeException(sqle);
      }
    finally
      {
      try
        {
        getUserStatement.close();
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

      // Copies the boxed ids into a primitive array; an empty table yields a zero-length array, so
      // hasNext is false at once.
      users = new int[userIDs.size()];
      for (int i=0;i<users.length;i++)
        {
        users[i] = ((Integer)userIDs.get(i)).intValue();
        }
   }

public DbUserIterator(int start,int number)
  {
  Connection conn = null;
  PreparedStatement getUserStatement = null;
  ResultSet rs = null;
  ArrayList userIDs = new ArrayList();
  try
    {
    conn = DbConnectionManager.getConnection();
    getUserStatement = conn.prepareStatement(GETUSERS);

    rs = getUserStatement.executeQuery();

    // Skips start rows without checking whether they exist; for example start 10 and number 5 over
    // 12 rows skip ten and then collect only the ids at positions 10 and 11.
    for (int i=0;i<start;i++) rs.next();

    // Stops after number ids or at the last row, whichever comes first, so a number of 0 or less
    // gives an empty iterator.
    for (int i=0;(i<number) && rs.next();i++)
      {
     userIDs.add(new Integer(rs.getInt(1)));
      }

    }
  catch(SQLException sqle)
      {
      System.err.println("Exception in DbUserIterator(12):"+sqle);
       if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())sqle.printStackTrace();
      throw new RuntimeException(sqle);
      }
    finally
      {
      try
        {
        getUserStatement.close();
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

      users = new int[userIDs.size()];
      for (int i=0;i<users.length;i++)
        {
        users[i] = ((Integer)userIDs.get(i)).intValue();
        }
   }
  public boolean hasNext()
    {
    return(currentIndex+1<users.length);
    }

  public boolean hasPrevious()
    {
    // True only when the cursor is beyond the first element; at index 0 a call to previous would
    // throw.
    return (currentIndex>0);
    }

  public Object next() throws NoSuchElementException
    {
    Object returnObject = null;
    currentIndex++;
    if (currentIndex>=users.length)
      {
      // Pins the cursor at users.length so repeated failed calls do not push it further; a later
      // previous then returns the last element, for example with three ids the cursor goes from 3
      // to 2.
      currentIndex = users.length;
      throw new NoSuchElementException();
      }
      try
        {
        // The user is loaded now rather than at construction, so a row deleted since the ids were
        // read makes this call throw a RuntimeException.
        returnObject = new DbUser(users[currentIndex]);
        }
      catch(UserNotFoundException unfe)
        {
        System.err.println(unfe);
        throw new RuntimeException(unfe);
        }
   return returnObject;
   }

  public Object previous() throws NoSuchElementException
    {
    Object returnObject = null;
    currentIndex--;
    if (currentIndex<0)
      {
      // Restores the cursor to 0, so a failed previous leaves the position unchanged.
      currentIndex++;
      throw new NoSuchElementException();
      }

      try
        {
        returnObject = new DbUser(users[currentIndex]);
        }
      catch(UserNotFoundException unfe)
        {
        System.err.println(unfe);
        throw new RuntimeException(unfe);
        }
   return returnObject;
    }

/**
* The remove() method is not supported by this class.
*/
  public void remove()
    {
      throw new UnsupportedOperationException();
    }
}
