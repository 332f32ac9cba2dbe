package com.Briraro.newsletterDispenser;

import java.util.Iterator;

/**
 * A subscription zone groups lists and holds the display settings for its sign-up form. Every
 * setter declares UnauthorizedException so that a permission-checking wrapper can reject writes
 * through the same interface.
 */
public interface Zone {

    /**
     * Sample stylesheet for the zone display.
     */
    public static final String SAMPLECSS = "BODY {font-family:arial;font-size:10pt;}\n.ndheader{\n color:#000000;\n}\n.ndname{\n color:#000000;\n}\n.ndentry{\n color:#000000;\n}\n.ndnewsletter{\n color:#000000;\n}\n.nddesc{\n color:#000000;\n}\n.ndfooter{\n color:#000000;\n}\n.nderror{color:#ff1100;}\n";

    /**
     * Returns the db id of the SubscriptionZone object
     */
    public int getID();

    /**
     * Return the name of the SubscriptionZone object
     */
    public String getName();

    /**
     * Returns true if the client should display information associated
     * with all the newsletters associated with this subscription zone.
     */
    public boolean showDescription();

    /**
     * If this zone has an informationHeader set then it returns that field else
     * it will return null.
     */
    public String getInformationHeader();

    /**
     * If this zone has an informationFooter set then it returns that field else
     * it will return null.
     */
    public String getInformationFooter();
    
    /**
	 * Returns true if the client user should be allowed to set his or her name.
	 *
	 */
	 public boolean displayNameField();
	 
	 /**
	  * Width and height are plain ints with no range enforced at this level.
	  */
	 public int getWidth();

	 public int getHeight();
	 
	/**
	 * Stylesheet text for the zone display; SAMPLECSS shows the class names such a sheet is
	 * expected to style.
	 */
	public String getCSSStyle();

	/**
	 * Tells whether the zone uses an integrated form; the form email and name belong to that
	 * setting.
	 */
	public boolean isIntegratedForm();
	
	public String getFormEmail();
		
	public String getFormName();

    /**
     * Sets the zone name.
     */
    public void setName(String name)
    throws UnauthorizedException;

    /**
     * Sets the showDescription value.
     */
    public void setShowDescription(boolean show)
    throws UnauthorizedException;

    /**
     * Sets the informationHeader value.
     */
    public void setInformationHeader(String informationHeader)
    throws UnauthorizedException;

    /**
     * Sets the informationFooter value.
     */
    public void setInformationFooter(String informationFooter)
    throws UnauthorizedException;
    
	/**
	 * Sets the displayNameField value.
	 */
	public void setDisplayNameField(boolean displayNameField)
	throws UnauthorizedException;
	 
    /**
     * Sets the width value.
     */
	public void setWidth(int width)
	throws UnauthorizedException;

	/**
     * Sets the height value.
     */
	public void setHeight(int height)
    throws UnauthorizedException;
	
	/**
	 * Declares UnauthorizedException like the other setters, so an implementation may refuse to
	 * change the stylesheet.
	 */
	public void setCSSStyle(String css)
	throws UnauthorizedException;
	
	/**
     * Sets the integrated form value.
     */
	public void setIntegratedForm(boolean integratedform)
	throws UnauthorizedException;

	/**
     * Sets the form email value.
     */
	public void setFormEmail(String email)
	throws UnauthorizedException;
	
	/**
     * Sets the form name value.
     */
	public void setFormName(String name)
	throws UnauthorizedException;

    /**
     * Allows the addition of lists to a zone.
     *
     * @param id The list allocated to this zone.
     */
    public void addList(int id)
    throws UnauthorizedException;

    /**
     * Removes the given list object from the zone.
     * @param id The list removed from the zone.
     */
    public void removeList(int id)
    throws UnauthorizedException;

    /**
     * Returns an iterator of all the lists associated with this zone.
     *
     * @param auth The authorization object which permits this list view.
     */
    public Iterator getLists(Authorization auth);
}
