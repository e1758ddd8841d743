/*
 * Describes a text font (color, family, point size, style bits, alignment) that is filled from XML
 * attributes and written out as inline CSS declarations. A font starts from defaults, through init
 * or the copy constructor, and load then overrides only the attributes present in the current XML
 * element. renderStyle writes the color, the family and a pixel size, then one declaration for
 * each style bit that is set. The pixel size comes from the host's course settings for the area
 * type, not from the loaded size.
 */
package data.template.pieces;

import data.StringBuilderEx;
import data.template.HtmlColor;
import data.template.areas.Align;
import data.template.areas.AreaType;

import org.xmlpull.v1.XmlPullParser;

import visualize.interfaces.ITemplateHost;

public class TemplateFont extends Object
{
    public HtmlColor color;
    private String family;
    private float sizeInPoints;
    
    /**
     * Bit set built from the STYLE_ flags below, so bold plus italic gives 1 | 2 = 3.
     */
    private int style;
    private static final int STYLE_REGULAR = 0;
    private static final int STYLE_BOLD = 1;
    private static final int STYLE_ITALIC = 2;
    private static final int STYLE_STRIKEOUT = 8;
    private static final int STYLE_UNDERLINE = 4;
    
    private Align align;

    /**
     * Overwrites sizeInPoints with the course font size for the area plus 13 (question or answer)
     * or plus 10 (any other area), then converts points to pixels at 96 per 72, scaled by host
     * density. Example: a question size of 5 gives 18pt, and with density 1.5 that is 18 * 1.5 *
     * 96 / 72 = 36 px.
     */
    public int sizeInPixels(ITemplateHost host, AreaType areaType)
    {
        switch (areaType)
        {
        case QUESTION:
            sizeInPoints = host.course().fontSizeQuestion + 13;
            break;
            
        case ANSWER:
            sizeInPoints = host.course().fontSizeAnswer + 13;
            break;
            
        default:
            sizeInPoints = host.course().fontSizeCommand + 10;
            break;
        }
        
        return (int)Math.round(((double)sizeInPoints) * ((double)host.density()) * 96.0 / 72.0);
    }
    
    public TemplateFont()
    {
        init();
    }

    public TemplateFont(TemplateFont prototype)
    {
        // Builds a new HtmlColor, so the copy does not share the color object with the prototype;
        // a null color stays null.
        if (prototype.color != null) color = new HtmlColor(prototype.color.color);
        family = prototype.family;
        sizeInPoints = prototype.sizeInPoints;
        style = prototype.style;
        align = prototype.align;
    }
    
    public void init()
    {
        color = new HtmlColor("#000000");
        family = "Arial";
        sizeInPoints = 10;
        style = STYLE_REGULAR;
        align = Align.LEFT;
    }

    public void load(XmlPullParser xpp)
    {
        String attrValue;

        attrValue = xpp.getAttributeValue(null, "color");
        if (attrValue != null) color = new HtmlColor(attrValue);

        attrValue = xpp.getAttributeValue(null, "size");
        // Float.valueOf throws NumberFormatException on a non-numeric size.
        if (attrValue != null) sizeInPoints = Float.valueOf(attrValue);

        attrValue = xpp.getAttributeValue(null, "family");
        if (attrValue != null) family = attrValue;

        attrValue = xpp.getAttributeValue(null, "style");
        if (attrValue != null) setStyle(attrValue);

        attrValue = xpp.getAttributeValue(null, "align");
        if (attrValue != null) setAlign(attrValue);
    }

    public String getAlign()
    {
        return Align.toString(align);
    }
    
    public void setAlign(String attrValue)
    {
        align = Align.fromString(attrValue);
    }
    

    public String getStyle()
    {
        // Empty for regular style; otherwise each set flag adds a word with a trailing space, so 3
        // gives "bold italic ".
        String res = "";

        if ((style & STYLE_BOLD) > 0) res += "bold ";
        if ((style & STYLE_ITALIC) > 0) res += "italic ";
        if ((style & STYLE_STRIKEOUT) > 0) res += "strikeout ";
        if ((style & STYLE_UNDERLINE) > 0) res += "underline ";

        return res;
    }

    public void setStyle(String attrValue)
    {
        // Resets to regular first, then looks for each keyword anywhere in the lowercased value,
        // so "Bold Italic" gives 3 and unknown words are ignored.
        style = STYLE_REGULAR;

        String caseless = attrValue.toLowerCase();
        if (caseless.indexOf("bold") != -1) style |= STYLE_BOLD;
        if (caseless.indexOf("italic") != -1) style |= STYLE_ITALIC;
        if (caseless.indexOf("strikeout") != -1) style |= STYLE_STRIKEOUT;
        if (caseless.indexOf("underline") != -1) style |= STYLE_UNDERLINE;
    }

    
    @Override
    public String toString()
    {
        return String.format("'%s', %fpt", family, sizeInPoints);
    }
    
    public void renderStyle(StringBuilderEx res, ITemplateHost host, AreaType areaType)
    {
        res.appendFormat("  color: %s;", color.toString());
        res.appendFormat("  font-family: %s;", family);
        res.appendFormat("  font-size: %dpx;", sizeInPixels(host, areaType));
        
        if ((style & STYLE_BOLD) > 0) res.append("  font-weight: bold;");
        if ((style & STYLE_ITALIC) > 0) res.append("  font-style: italic;");
        if ((style & STYLE_STRIKEOUT) > 0) res.append("  text-decoration: line-through;");
        if ((style & STYLE_UNDERLINE) > 0) res.append("  text-decoration: underline;");
    }
}
