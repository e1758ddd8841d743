/*
 * Describes a background image: a source path, plus horizontal and vertical alignment parsed from
 * one free-form align attribute. load keeps the existing values for absent attributes, and
 * getAlign writes back a string that setAlign can read again.
 */
package data.template.pieces;

import org.xmlpull.v1.XmlPullParser;

public class TemplateImage extends Object
{
    public String file;
    public enum HALIGN { LEFT, CENTER, RIGHT }
    public HALIGN hAlign;
    public enum VALIGN { TOP, MIDDLE, BOTTOM }
    public VALIGN vAlign;
    
    public TemplateImage()
    {
    }

    public TemplateImage(TemplateImage prototype)
    {
        this.file = prototype.file;
        this.hAlign = prototype.hAlign;
        this.vAlign = prototype.vAlign;
    }
    
    public void init()
    {
        file = null;
        hAlign = HALIGN.LEFT;
        vAlign = VALIGN.TOP;
    }

    public void load(XmlPullParser xpp)
    {
        String attrValue;

        attrValue = xpp.getAttributeValue(null, "src");
        if (attrValue != null) file = attrValue;
        
        attrValue = xpp.getAttributeValue(null, "align");
        if (attrValue != null) setAlign(attrValue);
    }
    
    /**
     * Starts from center and middle, then looks for keywords anywhere in the lowercased value,
     * with left checked before right and top before bottom. Example: "Top Right" gives RIGHT and
     * TOP, while "left" gives LEFT and MIDDLE.
     */
    public void setAlign(String attrValue)
    {
        hAlign = HALIGN.CENTER;
        vAlign = VALIGN.MIDDLE;

        String caseless = attrValue.toLowerCase();
        if (caseless.indexOf("left") != -1) hAlign = HALIGN.LEFT;
        else if (caseless.indexOf("right") != -1) hAlign = HALIGN.RIGHT;
        if (caseless.indexOf("top") != -1) vAlign = VALIGN.TOP;
        else if (caseless.indexOf("bottom") != -1) vAlign = VALIGN.BOTTOM;
    }

    /**
     * Middle adds no word, so center with middle yields "center " with a trailing space, while
     * right with bottom yields "right bottom".
     */
    public String getAlign()
    {
        String value;
        
        switch (hAlign)
        {
        case LEFT: value = "left "; break;
        case RIGHT: value = "right "; break;
        case CENTER: default: value = "center "; break;
        }

        switch (vAlign)
        {
        case TOP: value += "top"; break;
        case BOTTOM: value += "bottom"; break;
        case MIDDLE: default: break;
        }

        return value;
    }

    
    
    @Override
    public String toString()
    {
        return String.format("\"%s\"", file);
    }
}
