/*
 * Holds a width and height read from integer XML attributes, with scaled getters that multiply by
 * scale and truncate. For example, scale 2 turns the 24 x 24 default from init into 48 x 48.
 */
package data.template.pieces;

import org.xmlpull.v1.XmlPullParser;

public class TemplateSize extends Object
{
    public int width;
    public int height;

    /**
     * Zero until assigned, and while it is zero both scaled getters return 0.
     */
    public float scale;
    
    public TemplateSize()
    {
    }

    public TemplateSize(TemplateSize prototype)
    {
        this.width = prototype.width;
        this.height = prototype.height;
    }
    
    public void init()
    {
        width = 24;
        height = 24;
    }

    public void load(XmlPullParser xpp)
    {
        String attrValue;

        attrValue = xpp.getAttributeValue(null, "width");
        if (attrValue != null) width = Integer.parseInt(attrValue);

        attrValue = xpp.getAttributeValue(null, "height");
        if (attrValue != null) height = Integer.parseInt(attrValue);
    }
    
    public int scaledWidth()
    {
        return (int)(scale * width);
    }

    public int scaledHeight()
    {
        return (int)(scale * height);
    }
    
    @Override
    public String toString()
    {
        return String.format("%d x %d", width, height);
    }
}
