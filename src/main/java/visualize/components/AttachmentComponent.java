/*
 * Models an attachment tag in item content. It is read from XML attributes, written back to the
 * backtick-quoted tag form by toString, and rendered as an HTML link with optional alignment and
 * icon. It takes no input: the answer view repeats the question view, retrieveAnswer returns null
 * and checkAnswer always returns 100.
 */
package visualize.components;

import data.StringBuilderEx;
import data.template.areas.Align;

import org.xmlpull.v1.XmlPullParser;

import visualize.components.framework.AnyComponent;
import visualize.components.framework.ComponentAnswer;
import visualize.helpers.TagImg;

public class AttachmentComponent extends AnyComponent
{
	public static final String TAG = "attachment";
	
   	public String file;
   	public String fileName;
	public String text;
	public boolean open;
	public boolean save;
	public boolean icon;
	public Align align;
	
	public AttachmentComponent()
	{
		// The element id is built from compId, for example attachment7 for compId 7, and is shared
		// by the link and its icon image.
		elementId = String.format("attachment%d", this.compId);
		tag = TAG;
		
		file = null;
		fileName = null;
		text = null;
		open = false;
		save = false;
		icon = false;
		align = Align.DEFAULT;
	}

	/**
	 * Attributes that are absent keep the defaults set by this(); the flags use parseBoolean, so
	 * any value other than a case-insensitive true gives false.
	 */
	public AttachmentComponent(XmlPullParser xpp)
	{
		this();
		
		String attr;
		attr = xpp.getAttributeValue(null, "file");
		if (attr != null)
			this.file = attr;
		attr = xpp.getAttributeValue(null, "text");
		if (attr != null)
			this.text = attr;
		attr = xpp.getAttributeValue(null, "file-name");
		if (attr != null)
			this.fileName = attr;
		attr = xpp.getAttributeValue(null, "open");
		if (attr != null)
			this.open = Boolean.parseBoolean(attr);
		attr = xpp.getAttributeValue(null, "save");
		if (attr != null)
			this.save = Boolean.parseBoolean(attr);
		attr = xpp.getAttributeValue(null, "icon");
		if (attr != null)
			this.icon = Boolean.parseBoolean(attr);
		attr = xpp.getAttributeValue(null, "align");
		if (attr != null)
			this.align = Align.fromString(attr);
	}

	@Override
	public String toString()
	{
		StringBuilderEx res = new StringBuilderEx();
		res.appendFormat("<%s", this.tag);
		if (this.file != null) res.appendFormat(" file=`%s`", this.file);
		if (this.fileName != null) res.appendFormat(" file-name=`%s`", this.fileName);
		if (this.text != null) res.appendFormat(" text=`%s`", this.text);
		// open and save are written as alternatives: when both are set, only open is written out.
		if (this.open) res.append(" open=`true`");
		else
		if (this.save) res.append(" save=`true`");
		if (this.icon) res.append(" icon=`true`");
		// The default alignment is left out, so a reparsed tag falls back to Align.DEFAULT.
		if (this.align != Align.DEFAULT) res.appendFormat(" align=`%s`", Align.toString(this.align));
		res.append("/>");
		
		return res.toString();
	}
	
	@Override
	protected void renderQuestion()
	{
		// LEFT and RIGHT float the link with a margin on the side that faces the text, CENTER
		// wraps it in a centered div, and any other value adds no style.
		String style = "";
		if (align == Align.LEFT) style = "float: left; margin-right: 20px;"; else
		if (align == Align.RIGHT) style = "float: right; margin-left: 20px;";
		
		if (align == Align.CENTER) res.append("<div style=`text-align: center;`>");
		// The onclick handler only returns false, so the link does not follow its # href.
		res.appendFormat("<a href=`#` id=`%s` title=`%s` style=`%s` onclick=`", elementId, escapeHtml(fileName), style);
		res.append(" return false;`>");
		if (icon) renderIcon();
		res.appendFormat("<span>&nbsp;%s</span>", escapeHtml(text));
		res.append("</a>");
		if (align == Align.CENTER) res.append("</div>");
	}

	@Override
	protected void renderAnswer()
	{
		renderQuestion();
	}
	
	@Override
	public boolean isInteractive() { return false; }

	/**
	 * Backticks are escaped too, because the generated markup quotes its attributes with
	 * backticks.
	 */
	private static String escapeHtml(String value)
	{
		if (value == null)
			return null;
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;").replace("`", "&#96;");
	}

	private void renderIcon()
	{
		// The icon size depends on resolution: 32 for RES_1024, 24 for RES_720 and RES_800, and 16
		// otherwise; for example, RES_800 loads assets/gadgets/attachment24.png.
		int size = 16;
		switch (host.resolution())
		{
		case RES_1024:
			size = 32;
			break;
		case RES_720:
		case RES_800:
			size = 24;
			break;
		default:
			break;
		}
		String path = String.format("assets/gadgets/attachment%d.png", size);
		String src = host.storage().getAsTempFile(path);  
		
		TagImg img = new TagImg(this.elementId, host.resolution());
		img.src = src;
		img.style = "vertical-align: middle";
		this.res.append(img.toString());
	}

	//	COMPONENT USER INPUT/OUTPUT
	// ------------------------------------------------------
	@Override
	public ComponentAnswer retrieveAnswer(String val) { return null; }
	@Override
	public void setAnswerFirstCorrect()	{
	}
	@Override
	public byte checkAnswer() { return 100; }
}
