/*
 * Shows a link that, when tapped, asks the host to open another page of the same course in
 * PreviewPageActivity. It takes no answer: it reports itself non-interactive, returns no answer
 * and always scores 100.
 */
package visualize.components;

import activity.learn.PreviewPageActivity;

import android.app.Activity;
import android.content.Intent;

import data.StringBuilderEx;
import data.io.XmlPullParserHelper;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import visualize.components.framework.AnyComponent;
import visualize.components.framework.ComponentAnswer;

/**
 * A link to another page of the course (item-id), its label the tag's content; a tap shows that
 * page's answer side over this one.
 */
public class PreviewComponent extends AnyComponent {
	// PreviewPageActivity closes itself on a tap of a component with this tag
	public static final String TAG = "preview";

	public int itemId;
	public String label;

	public PreviewComponent() {
		elementId = String.format("preview%d", compId);
		tag = TAG;
		label = "";
	}

	public PreviewComponent(XmlPullParser xpp) throws XmlPullParserException, IOException {
		this();
		String s = xpp.getAttributeValue(null, "item-id");
		// A missing item-id leaves 0, which makes play do nothing; a value that is not a number
		// makes Integer.parseInt throw.
		if (s != null) itemId = Integer.parseInt(s);
		label = XmlPullParserHelper.readInnerXml(xpp);
	}

	@Override public String toString() {
		StringBuilderEx res = new StringBuilderEx();
		res.appendFormat("<%s item-id=`%d`>%s</%s>", tag, itemId, label, tag);
		return res.toString();
	}

	@Override protected void renderQuestion() {
		// Returning false keeps the browser from following href `#`, so the tap goes only through
		// JavaBridge.play with this element's id.
		res.appendFormat("<a href=`#` id=`%s` class=`preview` onclick=`JavaBridge.play('%s'); return false;`>", elementId, elementId);
		// A blank or whitespace-only label is replaced by a » sign so the link still has visible
		// text.
		if (label.trim().length() > 0)
			host.parseRender(label, res);
		else
			res.append("&#187;");
		res.append("</a>");
	}

	@Override protected void renderAnswer() {
		renderQuestion();
	}

	@Override public boolean isInteractive() { return false; }
	@Override public ComponentAnswer retrieveAnswer(String val) { return null; }
	@Override public void setAnswerFirstCorrect() { }
	@Override public byte checkAnswer() { return 100; }

	/** Opens the linked page. */
	@Override public void play(Activity act) {
		// Only positive page numbers open a page, and the host course's guid goes along so the
		// page is looked up in that course.
		if (itemId > 0) {
			Intent intent = new Intent(act.getBaseContext(), PreviewPageActivity.class);
			intent.putExtra("PAGE_NUM", itemId);
			intent.putExtra("GUID", host.course().guid);
			act.startActivity(intent);
		}
	}
}
