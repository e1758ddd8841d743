/*
 * Models an image element, with file name, size, colours, transparency, scale base, alignment and
 * inner expression text, read from XML attributes; toString writes back only the values that
 * differ from their defaults. renderQuestion finds the media file for the current page, gets a
 * temporary file path for it, reads its pixel size and scales that by the host density. It then
 * shrinks the image to fit the display area and emits an img tag through TagImg, floated or
 * centered according to align. The element is not interactive: it always scores 100, has no answer
 * and renders the same in answer mode.
 */
package visualize.components;

import data.StringBuilderEx;
import data.course.Media;
import data.io.XmlPullParserHelper;
import data.template.areas.Align;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import visualize.components.framework.AnyComponent;
import visualize.components.framework.ComponentAnswer;
import visualize.helpers.ImageInfo;
import visualize.helpers.TagImg;

public class TexComponent extends AnyComponent {
	static public final String TAG = "tex";
	public String file;
	public String exp;
	public String fontColor;
	public String bgColor;
	public int scaleBase;
	public int bgTransparency;
	public int size;
	public Align align;
	public final int MIN_IMG_SIZE = 10;
	public final int DEF_IMG_SIZE = 20;
	public final int MAX_IMG_SIZE = 500;
	
	public TexComponent()  {
		elementId = String.format("tex%d", compId);
		tag = TAG;
		size = 0;
		file = null;
		exp = null;
		fontColor = null;
		bgColor = null;
		scaleBase = 0;
		bgTransparency = 0;
		align = Align.DEFAULT;
	}
	
	public TexComponent(XmlPullParser xpp) throws XmlPullParserException, IOException  {
		this();
		String attr = xpp.getAttributeValue(null, "file");
        if (attr != null)
        	this.file = attr;
        
        attr = xpp.getAttributeValue(null, "size");
        if (attr != null)
        	this.size = Integer.parseInt(attr);
        
        attr = xpp.getAttributeValue(null, "font-color");
        if (attr != null)
        	this.fontColor = attr;
        
        attr = xpp.getAttributeValue(null, "bg-color");
        if (attr != null)
        	this.bgColor = attr;
        
        attr = xpp.getAttributeValue(null, "bg-transparency");
        if (attr != null)
        	this.bgTransparency = Integer.parseInt(attr);
        
        attr = xpp.getAttributeValue(null, "scale-base");
        if (attr != null)
        	this.scaleBase = Integer.parseInt(attr);
        
        attr = xpp.getAttributeValue(null, "align");
        if (attr != null)
        	this.align = Align.fromString(attr);
        
		// Read last, because after the inner XML is read the parser is past the start tag and its
		// attributes.
		exp = XmlPullParserHelper.readInnerXml(xpp);
	}
	
	@Override
	public String toString() {
		StringBuilderEx res = new StringBuilderEx();
		res.appendFormat("<%s", tag);
		if (file != null)
			res.appendFormat(" file=`%s`", file);
		// Zero or negative numbers are treated as unset and are not written.
		if (size > 0)
			res.appendFormat(" size=`%d`", size);
		if (fontColor != null)
			res.appendFormat(" font-color=`%s`", fontColor);
		if (bgColor != null)
			res.appendFormat(" bg-color=`%s`", bgColor);
		if (bgTransparency > 0)
			res.appendFormat(" bg-transparency=`%d`", bgTransparency);
		if (scaleBase > 0)
			res.appendFormat(" scale-base=`%d`", scaleBase);
		if (align != Align.DEFAULT)
			res.appendFormat(" align=`%s`", Align.toString(align));
		res.append(">");
		// A null expression still gives an open and close tag pair with nothing inside.
		if (exp != null)
			res.append(exp);
		res.appendFormat("</%s>", tag);
		return res.toString();
	}
	
	@Override
	protected void renderQuestion() {
		// Resolves the stored name against the current page number of the item in host storage.
		String fileName = Media.seekForMedia(
				host.storage(), 
				host.itemBody().pageNum, 
				file
			);
		String filePath = host.storage().getAsTempFile(fileName);

		String style = "";
		// Left and right alignment float the image and put a margin on the side that faces the
		// text.
		if (align == Align.LEFT)
			style = "float: left; margin-right: 20px;";
		else if (align == Align.RIGHT)
			style = "float: right; margin-left: 20px;";

		boolean centered = align == Align.CENTER;

		int w = 0;
		int h = 0;
		
		ImageInfo imageInfo = new ImageInfo(filePath, true);
		// If the image cannot be read, w and h stay 0, and the tag is emitted with zero size.
		if (imageInfo.check()) {
			w = imageInfo.getWidth();
			h = imageInfo.getHeight();
		}
		imageInfo.close();
		w *= host.density();
		h *= host.density();

		// An image wider than the area is shrunk to the area width minus 20, keeping its aspect
		// ratio. Example: 800x400 in a 600-wide area becomes 580x290. scaleBase is cleared on the
		// field itself, so toString no longer writes it afterwards.
		if (w > host.areaWidth()) {
			int oldw = w;
			w = host.areaWidth() - 20;
			// Multiplies before dividing, so integer division loses as little precision as
			// possible.
			h = h * w / oldw;
			this.scaleBase = 0;
		}

		if (centered)
			res.append("<div style=`text-align: center;`>");
		
		TagImg imgTag = new TagImg(elementId, host.resolution());
		imgTag.setSize(w, h);
		imgTag.src = filePath;
		imgTag.scaleBase = scaleBase;
		imgTag.style = style + "vertical-align: middle;";
		res.append(imgTag.toString());
		
		if (centered)
			res.append("</div>");
	}

	/**
	 * The answer view is identical to the question view.
	 */
	@Override protected void renderAnswer() {
		renderQuestion();
	}

	@Override public byte checkAnswer() { return 100; }
	@Override public boolean isInteractive() { return false; }
	@Override public ComponentAnswer retrieveAnswer(String val) { return null; }
	@Override public void setAnswerFirstCorrect() { }
}
