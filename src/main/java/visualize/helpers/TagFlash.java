/*
 * Builds an HTML embed tag for a Flash movie from public fields the caller sets, scaling its size
 * against the Resolution given at construction. Arguments gathered with addArgument or
 * setArguments are joined into a FlashVars query string. reset clears them and restores the size,
 * scale and source defaults, so one instance can be reused for another tag. toString only reads
 * the state.
 */
package visualize.helpers;

import data.StringBuilderEx;

import java.util.HashMap;

public class TagFlash {

    private Resolution res;
	private HashMap<String, String> args;

	public String id;
	public String src;
	public int width;
	public int height;
	public int scaleBase;
	public boolean autoplay;
	public boolean transparent;
	public boolean loop;

	public TagFlash(String id, Resolution res) {
        this.res = res;
        args = new HashMap<String, String>();
        reset(id);
	}
	
	public void reset(String id) {
	    // This clears the map currently held, so after setArguments it also empties the caller's
	    // map.
	    args.clear();
	    this.id = id;
		width = 0;
		height = 0;
		scaleBase = 0;
		src = null;
		transparent = true;
		autoplay = true;
	}
	
	public void setSize(int w, int h) {
		width = w;
		height = h;
	}
	
	public String toString() {
		StringBuilderEx buf = new StringBuilderEx();
		String flashArgs = getArguments();
		int w1 = width;
		int h1 = height;
		// Example: width 320, height 240, scaleBase 640 and RES_800 give 320*800/640 = 400 and
		// 240*800/640 = 300. Integer division truncates any remainder.
		if (scaleBase > 0) {
			// both sides use the width ratio so the aspect ratio is kept
			w1 = w1 * Resolution.getWidth(res) / scaleBase;
			h1 = h1 * Resolution.getWidth(res) / scaleBase;
		}
		buf.appendFormat("<embed src=`%s`", src);
		buf.append(" allowScriptAccess=`sameDomain`");
		buf.append(" quality=`autohigh`");
		buf.append(" menu=`false`");
		if (transparent) {
			buf.append(" wmode=`transparent`");
		}
		if (!autoplay) {
			buf.append(" play=`false`");
		}
		buf.appendFormat(" loop=`%s`", String.valueOf(loop));
		if (flashArgs != null) {
			buf.appendFormat(" FlashVars=`%s`", flashArgs);
		}
		// The size attributes are omitted unless both scaled sides are positive, so a zero size
		// writes no width or height.
		if (w1 > 0 && h1 > 0) {
			buf.appendFormat(" width=`%d` height=`%d`", w1, h1);
		}
		buf.appendFormat(" name=`%s` type=`application/x-shockwave-flash`", id);
		buf.appendLine(" pluginspace=`http://www.macromedia.com/go/getflashplayer`/>");
		return buf.toString();
	}
	
	/**
	 * Returns null rather than an empty string when there are no arguments, which makes toString
	 * skip the FlashVars attribute. Pairs are joined with & in HashMap iteration order, and names
	 * and values are written without encoding.
	 */
	private String getArguments() {
		String result;
		StringBuilderEx buf = new StringBuilderEx();
		if (args.size() > 0) {
			for (String k: args.keySet()) {
				if (buf.length() > 0) {
					buf.append("&");
				}
				buf.appendFormat("%s=%s", k, args.get(k));
			}
			result = buf.toString();
		} else {
			result = null;
		}
		return result;
	}
	
	public void setArguments(HashMap<String, String> value) {
		// Keeps the given map itself, so later changes by the caller, and the clear in reset,
		// affect both.
		args = value;
	}
	
	public void addArgument(String name, String value) {
		args.put(name, value);
	}

	public void addArgument(String name, int value) {
		args.put(name, String.valueOf(value));
	}
}
