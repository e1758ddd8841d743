/*
 * Builds an HTML object tag that loads the player movie at playerPath and passes it the video
 * address and playback settings through a flashvars parameter. The caller sets public fields, may
 * add player arguments, then calls toString. The size is scaled against the Resolution given at
 * construction when scaleBase is positive. reset restores most fields and gives the instance a
 * fresh argument map.
 */
package visualize.helpers;

import android.net.Uri;

import data.StringBuilderEx;

import java.util.HashMap;

public class TagFlashFLV {

	private Resolution res;
	private HashMap<String, String> args;
	public String id;
	public String playerPath;
	public String src;
	public int width;
	public int height;
	public int scaleBase;
	public int space;
	public boolean border;
	public String style;
	public boolean autoplay;
	public boolean loop;
	public boolean timeOSD;
	public double playStart;
	public double playEnd;
	public boolean allowFullScreen;

	public TagFlashFLV(String id, Resolution res) {
		this.res = res;
		reset(id);
	}

	public void reset(String id) {
		this.id = id;
		width = 0;
		height = 0;
		scaleBase = 0;
		space = 0;
		src = null;
		border = false;
		autoplay = false;
		style = null;
		playerPath = null;
		playStart = 0;
		playEnd = 0;
		// A new map is created instead of clearing the old one, so a map handed to setArguments is
		// left untouched by reset. Because the constructor calls reset, args is never null for
		// addArgument.
		args = new HashMap<String, String>();
		loop = false;
		timeOSD = false;
	}

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }
	
	public String toString() {
		StringBuilderEx buf = new StringBuilderEx();
		int w1 = width;
		int h1 = height;
		
		// Both sides are multiplied by the resolution width, keeping the aspect ratio. For
		// example, 400x300 with scaleBase 800 on RES_640 gives 320x240. Width and height are
		// written even when they are zero.
		if (scaleBase > 0) {
			w1 = width * Resolution.getWidth(res) / scaleBase;
			h1 = height * Resolution.getWidth(res) / scaleBase;
		}

		String fn;
		// Only a source containing a slash or backslash is percent-decoded with Uri.decode. A bare
		// file name is passed as is, and a null src stays null.
		if (src != null && (src.contains("\\") || src.contains("/"))) {
			fn = Uri.decode(src);
		} else
			fn = src;

		buf.appendFormat("<object id=`%s` name=`%s` type=`application/x-shockwave-flash` pluginspage=`http://www.macromedia.com/go/getflashplayer` width=`%d` height=`%d` data=`%s`", id, id, w1, h1, playerPath);
		buf.appendFormat(" style=`%s`>", getStyle());
		buf.appendLine("<param name=`bgcolor` value=`#ffffff` />");
		buf.appendLine("<param name=`quality` value=`best` />");
		buf.appendLine("<param name=`menu` value=`false` />");
		buf.appendLine("<param name=`scale` value=`exactfit` />");
		buf.appendLine("<param name=`wmode` value=`window` />");
		buf.appendLine("<param name=`allowScriptAccess` value=`always` />");
		buf.appendFormat("<param name=`loop` value=`%s` />", loop);
		// This parameter is always true; the allowFullScreen field only drives flvFullScreen in
		// the player arguments.
		buf.appendLine("<param name=`allowFullScreen` value=`true` />");
		
		// Built anew on each call, so toString never alters args. The doubles go through
		// String.valueOf, so a playStart of 1.5 yields flvPlayStart=1.5 and 0 yields 0.0.
		HashMap<String, String> args1 = new HashMap<String, String>();
		args1.put("flvUrl", fn);
		args1.put("flvPlayStart", String.valueOf(playStart));
		args1.put("flvPlayEnd", String.valueOf(playEnd));
		args1.put("flvSound", "1");
		args1.put("flvAutoPlay", (autoplay ? "1" : "0"));
		args1.put("flvFullScreen", (allowFullScreen ? "1" : "0"));
		args1.put("flvLoop", (loop ? "1" : "0"));
		args1.put("flvOSD", (timeOSD ? "1" : "0"));
		// user arguments override the defaults above
		for (String k : args.keySet()) {
			args1.put(k, args.get(k));
		}
		String s = getArguments(args1);
		buf.appendFormat("<param name=`flashvars` value=`%s` />", s);

		buf.appendLine("</object>");
		return buf.toString();
	}
	
	/**
	 * Joins pairs with & in HashMap order without encoding. An empty map gives an empty string,
	 * though toString always passes at least the eight default keys.
	 */
	private String getArguments(HashMap<String, String> values) {
		String result;
		StringBuilderEx buf = new StringBuilderEx();
		if (values.size() > 0) {
			for (String k: values.keySet()) {
				if (buf.length() > 0) {
					buf.append("&");
				}
				buf.appendFormat("%s=%s", k, values.get(k));
			}
			result = buf.toString();
		} else {
			result = "";
		}
		return result;
	}
	
	public void setArguments(HashMap<String, String> value) {
		args = value;
	}
	
	public void addArgument(String name, String value) {
		args.put(name, value);
	}

	/**
	 * With border set and space 4, the result is " border: 1px solid Black; margin: 4px;". The
	 * caller's style is appended directly with no separator. When nothing is set the result is
	 * empty, giving an empty style attribute.
	 */
	private String getStyle() {
		StringBuilderEx sb = new StringBuilderEx();
		if (border) {
			sb.append(" border: 1px solid Black;");
		}
		if (space > 0) {
			sb.appendFormat(" margin: %dpx;", space);
		}
		if (style != null) {
			sb.append(style);
		}
		return sb.toString();
	}
}
