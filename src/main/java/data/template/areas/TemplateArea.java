/*
 * Holds the shared description of one template area (type, position, size, colour, frame, font,
 * shadow, paddings and stacking order) and turns it into CSS and HTML for a host. create builds
 * the concrete subclass from an area type or an XML tag name, load reads the common attributes of
 * an XML element, and init finishes the size, location and font pieces. Each subclass opens a CSS
 * rule in renderStyle and passes it to renderCommonStyle, which computes pixel values into l, t, w
 * and h, closes the rule and returns the width left for content. Text areas are laid out as
 * stacked static blocks, and all others are absolutely positioned.
 */
package data.template.areas;

import data.StringBuilderEx;
import data.template.HtmlColor;
import data.template.pieces.TemplateFont;
import data.template.pieces.TemplateFrame;
import data.template.pieces.TemplateLocation;
import data.template.pieces.TemplateMargins;
import data.template.pieces.TemplateShadow;
import data.template.pieces.TemplateSize;

import org.xmlpull.v1.XmlPullParser;

import visualize.interfaces.ITemplateHost;

/**
  Template abstract area.
 */

public abstract class TemplateArea
{
  protected AreaType _type;

  public AreaType type()
  {
    return _type;
  }

  /**
   * Defaults are z-index 1, alpha 100 and empty location, size and margins; color, frame, font and
   * shadow stay null here, so rendering skips them until they are set.
   */
  protected TemplateArea(AreaType t)
  {
    _type = t;
    zIndex = 1; // default
    location = new TemplateLocation();
    size = new TemplateSize();
    alpha = 100;
    margins = new TemplateMargins();
    name = null;
  }

  /**
   * Text-bearing kinds get a TemplateAreaText; media and graphics kinds, and any other kind such
   * as NONE, BGND, QUESTION or ANSWER, get a TemplateAreaObject.
   */
  public static TemplateArea create(AreaType type)
  {
    switch (type)
    {
      case PRIMARY:
      case SECONDARY:
      case COMMAND:
      case TITLE:
      case LESSON:
      case CHAPTER:
        return new TemplateAreaText(type);

      case MEDIA_Q:
      case MEDIA_A:
      case GFX1:
      case GFX2:
      case GFX3:
      default:
        return new TemplateAreaObject(type);
    }

  }

  /**
   * Tag names match the ones getXmlName returns; an unknown tag gives null, and a null tagName
   * throws NullPointerException.
   */
  public static TemplateArea create(String tagName)
  {
    return tagName.equals("primary")? create(AreaType.PRIMARY) :
      tagName.equals("secondary")? create(AreaType.SECONDARY) :
        tagName.equals("command")? create(AreaType.COMMAND) :
          tagName.equals("title")? create(AreaType.TITLE) :
            tagName.equals("chapter")? create(AreaType.CHAPTER) :
              tagName.equals("lesson")? create(AreaType.LESSON) :
                tagName.equals("media-question")? create(AreaType.MEDIA_Q) :
                  tagName.equals("media-answer")? create(AreaType.MEDIA_A) :
                    tagName.equals("gfx-1")? create(AreaType.GFX1) :
                      tagName.equals("gfx-2")? create(AreaType.GFX2) :
                        tagName.equals("gfx-3")? create(AreaType.GFX3) :
                          null;
  }

  /**
    Area name.
  */
  public String name;

  /**
    Area location, size and z-index.
   */
  public TemplateLocation location;
  public TemplateSize size;
  /**
   * Written by renderCommonStyle on each render: position and size in host pixels for positioned
   * areas, but the left/right and top margins for text areas.
   */
  protected int l, t, w, h; // live values from pixels

  /**
  Area background color and transparency.
   */
  public HtmlColor color;
  public int alpha;

  /**
  Area frame (border).
   */
  public TemplateFrame frame;

  /**
  Area text font. Used only for text areas.
   */
  public TemplateFont font;

  /**
  Area shadow.
   */
  public TemplateShadow shadow;

  /**
    Area (paddings) margins.
  */
  public TemplateMargins margins;


  /**
    Distances applied if areas has no initial top/left values.
  */
  public int optimizedLeft, optimizedRight, optimizedTop;
  /**
   * For text areas, the top margin is taken from distance, before scaling, when optimizedTop is
   * not positive.
   */
  public int distance;

  /**
   * Written to CSS multiplied by 10, and lowered by a further 1000 for non-text areas.
   */
  public int zIndex;


  /**
    Template load procedure.

    @param xpp Xml (Android-style) stream-based parser
  */
  public void load(XmlPullParser xpp)
  {
    // Only attributes present on the element overwrite the constructor defaults; a non-numeric
    // alpha or z-index throws NumberFormatException.
    String attr;
    if ((attr = xpp.getAttributeValue(null, "name")) != null)
      name = attr;
    if ((attr = xpp.getAttributeValue(null, "color")) != null)
      color = new HtmlColor(attr);
    if ((attr = xpp.getAttributeValue(null, "alpha")) != null)
      alpha = Integer.parseInt(attr);
    if ((attr = xpp.getAttributeValue(null, "z-index")) != null)
      zIndex = Integer.parseInt(attr);
  }

  /**
   * Margins are scaled by twice the host scale that location and size receive.
   */
  private void setScale(float scale)
  {
    location.scale = scale;
    size.scale = scale;
    margins.scale = 2 * scale;
  }

  /**
   * Appends the shared declarations and the closing brace to a rule the subclass has opened. For
   * text areas it returns the host width left after horizontal margins and paddings; for other
   * areas maxWidth starts at 0 and only shrinks, so the result is 0, since negative values are
   * clamped to 0.
   */
  protected int renderCommonStyle(StringBuilderEx buf, ITemplateHost host, String id)
  {
    int maxWidth = 0;
    boolean tx;

    setScale(host.scale());
    // Text areas flow in document order, so they use static positioning and margins, while every
    // other area is placed absolutely.
    tx = (this instanceof TemplateAreaText);

    if (tx)
      buf.append("  position: static;");
    else
      buf.append("  position: absolute;");

    // Converts the offset from the anchoring corner into a top-left position in template units;
    // for example RIGHT_TOP with template width 800, offsetX 20 and size width 200 gives l = 580.
    switch (location.corner)
    {
      case RIGHT_TOP:
        l = host.tmpl().width - location.offsetX - size.width;
        t = location.offsetY;
        break;
      case LEFT_BOTTOM:
        l = location.offsetX;
        t = host.tmpl().height - location.offsetY - size.height;
        break;
      case RIGHT_BOTTOM:
        l = host.tmpl().width - location.offsetX - size.width;
        t = host.tmpl().height - location.offsetY - size.height;
        break;
      default:
        l = location.offsetX;
        t = location.offsetY;
        break;
    }

    if (tx)
    {
      // text areas: vertically stacked -> margins left, right, width
      maxWidth = host.width();
      // For text areas the location computed above is overwritten; the left margin is
      // optimizedLeft or 20 and, unlike the right and top margins below, is not scaled.
      l = optimizedLeft > 0 ? optimizedLeft : 20; // default
      buf.appendFormat("  margin-left: %dpx;", l);
      maxWidth -= l;
      // without an optimized right value the left margin is reused
      if (optimizedRight > 0)
        l = (int)(host.scale() * optimizedRight);
      buf.appendFormat("  margin-right: %dpx;", l);
      maxWidth -= l;
      // Example: optimizedTop 0, distance 15 and scale 2 give margin-top 30px.
      t = optimizedTop > 0 ? optimizedTop : distance;
      t = (int)(host.scale() * t);
      buf.appendFormat("  margin-top: %dpx;", t);
    }
    else
    {
      // media areas: they have their top/left/width
      l = (int)(host.scale() * l);
      buf.appendFormat("  left: %dpx;", l);
      // The CSS width excludes paddings and both frame borders; at scale 1, width 300, paddings of
      // 10 on each side and frame thickness 2 give 300 - 20 - 4 = 276.
      w = (int)(host.scale() * size.width);
      if (this.margins != null)
        w -= margins.scaledLeft() + margins.scaledRight();
      if (this.frame != null)
        w -= frame.thickness * 2;
      // An area that would pass the host's right edge is shrunk to end at it, again less paddings
      // and borders.
      if (l + w > host.width())
      {
        w = host.width() - l;
        if (this.margins != null)
          w -= margins.scaledLeft() + margins.scaledRight();
        if (this.frame != null)
          w -= frame.thickness * 2;
      }
      buf.appendFormat("  width: %dpx;", w);
      t = (int)(host.scale() * t);
      buf.appendFormat("  top: %dpx;", t);
    }

    // h gets the scaled height less the vertical paddings and both frame borders.
    h = (int)(host.scale() * size.height);
    if (this.margins != null)
      h -= margins.scaledTop() + margins.scaledBottom();
    if (this.frame != null)
      h -= frame.thickness * 2;

    if (this.frame != null)
    {
      buf.appendFormat("  border: %s;", frame.toString());
      buf.appendFormat("  border-radius: %dpt;", frame.radius);
    }
    // With zIndex 1, text areas get 10 and other areas get -990, so non-text areas sit below text
    // areas of similar zIndex.
    if (tx)
      buf.appendFormat("  z-index: %d;", zIndex * 10);
    else
      buf.appendFormat("  z-index: %d;", zIndex * 10 - 1000);

    // margins/paddings
    if (margins != null)
    {
      // Only the horizontal paddings reduce the returned width; w is reused as scratch here, so
      // after this block it no longer holds the area width.
      w = margins.scaledLeft();
      if (w > 0)
      {
        buf.appendFormat("  padding-left: %dpx;", w);
        maxWidth -= w;
      }
      w = margins.scaledRight();
      if (w > 0)
      {
        buf.appendFormat("  padding-right: %dpx;", w);
        maxWidth -= w;
      }
      w = margins.scaledTop();
      if (w > 0)
        buf.appendFormat("  padding-top: %dpx;", w);
      w = margins.scaledBottom();
      if (w > 0)
        buf.appendFormat("  padding-bottom: %dpx;", w);
    }


    if (color != null)
    {
      // The plain colour comes first and the alpha version second, so a browser keeps the last
      // declaration it understands.
      buf.appendFormat("  background-color: %s;", color.toString());
      buf.appendFormat("  background-color: %s;", color.toString(alpha));
    }
    // depth gives both offsets, blend the blur and resize the spread, always in black.
    if (shadow != null)
    {
      buf.appendFormat("  box-shadow: %dpx %dpx %dpx %dpx #000000;",
        shadow.depth, shadow.depth, shadow.blend, shadow.resize);
    }
    // Primary and secondary areas get no text-align or font rules, even when they have a font.
    if (!_type.isPrimarySecondary() && font != null)
    {
      buf.appendFormat("  text-align: %s;", font.getAlign());
      font.renderStyle(buf, host, this._type);
    }

    buf.append("\n" + "}\n");
    return maxWidth < 0? 0 : maxWidth;
  }

  /**
   * Finishes setup of size, location and font, skipping any piece that is null.
   */
  public void init()
  {
    if (size != null)
      size.init();
    if (location != null)
      location.init();
    if (font != null)
      font.init();
  }

  /**
   * Only COMMAND, TITLE, LESSON and CHAPTER report a font; PRIMARY and SECONDARY report none, even
   * though create gives them a TemplateAreaText, which has a font.
   */
  public boolean hasFont()
  {
    switch (_type)
    {
      case COMMAND:
        return true;
      case TITLE:
      case LESSON:
      case CHAPTER:
        return true;
      case MEDIA_A:
      case MEDIA_Q:
        return false;
      case GFX1:
        return false;
      case GFX2:
        return false;
      case GFX3:
        return false;
      case PRIMARY:
      case SECONDARY:
      default:
        return false;
    }
  }

  /**
    Template correspondent XML tag name of area.

    @return area XML name
  */
  public String getXmlName()
  {
    // Reverses create(String); kinds without a tag, such as NONE, BGND, QUESTION and ANSWER, give
    // null.
    switch (_type)
    {
      case PRIMARY:
        return "primary";
      case SECONDARY:
        return "secondary";
      case COMMAND:
        return "command";
      case TITLE:
        return "title";
      case LESSON:
        return "lesson";
      case CHAPTER:
        return "chapter";
      case MEDIA_Q:
        return "media-question";
      case MEDIA_A:
        return "media-answer";
      case GFX1:
        return "gfx-1";
      case GFX2:
        return "gfx-2";
      case GFX3:
        return "gfx-3";
    }
    return null;
  }

  /**
   * renderStyle returns the width from renderCommonStyle, and renderDiv wraps the content in the
   * area's DIV.
   */
  public abstract int renderStyle(StringBuilderEx buf, ITemplateHost host);
  public abstract void renderDiv(StringBuilderEx buf, ITemplateHost host, String content);
}
