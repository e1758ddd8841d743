/*
 * Places an element by offsets measured from one of four corners, read from left, right, top and
 * bottom XML attributes. The corner decides which edge each offset belongs to. The setters store
 * the offset and move the corner onto that edge while keeping the other axis. The scaled getters
 * report an edge only when the corner lies on it and return UNDEFINED otherwise.
 */
package data.template.pieces;

import org.xmlpull.v1.XmlPullParser;

public class TemplateLocation extends Object
{
    public enum CORNER { LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM }
    public CORNER corner;
    public int offsetX;
    public int offsetY;

    /**
     * Sentinel that the scaled getters return for an edge the corner is not anchored to.
     */
    public static final int UNDEFINED = -99999;
    
    public float scale;
    
    /**
     * Example: with corner RIGHT_TOP this gives UNDEFINED; with LEFT_TOP, offsetX 10 and scale 1.5
     * it gives 15.
     */
    public int scaledLeft()
    {
        switch (corner)
        {
        case LEFT_TOP:
        case LEFT_BOTTOM:
            return scaledOffsetX();
        }
        
        return UNDEFINED;
    }
    
    /**
     * Only the horizontal half of the corner changes; a corner already on the left is kept.
     */
    public void left(int left)
    {
        offsetX = left;
        switch (corner)
        {
        case RIGHT_TOP: corner = CORNER.LEFT_TOP; break;
        case RIGHT_BOTTOM: corner = CORNER.LEFT_BOTTOM; break;
        }
    }

    public int scaledRight()
    {
        switch (corner)
        {
        case RIGHT_TOP:
        case RIGHT_BOTTOM:
            return scaledOffsetX();
        }
        
        return UNDEFINED;
    }
    
    public void right(int right)
    {
        offsetX = right;
        switch (corner)
        {
        case LEFT_TOP: corner = CORNER.RIGHT_TOP; break;
        case LEFT_BOTTOM: corner = CORNER.RIGHT_BOTTOM; break;
        }
    }

    public int scaledTop()
    {
        switch (corner)
        {
        case LEFT_TOP:
        case RIGHT_TOP:
            return scaledOffsetY();
        }
        
        return UNDEFINED;
    }
    
    public void top(int top)
    {
        offsetY = top;
        switch (corner)
        {
        case LEFT_BOTTOM: corner = CORNER.LEFT_TOP; break;
        case RIGHT_BOTTOM: corner = CORNER.RIGHT_TOP; break;
        }
    }
    
    public int scaledBottom()
    {
        switch (corner)
        {
        case LEFT_BOTTOM:
        case RIGHT_BOTTOM:
            return scaledOffsetY();
        }
        
        return UNDEFINED;
    }
    
    public void bottom(int bottom)
    {
        offsetY = bottom;
        switch (corner)
        {
        case LEFT_TOP: corner = CORNER.LEFT_BOTTOM; break;
        case RIGHT_TOP: corner = CORNER.RIGHT_BOTTOM; break;
        }
    }

    public int scaledOffsetX()
    {
        // The cast truncates toward zero, so scale 1.5 with offset 7 gives 10, not 11.
        return (int)(scale * offsetX);
    }

    public int scaledOffsetY()
    {
        return (int)(scale * offsetY);
    }

    public TemplateLocation()
    {
        init();
    }

    public TemplateLocation(TemplateLocation prototype)
    {
        this.corner = prototype.corner;
        this.offsetX = prototype.offsetX;
        this.offsetY = prototype.offsetY;
    }
    
    public void init()
    {
        offsetX = 10;
        offsetY = 10;
        corner = CORNER.LEFT_TOP;
    }
    
    public void load(XmlPullParser xpp)
    {
        String attrValue;

        // Attributes are applied in this order, so when both left and right are present the right
        // value wins and the corner ends on the right; in the same way, bottom wins over top.
        attrValue = xpp.getAttributeValue(null, "left");
        if (attrValue != null) left(Integer.parseInt(attrValue));

        attrValue = xpp.getAttributeValue(null, "right");
        if (attrValue != null) right(Integer.parseInt(attrValue));

        attrValue = xpp.getAttributeValue(null, "top");
        if (attrValue != null) top(Integer.parseInt(attrValue));

        attrValue = xpp.getAttributeValue(null, "bottom");
        if (attrValue != null) bottom(Integer.parseInt(attrValue));
    }
    
    @Override
    public String toString()
    {
        return String.format("%d, %d, %s", offsetX, offsetY, corner.name());
    }
}
