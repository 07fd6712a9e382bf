import java.awt.Font;

import com.elmerel.fonts.FontManager;

/**
 * A short caller of FontManager: takes a family, a style number (0 PLAIN, 1 BOLD, 2 ITALIC,
 * 3 BOLDITALIC) and a size, prints the face getFont returns, then the face deriveFont returns
 * for it with the italic bit of the style flipped.
 */
public class FontExample
{
   public static void main(String[] args)
   {
      // Expects family, style and size; missing arguments or non-numeric numbers throw.
      String family = args[0];
      int style = Integer.parseInt(args[1]);
      int size = Integer.parseInt(args[2]);

      Font font = FontManager.getFont(family, style, size);
      System.out.println("getFont:    "+font);
      // ITALIC is 2, so style 1 (BOLD) becomes 3 (BOLDITALIC).
      System.out.println("deriveFont: "+FontManager.deriveFont(font, style ^ Font.ITALIC, size));
   }
}
