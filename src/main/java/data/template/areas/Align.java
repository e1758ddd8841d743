/*
 * Maps horizontal alignment to and from its lowercase text form, with DEFAULT written as an empty
 * string.
 */
package data.template.areas;

/**
  Horizontal text alignment
*/

public enum Align
{
  DEFAULT, // not set
  LEFT,
  CENTER,
  RIGHT;

  public static String toString(Align align)
  {
    return align == DEFAULT? "" : align == LEFT? "left" : align == RIGHT? "right" : "center";
  }

  public static Align fromString(String align)
  {
    // A null argument gives LEFT; otherwise substrings are tested in the order center, right,
    // left, so "top-right" gives RIGHT and text with none of them gives DEFAULT.
    Align res = LEFT;
    if (align != null)
    {
      String al = align.toLowerCase();
      res = al.indexOf("center") != -1? Align.CENTER :
        al.indexOf("right") != -1? Align.RIGHT :
          al.indexOf("left") != -1? Align.LEFT :
            Align.DEFAULT;
    }
    return res;
  }
};
