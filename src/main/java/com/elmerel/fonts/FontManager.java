package com.elmerel.fonts;

import java.awt.Font;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Category;

/**
 *
 * This class manages font objects. It loads fonts out of their classpath
 * locations, and stores these loaded fonts in a cache for later use.
 *
 * User classes should treat FontManager as a <code>static</code> factory. For
 * example, a user might call:
 *
 * Font myFont = FontManager.getFont("SansSerif", Font.BOLD, 12);
 *
 * This call would then check the font cache managed by FontManager and either
 * <p>
 * <ol>
 * <li>locate a matching font that was loaded into the cache and derive a font of the requested size from it
 * <li>or simply return a font created as per a normal call to the Font ctor
 * </ol>
 * <p>
 *
 * The fonts loaded into the cache are listed in a manifest on the classpath;
 * subclasses may override loadFontManifest to change how the manifest is read.
 *
 */

public class FontManager
{
   private static final Category _log = Category.getInstance(FontManager.class);

   public static final String MANIFEST_LOCATION = "fontManifest.txt";

   protected static final int PLAIN = 0, BOLD = 1, ITALIC = 2, BOLDITALIC = 3;
   
   private static FontManager _instance = null;

   private Map _fontCache = null;

   /** The constructor is NOT public because FontManager is supposed to be a singleton factory. */
   protected FontManager() throws IOException
   {
      initFontManager();
      if (_log.isDebugEnabled()) _log.debug(getLog());
   }

   public static synchronized Font getFont(String name, int style, int size)
   {
      // for now, we assume that we always have at least ONE style of each font to return
      // also, the permutations are limited. We have the following possibilities for style:
      // PLAIN, BOLD, ITALIC, & BOLDITALIC

      if (_instance==null)
      {
         try
          { _instance = new FontManager(); }

         catch (IOException e)
            { _log.error("Could not create FontManager", e); return new Font(name, style, size); }
      }

      // Each call walks the whole cache linearly; a null result means the family or style has no
      // manifest entry.
      Font font = _instance.getFontFromCache(name, style, size);

      if (font==null)
      {
         _log.info("no font family in dynamic cache with name = "+name);
         // Falls back to the AWT font of that name, so an unknown family still yields a Font.
         return new Font(name, style, size);
      }
      else
         return font;
   }

   public static synchronized Font deriveFont(Font font, int style, int size)
   {
      // for now, we assume that we always have at least ONE style of each font to return
      // also, the permutations are limited. We have the following possibilities for style:
      // PLAIN, BOLD, ITALIC, & BOLDITALIC

      if (_instance==null)
      {
         try
          { _instance = new FontManager(); }

         catch (IOException e)
            { _log.error("Could not create FontManager", e); return font.deriveFont(style, size); }
      }

      // Lookup goes by family, so any font of a cached family is swapped for the cached face of
      // the requested style.
      String fontFamily = font.getFamily();

      // Now, lookup derived font in our _fontCache based on fontFamily, style, & size
      Font cachedFont = _instance.getFontFromCache(fontFamily, style, size);

      if (cachedFont==null)
      {
         _log.info("no font family in dynamic cache with name = "+fontFamily);
         // With no cached family, the request is honoured by the platform via deriveFont on the
         // font passed in.
         return font.deriveFont(style, size);
      }
      else
         return cachedFont;
   }

   /**
    * Style picks which cached face is used, but each face is derived as PLAIN, since the face file
    * already carries the weight or slant. For example, BOLD 14 returns the BOLD manifest face at
    * size 14 with style PLAIN.
    */
   private Font getFontFromCache(String family, int targetFontStyle, int size)
   {
      Iterator i = _fontCache.entrySet().iterator();
      while(i.hasNext())
      {
         Map.Entry entry = (Map.Entry) i.next();
         Font font = (Font) entry.getKey();
         int thisFontStyle = ((Integer) entry.getValue()).intValue();

         // When a family has several entries of the same style, HashMap order decides which one
         // wins.
         if (font.getFamily().equals(family))
         {
            switch (targetFontStyle)
            {
               case PLAIN:
                  if (thisFontStyle != PLAIN)
                     continue;
                  if (_log.isDebugEnabled()) _log.debug("returning plain font");
                  return font.deriveFont(Font.PLAIN, size);
               case BOLD:
                  if (thisFontStyle != BOLD)
                     continue;
                  if (_log.isDebugEnabled()) _log.debug("found bold font: family="+font.getFamily()+"; name="+font.getName());
                  Font derivedFont = font.deriveFont(Font.PLAIN, size);  // for now, the only defined style is PLAIN -- as things stand, we use BOLD to find the right font, but then derive() with a style of PLAIN

                  if (_log.isDebugEnabled()) _log.debug("return derived bold font: family="+derivedFont.getFamily()+"; name="+derivedFont.getName());
                  return derivedFont;
               case ITALIC:
                  if (thisFontStyle != ITALIC)
                     continue;
                  if (_log.isDebugEnabled()) _log.debug("returning italic font");
                  return font.deriveFont(Font.PLAIN, size);
               case BOLDITALIC:
                  if (thisFontStyle != BOLDITALIC)
                     continue;
                  if (_log.isDebugEnabled()) _log.debug("returning bold-italic font");
                  return font.deriveFont(Font.PLAIN, size);
               // Style values outside 0..3, such as Font.BOLD|Font.ITALIC passed as 3 aside,
               // return null and fall back.
               default:
                  continue;
            }
         }
      }
      return null;
   }


   private synchronized void initFontManager() throws IOException
   {
      // Keys are classpath paths and values are style constants; one unreadable font aborts the
      // whole initialisation.
      Map fontNames = loadFontManifest(MANIFEST_LOCATION);
      FontLoader loader = new FontLoader();

      _fontCache = new HashMap();
      Iterator i = fontNames.entrySet().iterator();
      while (i.hasNext())
      {
         Map.Entry entry = (Map.Entry) i.next();
         String classpathLocation = (String) entry.getKey();
         Font font = loader.loadFontFromClasspath(classpathLocation);
         // The Font itself is the key, so two files that load to equal fonts keep only the last
         // style seen.
         _fontCache.put(font, entry.getValue());
         if (_log.isDebugEnabled()) _log.debug("added font "+font+" to cache with style constant "+entry.getValue());
      }
   }

   protected Map loadFontManifest(String classpathLocation) throws IOException
   {
      InputStream in = null;
      ClassLoader cl = getClass().getClassLoader();
      try
      {
         URL url = cl.getResource(classpathLocation);
         if (url == null)
            throw new IOException("Could not load manifest at classpath location: "+classpathLocation);

         in = url.openStream();
         // The finally block closes the stream after the manifest has been fully read.
         return loadFontManifestFromStream(in);
      }
      finally
      {
         try
         {
            in.close();
         } catch (Exception e) {}
      }
   }

   protected Map loadFontManifestFromStream(InputStream in) throws IOException
   {
      Map retval = new HashMap();
      BufferedReader reader = new BufferedReader(new InputStreamReader(in));

      String line = reader.readLine();

      // each manifest line: "<font path>.ttf <STYLE>"
      Pattern pattern = Pattern.compile("(.*.ttf) (.*)");
      while (line!=null)
      {
         line = line.trim();
         Matcher matcher = pattern.matcher(line);
         // Lines that do not match, such as blank lines, are skipped silently rather than
         // rejected.
         if (matcher.matches())
         {
            String name = matcher.group(1);
            String type = matcher.group(2);
            
            if (type.equals("PLAIN"))
               retval.put(name, new Integer(PLAIN));
            else
               if (type.equals("BOLD"))
                  retval.put(name, new Integer(BOLD));
               else
                  if (type.equals("BOLDITALIC"))
                     retval.put(name, new Integer(BOLDITALIC));
                  else
                     if (type.equals("ITALIC"))
                        retval.put(name, new Integer(ITALIC));
                     else
                        throw new IllegalArgumentException("Unrecognized style token: "+type);
         }
         line = reader.readLine();
      }
      return retval;
   }

   // DEBUG CODE
   private String getLog()
   {
      // Builds a dump of every cached face for debug logging only; it is called only when debug is
      // enabled.
      StringBuffer buffer = new StringBuffer();
      // get font map from cache
      // iterate over map
      Iterator i = _fontCache.keySet().iterator();
      buffer.append("Available fonts: [\n");
      while(i.hasNext())
      {
         Font font = (Font) i.next();
         buffer.append("family=").append(font.getFamily())
               .append("; fontName=").append(font.getName())
               .append("; fontStyle=").append(font.getStyle())
               .append("; fontSize=").append(font.getSize())
               .append("; isBold=").append(font.isBold())
               .append("; isPlain=").append(font.isPlain())
               .append("; isItalic=").append(font.isItalic())
               .append("\n");
      }
      buffer.append("]\n");
      return buffer.toString();
   }
}
