/*
 * Models a sentence with optional translations keyed by language id, where -1 marks a translation
 * with no language given. The parsing constructor walks pull-parser events, taking the first
 * sentence and the first non-empty translation per language, until the closing "text" element.
 * renderQuestion picks the translation for the UI language or the unlabelled one, unless the
 * course's translation language differs from the UI language. With autoshow the translation is
 * rendered in place of the sentence. Without it, the sentence is rendered as a clickable span:
 * long translations are embedded hidden for trClick, and short ones are kept in trans, which play
 * shows as a toast.
 */
package visualize.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

import data.Language;
import data.MyApp;
import data.StringBuilderEx;
import data.Txt;
import data.io.XmlHelper;
import data.io.XmlPullParserHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import visualize.components.framework.AnyComponent;
import visualize.components.framework.ComponentAnswer;

@SuppressLint({ "UseSparseArrays", "DefaultLocale" })
public class TranslationComponent extends AnyComponent {
	static public final String TAG = "text";
	public String content;
	// Key -1 holds a translation that has no lang attribute.
	public HashMap<Integer, String> translations;
	public boolean autoshow;
	// Set by renderQuestion and read by play, so play needs a non-autoshow render to have run
	// first.
	private String trans;
	
	public TranslationComponent()  {
		translations = new HashMap<Integer, String>();
		elementId = String.format("translation%d", compId);
		tag = TAG;
	}
	
	public TranslationComponent(XmlPullParser xpp) throws XmlPullParserException, IOException  {
		this();
		String attr = xpp.getAttributeValue(null, "autoshow");
		if (attr != null)
        	this.autoshow = attr.toLowerCase().equals("true");
		
		int eventType = xpp.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String nodeName;
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				nodeName = xpp.getName();
				if ("sentence".equals(nodeName))  {
					this.content = XmlPullParserHelper.readInnerXml(xpp);
				}  
				else if ("translation".equals(nodeName))  {
					// Stays -1 when the lang attribute is absent, so that translation is stored
					// under the unlabelled key.
					int key = -1;
					attr = xpp.getAttributeValue(null, "lang");
					if (attr != null) {
						String lang = attr.trim().toLowerCase();
						key = Language.fromString(lang);
					}
					// The first translation for each language wins; later ones with the same key
					// are not stored.
					if (!this.translations.containsKey(key)) {
						String val = XmlPullParserHelper.readInnerXml(xpp);
						val = XmlHelper.unescapeEntities(val);
						// Empty translations are not stored, so containsKey later means there is
						// text to show.
						if (!Txt.isEmpty(val))
							this.translations.put(key, val);
					}
				}
				break;
			case XmlPullParser.END_TAG:
				nodeName = xpp.getName();
				// Stops at the closing "text" element, which leaves the parser on that end tag.
				if ("text".equals(nodeName))
					return;
				break;
			}
			eventType = xpp.next();
		}
	}

	public TranslationComponent(String content, String translation) {
		// -1 stores the translation as unlabelled.
		this(content, translation, -1);
	}
	
	public TranslationComponent(String content, String translation, int lang) {
		// Passes no second translation.
		this(content, translation, lang, null, -1);
	}
	
	public TranslationComponent(String content, String translation1, int lang1, String translation2, int lang2) {
		this();
		this.content = content;
		if (!Txt.isEmpty(translation1))
			this.translations.put(lang1, translation1);
		if (!Txt.isEmpty(translation2))
			this.translations.put(lang2, translation2);
	}

	@Override
	public String toString() {
		StringBuilderEx res = new StringBuilderEx();
		res.appendFormat("<%s", tag);
		if (this.autoshow)
			res.append(" autoshow=`true`");
		res.append(">");
		if (this.content != null)
			res.appendFormat("<sentence>%s</sentence>", this.content);
		else
			res.append("<sentence/>");	
		if (this.translations.size() > 0) {
			// HashMap iteration order is unspecified, so the translations may be written in a
			// different order from the input.
			for (int key : this.translations.keySet()) {
				String val = this.translations.get(key);
				if (key != -1)
					res.appendFormat("<translation lang=`%s`>%s</translation>", Language.toString(key), val);
				else
					res.appendFormat("<translation>%s</translation>", val);
			}
		}
		else
			res.append("<translation/>");
		res.appendFormat("</%s>", tag);
		return res.toString();
	}
	
	@Override protected void renderQuestion() {
		boolean show = true;
		int lang = -1;
		int uiLang = MyApp.prefs().getInt("course-lang", MyApp.app().locale());
		// lang stays -1 when the UI language has no translation, so the unlabelled one is used. If
		// the course names a translation language other than the UI language, nothing is shown.
		// Example: UI German, only an unlabelled translation, course translations French gives the
		// plain sentence.
		if (this.translations.containsKey(uiLang))
			lang = uiLang;
		else if (host.course().langTranslations != -1 && host.course().langTranslations != uiLang)
			show = false;

		if (show && this.translations.containsKey(lang)) {
			if (!this.autoshow) {
				// res serves as scratch space here to get the rendered translation text; it is
				// cleared again below.
				host.parseRender(this.translations.get(lang), res);
				// Both real and escaped <br> tags, with the whitespace after them, become single
				// spaces.
				Pattern p = Pattern.compile("<br[^<]*>\\s*");
				trans = p.matcher(res.toString()).replaceAll(" ");
				p = Pattern.compile("&lt;br/&gt;\\s*");
				trans = p.matcher(trans).replaceAll(" ");
				// The threshold is 200 characters of tag-free text. Short translations are
				// stripped to plain text for the toast, while long ones keep their markup for the
				// in-page span.
				boolean big = XmlHelper.removeTAGs(trans).length() > 200;
				if (!big)
					trans = XmlHelper.removeTAGs(trans);
				
				res.setLength(0);
				if (big) {
					res.append("<span class=`translation`");
					// The sentence goes in span _1 and the translation in span _2, which starts
					// hidden; a click calls trClick with the element id.
					res.appendFormat(" onclick=`trClick('%s')`>", elementId);
					res.appendFormat("<span id=`%s_1`>", elementId);
					host.parseRender(this.content, res);
					res.append("</span>");
					res.appendFormat("<span id=`%s_2` style=`display: none;` class=`trans`>", elementId);
					res.append(trans);
					res.append("</span>");
					res.append("</span>");
				}
				else {
					res.append("<span class=`translation`");
					// A short translation is reached by a click through JavaBridge.play with the
					// element id; play below shows trans.
					res.appendFormat(" onclick=`JavaBridge.play('%s')`>", elementId);
					host.parseRender(this.content, res);
					res.append("</span>");
				}
			}
			else {
				// Autoshow shows the translation text in place of the sentence.
				res.setLength(0);
				res.append("<span>");
				host.parseRender(this.translations.get(lang), res);
				res.append("</span>");
			}
			
		}
		else {
			res.append("<span>");
			host.parseRender(this.content, res);
			res.append("</span>");
		}
	}

	@Override protected void renderAnswer() {
		renderQuestion();
	}

	@Override
	public void play(Activity act) {
		// Translations longer than 100 characters get the long toast duration.
		int duration = trans.length() > 100 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		Toast t = Toast.makeText(act.getBaseContext(), trans.trim(), duration);
		// The toast's message TextView gets white text.
		TextView v = (TextView) t.getView().findViewById(android.R.id.message);
		v.setTextColor(Color.WHITE);
		t.show();
	}

	@Override public byte checkAnswer() { return 100; }
	@Override public boolean isInteractive() { return false; }
	@Override public ComponentAnswer retrieveAnswer(String val) { return null; }
	@Override public void setAnswerFirstCorrect() { }
}
