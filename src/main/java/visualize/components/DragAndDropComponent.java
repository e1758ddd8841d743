package visualize.components;

import data.StringBuilderEx;
import data.io.XmlPullParserHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import visualize.components.framework.ComponentAnswer;
import visualize.components.framework.OptionsComponent;
import visualize.interfaces.IComponentHost;

/**
 * A text with gaps, filled by dragging items from a pool below it, one item a gap. Each right
 * option stands in the text where its gap is; the other options are only in the pool. The answer
 * is the place of each item (its gap, or -1 in the pool); the score is the share of gaps filled
 * right (an item of the same text counts as right too).
 */
public class DragAndDropComponent extends OptionsComponent {
	public static final String TAG = "drag-drop";
	/**
	 * DOTALL lets option text span lines; the lazy .*? stops at the first </option>, so options
	 * cannot be nested.
	 */
	private static final Pattern OPTION = Pattern.compile("<option([^>]*)>(.*?)</option>", Pattern.DOTALL);

	/** the tag's content as written */
	public String content;
	/** the text before each gap, and after the last one */
	protected List<String> text = new ArrayList<String>();

	public DragAndDropComponent() {
		elementId = String.format("dragdrop%d", compId);
		tag = TAG;
	}

	public DragAndDropComponent(XmlPullParser xpp) throws XmlPullParserException, IOException {
		this();
		readAttributes(xpp);
		// The raw inner XML is kept so that toString writes the tag back unchanged.
		content = XmlPullParserHelper.readInnerXml(xpp);
		StringBuilder seg = new StringBuilder();
		Matcher m = OPTION.matcher(content);
		int from = 0;
		// Text between options collects in seg and each right option closes a gap: "A<option
		// correct="true">x</option>B<option>y</option>C" gives text [A, BC], correct [0], options
		// [x, y].
		while (m.find()) {
			seg.append(content, from, m.start());
			from = m.end();
			// Options past MAX_DRAGS are dropped, but the text around them is still kept, because
			// from has already moved past them.
			if (options.size() >= MAX_DRAGS)
				continue;
			// Only the exact text correct="true" in double quotes marks a right option;
			// lower-casing just lets other letter cases match.
			if (m.group(1).toLowerCase().contains("correct=\"true\"")) {
				correct.add((short) options.size());
				text.add(seg.toString());
				seg.setLength(0);
			}
			options.add(m.group(2));
		}
		// The text after the last gap, so text always has one entry more than correct.
		text.add(seg.append(content.substring(from)).toString());
	}

	protected void readAttributes(XmlPullParser xpp) {
		String attr;
		if ((attr = xpp.getAttributeValue(null, "example")) != null)
			example = Boolean.valueOf(attr);
		if ((attr = xpp.getAttributeValue(null, "shuffle")) != null)
			shuffleAnswers = Boolean.valueOf(attr);
	}

	protected void writeAttributes(StringBuilderEx res) {
		res.appendFormat("<%s", tag);
		if (example) res.append(" example=`true`");
		// shuffle is written only when it is off.
		if (!shuffleAnswers) res.append(" shuffle=`false`");
		res.append(">");
	}

	@Override public String toString() {
		StringBuilderEx res = new StringBuilderEx();
		writeAttributes(res);
		res.append(content);
		res.appendFormat("</%s>", tag);
		return res.toString();
	}

	// The places (gaps or zones) and their items
	// -----------------------------------------------
	protected int places() {
		// One place for each right option.
		return correct.size();
	}

	/** How many items the place takes. */
	protected int capacity(int place) {
		return 1;
	}

	protected boolean isRight(short item, int place) {
		// Compares texts, so another option with the same text put in the gap also counts as
		// right.
		return options.get(item).equals(options.get(correct.get(place)));
	}

	protected int rightPlace(short item) {
		// -1 for an option that belongs in no gap, which is the same value as the pool.
		return correct.indexOf(item);
	}

	/** The place the item was put in, -1 for the pool. */
	protected int placeOf(short item) {
		List<Short> list = answer.shortList();
		// Items beyond the stored list, e.g. before any answer, count as in the pool.
		return item < list.size() ? list.get(item) : -1;
	}

	// Render
	// -----------------------------------------------
	@Override protected void renderQuestion() {
		// sequenceOrder must exist before the pool loop below reads it.
		createSequenceOrder();
		// the item dragged floats over the page; the page's touches move and drop it
		host.addFooterHtml(String.format("<div id=`ddf%d` class=`ddFloat`></div>", compId));
		host.addOnTouchMoveCall("ddMove(window.event);");
		host.addOnTouchEndCall("ddEnd(window.event);");
		renderPlaces();
		res.appendFormat("<div id=`ddp%d` class=`ddPool`>", compId);
		// The pool shows only unplaced items, in the shuffled order.
		for (int k = 0; k < options.size(); k++)
			if (placeOf(answer.sequenceOrder[k]) < 0)
				renderItem(answer.sequenceOrder[k]);
		res.append("</div>\n");
	}

	protected void renderPlaces() {
		for (int g = 0; g < text.size(); g++) {
			host.parseRender(text.get(g), res);
			// The last text has no gap after it.
			if (g < places()) {
				// data-max is 1 because each gap takes one item, as capacity says.
				res.appendFormat("<span id=`ddt%d_%d` class=`ddGap` data-max=`1`>", compId, g);
				renderPlaced(g);
				res.append("</span>");
			}
		}
	}

	protected void renderPlaced(int place) {
		for (short i = 0; i < options.size(); i++)
			if (placeOf(i) == place)
				renderItem(i);
	}

	private void renderItem(short i) {
		res.appendFormat("<span id=`dd%d_%d` class=`ddItem` ontouchstart=`ddStart(event, this, %d, '%s');`>", compId, i, compId, elementId);
		host.parseRender(options.get(i), res);
		res.append("</span>");
	}

	/** Each gap with the item put in it: struck out when wrong and followed by the right one. */
	@Override protected void renderAnswer() {
		renderFilled(true);
	}

	@Override protected boolean renderExample() {
		renderFilled(false);
		return true;
	}

	private void renderFilled(boolean given) {
		for (int g = 0; g < text.size(); g++) {
			host.parseRender(text.get(g), res);
			if (g < places()) {
				// An example shows the right option; an answer shows the item placed in the gap,
				// the last one found if there are several.
				short got = given ? -1 : correct.get(g);
				for (short i = 0; given && i < options.size(); i++)
					if (placeOf(i) == g)
						got = i;
				if (got >= 0 && isRight(got, g))
					renderMarked("spFrameGood", got);
				else {
					// An empty gap shows the no-answer text, struck out, before the right option.
					if (got >= 0)
						renderMarked("spFrameWrong", got);
					else
						res.appendFormat("<span class=`ddItem spFrameWrong`>%s</span>", getNoAnswerText(host.course().langSource));
					renderMarked("spFrameCorrect", correct.get(g));
				}
			}
		}
	}

	protected void renderMarked(String cls, short i) {
		res.appendFormat("<span class=`ddItem %s`>", cls);
		host.parseRender(options.get(i), res);
		res.append("</span>");
	}

	/** No text selection while items are dragged. */
	@Override public String renderStyle(IComponentHost host) {
		// Only while answering, since the other modes have nothing to drag.
		return host.mode() == IComponentHost.MODE.QUESTION ? "body { -webkit-user-select: none; user-select: none; -webkit-touch-callout: none; }" : "";
	}

	// Answer
	// -----------------------------------------------
	@Override public byte checkAnswer() {
		int right = 0, gaps = 0;
		for (int p = 0; p < places(); p++)
			gaps += capacity(p);
		// Examples, and texts with no gaps, always score full.
		if (example || gaps == 0)
			return 100;
		for (short i = 0; i < options.size(); i++) {
			int p = placeOf(i);
			// p < places() ignores places beyond the current gaps.
			if (p >= 0 && p < places() && isRight(i, p))
				right++;
		}
		// Integer percent, rounded down: 2 of 3 gaps right gives 200 / 3 = 66.
		return (byte) (100 * right / gaps);
	}

	@Override public void setAnswerFirstCorrect() {
		List<Short> list = new ArrayList<Short>();
		// Each right option goes to its own gap; every other option goes to the pool (-1).
		for (short i = 0; i < options.size(); i++)
			list.add((short) rightPlace(i));
		answer.shortList(list);
	}

	/** Each item's place, comma-separated in the items' order: a gap's number or -1. */
	@Override public ComponentAnswer retrieveAnswer(String val) {
		List<Short> list = splitToShorts(val);
		// If no numbers come out of val, the previous answer is kept.
		if (list.size() > 0)
			answer.shortList(list);
		return answer;
	}
}
