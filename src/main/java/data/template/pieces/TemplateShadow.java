/*
 * Holds drop-shadow settings (depth, blend, resize) that load reads from integer XML attributes,
 * on top of whatever init or a copy has already set.
 */
package data.template.pieces;

import data.StringBuilderEx;

import org.xmlpull.v1.XmlPullParser;

public class TemplateShadow extends Object
{
    public int depth;
    public int blend;
    public int resize;
    
    public TemplateShadow()
    {
    }

    public TemplateShadow(TemplateShadow prototype)
    {
        this.depth = prototype.depth;
        this.blend =prototype.blend;
        this.resize = prototype.resize;
    }

    public void init()
    {
        // Defaults used where no XML attribute overrides them; the no-argument constructor does
        // not call this.
        depth = 3;
        blend = 40;
        resize = 0;
    }

    public void load(XmlPullParser xpp)
    {
        String attrValue;

        attrValue = xpp.getAttributeValue(null, "depth");
        if (attrValue != null) depth = Integer.parseInt(attrValue);

        attrValue = xpp.getAttributeValue(null, "blend");
        if (attrValue != null) blend = Integer.parseInt(attrValue);

        attrValue = xpp.getAttributeValue(null, "resize");
        if (attrValue != null) resize = Integer.parseInt(attrValue);
    }
    
    @Override
    public String toString()
    {
        StringBuilderEx res = new StringBuilderEx();
        // %% prints a literal percent sign, so depth 3 and blend 40 give "3px, 40%", and a nonzero
        // resize of 5 appends " (5px)".
        res.appendFormat("%dpx, %d%%", depth, blend);
        if (resize != 0) res.appendFormat(" (%dpx)", resize);
        return res.toString();
    }
}
