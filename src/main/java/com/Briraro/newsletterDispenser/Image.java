package com.Briraro.newsletterDispenser;

/**
 * Image is an interface representing the information we store about a image.
 */
public interface Image {

    public int getID();

    public String getFileName();

    public String getDescription();

    /**
     * Used as it stands as the HTTP content type when the image is served.
     */
    public String getType();

    public int getWidth();

    public int getHeight();

    public byte[] getImage();

}
