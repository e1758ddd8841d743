/*
 * Reads a video element and its optional nested youtube child from XML, writes it back as
 * backtick-quoted markup, and renders it as HTML into the host output. Rendering resolves the file
 * against a page and branches on extension: .swf and .flv become Flash object tags, other video
 * files become a clickable thumbnail, and with no file a non-empty YouTube link id becomes a
 * YouTube tag. Render methods share the filePath, w and h fields, and play() only does something
 * after renderQuestion has set filePath to a video file. The component takes no input, so its
 * answer methods return fixed values.
 */
package visualize.components;

import activity.learn.PreviewVideoActivity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import data.MyApp;
import data.StringBuilderEx;
import data.Txt;
import data.course.Media;
import data.io.Path;
import data.template.areas.Align;
import data.template.areas.AreaType;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import visualize.components.framework.AnyComponent;
import visualize.components.framework.ComponentAnswer;
import visualize.helpers.ImageInfo;
import visualize.helpers.TagFlash;
import visualize.helpers.TagFlashFLV;
import visualize.helpers.TagImg;
import visualize.helpers.TagYouTube;
import visualize.interfaces.IComponentHost;

public class VideoComponent extends AnyComponent {

	public static final String TAG = "video";
	public static final String TAG_YT = "youtube";

	/**
	 * Media name looked up per page by Media.seekForMedia; when null, rendering falls through to
	 * the YouTube branch.
	 */
	public String file;
	/**
	 * Key/value pairs from the args attribute; the swf and flv tags receive them.
	 */
	public HashMap<String, String> args;
	public int space;
	public boolean border;
	public boolean autoplay;
	public boolean allowFullScreen;
	public boolean loop;
	public int width;
	public int height;
	public int scaleBase;
	public int itemId;
	public Align align;
	/**
	 * Seconds; passed to the FLV tag and to the preview activity as PLAY-START and PLAY-END.
	 */
	public float playStart;
	public float playEnd;

	public String yt_linkId;
	public String yt_lang;
	public boolean yt_related;
	public boolean yt_hd;
	public String yt_color;

	private static final String TO_RIGHT = "float: right; margin-left: 20px;";
	private static final String TO_LEFT = "float: left; margin-right: 20px;";

	/**
	 * Resolved media path set by renderQuestion; play() reads it, so it stays null until a render
	 * has found the file.
	 */
	private String filePath;
	/**
	 * Pixel size computed during rendering and reused across render calls, so a failed size check
	 * leaves the previous values in place (0 at first).
	 */
	private int w, h;

	// construct new video component
	public VideoComponent() {
		// compId comes from the base class, so compId 3 gives the id "video3", which the thumbnail
		// onclick handler later passes back.
		elementId = String.format("video%d", compId);
		tag = TAG;
		file = null;
		args = new HashMap<String, String>();
		space = 0;
		border = false;
		autoplay = true;
		allowFullScreen = false;
		loop = false;
		width = 0;
		height = 0;
		scaleBase = 0;
		itemId = 0;
		align = Align.DEFAULT;
		playStart = playEnd = 0;

		yt_linkId = "";
		yt_lang = "";
		yt_related = false;
		yt_hd = false;
		yt_color = "";
		}

	// initialization from XML data
	public VideoComponent(XmlPullParser xpp) throws XmlPullParserException, IOException {
		// Defaults are set first so any attribute missing from the XML keeps its default value.
		this();
		String s;

		s = xpp.getAttributeValue(null, "item-id");
		if (s != null)
			itemId = Integer.parseInt(s);

		s = xpp.getAttributeValue(null, "file");
		if (s != null)
			file = s;
		s = xpp.getAttributeValue(null, "args");
		if (s != null)
			setArguments(s);
		s = xpp.getAttributeValue(null, "space");
		if (s != null)
			space = Integer.parseInt(s);
		s = xpp.getAttributeValue(null, "border");
		if (s != null)
			border = Boolean.parseBoolean(s);

		s = xpp.getAttributeValue(null, "width");
		if (s != null)
			width = Integer.parseInt(s);
		s = xpp.getAttributeValue(null, "height");
		if (s != null)
			height = Integer.parseInt(s);
		s = xpp.getAttributeValue(null, "scale-base");
		if (s != null)
			scaleBase = Integer.parseInt(s);
		s = xpp.getAttributeValue(null, "auto-play");
		if (s != null)
			autoplay = Boolean.parseBoolean(s);
		s = xpp.getAttributeValue(null, "loop");
		if (s != null)
			loop = Boolean.parseBoolean(s);
		s = xpp.getAttributeValue(null, "play-start");
		// A comma decimal separator is accepted: "1,5" becomes "1.5" and parses to 1.5.
		if (s != null)
			playStart = Float.parseFloat(s.replace(',', '.'));
		s = xpp.getAttributeValue(null, "play-end");
		if (s != null)
			playEnd = Float.parseFloat(s.replace(',', '.'));
		s = xpp.getAttributeValue(null, "allow-full-screen");
		if (s != null)
			allowFullScreen = Boolean.parseBoolean(s);
		s = xpp.getAttributeValue(null, "float");
		if (s != null)
			align = Align.fromString(s);

		// Consumes events until the closing video tag, reading attributes from any youtube start
		// tag inside it; other child tags are skipped, and without a closing video tag the loop
		// reads to the end of the document.
		int eventType = xpp.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_TAG: {
					String name = xpp.getName();
					if (TAG_YT.equals(name)) {
						s = xpp.getAttributeValue(null, "link-id");
						if (s != null)
							yt_linkId = s;
						s = xpp.getAttributeValue(null, "lang");
						if (s != null)
							yt_lang = s;
						s = xpp.getAttributeValue(null, "related-videos");
						if (s != null)
							yt_related = Boolean.parseBoolean(s);
						s = xpp.getAttributeValue(null, "hd");
						if (s != null)
							yt_hd = Boolean.parseBoolean(s);
						s = xpp.getAttributeValue(null, "color");
						if (s != null)
							yt_color = s.trim();
						}
				} break;
				case XmlPullParser.END_TAG: {
					String name = xpp.getName();
					if (TAG.equals(name)) {
						return;
						}
				}
			}
			eventType = xpp.next();
			}
	}

	public void setArguments(String _args) {
		String[] params, pair;
		// The whole string is decoded before it is split, matching getArguments, which encodes
		// after joining. For example "a%3D1%26b%3D2" decodes to "a=1&b=2" and gives {a:1, b:2}. A
		// part without "=" is dropped, "a=b=c" keeps only a→b, and a repeated key keeps its last
		// value.
		String decoded = Uri.decode(_args);
		args.clear();
		params = decoded.split("&");
		for (String param : params) {
			pair = param.split("=");
			if (pair.length >= 2)
				args.put(pair[0], pair[1]);
			}
	}

	/**
	 * Writes only attributes that differ from the defaults, so parsing the output restores the
	 * same state; the youtube child is written only when its link id is non-empty.
	 */
	public String toString() {
		StringBuilderEx res = new StringBuilderEx();
		res.appendFormat("<%s", tag); // {class?, id?, style?}
		if (itemId > 0)	 // {item-id: int}
			res.appendFormat(" item-id=`%d`", itemId);
		if (file != null)	 // {file: string}
			res.appendFormat(" file=`%s`", file);
		if (args.size() > 0)	 // {args: string}
			res.appendFormat(" args=`%s`", getArguments());
		if (space > 0)	 // {space: int}
			res.appendFormat(" space=`%d`", space);
		if (border)	 // {border: bool}
			res.append(" border=`true`");

		if (width > 0)	 // {width: int}
			res.appendFormat(" width=`%d`", width);
		if (height > 0)	 // {height: int}
			res.appendFormat(" height=`%d`", height);
		if (scaleBase > 0)	 // {scale-base: int}
			res.appendFormat(" scale-base=`%d`", scaleBase);
		if (!autoplay) // {auto-play: bool}
			res.append(" auto-play=`false`");
		if (loop) // {loop: bool}
			res.append(" loop=`true`");
		if (allowFullScreen) // {allow-full-screen: bool}
			res.append(" allow-full-screen=`true`");
		// Both values are written together only when they differ; equal values such as 0 and 0
		// write neither, and both read back as 0.
		if (playStart != playEnd) // {play-start, play-end: float}
			res.appendFormat(" play-start=`%f` play-end=`%f`", playStart, playEnd);
		if (align != Align.DEFAULT)	 // {float: string}
			res.appendFormat(" float=`%s`", Align.toString(align));
		res.append(">");

		if (yt_linkId.length() > 0) {	// tag <youtube>
			res.appendFormat("<%s link-id=`%s`", TAG_YT, yt_linkId);
			if (yt_lang.trim().length() > 0)
				res.appendFormat(" lang=`%s`", yt_lang);
			if (yt_related)
				res.append(" related-videos=`true`");
			if (yt_hd)
				res.append(" hd=`true`");
			if (yt_color.length() > 0)
				res.appendFormat(" color=`%s`", yt_color);
			res.append("/>");
			}

		res.appendFormat("</%s>", tag);

		return res.toString();
	}

	// {args}
	private String getArguments() {
		// Returns null when there are no args, which is why toString checks the size first. Pairs
		// follow HashMap iteration order, and the joined string is encoded as a whole, so "&" and
		// "=" are escaped too.
		String res = null;
		if (args.size() > 0) {
			StringBuilderEx buf = new StringBuilderEx();
			for (String key : args.keySet()) {
				if (buf.length() > 0)
					buf.append("&");
				buf.appendFormat("%s=%s", key, args.get(key));
				}
			res = Uri.encode(buf.toString());
			}
		return res;
	}

	/*--------------- render functions ---------------*/

	@Override
	protected void renderQuestion() {
		if (file != null) {
			int page;
			// An explicit item id overrides the page currently being rendered when searching for
			// the media file.
			if (itemId > 0) page = itemId;
			else page = host.itemBody().pageNum;
			filePath = Media.seekForMedia(host.storage(), page, file);
			// Nothing is rendered when the file is not found or is not a video file.
			if (filePath != null && Media.isVideoFile(filePath)) {
				String ext = Path.getExtension(filePath).toLowerCase();
				if (ext.equals(".swf"))
					renderQuestionSwf(filePath);
				else if (ext.equals(".flv"))
					renderQuestionFlv(filePath);
				else
					{
					// Other video formats show a static thumbnail that, when tapped, calls
					// JavaBridge.play with this element's id.
					TagImg img = new TagImg(elementId, host.resolution());
					img.src = renderThumbnail();
					ImageInfo info = new ImageInfo(img.src, true);
					if (info.check()) {
						w = info.getWidth();
						h = info.getHeight();
						}
					// The thumbnail's measured size is scaled by the host, e.g. 160x120 at scale 2
					// gives 320x240; the width and height attributes are not applied here.
					w *= host.scale();
					h *= host.scale();
					img.setSize(w, h);
					img.scaleBase = 720;
					img.id = elementId;
					img.onclick = String.format("JavaBridge.play('%s');", elementId);
					img.space = 20;
					res.append("<div style=`text-align: center;`>");
					res.append(img.toString());
					res.append("</div>");
					}
				}
			}
		else if (yt_linkId.length() > 0)
			renderQuestionYouTube();
	}

	// swf
	private void renderQuestionSwf(String filePath) {
		if (filePath != null) {
		
			// 320x240 is the fallback when the file's size cannot be read; getDimensions then
			// applies explicit width and height and scales.
			w = 320; h = 240;
			filePath = host.storage().getAsTempFile(filePath);
			getDimensions(filePath, true);
		
			TagFlash tag = new TagFlash(elementId, host.resolution());
			tag.setSize(w, h);
			tag.scaleBase = scaleBase;
			tag.src = filePath;
			// && binds tighter than ||, so playback starts automatically only if autoplay is set
			// and the rendered area matches the mode: question area in question mode, or answer
			// area in answer mode.
			tag.autoplay = (autoplay && (host.mode() == IComponentHost.MODE.QUESTION && host.renderedArea() == AreaType.QUESTION
					|| host.mode() == IComponentHost.MODE.ANSWER && host.renderedArea() == AreaType.ANSWER));
			tag.loop = loop;
			tag.setArguments(args);
			// Added after setArguments so the flag sits alongside the user args.
			if (host.mode() == IComponentHost.MODE.ANSWER)
				tag.addArgument("answerMode", "true");
			appendObject(tag);
		
			}
		else {
			// error place holder
		
			TagImg tag = new TagImg(elementId, host.resolution());
			if (align == Align.RIGHT) tag.style = TO_RIGHT;
			else if (align == Align.LEFT) tag.style = TO_LEFT;
			tag.setSize(19, 16);
			tag.src = host.storage().getAsTempFile("assets/gadgets/imageNoFile.gif");
			tag.class2 = "gfx";
			tag.border = border;
			tag.space = space;
		
			appendObject(tag);
			}
	}

	// flv
	private void renderQuestionFlv(String filePath) {
		if (filePath != null) {
		
		
			w = 320; h = 240;
			filePath = host.storage().getAsTempFile(filePath);
			getDimensions(filePath, true);
		
			// The .flv file is played through a bundled Flash player copied to temp storage, with
			// the video passed as its src.
			String playerPath = host.storage().getAsTempFile("assets/gadgets/flvplayer.swf");

			TagFlashFLV tag = new TagFlashFLV(elementId, host.resolution());
			if (align == Align.RIGHT) tag.style = TO_RIGHT;
			else if (align == Align.LEFT) tag.style = TO_LEFT;
			tag.setSize(w, h);
			tag.scaleBase = scaleBase;
			tag.playerPath = playerPath;
			tag.src = filePath;
			tag.border = border;
			tag.allowFullScreen = allowFullScreen;
			tag.playStart = playStart;
			tag.playEnd = playEnd;
			tag.space = space;
			tag.autoplay = (autoplay && (host.mode() == IComponentHost.MODE.QUESTION && host.renderedArea() == AreaType.QUESTION
					|| host.mode() == IComponentHost.MODE.ANSWER && host.renderedArea() == AreaType.ANSWER));
			tag.loop = loop;
			tag.setArguments(args);
			if (host.mode() == IComponentHost.MODE.ANSWER)
				tag.addArgument("answerMode", "true");
		
			appendObject(tag);
		
			}
		else {
			// error place holder
		
			TagImg tag = new TagImg(elementId, host.resolution());
			if (align == Align.RIGHT) tag.style = TO_RIGHT;
			else if (align == Align.LEFT) tag.style = TO_LEFT;
			tag.setSize(19, 16);
			tag.src = host.storage().getAsTempFile("assets/gadgets/imageNoFile.gif");
			tag.class2 = "gfx";
			tag.border = border;
			tag.space = space;
		
			appendObject(tag);
			}
	}

	// YouTube
	private void renderQuestionYouTube() {
		if (yt_linkId != null && yt_linkId.length() > 0) {
		
			TagYouTube tag = new TagYouTube(elementId, host.resolution());
			// Unlike the swf and flv paths, the YouTube tag uses the width and height attributes
			// as written, without host scaling.
			tag.setSize(width, height);
			tag.scaleBase = scaleBase;
			tag.allowFullScreen = allowFullScreen;
			tag.linkID = yt_linkId;
			tag.lang = yt_lang;
			tag.HD = yt_hd;
			tag.relatedVideos = yt_related;
			tag.color = yt_color;
			tag.autoplay = (autoplay && (host.mode() == IComponentHost.MODE.QUESTION && host.renderedArea() == AreaType.QUESTION
					|| host.mode() == IComponentHost.MODE.ANSWER && host.renderedArea() == AreaType.ANSWER));
			tag.loop = loop;
			appendObject(tag);
			}
		else {
			// error place holder
		
			TagImg tag = new TagImg(elementId, host.resolution());
			if (align == Align.RIGHT) tag.style = TO_RIGHT;
			else if (align == Align.LEFT) tag.style = TO_LEFT;
			tag.setSize(19, 16);
			tag.src = host.storage().getAsTempFile("assets/gadgets/imageNoFile.gif");
			tag.class2 = "gfx";
			tag.border = border;
			tag.space = space;
		
			appendObject(tag);
			}
	}

	private void appendObject(Object obj) {
		// Only CENTER needs a wrapper here; LEFT and RIGHT are applied earlier through the tag's
		// float style.
		if (align == Align.CENTER) {
			res.append("<div style=`text-align: center;`>");
			res.append(obj);
			res.append("</div>");
			}
		else
			res.append(obj);

		}

	/**
	 * Builds a PNG named after the video, e.g. clip.mp4 becomes clip.png, and reuses a cached copy
	 * for the course when there is one. Otherwise it grabs a frame, paints the play icon on it and
	 * caches the result. Any exception, including an unreadable frame, is logged, and the generic
	 * play_video.png is used; that image is also used below API level 8.
	 */
	@TargetApi(8)
	private String renderThumbnail() {
		String res = "";
		try {
			if (Build.VERSION.SDK_INT >= 8) {
				String thumbName = Path.changeExtension(Path.getName(filePath), "png");
				res = host.storage().isCached(host.course().guid, thumbName);
				if (Txt.isEmpty(res)) {
					String path = host.storage().getAsCachedFile(host.course().guid, filePath);
					Bitmap thumb = ThumbnailUtils.createVideoThumbnail(Path.combine(MyApp.tempDir(), path), MediaStore.Images.Thumbnails.MINI_KIND);
					path = host.storage().getAsTempFile("assets/gadgets/play_icon.png");
					Bitmap icon = BitmapFactory.decodeFile(Path.combine(MyApp.tempDir(), path));
					int thumbWidth = thumb.getWidth();
					int thumbHeight = thumb.getHeight();
					Canvas canvas = new Canvas(thumb);
					// Centers the icon: a 512x384 frame with a 64x64 icon draws it at (224, 160).
					canvas.drawBitmap(icon, (thumbWidth - icon.getWidth()) / 2, (thumbHeight - icon.getHeight()) / 2, null);
					res = host.storage().writeBitmapToCacheFile(thumb, host.course().guid, thumbName);
					}
				}
			}
		catch (Exception ex) {
			Txt.logException(ex);
			}
		if (Txt.isEmpty(res))
			res = host.storage().getAsTempFile("assets/gadgets/play_video.png");

		return res;
	}

	/**
	 * Order matters: measured size, then explicit width and height overrides, then host scale. For
	 * example, 400x300 measured, width=200 and scale 2 give 400x600.
	 */
	private void getDimensions(String path, boolean addTempPath) {
		ImageInfo info = new ImageInfo(path, addTempPath);
		if (info.check()) {
			w = info.getWidth();
			h = info.getHeight();
			}
		if (width > 0)
			w = width;
		if (height > 0)
			h = height;
		w *= host.scale();
		h *= host.scale();
	}

	@Override
	protected void renderAnswer() {
		// The answer view shows the same video as the question view.
		renderQuestion();
	}

	@Override
	public boolean isInteractive() {
		return false;
	}

	@Override
	public ComponentAnswer retrieveAnswer(String val) {
		return null;
	}

	@Override
	public void setAnswerFirstCorrect() {
	}

	@Override
	public byte checkAnswer() {
		// Returns a fixed score of 100 whatever has happened, since there is nothing to answer.
		return 100;
	}

	@Override
	public void play(Activity act) {
		// Depends on filePath from an earlier render; the file is copied to the course cache and
		// opened in PreviewVideoActivity with its play range.
		if (filePath != null && Media.isVideoFile(filePath)) {
			String path = host.storage().getAsCachedFile(host.course().guid, filePath);
			Intent newIntent = new Intent(act.getBaseContext(), PreviewVideoActivity.class);
			newIntent.putExtra("PATH", path);
			newIntent.putExtra("PLAY-START", playStart);
			newIntent.putExtra("PLAY-END", playEnd);
			act.startActivity(newIntent);
			}
	}

	}
