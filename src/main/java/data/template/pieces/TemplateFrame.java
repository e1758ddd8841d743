/*
 * Describes a border frame (thickness, color, line type, corner radius) that is read from XML
 * attributes and can be copied. The no-argument constructor leaves every field zero or null, so
 * callers use init for defaults, or the copy constructor, before load. load changes only the
 * attributes that are present.
 */
package data.template.pieces;

import data.template.HtmlColor;

import org.xmlpull.v1.XmlPullParser;

public class TemplateFrame extends Object
{
    public int thickness;
    public HtmlColor color;
    public TYPE type;
    public enum TYPE { SOLID, DOTTED, DASHED, DOUBLE, GROOVE, RIDGE, INSET, OUTSET };
    public int radius;
    
    public TemplateFrame()
    {
    }

    public TemplateFrame(TemplateFrame prototype)
    {
        this.thickness = prototype.thickness;
        // A fresh HtmlColor keeps the copy independent of the prototype; a null color stays null.
        if (prototype.color != null) this.color = new HtmlColor(prototype.color.color);
        this.type = prototype.type;
        this.radius = prototype.radius;
    }
    
    public void init()
    {
        thickness = 1;
        color = new HtmlColor("#A0A0A0");
        type = TYPE.SOLID;
        radius = 6;
    }

    public void load(XmlPullParser xpp)
    {
        String attrValue;

        attrValue = xpp.getAttributeValue(null, "thickness");
        // Integer.parseInt throws NumberFormatException on a non-integer thickness.
        if (attrValue != null) thickness = Integer.parseInt(attrValue);

        attrValue = xpp.getAttributeValue(null, "color");
        if (attrValue != null) color = new HtmlColor(attrValue);

        attrValue = xpp.getAttributeValue(null, "type");
        if (attrValue != null) setType(attrValue);
    }

    /**
     * Inverse of setType: returns the lowercase name that setType accepts, with solid as the
     * fallback.
     */
    public String getType()
    {
        String result;
        
        switch (type)
        {
        case DOTTED: result = "dotted"; break;
        case DASHED: result = "dashed"; break;
        case DOUBLE: result = "double"; break;
        case GROOVE: result = "groove"; break;
        case RIDGE: result = "ridge"; break;
        case INSET: result = "inset"; break;
        case OUTSET: result = "outset"; break;
        case SOLID: 
        default: result = "solid"; break;
        }

        return result;
    }

    public void setType(String attrValue)
    {
        // Matching is exact and case-sensitive, so any other value, "Dotted" included, falls back
        // to SOLID.
        if ("dotted".equals(attrValue)) type = TYPE.DOTTED;
        else if ("dashed".equals(attrValue)) type = TYPE.DASHED;
        else if ("double".equals(attrValue)) type = TYPE.DOUBLE;
        else if ("groove".equals(attrValue)) type = TYPE.GROOVE;
        else if ("ridge".equals(attrValue)) type = TYPE.RIDGE;
        else if ("inset".equals(attrValue)) type = TYPE.INSET;
        else if ("outset".equals(attrValue)) type = TYPE.OUTSET;
        else type = TYPE.SOLID;
    }
    
    
    @Override
    public String toString()
    {
        // The type name is lowercased, so thickness 2 with DASHED starts as "2pt dashed " followed
        // by the color text.
        return String.format("%dpt %s %s", thickness, type.toString().toLowerCase(), color.toString());
    }
}
