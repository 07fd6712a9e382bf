/*
 * Checks FontLoader on classpath resources. A TrueType file loads as one face, and both a missing
 * resource and a resource that is not TrueType (the font manifest) make loadFontFromClasspath
 * throw IOException.
 */
package com.elmerel.fonts;

import static com.elmerel.fonts.FontManagerTest.assertFace;
import static org.junit.Assert.assertThrows;

import java.awt.Font;
import java.io.IOException;

import org.junit.Test;

public class FontLoaderTest
{
   @Test
   public void loadsATrueTypeFontFromTheClasspath() throws IOException
   {
      Font font = new FontLoader().loadFontFromClasspath("net/sf/jasperreports/fonts/dejavu/DejaVuSerif-Bold.ttf");
      // The loaded face is named after the face, not the family, and has PLAIN style and size 1.
      assertFace("DejaVu Serif Bold", Font.PLAIN, 1, font);
   }

   @Test
   public void aMissingResourceOrDataThatIsNotTrueTypeIsAnIOException()
   {
      FontLoader loader = new FontLoader();
      assertThrows(IOException.class, () -> loader.loadFontFromClasspath("missing/Missing.ttf"));
      assertThrows(IOException.class, () -> loader.loadFontFromClasspath(FontManager.MANIFEST_LOCATION));
   }
}
