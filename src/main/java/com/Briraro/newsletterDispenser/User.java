package com.Briraro.newsletterDispenser;

import java.util.Iterator;

/** The User object represents a user of the system.
 */
public interface User{

    /**
     * Returns the id of the user.
     *
     * @return The users id.
     */
    public int getID();

    /**
     * Returns the email address of the user.
     *
     * @return The users email address.
     */
    public String getEmail();

	/**
	 * Returns the password of the user.
	 *
	 */
	public String getPassword();
	
	/**
	 * Returns the first name of the user.
	 *
	 */
	public String getFirstName();
	
	/**
	 * Returns the last name of the user.
	 *
	 */
	public String getLastName();
	
	/**
	 * Returns the status of the user.
	 *
	 */
	public String getStatus();
	
    /**
     * Returns an image based on the id of that image.
     *
     * @param id Specifies which image to return.
     * @return The associated Image instance.
     */
    public Image getImage(int id);

    /**
     * Returns all of the images which are currently allocated for this
     * user.
     *
     * @return An iterator over the image set allocated to this user.
     */
    public Iterator getImages()
    throws UnauthorizedException;

    /**
     * Deletes an image associated with this user.
     *
     * @param image The id of the image to delete.
     */
    public void deleteImage(int image)
    throws UnauthorizedException;

    /**
     * Creates an image associated with the user.
     *
     * @param width The width of the new image.
     * @param height The height of the new image.
     * @param name The name of the new image.
     * @param contentType The content type of the new image for retrieval.
     * @param content The actual binary representation of the image
     * @param description A description of the image.
     */
    public void createImage(int width, int height, String name,
    String contentType, byte[] content, String description)
    throws UnauthorizedException;
    
	/**
     * resets the the user's password
     *
     * @param newpassword The password.
     */
	public void setPassword(String newpassword) 
	throws UnauthorizedException;
}
