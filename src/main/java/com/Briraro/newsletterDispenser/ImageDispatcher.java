package com.Briraro.newsletterDispenser;

import com.Briraro.newsletterDispenser.util.ParamUtils;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves stored images by numeric id. A missing id or an unknown image gets a blank pixel gif.
 */
public class ImageDispatcher extends HttpServlet {

    /**
     * Chunk size in bytes for copying the pixel resource to the response.
     */
    static final int BUFFER_SIZE = 1024;
    /**
     * Every lookup uses the anonymous authorization.
     */
    private NewsletterFactory newsletterFactory =
      NewsletterFactory.getInstance(AuthorizationFactory.getAnonymousAuthorization());

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    /**
        if the image is not found or there be other error
        the user will still get a response - a blank pixel image
    */
    private void sendNoImage(HttpServletResponse res) throws IOException {
        // Declared outside the try so the finally block can close it.
        InputStream noImage = null;
        OutputStream out = res.getOutputStream();
     try {
        //We just want to return a blank gif

        byte[] bytes = new byte[BUFFER_SIZE];
        int numRead;
        res.setContentType("image/gif");
        //Get the input stream
        noImage = this.getClass().getResourceAsStream("images/pixel.gif");

            // read returns -1 at the end of the stream; the loop stops on any count that is not
            // positive.
            while((numRead = noImage.read(bytes)) > 0) {
                out.write(bytes, 0, numRead);
            }

            res.setStatus(HttpServletResponse.SC_OK);
     }
     catch (EOFException e) {
            res.setStatus(HttpServletResponse.SC_NOT_FOUND);
     }
     catch (FileNotFoundException e) {
            res.setStatus(HttpServletResponse.SC_NOT_FOUND);
     }
     catch (Exception e) {
         System.err.println("SendNoImage error");
         e.printStackTrace();
     }
     finally {
         try {
            // Has its own try so that a close failure still lets the response below be flushed and
            // closed.
            noImage.close();
         }
         catch (Exception e) {
            System.err.println("SendNoImage closing file");
         }

         try {
            out.flush();
            out.close();
         }
         catch (Exception e) {
            System.err.println("SendNoImage closing out");
         }
     }
    }

    /**
     * process the request asking for an image, and send the bytes in the response stream
     * if its not found or there is another error then send a blank pixel
     * if no parameter id is passed in then we send the client a blank image
     */
    public void service(HttpServletRequest request,
                        HttpServletResponse response)
    throws ServletException, IOException {

        // A missing id yields the default -1.
        int imageID = ParamUtils.getIntParameter(request, "id", -1);

        // no id as a parameter then dump the client an empty pixel
        if (imageID > 0) {
            // Only positive ids are looked up; 0 and negative ids get the pixel.
            sendImage(imageID, response);
        }
        else {
            sendNoImage(response);
        }
    }

    /**
     * @param imageID the ID of the image to send
     * @param res servlet response
     * @throws IOException if an I/O error occurs
     */
    private void sendImage(int imageID, HttpServletResponse res) throws IOException {
        OutputStream out = res.getOutputStream();
        Image image = null;
        try {
                image = newsletterFactory.getImage(imageID);
                // The content type comes from the stored image's type string and is set before the
                // bytes are written.
                res.setContentType(image.getType());
                out.write(image.getImage());

                res.setStatus(HttpServletResponse.SC_OK);

        }
        catch (ImageNotFoundException e) {
            System.err.println("ImageDispatcher Image NotFound: ID = " + Integer.toString(imageID));
            // sendNoImage closes the stream itself. The finally block here closes it again inside
            // a try, so a second failure is only logged.
            sendNoImage(res);
        }

        catch (Exception e) {
            System.err.print("ImageDispatcher (111) : ");
            System.err.println(e.getMessage());
            // Prints the stack trace only when the Debug property parses as true.
            if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()){
                e.printStackTrace();
            }
            sendNoImage(res);
        }
        finally {
            try {
              out.flush();
              out.close();
            }
            catch (Exception e) {
                System.err.println("SendImage closing out");
            }
        }
    }
}
