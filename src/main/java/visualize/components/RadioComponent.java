/*
 * Single-choice option question: parses a radio tag's attributes and options from XML, writes them
 * back as tag text, and renders the options as an HTML table in question, answer or example mode.
 * The chosen option is kept as a zero-based index in answer.shortValue(), and correct options as
 * zero-based indexes in the inherited correct set. retrieveAnswer stores the index the page sends
 * back. Every render path gets the table's class and layout from renderTableClassAndStyle. The
 * question and answer paths call createSequenceOrder before reading answer.sequenceOrder, so the
 * order array exists before it is indexed.
 */
package visualize.components;

import data.StringBuilderEx;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import visualize.components.framework.ComponentAnswer;
import visualize.components.framework.OptionsComponent;
import visualize.helpers.Resolution;
import visualize.interfaces.IComponentHost;

public class RadioComponent extends OptionsComponent {
	public static final String TAG = "radio";
	/**
	 * The radio image of the chosen option is shifted left by this many pixels through
	 * background-position; all other options keep offset 0.
	 */
	private final int WIDTH = 27;
	private final String ASSET = "assets/gadgets/radio.png";
	private final String MARK_GOOD = "assets/gadgets/check_good.png";
	private final String MARK_WRONG = "assets/gadgets/check_wrong.png";

	public boolean horizontal;
	public boolean border;
	public boolean inline;
	public boolean showRadioButton;
	public boolean showAnswerIcon;
	public int additionalSpacing; // дополнительное вертикальное/горизонтальное пространство между опциями ответов
	
	public RadioComponent() {
		elementId = String.format("radio%d", compId);
		tag = RadioComponent.TAG;
		horizontal = false;
		border = false;
		inline = true;
		showRadioButton = true; // - показать стандартную радио-кнопку
		showAnswerIcon = true;  // - показать иконку верности ответа, если радио-кнопка скрыта
		additionalSpacing = 0;
	}

	/**
	 * Starts from the no-argument defaults and overrides only the attributes that are present. Two
	 * attributes have their own fallback: a missing display sets inline to false, unlike the
	 * default constructor, and a missing shuffle turns shuffling on.
	 */
	public RadioComponent(XmlPullParser xpp) throws XmlPullParserException, IOException {
		this();

		String attr;
		if ((attr = xpp.getAttributeValue(null, "border")) != null)
			border = attr.equalsIgnoreCase("true") ? true : false;
		if ((attr = xpp.getAttributeValue(null, "display")) != null)
			inline = attr.equalsIgnoreCase("inline") ? true : false;
		else
			inline = false;
		if ((attr = xpp.getAttributeValue(null, "orientation")) != null)
			horizontal = attr.equalsIgnoreCase("horizontal") ? true : false;
		if ((attr = xpp.getAttributeValue(null, "example")) != null)
			example = Boolean.valueOf(attr);
		if ((attr = xpp.getAttributeValue(null, "shuffle")) != null)
			shuffleAnswers = Boolean.valueOf(attr);
		else
			shuffleAnswers = true;
		if ((attr = xpp.getAttributeValue(null, "show-button")) != null)
			showRadioButton = Boolean.valueOf(attr);
		if ((attr = xpp.getAttributeValue(null, "show-icon")) != null)
			showAnswerIcon = Boolean.valueOf(attr);
		// Integer.valueOf throws an unchecked NumberFormatException on a non-numeric space value,
		// and it propagates out of the constructor.
		if ((attr = xpp.getAttributeValue(null, "space")) != null)
			additionalSpacing = Integer.valueOf(attr);

		// режим совместимости для тестов (если есть correct у радио-тега)
		if ((attr = xpp.getAttributeValue(null, "correct")) != null) {
			obsolete_correct = true;
			// An empty correct attribute only sets the compatibility flag. Otherwise the one-based
			// value is stored zero-based, so correct=`3` adds index 2.
			if (attr.length() > 0) {
				int tmp = Short.parseShort(attr) - 1;
				correct.add((short) tmp);
			}
		}
		
		// Called last, after every attribute has been taken from the current tag.
		getOptionsFromNode(xpp);
	}

	/**
	 * Writes only values that differ from the defaults, with backticks as attribute quotes.
	 * Correct options are written as per-option correct flags, so a tag parsed with the older
	 * correct attribute comes back in the per-option form.
	 */
	@Override public String toString() {
		StringBuilderEx res = new StringBuilderEx();
		res.appendFormat("<%s", tag);
		if (horizontal) res.append(" orientation=`horizontal`");
		if (border) res.append(" border=`true`");
		if (inline) res.append(" display=`inline`");
		if (example) res.append(" example=`true`");
		if (!shuffleAnswers) res.append(" shuffle=`false`");
		// show-icon is written only when the button is hidden; space is written whenever it is set.
		if (!showRadioButton) {
			res.append(" show-button=`false`");
			if (!showAnswerIcon) res.append(" show-icon=`false`");
		}
		if (additionalSpacing > 0)
			res.appendFormat(" space=`%d`", additionalSpacing);
		res.append(">\n");
		for (short i = 0; i < options.size(); i++) {
			res.append("<option");
			if (correct.contains(i)) res.append(" correct=`true`");
			res.append(">");
			res.append(options.get(i));
			res.append("</option>\n");
		}
		res.appendFormat("</%s>", tag);
		return res.toString();
	}
	
	/**
	 * Options appear in the shuffled sequence only in QUESTION mode; in any other mode they keep
	 * source order. Element ids carry the source index i, not the display position k, so a click
	 * maps back to the original option.
	 */
	@Override protected void renderQuestion() {
		short i, ansRes = answer.shortValue();
		String optId, optContentId;

		// Cellspacing is 1 plus the extra space, e.g. space=4 gives 5.
		res.appendFormat("<table cellpadding=`1` cellspacing=`%d`", 1 + additionalSpacing);
		renderTableClassAndStyle();
		res.append(">\n");

		if (horizontal) res.append("<tr>");
		
		// создаем порядок элементов, если он отсутствует (включая сам answer)
		createSequenceOrder();

		int k;
		for (k = 0; k < options.size(); k++) {
			i = (short) (host.mode() == IComponentHost.MODE.QUESTION ? answer.sequenceOrder[k] : k);
			optId = String.format("rd%d_%d", compId, i);
			optContentId = String.format("rdc%d_%d", compId, i);
			
			if (!horizontal) res.append("<tr>");
			if (showRadioButton) {				
				// нажатие на радио-кнопку отмечает её
				res.append("<td class=`cbQuestion`>");
				res.appendFormat("<div class=`rdGadget` id=`%s` style=`", optId);
				res.appendFormat("background-image: url('%s');", 
						host.storage().getAsTempFile(ASSET));
				// Only the option whose source index equals the stored answer gets the shifted
				// image.
				if (ansRes == i)
					res.appendFormat(" background-position: %dpx;", -WIDTH);
				res.appendFormat("` onclick=`rdClick('%s', '%s');`></div>", optId, elementId);
				res.append("</td>");
			}
			res.appendFormat("<td class=`cbQuestion` id=`%s` ", optContentId);
			// With the button shown, clicking the text acts as a click on the button; with it
			// hidden, the text cell's own id goes to rdContentClick instead.
			if (showRadioButton)
				res.appendFormat("onclick=`rdClick('%s', '%s');`>", optId, elementId);
			else
				res.appendFormat("onclick=`rdContentClick('%s', '%s');`>", optContentId, elementId);
			host.parseRender(options.get(i), res);
			res.append("</td>");
			if (!horizontal) res.append("</tr>\n");
		}
		if (horizontal) res.append("</tr>");
		res.append("</table>\n");
	}
	
	/**
	 * Unlike renderQuestion, walks answer.sequenceOrder whatever the host mode. getOptionResult
	 * sets each cell's class: GOOD and WRONG get their own styles, and any other result gets the
	 * plain question style. The button image still marks the stored answer.
	 */
	@Override protected void renderAnswer() {
		short i;
		String col;
		
		res.appendFormat("<table cellpadding=`1` cellspacing=`%d`", 1 + additionalSpacing);
		renderTableClassAndStyle();
		res.append(">\n");
		if (horizontal) res.append("<tr>");

		createSequenceOrder();
		for (int k = 0; k < options.size(); k++) {
			i = answer.sequenceOrder[k];
			switch (getOptionResult(i)) {
			case GOOD:
				col = "cbGoodAnswer";
				break;
			case WRONG:
				col = "cbWrongAnswer";
				break;
			default:
				col = "cbQuestion";
			}
			if (!horizontal) res.append("<tr>");
			if (showRadioButton) {
				res.append("<td class=`cbQuestion`>");
				res.append("<div class=`rdGadget` style=`");
				res.appendFormat("background-image: url('%s');", 
						host.storage().getAsTempFile(ASSET));
				res.appendFormat(" background-position: %dpx;`>",
						answer.shortValue() == i ? -WIDTH : 0);
				res.append("</div>");
				res.append("</td>");
			}
			res.appendFormat("<td class=`%s`>", col);
			// Icons take the place of the hidden button; an option that is neither GOOD nor WRONG
			// gets no icon.
			if (!showRadioButton && showAnswerIcon) {
				// добавить иконку, подтверждающую или опровергающую верность данного ответа
				if (col.equals("cbGoodAnswer"))	{
					res.appendFormat("<img class=`rdAnswerIcon` src=`%s`/>", 
							host.storage().getAsTempFile(MARK_GOOD));
				}
				else if (col.equals("cbWrongAnswer")) {
					res.appendFormat("<img class=`rdAnswerIcon` src=`%s`/>", 
							host.storage().getAsTempFile(MARK_WRONG));
				}
			}
			host.parseRender(options.get(i), res);				
			res.append("</td>");
			if (!horizontal) res.append("</tr>\n");
		}
		if (horizontal) res.append("</tr>");
		res.append("</table>\n");
	}

	/**
	 * Walks options in source order, without shuffling. Every option that getOptionResult reports
	 * as GOOD is drawn checked with the good style; all others are drawn plain.
	 */
	@Override protected boolean renderExample() {
		short k;
		String col, optId;
		boolean checked = false;
		
		res.appendFormat("<table cellpadding=`1` cellspacing=`%d`", 1 + additionalSpacing);
		renderTableClassAndStyle();
		res.append(">\n");

		if (horizontal) res.append("<tr>");
		for (k = 0; k < options.size(); k++) {
			switch (getOptionResult(k)) {
			case GOOD:
				col = "cbGoodAnswer";
				checked = true;
				break;
			default:
				col = "cbQuestion";
				checked = false;
			}
			optId = String.format("rd%d_%d", compId, k);
			if (!horizontal) res.append("<tr>");
			
			if (showRadioButton) {
				res.append("<td class=`cbQuestion`>");
				res.appendFormat("<div class=`rdGadget` id=`%s` style=`", optId);
				res.appendFormat("background-image: url('%s');",
						host.storage().getAsTempFile(ASSET));
				if (checked)
					res.appendFormat(" background-position: %dpx;`>", -WIDTH);
				else
					res.append(" background-position: 0px;`>");
				res.append("</div>");
				res.append("</td>");
			}
			
			res.appendFormat("<td class=`%s`>", col);
			if (!showRadioButton && showAnswerIcon) {
				// добавить иконку, подтверждающую или опровергающую верность данного ответа
				if (col.equals("cbGoodAnswer"))	{
					res.appendFormat("<img class=`rdAnswerIcon` src=`%s`/>", 
							host.storage().getAsTempFile(MARK_GOOD));
				}
				else if (col.equals("cbWrongAnswer")) {
					res.appendFormat("<img class=`rdAnswerIcon` src=`%s`/>", 
							host.storage().getAsTempFile(MARK_WRONG));
				}
			}
			host.parseRender(options.get(k), res);
			res.append("</td>");

			if (!horizontal) res.append("</tr>\n");
		}
		if (horizontal) res.append("</tr>");
		res.append("</table>\n");

		return true;
	}

	/**
	 * Adds the border class, then either inline display or a left margin of one fiftieth of the
	 * host width. For example, a width of 800 gives margin-left: 16px.
	 */
	private void renderTableClassAndStyle() {
		res.appendFormat(" class=`%s`", border ? "cbBorder" : "cbNoBorder");

		int w = Resolution.getWidth(host.resolution()) / 50;
		String s = String.format("margin-left: %dpx;", w);
		res.appendFormat(" style=`%s`", inline ? "display: -webkit-inline-box;" : s);
	}

	/**
	 * Takes the option index posted by the page. A non-numeric value is ignored and the previous
	 * answer kept. Either way, the same answer object is returned.
	 */
	@Override public ComponentAnswer retrieveAnswer(String val) {
		try {
			answer.shortValue((short) Integer.parseInt(val));
		} catch (NumberFormatException e) {}
		return answer;
	}
}
