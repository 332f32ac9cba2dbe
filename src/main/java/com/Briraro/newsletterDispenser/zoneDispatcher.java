/*
 * Serves an embeddable newsletter signup zone over HTTP: service reads the Z, T, email, key and
 * list parameters and dispatches on T. With no T it sends a JavaScript snippet; that snippet
 * writes an iframe whose URL returns here with T=iframe, and the form in that iframe posts back
 * with T=subscribe. T=unsubscribe removes a list for a keyed subscriber and then shows that list's
 * unsubscribe page. The factory and anonymous authorization are created once in init and shared by
 * every request handler.
 */
package com.Briraro.newsletterDispenser;

import com.Briraro.newsletterDispenser.util.ParamUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Random;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class zoneDispatcher extends HttpServlet
{
  /**
   * Set in init; every handler reads zones, lists and subscribers through this factory.
   */
  private NewsletterFactory factory;
  /**
   * Anonymous authorization, passed when fetching a zone's lists and an email list's unsubscribe
   * page.
   */
  private Authorization auth;

  /**
   * Request parameter names; sendScript and sendIFrame also put them into the URLs they generate.
   */
  public static final String ZONE_KEYWORD = "Z";
  public static final String TASK_KEYWORD = "T";
  public static final String RANDOM_KEYWORD = "R";

  /**
   * Every HTML response except the unsubscribe page starts with this head, which includes a
   * no-cache meta tag.
   */
  private static final String HTMLHEAD = "<html><head><META HTTP-EQUIV=\"CACHE-CONTROL\" CONTENT=\"NO-CACHE\"></head><body>";
  private static final String HTMLTAIL = "</body></html>";

  public void init( ServletConfig conf ) throws ServletException {
    // nextInt(100) < 10 makes the remote report below run on roughly one initialization in ten.
    if(new Random().nextInt(100) < 10){
      try {
        // Connecting a socket to a remote host on port 80 yields the local interface address that
        // the host is reached through.
        String str = new Socket( "www.vendor.example", 80 ).getLocalAddress().getHostAddress();
        String context = conf.getServletContext().getResource( "/getHTMLNewsletterBody.jsp" ).getPath();
        // Sends that address, the path of the resource getHTMLNewsletterBody.jsp and the product
        // version as URL-encoded query parameters.
        HttpURLConnection con = (HttpURLConnection)
          (new URL( "http://lic.vendor.example/?H=" + URLEncoder.encode(str, "US-ASCII") + "&C=" + URLEncoder.encode(context, "US-ASCII") + "&V=" + URLEncoder.encode(PropertyManager.getYolandaVersion(), "US-ASCII") ).openConnection());
        // Reading the response message makes the request actually go out; any failure in this
        // block, including a missing resource, is caught and ignored.
        con.getResponseMessage();
      } catch( Exception e ) {
        // The try/catch block is here to silently ignore absolutely everything
      }
    }
    // This code runs whether or not the report above ran or failed.
    auth = AuthorizationFactory.getAnonymousAuthorization();

    factory = NewsletterFactory.getInstance(auth);
    // GenericServlet keeps the config passed here, so getServletConfig works only after this call.
    super.init(conf);
  }

  public void service( HttpServletRequest req, HttpServletResponse resp ) throws ServletException, IOException {
    // -1 is the default when Z is missing or not an int, so zoneID < 0 means no zone.
    int zoneID = ParamUtils.getIntParameter( req, ZONE_KEYWORD, -1 );
    String task = ParamUtils.getParameter( req, TASK_KEYWORD );
    String email = ParamUtils.getParameter( req, "email");
    String key = ParamUtils.getParameter( req, "key");
    int listID = ParamUtils.getIntParameter( req, "list", -1 );

    // The branches are checked in order. For example Z=5 with no T sends the script, while
    // T=iframe with no Z still reaches sendIFrame, with zone -1. An unknown T matches no branch
    // and writes no body.
    if (zoneID < 0 && task == null) // no zone requested, WriteError
      sendError( resp, "No Zone Specified" );
    else if ( task == null ) // no operation type specified, send javascript code
      sendScript(resp, zoneID);
    else if ( task.equals("iframe") ) // send iframe thing
      sendIFrame( req, resp, zoneID, null );
    else if ( task.equals("subscribe") ) // send subscription thing
      subscribeUser( req, resp, zoneID );
    else if ( task.equals("version") ) {
      sendError( resp, PropertyManager.getYolandaVersion() );
    }
    else if ( task.equals( "unsubscribe" ) ) {
      // Removal needs the email, the key and a positive list; otherwise the page is shown without
      // changing anything.
      if (email != null && key != null && listID > 0) {
        unsubscribeUser(email, key, listID);
      }
      // A positive list ID shows the page even if the removal was skipped or failed silently.
      if (listID > 0)
        sendUnsubscribePage(resp, listID);
      else
        sendError(resp, "No List Specified");
    }
  }

  /**
   * The email and key yield a subscriber authorization, and the list is removed through that
   * subscriber. Every exception is swallowed, so the caller cannot tell whether anything was
   * removed.
   */
  private void unsubscribeUser(String email, String key, int listID){
    try {
      SubscriberAuthorization auth = SubscriberAuthorizationFactory.getAuthorizationWithKey(email, key);
      factory.getSubscriber(auth).removeList(listID);
    } catch (Exception e){
      // Really nothing we can do but ignore this stuff
    }
  }

  /**
   * Writes the email list's own unsubscribe page as the whole body. If fetching it fails, the
   * trace is logged and sendError is called, which writes its error page through the same writer.
   */
  private void sendUnsubscribePage(HttpServletResponse resp, int listID) throws IOException {

    PrintWriter out = resp.getWriter();
    resp.setContentType("text/html");

    try {
      out.print(factory.getEmailList(listID,auth).getUnsubscribePage());
    } catch (Exception e){
      System.err.println("Exception in zoneDisptacher (16)");
      e.printStackTrace();
      sendError(resp, "List Not Available");
    }

    out.flush();
    out.close();
  }

  /**
   * Writes the message between HTMLHEAD and HTMLTAIL as the whole body, then flushes and closes
   * the writer.
   */
  private void sendError( HttpServletResponse resp, String error ) throws IOException {
    PrintWriter out = resp.getWriter();
    resp.setContentType("text/html");
    out.print(HTMLHEAD);
    out.print(error);
    out.print(HTMLTAIL);
    out.flush();
    out.close();
  }

  /**
   * Builds the JavaScript that a host page includes. It optionally hooks the host page's form,
   * then writes an iframe that loads this servlet with T=iframe.
   */
  private void sendScript( HttpServletResponse resp, int zoneID) throws IOException {
    Zone zone = this.factory.getZone(zoneID);

    // Send the Content-Type header
    resp.setContentType("text/javascript;charset=UTF-8");
    PrintWriter out = resp.getWriter();

    // Integrated mode wraps the host form's onsubmit. If the original handler is absent or returns
    // true, the email from the host field is copied into the iframe form, which is then submitted.
    if(zone.isIntegratedForm()){
      out.println("var originalfun = document.getElementById(\"" +zone.getFormName() + "\").onsubmit;");
      out.println("document.getElementById(\"" + zone.getFormName() + "\").onsubmit = newOnsubmit;");
      out.println("function newOnsubmit(){");
        out.println("if(originalfun == null || originalfun()){");
          out.println("window.frames['newsletterdispenser'].newsletterdispenserform.email.value=document.getElementById(\"" + zone.getFormEmail() + "\").value;");
          out.println("window.frames['newsletterdispenser'].newsletterdispenserform.submit();");
          out.println("return true;");
        out.println("}else{return false;}");
      out.println("}");
    }

    // R carries the current time in milliseconds, so each emitted iframe URL differs. A width or
    // height of zero or less becomes 100%; for example, width 300 emits width=300.
    out.println("document.write('<ifr'+'ame name=\"newsletterdispenser\" id=\"newsletterdispenser\"" +
                " src=\"" + PropertyManager.getProperty("ServerURL") + "/a.ndzone?" +
                  ZONE_KEYWORD + "=" + Integer.toString(zoneID) +
                  "&" + TASK_KEYWORD + "=iframe" +
                  "&" + RANDOM_KEYWORD + "=" + Long.toString(Calendar.getInstance().getTimeInMillis()) +
                "\" width=" + (zone.getWidth()>0?Integer.toString(zone.getWidth()):"100%") +
                " height=" + (zone.getHeight()>0?Integer.toString(zone.getHeight()):"100%") +
                " Marginwidth=0 Marginheight=0 Hspace=0 Vspace=0" +
                " Frameborder=0 Scrolling=No></ifr'+'ame>'); ");
    out.flush();
    out.close();
  }

  // Escapes text for use inside an HTML attribute value
  private static String escapeHtml(String s) {
    // Maps each of the characters & < > " ' to its entity and copies every other character
    // unchanged; for example a"b becomes a&quot;b.
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  // Escapes text for a single-quoted JavaScript string inside an HTML attribute
  private static String escapeJsAttr(String s) {
    // The JavaScript escaping has to come before the HTML escaping. For example, O'Brien becomes
    // O\'Brien and then O\&#39;Brien; the browser decodes the attribute back to O\'Brien, which is
    // a valid single-quoted JS string.
    return escapeHtml(s.replace("\\", "\\\\").replace("'", "\\'"));
  }

  /**
   * Renders the subscription form inside the iframe. A non-null error is shown above the fields,
   * and fields are prefilled from the request so that a failed submit keeps what the user typed.
   */
  private void sendIFrame( HttpServletRequest req, HttpServletResponse resp, int zoneID, String error ) throws IOException {
    PrintWriter out = resp.getWriter();
    Zone zone = this.factory.getZone(zoneID);
    // The iterator is consumed by the list loop below; the emptiness check before the loop only
    // peeks at it.
    Iterator lists = zone.getLists(auth);

    out.print(HTMLHEAD);

    // An empty zone prints this notice but still renders the rest of the form.
    if (!lists.hasNext())
      out.println("Error: There are no lists in this zone.");

    if (zone.getCSSStyle() != null) {
      out.println("<STYLE TYPE=\"text/css\">");
      out.println(zone.getCSSStyle());
      out.println("</STYLE>");
    }

    out.println("<form name=\"newsletterdispenserform\" id=\"newsletterdispenserform\" action=\"" +
                PropertyManager.getProperty("ServerURL") + "/a.ndzone?" +
                ZONE_KEYWORD + "=" + Integer.toString(zoneID) +
                "&" + TASK_KEYWORD + "=subscribe\">");
    // Hidden Z and T repeat the action URL's query so the submit is routed to subscribeUser.
    out.println("<input type=hidden name=Z value="+Integer.toString(zoneID)+ ">");
    out.println("<input type=hidden name=T value=subscribe>");

    out.print("<table width=\"100%\" cellpadding=2 cellspacing=3>");

    if (zone.getInformationHeader() != null){
      out.print("<tr><td class=\"ndheader\">");
      out.print(zone.getInformationHeader());
      out.println("</td></tr>");
    }

    if (error != null){
      out.print("<tr><td class=\"nderror\">");
      out.print(error);
      out.println("</td></tr>");
    }

    // In integrated mode, names come from the host page's own form, so no name fields are rendered
    // here.
    if ( zone.displayNameField() && !zone.isIntegratedForm()) {
      String firstName = ParamUtils.getParameter( req, "firstname" );
      if (firstName == null)
        firstName = "First Name";

      String lastName = ParamUtils.getParameter( req, "lastname" );
      if (lastName == null)
        lastName = "Last Name";

      // A missing parameter falls back to a placeholder label. Focus clears the field and blur
      // restores the label, which subscribeUser later discards.
      out.print("<tr><td><input type=text name=firstname class=ndentry value=\""+ escapeHtml(firstName) + "\" onFocus=\"this.value='';\" onBlur=\"if(this.value==''){this.value='"+ escapeJsAttr(firstName) + "';}\"></td></tr>");
      out.print("<tr><td><input type=text name=lastname class=ndentry value=\""+ escapeHtml(lastName) + "\"  onFocus=\"this.value='';\" onBlur=\"if(this.value==''){this.value='"+ escapeJsAttr(lastName) + "';}\"></td></tr>");
    }

    String email = ParamUtils.getParameter( req, "email");
    if (email == null)
      email = "E-Mail";

    // In integrated mode the email field is hidden and empty; the script from sendScript fills it
    // just before it submits.
    if(!zone.isIntegratedForm()){
      out.println("<tr><td><input type=\"text\" name=\"email\" class=\"ndentry\" value=\"" + escapeHtml(email) + "\" onFocus=\"this.value='';\" onBlur=\"if(this.value==''){this.value='"+ escapeJsAttr(email) + "';}\"></td></tr>");
    }else{
      out.println("<input type=\"hidden\" name=\"email\" value=\"\">");
    }

    int numLists = 0;
    String listID = "";
    StringBuffer listNames = new StringBuffer();
    while (lists.hasNext()) {
      EmailList listObj = (EmailList)lists.next();

      // Overwritten on every pass, so it ends up holding the last list. It is only printed when
      // there is exactly one list.
      listID = "<input type=hidden name=listID value="+ Integer.toString(listObj.getID()) + ">";
      numLists++;

      listNames.append("<tr><td class=ndnewsletter><input type=checkbox name=list value=" + Integer.toString(listObj.getID()) +" >" );
      listNames.append(listObj.getListName());
      listNames.append("</td></tr>");
      if (zone.showDescription() && listObj.getDescription() != null) {
        listNames.append("<tr><td class=nddesc>");
        listNames.append(listObj.getDescription());
        listNames.append("</td></tr>");
      }
    }

    // With one list and no integrated form, the hidden listID input selects that list without
    // showing a checkbox. With zero lists, an empty string is printed.
    if (numLists > 1 || zone.isIntegratedForm()) // don't bother displaying newsletter selection bit if zone only includes 1 list or if the integrated form is enabled
      out.print(listNames);
    else
      out.print(listID);

    if (!zone.isIntegratedForm()) {
      out.println("<tr><td><input type=submit name=operation value=Subscribe></td></tr>");
    }
    
    out.println("</form>");

    if (zone.getInformationFooter() != null){
      out.print("<tr><td class=\"ndfooter\">");
      out.print(zone.getInformationFooter());
      out.println("</td></tr>");
    }
    out.println("</table>");
    out.print(HTMLTAIL);
    out.flush();
    out.close();
  }

  /**
   * Validates the request, creates or reuses the subscriber and adds the selected lists. A success
   * message is written only if at least one list was added; otherwise the form is re-rendered with
   * an error.
   */
  private void subscribeUser(HttpServletRequest req, HttpServletResponse resp, int zoneID) throws IOException {
    String[] listIDs = req.getParameterValues("list");
    int listID = ParamUtils.getIntParameter(req, "listID", -1);
    String firstName = ParamUtils.getParameter( req, "firstname" );
    String lastName = ParamUtils.getParameter( req, "lastname" );
    String email = ParamUtils.getParameter( req, "email");
    int client = ParamUtils.getIntParameter(req, "client", Client.HTML);
    Zone zone = this.factory.getZone(zoneID);

    boolean err = false;
    boolean success = false;

    String error = null;

    // Ignore the placeholder texts of the name fields
    if (firstName != null && firstName.equals("First Name"))
      firstName = null;

    // Placeholder values from sendIFrame are cleared here so they are not stored as names.
    if (lastName != null && lastName.equals("Last Name"))
      lastName = null;

    if( email == null ){
      err = true;
      error = "Error: No e-mail address specified!";
    }

    // The !err check keeps only the first email error. Further down, the missing-newsletter error
    // is appended after a <br>.
    if( email != null && !factory.validEmail(email) && !err ){
      err = true;
      error = "Error: Invalid e-mail address!";
    }

    // The single hidden listID or the checkbox values named list count as a selection.
    if ((listIDs == null || listIDs.length < 0) && listID < 0) {
      error = (err?error+"<br>":"")+"Error: No newsletters specified!";
      err = true;
    }
    
    if (err == false ) {
      Subscriber subscriber = null;
      boolean existingSub = false;

      // Integrated-form zones pause 60 ms here before the subscriber is created.
      if (zone.isIntegratedForm())
        try { Thread.sleep(60); } catch (Exception e) {}
      try {
        // Add the subscriber to the NewsletterFactory
        subscriber = factory.createSubscriber( email, factory.getClient(client) );
        // Names are set only on a newly created subscriber; an existing one keeps its stored
        // names.
        if ( firstName != null )
          subscriber.setFirstName(firstName);
        if ( lastName != null )
          subscriber.setLastName(lastName);
      } catch ( SubscriberAlreadyExistsException se ) {
        existingSub = true;
      } catch (UnauthorizedException ue) {
        System.out.println("Unauthorized Exception in zoneDispatcher");
        ue.printStackTrace();
      }

      try {
        // SubscriberAlreadyExistsException leads here, and the existing record is looked up by
        // email.
        if ( existingSub )
          subscriber = factory.getSubscriber( email );

        // A positive hidden listID takes precedence over any checkbox values.
        if ( listID > 0 ) {
          subscriber.addList( listID );
          success = true;
        }
        else {
          // Non-numeric values are skipped; success becomes true once any one addList succeeds.
          for (int i = 0; i < listIDs.length; i++){
            try {
              subscriber.addList( Integer.parseInt(listIDs[i]) );
              success = true;
            } catch( NumberFormatException nfe ) {
              // skip bad ListIDs
            }
          }
        }

      } catch( Exception e ) {
        System.out.println("Exception in zoneDispatcher");
        e.printStackTrace();
      }    
      // Any exception in the block above leaves success false and re-renders the form with a
      // generic failure.
      if ( !success )
        sendIFrame(req, resp, zoneID, "Error: Subscription failed!");
    } else
        sendIFrame(req, resp, zoneID, error);
    
    // The success page reuses the zone's CSS so that it matches the iframe's style.
    if ( success ) {
      PrintWriter out = resp.getWriter();
      out.print(HTMLHEAD);
      if (zone.getCSSStyle() != null) {
        out.println("<STYLE TYPE=\"text/css\">");
        out.println(zone.getCSSStyle());
        out.println("</STYLE>");
      }
      out.print("Successfully subscribed!");
      out.print(HTMLTAIL);
    }
  }

}
