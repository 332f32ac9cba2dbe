package com.Briraro.newsletterDispenser;

import com.Briraro.newsletterDispenser.util.SkinUtils;

import java.util.Iterator;

/**
 * Permission-checking wrapper around a Zone. Reads always pass through, while each setter and each
 * list change runs only when the stored authorization is system root and otherwise throws
 * UnauthorizedException with the zone left unchanged.
 */
public class ZoneProxy implements Zone {
    private Zone zone;
    private Authorization authorization;

    /**
     * Neither argument is checked for null; a null zone fails on the first call, and the
     * authorization is handed as is to SkinUtils.isSystemRoot.
     */
    public ZoneProxy(Zone zone, Authorization authorization) {
        this.zone = zone;
        this.authorization = authorization;
    }

    /**
     * Returns the db id of the SubscriptionZone object
     */
    public int getID(){
        // Getters do no permission check, so any holder of the proxy can read all zone settings.
        return zone.getID();
    }

    /**
     * Return the name of the SubscriptionZone object
     */
    public String getName(){
        return zone.getName();
    }

    /**
     * Returns true if the client should display information associated
     * with all the newsletters associated with this subscription zone.
     */
    public boolean showDescription(){
        return zone.showDescription();
    }

    /**
     * If this zone has an informationHeader set then it returns that field else
     * it will return null.
     */
    public String getInformationHeader(){
        return zone.getInformationHeader();
    }

    /**
     * If this zone has an informationFooter set then it returns that field else
     * it will return null.
     */
    public String getInformationFooter(){
        return zone.getInformationFooter();
    }
    
    /**
	 * Returns true if the client user should be allowed to set his or her name.
	 *
	 */
	 public boolean displayNameField(){
	 	return zone.displayNameField();
	 }
	 
	 public int getWidth(){
	 	return zone.getWidth();
	 }

	 public int getHeight(){
	 	return zone.getHeight();
	 }
	 
	public String getCSSStyle(){
		return zone.getCSSStyle();
	}

	public boolean isIntegratedForm(){
		return zone.isIntegratedForm();
	}
	
	public String getFormEmail(){
		return zone.getFormEmail();
	}
		
	public String getFormName(){
		return zone.getFormName();
	}

    /**
     * Sets the zone name.
     */
    public void setName(String name) throws UnauthorizedException {
        // Every write method repeats this same root-only check; a new setter should keep it, or
        // the proxy stops guarding that field.
        if(SkinUtils.isSystemRoot(authorization))
            zone.setName(name) ;
        else throw new UnauthorizedException();
    }

    /**
     * Sets the showDescription value.
     */
    public void setShowDescription(boolean show) throws UnauthorizedException {
        if(SkinUtils.isSystemRoot(authorization))
            zone.setShowDescription(show);
        else throw new UnauthorizedException();
    }

    /**
     * Sets the informationHeader value.
     */
    public void setInformationHeader(String informationHeader) throws UnauthorizedException {
        if(SkinUtils.isSystemRoot(authorization))
            zone.setInformationHeader(informationHeader);
        else throw new UnauthorizedException();
    }

    /**
     * Sets the informationFooter value.
     */
    public void setInformationFooter(String informationFooter) throws UnauthorizedException {
        if(SkinUtils.isSystemRoot(authorization))
            zone.setInformationFooter(informationFooter);
        else throw new UnauthorizedException();
    }

	 /**
     * Sets the width value.
     */
	public void setWidth(int width)
	throws UnauthorizedException{
		if(SkinUtils.isSystemRoot(authorization))
            zone.setWidth(width);
        else throw new UnauthorizedException();
	}
	
    /**
     * Sets the height value.
     */
	public void setHeight(int height)
	throws UnauthorizedException{
		if(SkinUtils.isSystemRoot(authorization))
            zone.setHeight(height);
        else throw new UnauthorizedException();
	}

	/**
	 * Stylesheet changes are limited to system root like every other setting.
	 */
	public void setCSSStyle(String css)
	throws UnauthorizedException{
		if(SkinUtils.isSystemRoot(authorization))
			zone.setCSSStyle(css);
		else throw new UnauthorizedException();
	}
	
    /**
     * Allows the addition of lists to a zone.
     *
     * @param listId The list to add.
     */
    public void addList(int listId) throws UnauthorizedException {
        // Adding or removing lists changes which newsletters the zone offers, so only system root
        // may do it; the id is passed on without validation.
        if(SkinUtils.isSystemRoot(authorization))
            zone.addList(listId);
        else throw new UnauthorizedException();
    }

    /**
     * Removes the given list object from the zone.
     *
     * @param listId The list to remove from the zone.
     */
    public void removeList(int listId) throws UnauthorizedException {
        if(SkinUtils.isSystemRoot(authorization))
            zone.removeList(listId);
        else throw new UnauthorizedException();
    }

    /**
     * Returns an iterator of all the lists associated with this zone.
     * The proxy's own authorization is used in place of the given one.
     *
     * @param auth The authorization object which permits this list view.
     */
    public Iterator getLists(Authorization auth){
        // The auth argument is ignored and the proxy's own authorization is passed on, so a caller
        // cannot widen the view by supplying different credentials.
        return zone.getLists(this.authorization);
    }
    
	/**
	 * Follows the same root-only rule as the other setters.
	 */
	public void setDisplayNameField(boolean displayNameField)
	throws UnauthorizedException{
		if(SkinUtils.isSystemRoot(authorization))
            zone.setDisplayNameField(displayNameField);
        else throw new UnauthorizedException();
	}
	
    /**
     * Sets the integrated form value.
     */
	public void setIntegratedForm(boolean integratedform)
	throws UnauthorizedException{
		if(SkinUtils.isSystemRoot(authorization))
            zone.setIntegratedForm(integratedform);
        else throw new UnauthorizedException();
	}
	
	/**
     * Sets the form email value.
     */
	public void setFormEmail(String email)
	throws UnauthorizedException{
		if(SkinUtils.isSystemRoot(authorization))
            zone.setFormEmail(email);
        else throw new UnauthorizedException();
	}
	
	/**
     * Sets the form name value.
     */
	public void setFormName(String name)
	throws UnauthorizedException{
		if(SkinUtils.isSystemRoot(authorization))
            zone.setFormName(name);
        else throw new UnauthorizedException();
	}
}
