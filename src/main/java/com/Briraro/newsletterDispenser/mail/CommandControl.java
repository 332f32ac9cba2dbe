/*
 * Polls the POP3 inbox of each email list on a background thread and treats each message's subject
 * as a command. A subject of SUBSCRIBE or UNSUBSCRIBE, in any letter case, adds or removes the
 * sender for every list whose sender address is among the message's recipients. It then mails a
 * confirmation through that list's SMTP server and marks the message deleted. The private
 * constructor starts the thread, so calling getInstance or main is enough to begin polling. Each
 * pass reloads the mailboxes from the database and then sleeps seven minutes; reply texts and
 * subjects may be overridden by properties read once at thread start.
 */
package com.Briraro.newsletterDispenser.mail;

import com.Briraro.newsletterDispenser.Authorization;
import com.Briraro.newsletterDispenser.Client;
import com.Briraro.newsletterDispenser.EmailList;
import com.Briraro.newsletterDispenser.ListNotFoundException;
import com.Briraro.newsletterDispenser.NewsletterFactory;
import com.Briraro.newsletterDispenser.PropertyManager;
import com.Briraro.newsletterDispenser.Subscriber;
import com.Briraro.newsletterDispenser.SubscriberNotFoundException;
import com.Briraro.newsletterDispenser.UnauthorizedException;
import com.Briraro.newsletterDispenser.database.DbAuthorization;
import com.Briraro.newsletterDispenser.database.DbConnectionManager;
import com.Briraro.newsletterDispenser.database.DbSubscriber;
import com.Briraro.newsletterDispenser.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;

/**
* This class represents the controlling unit for
* subscribing and unsubscribing someone per email
*/

public class CommandControl extends Thread {

    /**
     * getAllLists skips rows missing senderemail, popusername or popserver, but poppassword may be
     * null.
     */
    private static final String SELECT_EMAILLISTS =
        "select senderemail,popusername,popserver,poppassword "+
        " from ND_emaillists";

    /**
     * When several rows share a sender address, getListID keeps the listID of the last row
     * returned.
     */
    private static final String FIND_LIST =
    		 "select listID from ND_emaillists where senderemail=?";
    
    /**
     * The %%listname%% placeholder is replaced by the list name; a configured text without it gets
     * the name appended after two newlines instead.
     */
    private String subscribemessage = "Automated Reply,\n"+
    	   "You have been subscribed to the following e-mail newsletter:\n\n"+
    	   "%%listname%% \n\n"+
    	   "You will receive the next email newsletter.\n\n"+
    	   " You don't need to reply to this message.";

    private String unsubscribemessage = "Automated Reply,\n"+
       "You have been unsubscribed from the following e-mail newsletter:\n\n"+
       "%%listname%% \n\n"+
       " You don't need to reply to this message.";

    private String subscribesubject = "Successfully Subscribed";

    private String unsubscribesubject = "Successfully Unsubscribed";

    /**
     * 1000 * 60 * 7 = 420000 milliseconds, so a pass over all mailboxes starts about every seven
     * minutes plus the time the pass itself takes.
     */
    private static final long limit = 1000L * 60L * 7L;

    /**
     * Both fields are passed to every getEmailList call, so all list lookups use this same
     * authorization.
     */
    private Authorization rootauth;
    private NewsletterFactory factory;

    /**
    * Singleton
    */
    private static final CommandControl singleton = new CommandControl();

    /**
     * The thread is started here, so polling begins as soon as the class initializes its single
     * instance.
     */
    private CommandControl() {
    	rootauth = new DbAuthorization(1);
    	factory = NewsletterFactory.getInstance(rootauth);
        this.start();
    }

    /**
    * Singleton Method
    */
    public static CommandControl getInstance() {
        return singleton;
    }

    public void run()
    {
        try
        {
            // Each property replaces its default only when present and non-empty; they are read
            // once, so later property changes need a new thread.
            if(PropertyManager.getProperty("CommandControl.Subscribe")!=null &&
            	!PropertyManager.getProperty("CommandControl.Subscribe").equals(""))
              subscribemessage=PropertyManager.getProperty("CommandControl.Subscribe");
            if(PropertyManager.getProperty("CommandControl.Unsubscribe")!=null &&
            	!PropertyManager.getProperty("CommandControl.Unsubscribe").equals(""))
              unsubscribemessage=PropertyManager.getProperty("CommandControl.Unsubscribe");
            if(PropertyManager.getProperty("CommandControl.UnsubscribeSubject")!=null &&
            	!PropertyManager.getProperty("CommandControl.UnsubscribeSubject").equals(""))
               unsubscribesubject=PropertyManager.getProperty("CommandControl.UnsubscribeSubject");
            if(PropertyManager.getProperty("CommandControl.SubscribeSubject")!=null &&
            	!PropertyManager.getProperty("CommandControl.SubscribeSubject").equals("") )
              subscribesubject=PropertyManager.getProperty("CommandControl.SubscribeSubject");
            // This loop never ends on its own; any exception reaching the catch below, such as an
            // interrupted sleep, stops polling for good.
            while (true) {
                Iterator iter = singleton.getAllLists().iterator();
                while (iter.hasNext()) {
                    singleton.readCommandMail((POPServerVO)iter.next());
                }
                Thread.sleep(limit);
            }
        }
        catch(Exception e)
        {
            System.err.print("error in CommandControl"+e); 
        }
    }

    /**
    * Starts the controller thread by creating the singleton
    */
    public static void main(String[] args) {
        CommandControl.getInstance();
    }

    /**
     * Builds one POPServerVO per usable row; on an SQLException it returns whatever was collected
     * so far, possibly an empty list.
     */
    private List getAllLists() {
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Vector lists = new Vector();

		try {
		    con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement(SELECT_EMAILLISTS);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				if (rs.getString("senderemail") != null &&
				    rs.getString("popusername") != null &&
				    rs.getString("popserver") != null) {
					lists.add(new POPServerVO(rs.getString("senderemail"),
										  rs.getString("popusername"),
										  rs.getString("poppassword"),
										  rs.getString("popserver")));
				}
			}
		} catch (SQLException e) {
			System.err.println("Exception "+e);
			e.printStackTrace();
		} finally {
		        // Each close has its own try so that a failed or null resource, for example when
		        // getConnection threw, does not skip closing the others.
		        try { rs.close(); } catch (Exception ex) { ex.printStackTrace(); }
		        try { pstmt.close(); } catch (Exception ex) { ex.printStackTrace(); }
		        try { con.close(); } catch (Exception ex) { ex.printStackTrace(); }
		}
        return lists;
    }

    /**
     * Handles one mailbox per call; its own catch logs any failure so the remaining mailboxes in
     * the pass are still read.
     */
    private void readCommandMail(POPServerVO pop) {
        try {
            String popserv = pop.getPOPServer();
            String popuser = pop.getPOPusername();
            String poppwd = pop.getPOPpassword();
            Session session = Session.getInstance(new Properties(), null);
            Store store = session.getStore("pop3");
            store.connect(popserv, popuser, poppwd);
            Folder folder = store.getFolder("INBOX");
            // READ_WRITE is needed so the DELETED flags set below can be expunged when the folder
            // is closed.
            folder.open(Folder.READ_WRITE);
            Message[] messages = folder.getMessages();
            for (int i=0; i<messages.length; i++) {
                // Only the first From address counts as the requester; a message with no From
                // address throws and ends the work on this mailbox for this pass.
                InternetAddress from =
                    (InternetAddress)messages[i].getFrom()[0];
                String email = from.getAddress();
                // Upper-casing makes "subscribe" and "Subscribe" match, but extra words or spaces
                // do not; a null subject becomes "" and matches neither command.
                String request = (messages[i].getSubject() != null) ? messages[i].getSubject().toUpperCase() : "";
                Vector listIDs = new Vector();

                int recipients =
                    messages[i].getAllRecipients().length;
                // Every recipient, To and Cc alike, is looked up as a list sender address; a
                // message sent to two lists' addresses yields two IDs, while other addresses
                // return -1 and are dropped.
                for (int j=0; j<recipients; j++) {
                    InternetAddress to =
                        (InternetAddress)
                            messages[i].getAllRecipients()[j];
					int listID = getListID(to.getAddress());
					if (listID > 0) {
						listIDs.add(new Integer(listID));
					}
                }
                // Messages with any other subject, or unsubscribe requests from unknown addresses,
                // are left in the inbox and read again on every later pass.
                boolean deleteMessage = false;
                if (request.equals("SUBSCRIBE")) {
                    Subscriber subscriber = null;
					try {
						// A known address is loaded as it is; an unknown one gets a new subscriber
						// created with the HTML client.
						subscriber = new DbSubscriber(email);
					} catch (SubscriberNotFoundException ex) {
						subscriber = factory.createSubscriber(email,
												factory.getClient(Client.HTML));
					}
                    if (subscriber != null) {
                    	doSubscribe(subscriber,
                            listIDs.iterator());
                    	deleteMessage = true;
                    }
                } else if (request.equals("UNSUBSCRIBE")) {
                    // Unsubscribing needs an existing subscriber; no new one is created here.
                    DbSubscriber subscriber = null;
					try {
						subscriber = new DbSubscriber(email);
					} catch (SubscriberNotFoundException ex) {
					}
                    if (subscriber != null) {
                    	doUnsubscribe(subscriber,
                    		listIDs.iterator());
                    	deleteMessage = true;
                    }
                }
				//Set message to be deleted
                if (deleteMessage) {
                	messages[i].setFlag(Flags.Flag.DELETED, true);
                }
            }
            // Passing true expunges the messages flagged DELETED above.
            folder.close(true);
            store.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns -1 when no row matches or the query fails, and readCommandMail keeps only IDs
     * greater than zero.
     */
    private int getListID(String senderemail) {
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int listID = -1;

		try {
		    con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement(FIND_LIST);
			pstmt.setString(1, senderemail);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				listID = rs.getInt("listID");
			}
		} catch (Exception e) {
			System.err.println("Exception getListID"+e);
			e.printStackTrace();
		} finally {
		        try { rs.close(); } catch (Exception ex) { ex.printStackTrace(); }
		        try { pstmt.close(); } catch (Exception ex) { ex.printStackTrace(); }
		        try { con.close(); } catch (Exception ex) { ex.printStackTrace(); }
		}
		return listID;
    }

    /**
     * For each list ID, the subscription is stored before the list is looked up and the
     * confirmation is sent. A caught exception stops the remaining IDs, yet readCommandMail still
     * marks the message deleted.
     */
    private void doSubscribe(Subscriber subscriber, Iterator listids) {
        EmailList list;
        try {
            while (listids.hasNext()) {
                int listid = ((Integer)listids.next()).intValue();
                subscriber.addList(listid);
                list = factory.getEmailList(listid, rootauth);
                // Each confirmation is sent through the SMTP server of the list itself, with that
                // list's sender address and name as From.
                SimpleEmail email = new SimpleEmail();
                email.setHostName(list.getSMTPServer());
                email.addTo(subscriber.getEmail());
                email.setFrom(list.getSenderEmail(), list.getSenderName());
                email.setSubject(subscribesubject);
                // With the default text and a list named Weekly, the body reads
                // "...newsletter:\n\nWeekly \n\n..."; a custom text without the placeholder ends
                // with "\n\nWeekly".
                if (subscribemessage.indexOf("%%listname%%")>=0) {
                    email.setMsg(StringUtils.replace(subscribemessage, "%%listname%%", list.getListName()));
                }
                else {
                    email.setMsg(subscribemessage+"\n\n"+list.getListName());
                }

                email.send();
            }
        }
        catch(UnauthorizedException e) {
            System.err.println("UnauthorizedException in doSubscribe (CommandControl)");
        }
        catch (MessagingException e) {
            System.err.println("MessagingException in doSubscribe (CommandControl):"+e.getMessage());
        }
        catch (ListNotFoundException e) {
            System.err.println("ListNotFoundException in doSubscribe (CommandControl):"+e.getMessage());
        }
    }

    /**
     * Works like doSubscribe but removes each list before sending the unsubscribe confirmation,
     * with the same early stop on a caught exception.
     */
    private void doUnsubscribe(Subscriber subscriber, Iterator listids) {
        EmailList list;
        try {
            while (listids.hasNext()) {
                int listid = ((Integer)listids.next()).intValue();
                subscriber.removeList(listid);
                list = factory.getEmailList(listid, rootauth);
                SimpleEmail email = new SimpleEmail();
                email.setHostName(list.getSMTPServer());
                email.addTo(subscriber.getEmail());
                email.setFrom(list.getSenderEmail(), list.getSenderName());
                email.setSubject(unsubscribesubject);
                if (unsubscribemessage.indexOf("%%listname%%")>=0) {
                    // The placeholder rule is the same as for subscribing: replace %%listname%%
                    // when present, otherwise append the list name after two newlines.
                    email.setMsg(StringUtils.replace(unsubscribemessage, "%%listname%%", list.getListName()));
                }
                else {
                    email.setMsg(unsubscribemessage+"\n\n"+list.getListName());
                }
                email.send();
            }
        }
        catch(UnauthorizedException e) {
            System.err.println("UnauthorizedException in doSubscribe (CommandControl)");
        }
        catch (MessagingException e) {
            System.err.println("MessagingException in doSubscribe (CommandControl):"+e.getMessage());
        }
        catch (ListNotFoundException e) {
            System.err.println("ListNotFoundException in doSubscribe (CommandControl):"+e.getMessage());
        }
    }
}
