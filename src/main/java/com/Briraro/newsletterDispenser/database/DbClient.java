/*
 * Loads one client's name and description from ND_clients once, in the constructor, and afterwards
 * serves them through plain getters with no further database access. The constructor gets a pooled
 * connection, runs SELECT with the ID, reads the first matching row, then closes the statement and
 * connection in finally; an SQLException is logged and rethrown unchecked.
 */
package com.Briraro.newsletterDispenser.database;

import com.Briraro.newsletterDispenser.Client;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A client loaded from the database by its ID.
 */
public class DbClient implements Client
{

	/**
	 * The static string, SELECT, is an SQL string that selects all columns of the
	 * client row with the given clientID.
	 */
	public static final String SELECT = "select * from ND_clients where clientID = ?";
	private int ID;
	private String name, description;

    protected DbClient( int id )
	{
		Connection con = null;
		PreparedStatement pstmt = null;
		// ID is stored before the query, so getID returns the requested ID even when no row
		// matches and name and description stay null.
		ID = id;
		try {

			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement( SELECT );
			pstmt.setInt( 1, ID );
			ResultSet rs = pstmt.executeQuery();
			if ( rs.next() )
			{
				name = rs.getString( "clientname" );
				description = rs.getString( "description" );
			}
		}
		catch ( SQLException e )
		{
			System.err.println( "Exception in DbClient(12):" + e );
			if (Boolean.valueOf( com.Briraro.newsletterDispenser.PropertyManager.getProperty( "Debug" ) ).booleanValue() ) { e.printStackTrace(); }
			// Wrapping in RuntimeException lets the constructor be called without declaring
			// SQLException.
			throw new RuntimeException( e );
		}
		finally {
			try { pstmt.close(); } catch (Exception e) {
				if (Boolean.valueOf( com.Briraro.newsletterDispenser.PropertyManager.getProperty( "Debug" ) ).booleanValue() ) { e.printStackTrace(); }
			}
			try { con.close(); } catch (Exception e) {
				if (Boolean.valueOf( com.Briraro.newsletterDispenser.PropertyManager.getProperty( "Debug" ) ).booleanValue() ) { e.printStackTrace(); }
			}
		}
	}

	public int getID()
	{
		return ID;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}
}
