package com.elmerel.fonts;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * This class is responsible for loading fonts from a given classpath location.
 */

public class FontLoader
{
   /**
    * This method is responsible for actually loading a <code>Font</code>
    * (using the class loader's resource URL) given a classpath location.
    *
    * @param classpathLocation   The classpath location of the font.
    * @throws IOException  This is thrown if the resource cannot be found, cannot be read,
    * or the actual data at classpathLocation is not of valid font format.
    */
   protected Font loadFontFromClasspath(String classpathLocation) throws IOException
   {
      InputStream in = null;
      ClassLoader cl = getClass().getClassLoader();
      try
      {
         URL url = cl.getResource(classpathLocation);
         if (url==null)
            throw new IOException("Error loading font from classpath location: "+classpathLocation);

         in = url.openStream();
         
         // Font.createFont reads the whole stream as TrueType, so a manifest entry that points at
         // any other format ends up as the IOException below.
         return Font.createFont(Font.TRUETYPE_FONT, in);
      }
      catch(FontFormatException e)
      {
         // Callers only see IOException; the format failure survives only as its message text.
         throw new IOException(e.toString());
      }
      finally
      {
         try
         {
            // Runs even when getResource returned null, so in may still be null here; the catch
            // swallows that.
            in.close();
         } catch (Exception e) {}
      }
   }
}
