/*
 * Reads a gfx element's attributes and writes back only those that differ from their defaults. At
 * render it finds the picture as a temp file, sizes it and emits an img tag that calls play on a
 * tap. filePath is set only by renderQuestion, so play does nothing before a render or when no
 * picture was found.
 */
package visualize.components;

import activity.learn.PreviewImageActivity;

import android.app.Activity;
import android.content.Intent;

import data.StringBuilderEx;
import data.course.Media;
import data.course.images.ImageFile;
import data.course.items.ItemImage;
import data.template.areas.Align;

import org.xmlpull.v1.XmlPullParser;

import visualize.Visualizer;
import visualize.components.framework.AnyComponent;
import visualize.components.framework.ComponentAnswer;
import visualize.helpers.ImageInfo;
import visualize.helpers.Resolution;
import visualize.helpers.TagImg;

/**
 * Inline picture: a media file of the course (file, looked up on page item-id or the current one)
 * or a picture of the course's image list (id, or with shuffle one of group-id). A tap shows it
 * full screen.
 */
public class GfxComponent extends AnyComponent {
	public static final String TAG = "gfx";

	public String file;
	/**
	 * 0 means the media file is looked up on the page being rendered.
	 */
	public int itemId;
	public ItemImage image;
	public int width;
	public int height;
	/**
	 * The width that width and height were given for; 0 means the sizes are not rescaled to the
	 * template's resolution.
	 */
	public int scaleBase;
	public Align align;
	public boolean border;
	public int space;

	/** the picture's path in the temp folder, set by the render */
	private String filePath;

	public GfxComponent() {
		elementId = String.format("gfx%d", compId);
		tag = TAG;
		image = new ItemImage();
		align = Align.DEFAULT;
	}

	public GfxComponent(XmlPullParser xpp) {
		this();
		String s;
		if ((s = xpp.getAttributeValue(null, "file")) != null) file = s;
		// Integer.parseInt throws NumberFormatException on a value that is not a number, which
		// ends the parse.
		if ((s = xpp.getAttributeValue(null, "item-id")) != null) itemId = Integer.parseInt(s);
		// id, group-id and shuffle, as the template's pictures
		image = new ItemImage(xpp);
		if ((s = xpp.getAttributeValue(null, "width")) != null) width = Integer.parseInt(s);
		if ((s = xpp.getAttributeValue(null, "height")) != null) height = Integer.parseInt(s);
		if ((s = xpp.getAttributeValue(null, "scale-base")) != null) scaleBase = Integer.parseInt(s);
		if ((s = xpp.getAttributeValue(null, "float")) != null) align = Align.fromString(s);
		if ((s = xpp.getAttributeValue(null, "border")) != null) border = Boolean.parseBoolean(s);
		if ((s = xpp.getAttributeValue(null, "space")) != null) space = Integer.parseInt(s);
	}

	@Override public String toString() {
		StringBuilderEx res = new StringBuilderEx();
		res.appendFormat("<%s", tag);
		// Zero and negative numbers are left out, so reading the output back gives the same 0
		// defaults.
		if (itemId > 0) res.appendFormat(" item-id=`%d`", itemId);
		if (file != null) res.appendFormat(" file=`%s`", file);
		if (image.id > 0) res.appendFormat(" id=`%d`", image.id);
		if (image.groupId > 0) res.appendFormat(" group-id=`%d`", image.groupId);
		if (image.shuffle) res.append(" shuffle=`true`");
		if (width > 0) res.appendFormat(" width=`%d`", width);
		if (height > 0) res.appendFormat(" height=`%d`", height);
		if (scaleBase > 0) res.appendFormat(" scale-base=`%d`", scaleBase);
		if (align != Align.DEFAULT) res.appendFormat(" float=`%s`", Align.toString(align));
		if (border) res.append(" border=`true`");
		if (space > 0) res.appendFormat(" space=`%d`", space);
		res.append("/>");
		return res.toString();
	}

	@Override protected void renderQuestion() {
		// A file attribute wins over id and group-id; the media is looked up on item-id's page or,
		// when that is 0, on the current page.
		if (file != null)
			filePath = host.storage().getAsTempFile(Media.seekForMedia(host.storage(), itemId > 0 ? itemId : host.itemBody().pageNum, file));
		else {
			// Without file, the image list is asked only when an id or shuffle is set; otherwise
			// filePath stays null and the placeholder is shown.
			ImageFile imf = image.id > 0 || image.shuffle ? ((Visualizer) host).images().fromItemImage(image, host.renderedArea(), host.itemBody().pageNum) : null;
			filePath = imf != null ? host.storage().getAsTempFile(imf.path(host.resolution())) : null;
		}

		TagImg img = new TagImg(elementId, host.resolution());
		img.class2 = "gfx";
		img.border = border;
		img.space = space;
		// Left and right floats put a 20px margin on the side that faces the text.
		if (align == Align.LEFT) img.style = "float: left; margin-right: 20px;";
		else if (align == Align.RIGHT) img.style = "float: right; margin-left: 20px;";
		// No picture gives a fixed 19x16 placeholder with no onclick.
		if (filePath == null) {
			img.src = host.storage().getAsTempFile("assets/gadgets/imageNoFile.gif");
			img.setSize(19, 16);
		} else {
			// the picture's own size, or the one given (the other side kept in proportion),
			// from scale-base to the template's resolution, scaled to the screen, at most the area's width
			int w = 20, h = 20;
			// When the file's size cannot be read, 20x20 is used.
			ImageInfo info = new ImageInfo(filePath, true);
			if (info.check()) {
				w = info.getWidth();
				h = info.getHeight();
			}
			info.close();
			// A given width sets the height in proportion unless a height is also given: a 400x300
			// picture with width 200 becomes 200x150.
			if (width > 0) {
				h = height > 0 ? height : h * width / w;
				w = width;
			} else if (height > 0) {
				// With only a height given, 400x300 with height 150 becomes 200x150.
				w = w * height / h;
				h = height;
			}
			// k is the screen scale, times the template width over scale-base when that is set:
			// scale 1.5, template width 800 and scale-base 400 give k = 3.
			float k = host.scale() * (scaleBase > 0 ? Resolution.getWidth(host.resolution()) / (float) scaleBase : 1);
			// The compound assignment truncates the float product back to an int.
			w *= k;
			h *= k;
			// A picture wider than the area less 20 shrinks to that width, keeping its
			// proportions: area 320 with 600x450 gives 300x225. Areas of 20 or less skip this.
			if (host.areaWidth() > 20 && w > host.areaWidth() - 20) {
				h = h * (host.areaWidth() - 20) / w;
				w = host.areaWidth() - 20;
			}
			img.setSize(w, h);
			img.src = filePath;
			// The tap goes through JavaBridge to play, under this element's id.
			img.onclick = String.format("JavaBridge.play('%s');", elementId);
		}
		// Centering wraps the img in a block, since the img alone sits inline.
		if (align == Align.CENTER)
			res.append("<div style=`text-align: center;`>").append(img.toString()).append("</div>");
		else
			res.append(img.toString());
	}

	@Override protected void renderAnswer() {
		// The answer view repeats the question render, which looks the picture up again and resets
		// filePath.
		renderQuestion();
	}

	@Override public boolean isInteractive() { return false; }
	@Override public ComponentAnswer retrieveAnswer(String val) { return null; }
	@Override public void setAnswerFirstCorrect() { }
	/**
	 * Nothing to answer: the score is always 100 and no answer is kept.
	 */
	@Override public byte checkAnswer() { return 100; }

	/** Shows the picture full screen. */
	@Override public void play(Activity act) {
		// Only a render that found a picture sets the path; otherwise the tap does nothing.
		if (filePath != null) {
			Intent intent = new Intent(act.getBaseContext(), PreviewImageActivity.class);
			intent.putExtra("PATH", filePath);
			act.startActivity(intent);
		}
	}
}
