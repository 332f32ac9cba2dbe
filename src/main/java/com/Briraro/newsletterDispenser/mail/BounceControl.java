/*
 * Runs a background thread that, every ten minutes, reads the bounce mailbox settings of each
 * email list. For each list it logs into the POP3 inbox and scans each message's content for lines
 * carrying list, newsletter and subscriber ids. A complete message gets a bounce row in
 * ND_bouncelog and is then deleted from the mailbox. Before that row is written, the subscriber is
 * suspended if the two newsletters sent to that list before the bounced one both already have
 * bounce rows for them. The single instance is built during class initialization and its
 * constructor starts the thread, so the first use of the class starts polling.
 */
package com.Briraro.newsletterDispenser.mail;

import com.Briraro.newsletterDispenser.SubscriberNotFoundException;
import com.Briraro.newsletterDispenser.database.DbConnectionManager;
import com.Briraro.newsletterDispenser.database.DbSubscriber;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;

public class BounceControl extends Thread
{
	private final static String SELECT_EMAILLISTS =
	"select bounceemail,bouncepopusername,bouncepoppassword,bouncepopserver "+
	" from ND_emaillists";

	/**
	 * Finds this subscriber's bounce rows on one list for either of two given newsletter ids.
	 */
	private final static String SELECT_BOUNCED =
	"select * from ND_bouncelog where listID=? AND "
	+" subscriberID = ? AND (newsletterID = ? OR newsletterID = ?)";

	/**
	 * Earlier newsletters of the list, below the given id, newest first.
	 */
	private final static String SELECT_LAST_NEWSLETTER_PER_LIST =
	"select newsletterID from ND_newsletter where listID=? and newsletterID < ? order by "
	+" newsletterID desc";

	private final static String SETBOUNCED =
	"insert into ND_bouncelog(newsletterID,subscriberID, listID,audit_dt)"
	+" values (?,?,?,?)";

	/**
	 * 1000 * 60 * 10 ms = 600,000 ms, i.e. ten minutes between passes.
	 */
	private static final long limit = 1000 * 60 * 10;
	/**
	 * Created during class initialization, and its constructor starts the thread, so polling
	 * begins as soon as the class is first used.
	 */
	private static final BounceControl singleton = new BounceControl();

	private BounceControl()
	{
		start();
	}

	public static BounceControl getInstance()
	{
		return singleton;
	}

    public void run()
    {
        try
        {
			// The catch sits outside the loop, so any exception that escapes a pass, such as an
			// interruption during sleep, prints a message and ends the thread for good.
			while (true)
			{
				// The lists are read again on each pass, so changed bounce settings take effect on
				// the next pass.
				Iterator iter = singleton.getAllLists().iterator();
				while (iter.hasNext())
				{
					BounceVO bounce=(BounceVO) iter.next();
					singleton.readBouncedMail(bounce);
				}
				sleep(limit);
			}
		}
		catch (Exception e)
		{
			System.err.print("error in BounceControl"+e);
		}
	}

	public static void main (String[] arg)
	{
		getInstance(); // the constructor starts the thread
	}

	// get all the emaillists that have bounce settings.
	private List getAllLists()
	{
		Connection conn = null;
		PreparedStatement ps =null;
		ResultSet rs = null;
		Vector lists=new Vector();

		try
		{
			conn= DbConnectionManager.getConnection();
			ps=conn.prepareStatement(SELECT_EMAILLISTS);
			rs=ps.executeQuery();
			// Rows without a bounce address, a POP3 user name or a server are skipped; the
			// password alone may be null.
			while(rs.next())
				if (rs.getString("bounceemail")!=null
						&& rs.getString("bouncepopusername")!=null
						&& rs.getString("bouncepopserver")!=null )
					lists.add(new BounceVO(rs.getString("bounceemail"),
								rs.getString("bouncepopusername"),
								rs.getString("bouncepoppassword"),
								rs.getString("bouncepopserver")));
		}
		catch(SQLException e)
		{
			System.err.println("Exception "+e);
			e.printStackTrace();
		}
		finally
		{
			try {rs.close();} catch( Exception e ){e.printStackTrace();}
			try {ps.close();}catch( Exception e ){e.printStackTrace();}
			try {conn.close();}catch( Exception e ){e.printStackTrace();}
		}
		// After an SQL error this returns whatever was collected so far, which may be empty, so
		// the pass simply does less work.
		return lists;
	}

	private void readBouncedMail(BounceVO bounce)
	{
		try
		{
			String host = bounce.bouncepopserver;
			String username = bounce.bouncepopusername;
			String password = bounce.bouncepoppassword;

			Properties props = new Properties();
			Session session = Session.getInstance(props, null);
			Store store = session.getStore("pop3");
			store.connect(host,username,password);

			Folder folder = store.getFolder("INBOX");
			// Read-write mode is needed so that processed messages can be flagged as deleted.
			folder.open(Folder.READ_WRITE);

			Message[] message = folder.getMessages();

			for(int i=0,n=message.length; i<n; i++)
			{
				try
				{
					BufferedReader br=new BufferedReader(new InputStreamReader(
					message[i].getInputStream()));
					String s="";
					int listID = 0;
					int newsletterID = 0;
					int subscriberID = 0;

					// The whole content is read line by line; if a marker line appears more than
					// once, the last one wins.
					while ((s= br.readLine())!=null)
					{
						if (s.startsWith(HeaderConstants.ND_HEADER_LIST_ID))
							listID=parseLine(s,HeaderConstants.ND_HEADER_LIST_ID);
						if (s.startsWith(HeaderConstants.ND_HEADER_NEWSLETTER_ID))
							newsletterID=parseLine(s,HeaderConstants.ND_HEADER_NEWSLETTER_ID);
						if (s.startsWith(HeaderConstants.ND_HEADER_SUBSCRIBER_ID))
							subscriberID=parseLine(s,HeaderConstants.ND_HEADER_SUBSCRIBER_ID);
					}
					// Only messages with all three ids positive are recorded and deleted; the
					// others stay in the inbox and are scanned again on every pass.
					if (listID>0 && newsletterID>0 && subscriberID>0)
					{
						checkAndStore(listID,newsletterID,subscriberID);
						// Reached only when checkAndStore returns; if it throws, the message keeps
						// its flags and is retried on the next pass.
						message[i].setFlag(Flags.Flag.DELETED,true);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			// Closing with true expunges the messages flagged as deleted.
			folder.close(true);
			store.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Drops the marker prefix, turns colons into spaces, then removes all spaces; for a marker P,
	 * the line "P: 42" becomes "42" and returns 42. Any other leftover character makes parsing
	 * fail, and the result is 0, which the caller treats as missing.
	 */
	private static int parseLine(String s, String tofind)
	{
		s=s.substring(tofind.length());
		s=s.replace(':',' ');
		s=s.replaceAll(" ","");
		int id = 0;
		try
		{
			id=Integer.parseInt(s);
		}
		catch(NumberFormatException e)
		{
			System.err.println("Exception while parsing "+s);
		}
		return id;
	}

	private void checkAndStore(int listID,int newsletterID, int subscriberID)
	{
		Connection conn = null;
		PreparedStatement ps =null;
		ResultSet rs = null;

		try
		{
			conn= DbConnectionManager.getConnection();

			ps=conn.prepareStatement(SELECT_LAST_NEWSLETTER_PER_LIST);
			ps.setInt(1,listID);
			ps.setInt(2,newsletterID);
			rs=ps.executeQuery();
			Vector newsletterIDs=new Vector();
			// Keeps at most the first two rows; if newsletter 10 bounced and the list's earlier
			// ids are 9, 7 and 5, the vector holds [9, 7].
			for (int i=0;rs.next() && i<=1;i++)
				newsletterIDs.add(i,new Integer(rs.getInt("newsletterID")));

			// suspend the subscriber if both previous newsletters bounced too
			if (newsletterIDs.size()>1)
			{
				rs.close();
				ps.close();
				ps=conn.prepareStatement(SELECT_BOUNCED);
				ps.setInt(1,listID);
				ps.setInt(2,subscriberID);
				ps.setInt(3,((Integer) newsletterIDs.get(0)).intValue());
				ps.setInt(4,((Integer) newsletterIDs.get(1)).intValue());
				rs=ps.executeQuery();

				int count=0;
				while (rs.next()) count++;
				// Two or more matching rows lead to suspension; the current bounce is not yet
				// stored, so it is not counted.
				if (count>1)
					new DbSubscriber(subscriberID).suspend();
			}

			store(listID,newsletterID,subscriberID);
		}
		catch(Exception e)
		{
			System.err.println("Exception "+e);
			e.printStackTrace();
			// A SubscriberNotFoundException raised while suspending skips store() and is only
			// printed, so the mail is still deleted with no bounce row; any other error is
			// rethrown and the message is kept.
			if (!(e instanceof SubscriberNotFoundException)) throw new RuntimeException(e);
		}
		finally
		{
			try {rs.close();} catch( Exception e ){e.printStackTrace();}
			try {ps.close();}catch( Exception e ){e.printStackTrace();}
			try {conn.close();}catch( Exception e ){e.printStackTrace();}
		}
	}

	private void store(int listID,int newsletterID, int subscriberID)
	{
		Connection conn = null;
		PreparedStatement ps =null;

		try
		{
			conn= DbConnectionManager.getConnection();

			ps=conn.prepareStatement(SETBOUNCED);
			ps.setInt(1,newsletterID);
			ps.setInt(2,subscriberID);
			ps.setInt(3,listID);
			// Converted to java.sql.Date, so only the date part of the current time is bound.
			ps.setDate(4,new Date(Calendar.getInstance().getTime().getTime()));
			ps.executeUpdate();
		}
		catch(Exception e)
		{
			System.err.println("Exception "+e);
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		finally
		{
			try {ps.close();}catch( Exception e ){e.printStackTrace();}
			try {conn.close();}catch( Exception e ){e.printStackTrace();}
		}
	}
}
