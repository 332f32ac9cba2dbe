package com.Briraro.newsletterDispenser.database;

import com.Briraro.newsletterDispenser.Authorization;
import com.Briraro.newsletterDispenser.EmailList;
import com.Briraro.newsletterDispenser.NewsletterFactory;
import com.Briraro.newsletterDispenser.PropertyManager;
import com.Briraro.newsletterDispenser.Report;
import com.Briraro.newsletterDispenser.UnauthorizedException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/*
	A reporting implementation for a database store for NewsletterDispenser.
	Returns specific counts providing analytical data

*/

public class DbReport implements Report
{
	/**
	 * Opt-in lists count active subscribers who have a row in ND_subscriptions for the list; the
	 * first parameter is the list ID, the second the record status.
	 */
	private static final String GET_SUBSCRIPTIONS_PER_LIST_OPT_IN 	= "SELECT  count(a.subscriberID) cnt FROM ND_subscribers b, ND_subscriptions a where a.subscriberID=b.subscriberID and a.listid=? and b.rec_status=?";
	
	/**
	 * Opt-out lists count active subscribers with no subscription row for the list; here the
	 * status comes first and the list ID second, the reverse of the opt-in query.
	 */
	private static final String GET_SUBSCRIPTIONS_PER_LIST_OPT_OUT 	= "SELECT  count(b.subscriberID) cnt FROM ND_subscribers b where b.rec_status=? and b.subscriberID not in (select subscriberID from ND_subscriptions where listid = ?) ";
	
	private static final String GET_SUBSCRIPTIONS_PER_MONTH = "select count(subscriberID) cnt from ND_subscribers where rec_status='A' and regdate > ? and regdate < ?";
	
	/**
	 * sent_date is compared against millisecond values passed as strings, so it is matched as
	 * stored epoch milliseconds in text form.
	 */
	private static final String GET_NEWSLETTER_PER_MONTH = "select l.listID, l.listname, count(n.newsletterID) cnt from ND_emaillists l, ND_newsletter n where l.listID=n.listID and  n.rec_status='P' and sent_date > ? and sent_date < ? GROUP BY l.listID";
	
	/**
	 * ymonth is bound from Calendar.MONTH, so the stored month numbers are zero-based (January is
	 * 0).
	 */
	private static final String GET_REQUESTS_PER_MONTH = "select a.listID,b.listname,a.yyear,a.ymonth,sum(a.subscriptions) as subsc,sum(a.unsubscriptions) as unsubsc from ND_subscriptionrpt a, ND_emaillists b where a.listID=b.listID and a.yyear=? and a.ymonth=? group by a.listID,yyear,ymonth order by yyear desc,ymonth asc";
	
	private static final String [] months = {"January","February","March","April","May","June","July","August","September","October","November","December"};
	private static final DbReport singleton = new DbReport();
	
	private DbReport()
	{
	}
	
	public static DbReport getInstance()
	{
		return singleton;
	}
	
	/** 
		Returns a string array containing names of last twelve months
	*/
	public String [] getMonths()
	{
		// Keys are zero-based month numbers, newest first, so each label reads like "March.2024"
		// and runs back eleven months from the current one.
		Map lastTwelveMonths = getLastTwelveMonths();
		Iterator entries = lastTwelveMonths.keySet().iterator();
		Vector labels = new Vector();

		while(entries.hasNext())
		{
			Integer key = (Integer)entries.next();
			Integer value = (Integer)lastTwelveMonths.get(key);
			labels.add(months[key.intValue()] + "." + value);
		}
		return (String [])labels.toArray(new String[labels.size()]);
	}
	
	/**
		Returns the total number of subscribers per list
	*/
	public Map getSubscribersPerList(Authorization auth) throws UnauthorizedException
	{
		NewsletterFactory fact = NewsletterFactory.getInstance(auth);
		Iterator lists = fact.getEmailLists(auth);
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Map subscribersPerList = new LinkedHashMap();
		
		try
		{
			con = DbConnectionManager.getConnection();
			while(lists.hasNext())
			{
				EmailList liste = (EmailList)lists.next();
				//der listenname kommt an den anfang des vectors, die id ist der schluessel in der map, damit man spaeter weiss welche liste zu welchem eintrag gehoert.
				Vector vec = new Vector();
				vec.add(liste.getListName());
				// The statement of the list before, with its result set, is closed first.
				if(pstmt != null) pstmt.close();
				// Opt-in lists are counted with the opt-in query; every other type value is counted
				// with the opt-out query.
				if(liste.getListType() == EmailList.OPT_IN) // hole alle mitglider einer liste
				{
					pstmt = con.prepareStatement(GET_SUBSCRIPTIONS_PER_LIST_OPT_IN);
					pstmt.setInt(1,liste.getID());
					pstmt.setString(2,"A");
				} 
				else // hole alle user die auf der opt out liste sind (also nicht auf der liste stehen)
				{
					pstmt = con.prepareStatement(GET_SUBSCRIPTIONS_PER_LIST_OPT_OUT);
					pstmt.setString(1,"A");
					pstmt.setInt(2,liste.getID());
				}
				rs = pstmt.executeQuery();
				
				// A count query returns one row, so each list maps to a Vector of [listName,
				// count]; a list missing from the map means its query failed.
				while(rs.next())
				{
					vec.add(new Integer(rs.getString("cnt")));
					subscribersPerList.put(new Integer(liste.getID()),vec);
				}
			}
		}	
		catch(SQLException e)
		{
			// SQL errors are logged and swallowed, so callers get whatever lists were filled
			// before the failure.
			System.err.println("Exception:" + e);
			if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) e.printStackTrace();
		}
		finally
		{
			try
			{
				// A statement is prepared per list and each earlier one is closed in the loop, the
				// last one here; if getConnection fails, pstmt is null and the resulting exception
				// is caught below.
				pstmt.close();
			}
			catch(Exception e)
			{
				if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) e.printStackTrace();
			}
			
			try
			{
				con.close();
			}
			catch(Exception e)
			{
				if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) e.printStackTrace();
			}
		}
		return subscribersPerList;
	}
	
	/**
		Returns the total number of Nwesletter requests per month
	*/
	public Map getRequestsPerMonth()
	{
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Map requestsPerMonth = new LinkedHashMap();
		
		try
		{
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement(GET_REQUESTS_PER_MONTH); 
			
			Calendar cal = Calendar.getInstance();
			// Setting the end of day before moving to day 1 means the first window runs from the
			// 1st at 23:59:59 and each earlier month starts at 23:59:59 on its own 1st.
			setEndOfDay(cal);
			cal.set(Calendar.DAY_OF_MONTH,1);
			
			for(int i=0; i < 12; i++)
			{
				pstmt.setInt(1,cal.get(Calendar.YEAR));
				pstmt.setInt(2,cal.get(Calendar.MONTH));
				
				// The month is stepped back after binding, so slot i+1 holds the month i months
				// ago: index 1 is the current month, index 12 the month eleven months back.
				cal.add(cal.MONTH,-1);
				
				rs = pstmt.executeQuery();
				// vorhandenen vector der liste verwenden oder einen neuen mit getArrayVector anlegen
				while(rs.next())
				{
					Integer key = new Integer(rs.getInt("listID"));
					if(requestsPerMonth.containsKey(key))
					{
						Vector vec = (Vector)requestsPerMonth.get(key);
						// Each month slot gets a new two-element array of {subscriptions,
						// unsubscriptions}.
						vec.set(i+1, new int[]{rs.getInt("subsc"), rs.getInt("unsubsc")});
					} else
					{
						// Unfilled slots in a new Vector all share one zero array, so that array
						// must be replaced, never changed in place.
						Vector vec  = getArrayVector();
						vec.set(0,rs.getString("listname"));
						vec.set(i+1, new int[]{rs.getInt("subsc"), rs.getInt("unsubsc")});
						requestsPerMonth.put(key,vec);
					}
				}
			}
		}
		catch(SQLException e)
		{
			System.err.println("Exception:" + e);
			if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) e.printStackTrace();
		}
		finally
		{
			try
			{
				pstmt.close();
			}
			catch(Exception e)
			{
				if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) e.printStackTrace();
			}
			
			try
			{
				con.close();
			}
			catch(Exception e)
			{
				if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) e.printStackTrace();
			}
		}
		return requestsPerMonth;
	}
	
	/**
		Gets the total number of subscribers per month
		returns a Map containing key : month-value : counter
	*/
	public Map getSubscribersPerMonth() 
	{
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Map subscribersPerMonth = new LinkedHashMap();
		
		try
		{
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement(GET_SUBSCRIPTIONS_PER_MONTH); 
			
			Calendar cal = Calendar.getInstance();
			setEndOfDay(cal);
			// The first window ends at tonight's 23:59:59, so it covers the current month up to
			// today; each window starts at midnight of its month's 1st.
			long end = cal.getTimeInMillis();
			cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),1,0,0,0);
			
			for(int i=0; i < 12; i++)
			{
				// Both bounds are exclusive: a row stamped exactly at a boundary falls in neither
				// month.
				pstmt.setString(1,Long.toString(cal.getTimeInMillis()));
				pstmt.setString(2,Long.toString(end));
				
				rs = pstmt.executeQuery();
				
				while(rs.next())
				{		
					// Keys are labels such as "January.2024" with the month name first, in
					// newest-first insertion order.
					subscribersPerMonth.put(months[cal.get(Calendar.MONTH)] + "." + cal.get(Calendar.YEAR),
								new Integer(rs.getInt("cnt")));
				}
		  		// DAtum herstellen 
				end = cal.getTimeInMillis();
				cal.add(cal.MONTH,-1);
			}
		}
		catch(SQLException e)
		{
			System.err.println("Exception:" + e);
			if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) e.printStackTrace();
		}
		finally
		{
			try
			{
				pstmt.close();
			}
			catch(Exception e)
			{
				if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) e.printStackTrace();
			}
			
			try
			{
				con.close();
			}
			catch(Exception e)
			{
				if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) e.printStackTrace();
			}
		}
		return subscribersPerMonth;
	}
	
	/**
		Gets the total number of newsletters posted by month
		returns a Map containing key : listID-value : Vector of listname and monthly counters
	*/
	public Map getNewslettersPerMonth()
	{
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Map newslettersPerMonth = new LinkedHashMap();
		
		try
		{
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement(GET_NEWSLETTER_PER_MONTH); 
			
			Calendar cal = Calendar.getInstance();
			setEndOfDay(cal);
			long end = cal.getTimeInMillis();
			cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),1,0,0,0);
			
			for(int i=0; i < 12; i++)
			{
				pstmt.setString(1,Long.toString(cal.getTimeInMillis()));
				pstmt.setString(2,Long.toString(end));
				
				// step back one month
				end = cal.getTimeInMillis();
				cal.add(cal.MONTH,-1);
				
				rs = pstmt.executeQuery(); 
				// alle listen durchgehen und sicht die anzahl der verssente nl notieren
				//per master vector pro monat
				while(rs.next())
				{
					Integer key = new Integer(rs.getInt("listID"));
					if(newslettersPerMonth.containsKey(key))
					{
						Vector vec = (Vector)newslettersPerMonth.get(key);
						vec.set(i+1, new Integer(rs.getInt("cnt")));
					} else
					{
						// A list gets a Vector only when it has posted newsletters; months with
						// none keep the 0 from getVector.
						Vector vec  = getVector();
						vec.set(0,rs.getString("listname"));
						vec.set(i+1, new Integer(rs.getInt("cnt")));
						newslettersPerMonth.put(key,vec);
					}
				}
			}
		}
		catch(SQLException e)
		{
			System.err.println("Exception:" + e);
			if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) e.printStackTrace();
		}
		finally
		{
			try
			{
				pstmt.close();
			}
			catch(Exception e)
			{
				if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) e.printStackTrace();
			}
			
			try
			{
				con.close();
			}
			catch(Exception e)
			{
				if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) e.printStackTrace();
			}
		}
		return newslettersPerMonth;
	}	
	
	/**
		Returns a Map with Keys: Month--> value: year
		for e.g. 0 --> 2003
	*/
	private Map getLastTwelveMonths()
	{
		int thisYear; 
		int prevYear;
		int thisMonth;
		int prevMonth;
		Calendar cal = Calendar.getInstance();
		thisYear = cal.get(Calendar.YEAR);
		prevYear = 0;
		thisMonth = cal.get(Calendar.MONTH);
		prevMonth = 0;
		
		Map lastTwelveMonths = new LinkedHashMap();
		
		for(int i = 0; i < 12; i++)
		{
			// Months before January wrap to the previous year: with the current month at 1
			// (February), i=2 gives 12+1-2=11 (December) of last year.
			if(thisMonth-i > -1)
			{
				prevMonth = thisMonth-i;
				prevYear = thisYear;
			}
			else
			{
				prevMonth = 12 + thisMonth - i;
				prevYear = thisYear - 1;
			}
			lastTwelveMonths.put(new Integer(prevMonth),new Integer(prevYear));
		}
		return lastTwelveMonths;
	}
	
	private void setEndOfDay(Calendar cal)
	{
		cal.set(cal.HOUR_OF_DAY, 23);
		cal.set(cal.MINUTE, 59);
		cal.set(cal.SECOND, 59);
	}
	
	/**
	 * Layout: index 0 is the list name, indexes 1 to 12 are monthly counts, newest first.
	 */
	private Vector getVector()
	{
		Vector container = new Vector();
		container.add(0,"");
		for(int i = 1;i<13;i++)
			{
				container.add(i,new Integer(0));
			}
		return container;
	}
	/**
	 * Same layout as getVector, but each month slot holds an int pair {subscriptions,
	 * unsubscriptions}.
	 */
	private Vector getArrayVector()
	{
		Vector container = new Vector();
		container.add(0,"");
		int [] arr = new int[]{0,0};
		for(int i = 1;i<13;i++)
			{
				container.add(i,arr);
			}
		return container;
	}
}
