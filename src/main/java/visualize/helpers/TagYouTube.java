/*
 * Builds an HTML embed tag for a YouTube player. buildSrc turns linkID and the option flags into
 * the player URL, and toString wraps that URL with the scaled size. The caller sets fields after
 * construction or reset. Width and height are scaled against the Resolution given at construction
 * when scaleBase is positive.
 */
package visualize.helpers;

import data.StringBuilderEx;

public class TagYouTube
{

    public static final String URL_BASE = "http://www.youtube.com/v/";
    private Resolution res;

    public String id;
    public String linkID;
    public int width;
    public int height;
    public int scaleBase;
    public boolean allowFullScreen;
    public String lang;
    public boolean relatedVideos;
    public boolean autoplay;
    public boolean loop;
    public boolean HD;
    public String color;

    public TagYouTube(String id, Resolution res)
    {
        this.res = res;
        reset(id);
    }

    /**
     * Only size, scale, autoplay, loop, color and language are reset. allowFullScreen,
     * relatedVideos, HD and linkID keep their earlier values.
     */
    public void reset(String id)
    {
        this.id = id;
        width = 0;
        height = 0;
        scaleBase = 0;
        autoplay = false;
        loop = false;
        color = null;
        lang = null;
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
        int w1 = width;
        int h1 = height;
        // Example: 425x350 with scaleBase 1024 on RES_512 gives 212x175 after integer division.
        // Width and height are written even when zero.
        if (scaleBase > 0)
        {
            w1 = width * Resolution.getWidth(res) / scaleBase;
            h1 = height * Resolution.getWidth(res) / scaleBase;
        }
        String src = buildSrc();
        buf.appendFormat("<embed src=`%s` width=`%d` height=`%d` type=`application/x-shockwave-flash` allowScriptAccess=`always` menu=`false`></embed>", src, w1, h1);
        return buf.toString();
    }

    /**
     * Options follow the video id joined by & with no question mark. For example, linkID abc with
     * full screen on, lang en and related videos off gives URL_BASE followed by
     * abc&fs=1&hl=en&rel=0. fs and rel are always present; the rest appear only when set.
     */
    private String buildSrc()
    {
        StringBuilderEx sb = new StringBuilderEx();
        sb.append(URL_BASE);
        sb.append(this.linkID);
        sb.appendFormat("&fs=%s", allowFullScreen ? "1" : "0");
        if (lang != null)
            sb.appendFormat("&hl=%s", lang);
        sb.appendFormat("&rel=%s", relatedVideos ? "1" : "0");
        if (autoplay)
            sb.append("&autoplay=1");
        if (loop)
            sb.append("&loop=1");
        if (HD)
            sb.append("&hd=1");
        if (color != null)
            sb.appendFormat("&color2=%s", color);
        return sb.toString();
    }
}
