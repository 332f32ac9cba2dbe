package com.Briraro.newsletterDispenser.database;

import com.Briraro.newsletterDispenser.PropertyManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * Hands out new IDs per entity type, seeded from the current MAX of each table's ID column.
 */
public class DbSequenceManager{
	private static final String NEXT_USER_ID 		= "SELECT max(userID) FROM ND_adminusers";
    private static final String NEXT_EMAILLIST_ID 	= "SELECT max(listID) FROM ND_emaillists";
    private static final String NEXT_IMAGE_ID 		= "SELECT max(imageID) FROM ND_emailimages";
    private static final String NEXT_FORMAT_ID 		= "select max(formatID) from ND_listformat";
    private static final String NEXT_ZONE_ID 		= "select max(zoneID) from ND_zone";
    private static final String NEXT_SOURCE_ID 		= "select max(sourceID) from ND_subscribersources";
    private static final String NEXT_NEWSLETTER_ID 	= "select max(newsletterID) from ND_newsletter";
    private static final String NEXT_SUBSCRIBER_ID 	= "select max(subscriberID) from ND_subscribers";

    // Singleton Instanz der Klasse

    private static volatile DbSequenceManager sequenceManager = null;

    // Lock f. Initialisierung der Singleton Instanz der Klasse

    private static Object initLock = new Object();

    // HashMap zum speichern der IDs, ID des subscribers wird bei jeder Abfrage durch die Datenbank bezogen

    private HashMap uniqueIDCounters = new HashMap();

    // Abfrage fuer die einzelnen Eintraege in der uniqueIDCounters HashMap

    public static int nextID(String counterName){

		// pruefung ob bereits eine Instanz existiert
		if (sequenceManager == null){
			 // Double-checked creation so that the constructor, which queries every table, runs
			 // once.
			 synchronized (initLock){
			 	if (sequenceManager == null){ 
		     		sequenceManager = new DbSequenceManager();
			 	}
			 }
		 }
    
    return sequenceManager.nextUniqueID(counterName);  
  	}

 // Konstruktor der Klasse
 
  public DbSequenceManager(){

     	uniqueIDCounters.put("User", new Counter(getNextDbID(NEXT_USER_ID)));
      	uniqueIDCounters.put("EmailList", new Counter(getNextDbID(NEXT_EMAILLIST_ID)));
    	uniqueIDCounters.put("Image", new Counter(getNextDbID(NEXT_IMAGE_ID)));
    	uniqueIDCounters.put("Format", new Counter(getNextDbID(NEXT_FORMAT_ID)));
    	uniqueIDCounters.put("Zone", new Counter(getNextDbID(NEXT_ZONE_ID)));
    	uniqueIDCounters.put("Newsletter", new Counter(getNextDbID(NEXT_NEWSLETTER_ID)));
    	uniqueIDCounters.put("Source", new Counter(getNextDbID(NEXT_SOURCE_ID)));
    	uniqueIDCounters.put("Subscriber", new Counter(getNextDbID(NEXT_SUBSCRIBER_ID)));
  	}

  	public int nextUniqueID(String counterName){
    	Counter counter = (Counter) uniqueIDCounters.get(counterName);
    	// Subscriber IDs requery MAX each time (other programs insert subscribers too), but never
    	// fall back below the last ID handed out here, so two calls before an insert differ.
    	if (counterName.equals("Subscriber")){
    		synchronized (counter){
    			counter.count = Math.max(counter.count, getNextDbID(NEXT_SUBSCRIBER_ID));
    			return counter.next();
    		}
    	}
    // An unknown counter name gives a null counter and a NullPointerException here.
    return counter.next();
    }

   /**
     * Kontaktieren der Datenbank um id fuer die user,emaillist,newsletter,image,format,zone,subscriber
     * und source zu bekommen
     */
    private int getNextDbID(String query){
		
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// An empty table makes MAX null, which getInt reads as 0, so the first ID handed out is 1;
		// an error is thrown on, so no counter is seeded from a guess.
		int id = 1;
	
		try{
			con =DbConnectionManager.getConnection();
			pstmt = con.prepareStatement(query);
			rs = pstmt.executeQuery();
			rs.next();
			id = rs.getInt(1);
    	}catch (Exception e){
    		System.err.println("Error in DbSequenceManager:getNextDbID()-"+e);
    			if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()){ 
    				e.printStackTrace();
    			}
    			throw new RuntimeException(e);
    		}finally{
        		try{ 
            		pstmt.close();
        		}catch (Exception e){ 
        			e.printStackTrace();
        		}
       	  		try{
					con.close();
       			}catch (Exception e){
       				e.printStackTrace();
       			}
    	    }
    	   // Negative maxima are clamped to 1.
    	   if(id < 0) id=1;
		   return id;
    	}	
    	
    	/**
     	* Zaehlert der die IDs zaehlt
     	*/
    	private final class Counter{

    		private int count;

   			public Counter(int count){
        		this.count = count;
       		}
      		/**
      		 * Synchronized so concurrent callers never get the same ID from one counter.
      		 */
      		public final synchronized int next(){
        		return ++count;
      		}
   		}
}
