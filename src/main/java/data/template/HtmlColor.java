/*
 * Holds a colour as an int parsed from a colour string and writes it back as CSS #RRGGBB or rgba()
 * text, with 0 standing for transparent.
 */
package data.template;

import android.graphics.Color;

public class HtmlColor {
    public static int TransparentColor = 0;
    public int color;

    public HtmlColor(String value) {
        color = TransparentColor;
        if (value != null && value.length() > 0)
            color = Color.parseColor(value);
    }
    public HtmlColor(int col) {
        color = col;
    }
    public boolean isTransparent() {
        return this.color == TransparentColor;
    }
    /**
     * Below 100 the value is the alpha in hundredths: 0x336699 with 50 gives rgba(51, 102, 153,
     * 0.50).
     */
    public String toString(int transparency) {
        if (transparency >= 100)
            return toString();
        else
            return String.format("rgba(%d, %d, %d, 0.%02d)", (color & 0xFF0000)>>16, (color & 0xFF00)>>8, (color & 0xFF), transparency % 100);
    }
    @Override
    public String toString() { // #RRGGBB
        return String.format("#%06X", color & 0xFFFFFF);
    }
}
