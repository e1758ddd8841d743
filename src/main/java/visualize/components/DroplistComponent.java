/*
 * Reads a droplist element into the example flag, shuffle flag, right options and option texts. It
 * renders them as an HTML select whose change sends the chosen option's index to
 * JavaBridge.storeAnswer, and retrieveAnswer turns that value back into the answer. toString
 * always writes the current form, marking correct on each option, so an old correct attribute is
 * never written back.
 */
package visualize.components;

import data.StringBuilderEx;
import data.io.XmlHelper;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import visualize.components.framework.ComponentAnswer;
import visualize.components.framework.OptionsComponent;

/**
 * A drop-down list in the text over its options; the chosen option's index is the answer, scored
 * as a radio's.
 */
public class DroplistComponent extends OptionsComponent {
	public static final String TAG = "droplist";

	public DroplistComponent() {
		elementId = String.format("droplist%d", compId);
		tag = TAG;
	}

	public DroplistComponent(XmlPullParser xpp) throws XmlPullParserException, IOException {
		this();
		String attr;
		if ((attr = xpp.getAttributeValue(null, "example")) != null)
			example = Boolean.valueOf(attr);
		if ((attr = xpp.getAttributeValue(null, "shuffle")) != null)
			shuffleAnswers = Boolean.valueOf(attr);
		// the old form: the right option's number, from 1
		if ((attr = xpp.getAttributeValue(null, "correct")) != null) {
			// Setting only marks the old form; an empty correct attribute adds no right option.
			obsolete_correct = true;
			// correct="2" adds index 1; a value that is not a number throws NumberFormatException
			// out of the constructor.
			if (attr.length() > 0)
				correct.add((short) (Short.parseShort(attr) - 1));
		}
		getOptionsFromNode(xpp);
	}

	@Override public String toString() {
		StringBuilderEx res = new StringBuilderEx();
		res.appendFormat("<%s", tag);
		if (example) res.append(" example=`true`");
		if (!shuffleAnswers) res.append(" shuffle=`false`");
		res.append(">\n");
		for (short i = 0; i < options.size(); i++) {
			res.append("<option");
			if (correct.contains(i)) res.append(" correct=`true`");
			res.appendFormat(">%s</option>\n", options.get(i));
		}
		res.appendFormat("</%s>", tag);
		return res.toString();
	}

	@Override protected void renderQuestion() {
		// Read before the options are listed; a negative value selects the blank first entry.
		short ans = answer.shortValue();
		createSequenceOrder();
		res.appendFormat("<select id=`%s` class=`dlQuestion` onchange=`JavaBridge.storeAnswer('%s', this.value);`>", elementId, elementId);
		// The blank entry's value is -1, and retrieveAnswer clears the answer when it gets -1.
		res.appendFormat("<option value=`-1`%s></option>", ans < 0 ? " selected=`selected`" : "");
		for (int k = 0; k < options.size(); k++) {
			// Options follow the shuffled sequence order, but each keeps its own index as value,
			// so the stored answer does not depend on the shuffle.
			short i = answer.sequenceOrder[k];
			res.appendFormat("<option value=`%d`%s>%s</option>", i, ans == i ? " selected=`selected`" : "", optionText(i));
		}
		res.append("</select>");
	}

	/** The chosen option, struck out when wrong and followed by the right one. */
	@Override protected void renderAnswer() {
		short ans = answer.shortValue();
		// The ans >= 0 check comes first, so no answer always goes to the wrong branch with the
		// no-answer text.
		if (ans >= 0 && correct.contains(ans))
			res.appendFormat("<span class=`spFrameGood`>%s</span>", optionText(ans));
		else {
			res.appendFormat("<span class=`spFrameWrong`>%s</span>", ans >= 0 ? optionText(ans) : getNoAnswerText(host.course().langSource));
			// Only the first right option is shown as the correction, even when correct holds more
			// than one.
			if (correct.size() > 0)
				res.appendFormat(" / <span class=`spFrameCorrect`>%s</span>", optionText(correct.get(0)));
		}
	}

	@Override protected boolean renderExample() {
		if (correct.size() > 0)
			res.appendFormat("<span class=`spFrameGood`><i>%s</i></span>", optionText(correct.get(0)));
		return true;
	}

	/** A select shows plain text only. */
	private String optionText(short i) {
		return XmlHelper.removeTAGs(options.get(i));
	}

	@Override public ComponentAnswer retrieveAnswer(String val) {
		try {
			// Text that is not a number is ignored and the earlier answer kept.
			int i = Integer.parseInt(val);
			// the empty entry takes the answer back
			if (i < 0)
				answer.shortList().clear();
			else
				answer.shortValue((short) i);
		} catch (NumberFormatException e) {}
		return answer;
	}
}
