/*
 * Renders a list of options for the learner to put in order, then scores the result. The right
 * order is the options' stored order, so an answer is a permutation of option indices held in
 * answer.sequenceOrder. renderQuestion lays the rows out by that sequence, the page sends the
 * indices back to retrieveAnswer as a comma-separated string, and checkAnswer counts the indices
 * that stand at their own position. renderAnswer and renderExample share renderList, which marks
 * each row by comparing its index with its position.
 */
package visualize.components;

import data.StringBuilderEx;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import visualize.components.framework.ComponentAnswer;
import visualize.components.framework.OptionsComponent;

/**
 * Items to put in order: the options, in their right order, are shown shuffled (the first or last
 * kept in place when asked) and moved up and down. The answer is the order shown, kept as the
 * sequence order; the score is the share of items in their place.
 */
public class OrderingComponent extends OptionsComponent {
	public static final String TAG = "ordering-list";

	public boolean leaveFirst;
	public boolean leaveLast;

	public OrderingComponent() {
		elementId = String.format("ordering%d", compId);
		tag = TAG;
	}

	/**
	 * Attributes are read before getOptionsFromNode moves the parser off the start tag.
	 * Boolean.valueOf turns any value but a case-insensitive "true" into false, and an absent
	 * attribute keeps the default.
	 */
	public OrderingComponent(XmlPullParser xpp) throws XmlPullParserException, IOException {
		this();
		String attr;
		if ((attr = xpp.getAttributeValue(null, "example")) != null)
			example = Boolean.valueOf(attr);
		if ((attr = xpp.getAttributeValue(null, "leave-first")) != null)
			leaveFirst = Boolean.valueOf(attr);
		if ((attr = xpp.getAttributeValue(null, "leave-last")) != null)
			leaveLast = Boolean.valueOf(attr);
		getOptionsFromNode(xpp);
	}

	@Override public String toString() {
		StringBuilderEx res = new StringBuilderEx();
		res.appendFormat("<%s", tag);
		if (example) res.append(" example=`true`");
		if (leaveFirst) res.append(" leave-first=`true`");
		if (leaveLast) res.append(" leave-last=`true`");
		res.append(">\n");
		for (short i = 0; i < options.size(); i++)
			res.appendFormat("<option>%s</option>\n", options.get(i));
		res.appendFormat("</%s>", tag);
		return res.toString();
	}

	@Override protected void renderQuestion() {
		createSequenceOrder(leaveFirst, leaveLast);
		res.append("<table class=`olList` cellpadding=`1` cellspacing=`1`>");
		for (int k = 0; k < options.size(); k++) {
			// The row id carries the option index rather than the row position, so moving rows
			// keeps each id tied to its option.
			String optId = String.format("ol%d_%d", compId, answer.sequenceOrder[k]);
			res.appendFormat("<tr id=`%s`>", optId);
			res.appendFormat("<td class=`olMove` onclick=`olMove('%s', -1, '%s');`>&#9650;</td>", optId, elementId);
			res.appendFormat("<td class=`olMove` onclick=`olMove('%s', 1, '%s');`>&#9660;</td>", optId, elementId);
			res.append("<td class=`cbQuestion`>");
			host.parseRender(options.get(answer.sequenceOrder[k]), res);
			res.append("</td></tr>\n");
		}
		res.append("</table>\n");
	}

	/** The items in the order given, each with its right number; those out of place in red. */
	@Override protected void renderAnswer() {
		createSequenceOrder(leaveFirst, leaveLast);
		renderList(answer.sequenceOrder);
	}

	@Override protected boolean renderExample() {
		short[] seq = new short[options.size()];
		for (short i = 0; i < seq.length; i++)
			seq[i] = i;
		renderList(seq);
		return true;
	}

	private void renderList(short[] seq) {
		res.append("<table class=`olList` cellpadding=`1` cellspacing=`1`>");
		for (int k = 0; k < seq.length; k++) {
			// The number shown is the item's right position, counted from one. With seq {1,0,2}
			// the rows read 2., 1., 3., and the first two get olWrong.
			res.appendFormat("<tr><td class=`olNum`>%d.</td><td class=`%s`>", seq[k] + 1, seq[k] == k ? "olGood" : "olWrong");
			host.parseRender(options.get(seq[k]), res);
			res.append("</td></tr>\n");
		}
		res.append("</table>\n");
	}

	@Override public byte checkAnswer() {
		short[] seq = answer.sequenceOrder;
		// An example or an empty sequence scores full marks; a null sequence scores zero.
		if (example || seq != null && seq.length == 0)
			return 100;
		if (seq == null)
			return 0;
		int n = 0;
		for (int k = 0; k < seq.length; k++)
			if (seq[k] == k)
				n++;
		// This is a whole percentage, rounded down. For example, {0,2,1,3} has two items in place,
		// so 100*2/4 = 50; three items with one in place give 33.
		return (byte) (100 * n / seq.length);
	}

	@Override public void setAnswerFirstCorrect() {
		answer.sequenceOrder = new short[options.size()];
		for (short i = 0; i < options.size(); i++)
			answer.sequenceOrder[i] = i;
	}

	/** The order shown: the items' numbers, comma-separated. */
	@Override public ComponentAnswer retrieveAnswer(String val) {
		List<Short> list = splitToShorts(val);
		// A list of another length, or one holding -1, leaves the earlier answer as it was, and
		// the same answer object is returned either way.
		if (list.size() == options.size() && !list.contains((short) -1)) {
			answer.sequenceOrder = new short[list.size()];
			for (int k = 0; k < list.size(); k++)
				answer.sequenceOrder[k] = list.get(k);
		}
		return answer;
	}
}
