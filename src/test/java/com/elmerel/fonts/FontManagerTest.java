/*
 * Tests FontManager through its static getFont and deriveFont, its manifest parsing and its debug
 * logging. Most tests rely on the manifest at MANIFEST_LOCATION on the test classpath, which has
 * five entries, four of them DejaVu Sans faces. One test loads a second copy of FontManager
 * without that manifest to check the fallback.
 */
package com.elmerel.fonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class FontManagerTest
{
   /**
    * Compares name, style and size only. It is package-private, which lets FontLoaderTest in the
    * same package import it statically.
    */
   static void assertFace(String name, int style, int size, Font font)
   {
      assertEquals(name, font.getName());
      assertEquals(style, font.getStyle());
      assertEquals(size, font.getSize());
   }

   @Test
   public void getFontReturnsTheCachedFaceOfEachStyleDerivedPlain()
   {
      // A cached face keeps its style in the face name, not in the style bits. For example, BOLD
      // at 14 gives "DejaVu Sans Bold" with style 0 (PLAIN) and size 14.
      assertFace("DejaVu Sans", Font.PLAIN, 10, FontManager.getFont("DejaVu Sans", FontManager.PLAIN, 10));
      assertFace("DejaVu Sans Bold", Font.PLAIN, 14, FontManager.getFont("DejaVu Sans", FontManager.BOLD, 14));
      assertFace("DejaVu Sans Oblique", Font.PLAIN, 16, FontManager.getFont("DejaVu Sans", FontManager.ITALIC, 16));
      assertFace("DejaVu Sans Bold Oblique", Font.PLAIN, 18, FontManager.getFont("DejaVu Sans", FontManager.BOLDITALIC, 18));
   }

   @Test
   public void deriveFontSwapsAFontOfACachedFamilyForTheFaceOfTheRequestedStyle()
   {
      // The argument is a cached face whose own style is PLAIN. So deriveFont must go from the
      // face to its family before it picks the Bold Oblique face for style 3 at size 20.
      Font bold = FontManager.getFont("DejaVu Sans", Font.BOLD, 14);
      assertFace("DejaVu Sans Bold Oblique", Font.PLAIN, 20, FontManager.deriveFont(bold, Font.BOLD|Font.ITALIC, 20));
   }

   @Test
   public void uncachedFamiliesStylesAndOutOfRangeStylesFallBackToAwtFonts()
   {
      // Serif is not in the manifest, so the plain AWT font comes back with its BOLD bit kept.
      assertFace("Serif", Font.BOLD, 12, FontManager.getFont("Serif", Font.BOLD, 12));
      // the family is cached, but only its PLAIN face
      assertFace("DejaVu Serif", Font.BOLD, 12, FontManager.getFont("DejaVu Serif", Font.BOLD, 12));
      // style 5 is outside 0..3: no cached face, and the AWT font takes it as PLAIN
      assertFace("DejaVu Sans", Font.PLAIN, 12, FontManager.getFont("DejaVu Sans", 5, 12));
      // An uncached font is rebuilt as an AWT font with the requested style and size.
      assertFace("Serif", Font.ITALIC, 16, FontManager.deriveFont(new Font("Serif", Font.PLAIN, 10), Font.ITALIC, 16));
   }

   @Test
   public void withoutAManifestGetFontAndDeriveFontFallBackToAwtFonts() throws Exception
   {
      // a class loader that sees the main classes and log4j, but not the test manifest
      URL[] urls = { FontManager.class.getProtectionDomain().getCodeSource().getLocation(),
                     Logger.class.getProtectionDomain().getCodeSource().getLocation() };
      // The null parent leaves only the bootstrap loader above these two locations. This gives a
      // fresh FontManager with its own static state, and its methods must be called by reflection.
      // Font comes from the bootstrap loader, so the casts below still work.
      Class manager = new URLClassLoader(urls, null).loadClass(FontManager.class.getName());
      Method getFont = manager.getMethod("getFont", String.class, int.class, int.class);
      Method deriveFont = manager.getMethod("deriveFont", Font.class, int.class, int.class);
      assertFace("DejaVu Sans", Font.BOLD, 14, (Font) getFont.invoke(null, "DejaVu Sans", Font.BOLD, 14));
      assertFace("Serif", Font.ITALIC, 16, (Font) deriveFont.invoke(null, new Font("Serif", Font.PLAIN, 10), Font.ITALIC, 16));
   }

   @Test
   public void readsTheManifestFromTheClasspath() throws IOException
   {
      Map manifest = new FontManager().loadFontManifest(FontManager.MANIFEST_LOCATION);
      String dejavu = "net/sf/jasperreports/fonts/dejavu/";
      assertEquals(5, manifest.size());
      assertEquals(Integer.valueOf(FontManager.PLAIN), manifest.get(dejavu+"DejaVuSans.ttf"));
      assertEquals(Integer.valueOf(FontManager.BOLD), manifest.get(dejavu+"DejaVuSans-Bold.ttf"));
      assertEquals(Integer.valueOf(FontManager.ITALIC), manifest.get(dejavu+"DejaVuSans-Oblique.ttf"));
      assertEquals(Integer.valueOf(FontManager.BOLDITALIC), manifest.get(dejavu+"DejaVuSans-BoldOblique.ttf"));
   }

   @Test
   public void manifestSkipsLinesThatDoNotMatchAndRejectsUnknownTokensAndAMissingFile() throws IOException
   {
      FontManager manager = new FontManager();
      // The blank line, the "#" line and the .otf entry all give no entry. Only fonts/A.ttf is
      // kept.
      Map manifest = manager.loadFontManifestFromStream(stream("\n# faces\nfonts/A.ttf ITALIC\nfonts/B.otf BOLD\n"));
      assertEquals(Collections.singletonMap("fonts/A.ttf", Integer.valueOf(FontManager.ITALIC)), manifest);

      // A line of the right shape with an unknown style token is rejected, and the message names
      // the token.
      IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
         () -> manager.loadFontManifestFromStream(stream("fonts/A.ttf HEAVY\n")));
      assertTrue(e.getMessage().contains("HEAVY"));
      assertThrows(IOException.class, () -> manager.loadFontManifest("missing/fontManifest.txt"));
   }

   @Test
   public void logsTheAvailableFontsAtDebug() throws IOException
   {
      // The FontManager constructor writes the list of available fonts at DEBUG. The appender
      // captures that output here.
      Logger log = Logger.getLogger(FontManager.class);
      StringWriter out = new StringWriter();
      WriterAppender appender = new WriterAppender(new SimpleLayout(), out);
      log.addAppender(appender);
      log.setLevel(Level.DEBUG);
      try
      {
         new FontManager();
      }
      finally
      {
         // Setting the level to null makes the logger inherit from its parent again. Removing the
         // appender keeps other tests from writing into this buffer.
         log.setLevel(null);
         log.removeAppender(appender);
      }
      assertTrue(out.toString(), out.toString().contains("Available fonts: ["));
      // A logged entry shows the face name with fontStyle 0 and fontSize 1, matching the face
      // loaded from the file.
      assertTrue(out.toString(), out.toString().contains("family=DejaVu Sans; fontName=DejaVu Sans Bold Oblique; fontStyle=0; fontSize=1"));
   }

   private static ByteArrayInputStream stream(String text)
   {
      // Uses the platform default charset, which is enough for the ASCII text these tests pass in.
      return new ByteArrayInputStream(text.getBytes());
   }
}
