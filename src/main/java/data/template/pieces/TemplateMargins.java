/*
 * Holds four margins read from integer XML attributes and scales each one by a shared factor on
 * request. The fields start at zero and load changes only those present. scale must be set before
 * the scaled getters are used, since each returns 0 while it is zero.
 */
package data.template.pieces;

import org.xmlpull.v1.XmlPullParser;

public class TemplateMargins extends Object
{
    public int left;
    public int right;
    public int top;
    public int bottom;

    public float scale;
    
    public TemplateMargins()
    {
    }

    public TemplateMargins(TemplateMargins prototype)
    {
        this.left = prototype.left;
        this.right = prototype.right;
        this.top = prototype.top;
        this.bottom = prototype.bottom;
    }
    
    public void load(XmlPullParser xpp)
    {
        String attrValue;

        attrValue = xpp.getAttributeValue(null, "left");
        // Integer.parseInt throws NumberFormatException on a non-integer value, and the same holds
        // for the three reads below.
        if (attrValue != null) left = Integer.parseInt(attrValue);

        attrValue = xpp.getAttributeValue(null, "right");
        if (attrValue != null) right = Integer.parseInt(attrValue);

        attrValue = xpp.getAttributeValue(null, "top");
        if (attrValue != null) top = Integer.parseInt(attrValue);

        attrValue = xpp.getAttributeValue(null, "bottom");
        if (attrValue != null) bottom = Integer.parseInt(attrValue);
    }
    
    public int scaledLeft()
    {
        // The cast truncates, so scale 1.5 with left 5 gives 7.
        return (int)(scale * left);
    }

    public int scaledRight()
    {
        return (int)(scale * right);
    }

    public int scaledTop()
    {
        return (int)(scale * top);
    }
    
    public int scaledBottom()
    {
        return (int)(scale * bottom);
    }
    
    @Override
    public String toString()
    {
        // Values are printed in the order left, right, top, bottom.
        return String.format("%d, %d, %d, %d", left, right, top, bottom);
    }
}
