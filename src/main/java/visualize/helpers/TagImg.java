/*
 * Builds an HTML img tag from public fields, optionally scaling the width and height to the
 * Resolution given at construction. reset prepares the fields for reuse, and toString writes only
 * the attributes that have values.
 */
package visualize.helpers;

import data.StringBuilderEx;

public class TagImg
{
    protected Resolution res;

    public String id;
    public String src;
    public String class2;
    public String style;
    public String onclick;
    public String title;
    public int width;
    public int height;
    public int scaleBase;
    public int space;
    public boolean border;

    public TagImg(String id, Resolution resolution)
    {
        res = resolution;
        reset(id);
    }

    /**
     * scaleBase is not reset here, so a scale set earlier stays in force when the instance is
     * reused.
     */
    public void reset(String id)
    {
        this.id = id;
        width = 0;
        height = 0;
        space = 0;
        src = null;
        class2 = null;
        style = null;
        border = false;
        onclick = null;
        title = null;
    }

    public void setSize(int w, int h)
    {
        width = w;
        height = h;
    }

    @Override
    public String toString()
    {
        StringBuilderEx buf = new StringBuilderEx();

        int w = width;
        int h = height;
        // Scaling also needs a positive width, so a width of -1 passes through unscaled and
        // reaches the full-width branch below. For example, width 200, height 100, scaleBase 400
        // and RES_1024 give 512x256.
        if ((scaleBase > 0) && (width > 0))
        {
            w = Resolution.getWidth(res) * width / scaleBase;
            h = Resolution.getWidth(res) * height / scaleBase;
        }
        buf.append("<img");
        // A positive pair writes explicit sizes, and w of -1 writes width 100% with no height. Any
        // other case, such as a zero width or height, writes no size.
        if ((w > 0) && (h > 0))
            buf.appendFormat(" width=`%d` height=`%d`", w, h);
        else if (w == -1)
            buf.append(" width=`100%`");
        // border becomes 1 or 0, and a positive space below fills both vspace and hspace.
        buf.appendFormat(" src=`%s` border=`%s`", src, border ? "1" : "0");
        buf.appendFormat(" id=`%s`", id);
        if (class2 != null)
            buf.appendFormat(" class=`%s`", class2);
        if (style != null)
            buf.appendFormat(" style=`%s`", style);
        if (space > 0)
            buf.appendFormat(" vspace=`%d` hspace=`%d`", space, space);
        if (onclick != null)
            buf.appendFormat(" onclick=`%s`", onclick);
        if (title != null)
            buf.appendFormat(" title=`%s`", title);
        buf.append("/>");

        return buf.toString();
    }
}
