/*
 * Models a fill-in spelling exercise: the constructor reads the accepted answers (split on "|"),
 * the input width, case matching, the example flag, the charpad language and the inner text used
 * as a hint, and toString writes them back in the same element form. renderInit must run before
 * renderQuestion, because it fixes realWidth and normalizes the stored answer. The question view
 * is a text input that sends its value to JavaBridge.storeAnswer, which retrieveAnswer then trims
 * and tidies. checkAnswer compares the answer with each accepted answer after the same character
 * normalization. The answer and example views record the other accepted answers in tip, which play
 * shows as a toast.
 */
package visualize.components;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import data.Language;
import data.StringBuilderEx;
import data.Txt;
import data.io.XmlPullParserHelper;

import java.io.IOException;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import visualize.components.framework.AnyComponent;
import visualize.components.framework.ComponentAnswer;
import visualize.interfaces.IComponentHost;

public class SpellpadComponent extends AnyComponent {
	static public final String TAG = "spellpad";
	/**
	 * Accepted answers, in their stored order. When this is null or empty, checkAnswer gives full
	 * marks for any input.
	 */
	public String[] correct;
	public String defValue;
	/**
	 * Requested input width in ex units. It is only a lower bound; computeWidth derives realWidth
	 * from it.
	 */
	public int width;
	public boolean matchCase;
	public int charPad;
	protected int realWidth;
	private String tip;
	/**
	 * toString leaves out the width attribute while width equals this value.
	 */
	public final int DEF_WIDTH = 0;
	
	public SpellpadComponent() {
		elementId = String.format("spell%d", compId);
		tag = TAG;
		correct = null;
		defValue = "";
		width = 0;
		matchCase = false;
		charPad = Language.UNDEFINED;
	}
	
	public SpellpadComponent(XmlPullParser xpp) throws XmlPullParserException, IOException {
		this();
		String attr = xpp.getAttributeValue(null, "correct");
		// Splits on a literal pipe: "colour|color" gives two answers. String.split drops trailing
		// empty entries, so "a|b|" gives two answers, not three.
		if (attr != null)
			correct = attr.split("\\|");

		attr = xpp.getAttributeValue(null, "width");
		// Throws NumberFormatException when the attribute is not an integer.
		if (attr != null)
			this.width = Integer.parseInt(attr);
		
		attr = xpp.getAttributeValue(null, "matchcase");
		if (attr != null)
			this.matchCase = Boolean.parseBoolean(attr);
		
		attr = xpp.getAttributeValue(null, "example");
		if (attr != null)
			this.example = Boolean.parseBoolean(attr);
		
		attr = xpp.getAttributeValue(null, "charpad");
		if (attr != null)
			this.charPad = Language.fromString(attr);
		
		// Runs after all attribute reads, because reading the inner XML moves the parser off the
		// start tag where getAttributeValue works.
		defValue = XmlPullParserHelper.readInnerXml(xpp);
	}
	
	@Override
	public String toString() {
		StringBuilderEx res = new StringBuilderEx();
		res.appendFormat("<%s", tag);
		if (correct != null)
			res.appendFormat(" correct=`%s`", escapeString(Txt.join(correct, "|")));
		if (width != DEF_WIDTH)
			res.appendFormat(" width=`%d`", width);
		if (matchCase)
			res.append(" matchcase=`true`");
		if (example)
			res.append(" example=`true`");
		if (charPad != Language.UNDEFINED)
			res.appendFormat(" charpad=`%s`", Language.toString(charPad));
		
		// An empty or null hint gives a self-closing element.
		if (defValue != null && defValue.length() > 0)
			res.appendFormat(">%s</%s>", defValue, tag);
		else
			res.append("/>");
		return res.toString();
	}
	
	@Override
	protected void renderInit() {
		// Must run before rendering, because renderQuestion sizes the input from realWidth.
		computeWidth();
		answer.stringValue(convertSpecialChars(answer.stringValue()));
	}
	
	@Override
	protected void renderQuestion() {
		String val = "";
		// The typed value is prefilled only in question mode; in any other mode the input is
		// rendered empty.
		if (host.mode() == IComponentHost.MODE.QUESTION && answer.stringValue().length() > 0)
			val = answer.stringValue();

		res.append("<span class=`spFrameQuestion`>");
		if (defValue.length() > 0)
			res.appendFormat("<span class=`def`>(%s)</span> ", defValue);
		// The value is HTML-encoded so that quotes or angle brackets in the typed text cannot
		// break out of the attribute.
		res.appendFormat("<input type=`text` style=`width: %dex;` value=`%s` id=`%s` lang=`%s`", realWidth, encodeText(val), elementId, Language.toString(host.course().langTaught));
		res.appendFormat(" onchange=`JavaBridge.storeAnswer('%s', this.value);`", elementId);
		// Both handlers store the value, so the answer stays current after each keystroke as well
		// as on change.
		res.appendFormat(" onkeyup=`JavaBridge.storeAnswer('%s', this.value);`", elementId);
		res.append(" autocorrect=`off` autocomplete=`off` autocapitalize=`off` class=`spInputQuestion`/>");
		res.append("</span> ");
		
		// Example items never take the focus.
		if (host.mode() == IComponentHost.MODE.QUESTION && !this.example)
			host.focusElementId(elementId);
	}

	@Override
	protected void renderAnswer() {
		if (isAnswerCorrect())
			renderAnswerGood();
		else
			renderAnswerWrong();
	}

	protected void renderAnswerGood() {
		String typed = answer.stringValue();
		String ans = encodeText(typed);
		// With no accepted answers, the typed text itself is shown as good.
		if (correct == null || correct.length == 0) {
			res.appendFormat("<span class=`spFrameGood`>%s</span>", ans);
			return;
		}
		res.appendFormat("<span class=`%s`", correct.length > 1 ? "spFrameGood2" : "spFrameGood");
		if (correct.length > 1) {
			String[] others = new String[correct.length];
			// Shows the accepted spelling that matches the typed text, ignoring case, and puts the
			// rest in others; k only advances on a non-match. Example: correct {"colour","color"}
			// with typed "Color" gives ans "color" and others {"colour", null}.
			for (int i=0, k=0; i<correct.length; i++) {
				if (correct[i].equalsIgnoreCase(typed))
					ans = correct[i];
				else							// just show alternative answers
					others[k++] = correct[i];
			}
			tip = getListOfCorrectAnswers(others);
			res.appendFormat(" onclick=`JavaBridge.play('%s')`", elementId);
		}
		else
			ans = correct[0];
		res.appendFormat(">%s</span>", ans);
	}
	
	protected void renderAnswerWrong() {
		String ans = answer.stringValue();
		// An empty answer is replaced by the no-answer text for the course's source language.
		if (ans.length() == 0)
			ans = getNoAnswerText(host.course().langSource);
		else
			ans = encodeText(ans);
		
		res.append("<span class=`spFrameAnswer`>");
		res.appendFormat("<span class=`spFrameWrong`>%s</span> / ", ans);
		res.appendFormat("<span class=`%s`", correct.length > 1 ? "spFrameCorrect2" : "spFrameCorrect");
		// The first accepted answer is shown as the correction; any others go into the tip.
		ans = correct[0];
		if (correct.length > 1) {
			String[] others = new String[correct.length];
			// Starts at 1 so that the displayed answer is not repeated in the tip.
			for (int i=1, k=0; i<correct.length; i++) {
				others[k++] = correct[i];
			}
			tip = getListOfCorrectAnswers(others);
			res.appendFormat(" onclick=`JavaBridge.play('%s')`", elementId);
		}
		res.appendFormat(">%s</span>", ans);
		res.append("</span>");
	}

	@Override protected boolean renderExample() {
		res.appendFormat("<span class=`%s`", "spFrameGood");
		String ans = correct[0];
		if (correct.length > 1) {
			String[] others = new String[correct.length];
			for (int i=0, k=0; i<correct.length; i++) {
				// Leaves out only the answers equal, ignoring case, to the current answer value;
				// "(+)" then marks that more exist.
				if (!correct[i].equalsIgnoreCase(answer.stringValue()))
					others[k++] = correct[i];
			}
			tip = getListOfCorrectAnswers(others);
			res.appendFormat(" onclick=`JavaBridge.play('%s')`", elementId);
			ans += " (+)";
		}
		res.append(">");
		if (defValue != null && defValue.length() > 0)
			res.appendFormat("<span style=`text-decoration: line-through;`>%s</span> ", defValue);
		res.appendFormat("<i>%s</i></span>", ans);
		return true;
	}

	@Override
	public ComponentAnswer retrieveAnswer(String val) {
		if (val != null) {
			// Collapses runs of two or more whitespace characters after trimming: "  a   b "
			// becomes "a b". A null value leaves the stored answer unchanged.
			Pattern p = Pattern.compile("[\\s]{2,}");
			answer.stringValue(p.matcher(val.trim()).replaceAll(" "));
		}
		return answer;
	}

	@Override
	public void setAnswerFirstCorrect() {
		answer.stringValue(correct[0]);
	}
	
	@Override
	public byte checkAnswer() {
		// Examples always score 100; otherwise the result is 100 or 0, never partial.
		if (example)
			return 100;
		
		String ansHi = convertSpecialChars(answer.stringValue());
		String ansLo = ansHi.toLowerCase();
		if (correct == null || correct.length == 0)
			return 100;
		
		for (String correctAnswer : correct) {
			// Each accepted answer is trimmed and normalized like the input, so typed "don't"
			// matches a stored "don’t".
			correctAnswer = convertSpecialChars(correctAnswer.trim());
			if (matchCase) {
				if (ansHi.equals(correctAnswer))
					return 100;
			}
			else {
				if (ansLo.equals(correctAnswer.toLowerCase()))
					return 100;
			}
		}
		return 0;
	}

	protected String convertSpecialChars(String text) {
		if (text == null)
			return null;
		// Maps the backtick and typographic apostrophes and primes to an ASCII apostrophe.
		text = text.replace('`', '\'').replace('‘', '\'').replace('’', '\'').replace('‚', '\'').replace('‛', '\'').replace('´', '\''). replace('′', '\'');
		text = text.replace('“', '\"').replace('”', '\"').replace('„', '\"').replace('″', '\"');
		// Turns a literal &quot; entity into a plain double quote.
		text = text.replace("&quot;", "\"");
		
		// Unlike retrieveAnswer, this also replaces a single tab or newline with one space.
		Pattern p = Pattern.compile("\\s+");
		return p.matcher(text).replaceAll(" ");
	}
	
	static String encodeText(String text) {
		if (text == null)
			return "";
		// "&" is replaced first, so the ampersands that the later replacements insert are not
		// escaped a second time.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;").replace("`", "&#96;");
	}

	private void computeWidth() {
		// Takes the larger of width and the longest answer plus 2, then clamps to 6..22. Example:
		// width 0 with a 9-character answer gives 11; a 30-character answer gives 22; no answers
		// give 6.
		realWidth = this.width;
		if (this.correct != null)
			for (String c : this.correct)
				if (c != null && realWidth < c.length() + 2)
					realWidth = c.length() + 2;
		if (realWidth > 22)
			realWidth = 22;
		if (realWidth < 6)
			realWidth = 6;
	}

	// TODO: localization engine
	private String getListOfCorrectAnswers(String[] list) {
		// Puts the heading, a blank line, then one answer per line.
		return getCorrectAnswersText(host.course().langSource) + "\n\n" + Txt.join(list, "\n");
	}

	// TODO: localization engine
	private String getCorrectAnswersText(int lang) {
		// Any language not listed falls back to English.
		switch (lang) {
		case Language.GERMAN: return "Andere mögliche Antworten:";
		case Language.SPANISH: return "Otras respuestas posibles:";
		case Language.POLISH: return "Alternatywne odpowiedzi:";
		case Language.PORTUGUESE: return "Outras respostas possíveis:";
		case Language.FRENCH: return "D'autres réponses possibles:";
		default: return "Other possible answers:";
		}
	}
	
	@Override
	public void play(Activity act) {
		// Shows whatever tip the last answer or example render stored; only renders with more than
		// one accepted answer set it.
		Toast t = Toast.makeText(act.getBaseContext(), tip, Toast.LENGTH_SHORT);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}
}
