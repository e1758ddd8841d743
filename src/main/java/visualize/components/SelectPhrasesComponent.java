/*
 * Phrase-selection question: each option is rendered inline, and its core text becomes a clickable
 * phrase. The chosen options travel as an integer bitmask, with bit n standing for option n.
 * Rendering writes the current mask into a hidden input, and retrieveAnswer turns the mask sent
 * back into answer.shortList(). For each option, cutPrefix runs before cutSuffix, and together
 * they split the rendered text into leading characters, the clickable entity and trailing
 * characters. The order matters because cutSuffix works only on what cutPrefix leaves.
 */
package visualize.components;

import data.StringBuilderEx;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import visualize.components.framework.ComponentAnswer;
import visualize.components.framework.OptionsComponent;
import visualize.interfaces.IComponentHost;

public class SelectPhrasesComponent extends OptionsComponent {
	public static final String TAG = "select-phrases";

	public boolean strikeThrough;
	public boolean fullPhrases; // - опция целиком становится активной ссылкой, без отделения префикса и суффикса

	public SelectPhrasesComponent() {
		elementId = String.format("phrases%d", compId);
		tag = SelectPhrasesComponent.TAG;
		strikeThrough = false;
		fullPhrases = false;
	}
	
	/**
	 * A missing mode or full-phrases attribute keeps the false default, and so does any value
	 * other than strikethrough or true.
	 */
	public SelectPhrasesComponent(XmlPullParser xpp) throws XmlPullParserException, IOException {
		this();

		String attr;
		if ((attr = xpp.getAttributeValue(null, "mode")) != null)
			strikeThrough = attr.equalsIgnoreCase("strikethrough") ? true : false;
		if ((attr = xpp.getAttributeValue(null, "full-phrases")) != null)
			fullPhrases = attr.equalsIgnoreCase("true") ? true : false;
		
		getOptionsFromNode(xpp);
	}

	@Override public String toString() {
		StringBuilderEx res = new StringBuilderEx();
		res.appendFormat("<%s", tag);
		if (strikeThrough) res.append(" mode=`strikethrough`");
		if (fullPhrases) res.append(" full-phrases=`true`");
		res.appendLine(">");
		for (short i = 0; i < options.size(); i++) {
			res.append("<option");
			if (correct.contains(i)) res.append(" correct=`true`");
			res.appendFormat(">%s", options.get(i));
			res.appendLine("</option>");
		}
		res.appendFormat("</%s>", tag);
		return res.toString();
	}
	
	/**
	 * The mask is built only in QUESTION mode, so other modes show every phrase unselected. For
	 * example, chosen indexes 0 and 2 give 1|4 = 5 in the hidden input.
	 */
	@Override protected void renderQuestion() {
		int ansRes = 0, j;
		short i;
		String optId, s, entity;
		StringBuilderEx opt = new StringBuilderEx();

		// получить битовую маску выбранных ответов, если таковые имеются
		if (host.mode() == IComponentHost.MODE.QUESTION) {
			for (short sh : answer.shortList())
				ansRes |= 1 << sh;
		}

		res.appendFormat("<input id=`ph%d` type=`hidden` value=`%d`/>", compId, ansRes).appendLine();
		res.append("<span class=`phPhrase`>");
		for (i = 0; i < options.size(); i++) {
			j = 1 << i;
			optId = String.format("ph%d_%d", compId, i);

			if (i > 0) res.append(" ");

			opt.setLength(0);
			host.parseRender(options.get(i), opt);
			// Trace for the rendered text " (cat), ": cutPrefix emits " (", cutSuffix returns
			// "cat" as the link text, and "), " stays in opt to be appended after the link.
			res.append(cutPrefix(opt));
			entity = cutSuffix(opt);

			// An empty option gets no link, only the separator.
			if (entity.length() > 0) {
				// ссылка для выбора фразы
				s = strikeThrough ? "line-through" : "underline";
				res.appendFormat("<a href=`#` id=`%s`", optId);
				res.appendFormat(" onclick=`phClick('%s', '%s', '%s'); return false;`", optId, s, elementId);
				// s doubles as the phClick mode argument and as the text-decoration value of a
				// selected phrase.
				if ((j & ansRes) > 0)
					res.appendFormat(" style=`text-decoration: %s;`", s);
				res.appendFormat(">");
				res.append(entity);
				res.appendFormat("</a>");
			}
			res.append(opt).append("&nbsp;");
		}
		res.append("</span>");
	}
	
	/**
	 * Builds the mask from the stored answer in every mode and shows phrases as plain spans, not
	 * links. getOptionResult chooses the class, and chosen phrases get the underline or
	 * line-through decoration.
	 */
	@Override protected void renderAnswer() {
		int ansRes = 0;
		short i;
		String col, m, entity=null;
		StringBuilderEx opt = new StringBuilderEx();
		
		for (short sh : answer.shortList())
			ansRes |= 1 << sh;

		res.appendFormat("<input id=`ph%d` type=`hidden` value=`%d`/>", compId, ansRes);
		res.append("<span class=`phPhrase`>");
		for (i = 0; i < options.size(); i++) {
			if (i > 0) res.append(" ");

			opt.setLength(0);
			host.parseRender(options.get(i), opt);
			res.append(cutPrefix(opt));
			entity = cutSuffix(opt);

			if (entity.length() > 0) {
				m = strikeThrough ? "line-through" : "underline";
				res.append("<span");
				switch (getOptionResult(i)) {
				case GOOD:
					col = "phGoodAnswer";
					break;
				case WRONG:
					col = "phWrongAnswer";
					break;
				default:
					col = "phAnswer";
				}
				res.appendFormat(" class=`%s`", col);
				if (answer.shortList().contains(i))
					res.appendFormat(" style=`text-decoration: %s;`", m);
				res.appendFormat(">");
				res.append(entity);
				res.appendFormat("</span>");
			}
			res.append(opt).append("&nbsp;");
		}
		res.append("</span>");
	}

	// отрезает и возвращает начало опции до первой буквы, цифры или тега
	protected String cutPrefix(StringBuilderEx opt) {
		int k;
		String s;

		// With fullPhrases nothing is cut. If opt holds no letter, digit or '<', the result is
		// empty and opt is left whole, so cutSuffix then takes the entire text as the entity.
		if (!fullPhrases) {
			for (k = 0; k < opt.length(); k++) {
				switch (Character.getType(opt.charAt(k))) {
				case Character.UPPERCASE_LETTER:
				case Character.LOWERCASE_LETTER:
				case Character.DECIMAL_DIGIT_NUMBER:
					s = opt.substring(0, k); // выбрать префикс
					opt.delete(0, k);        // обрезать
					return s;
				default:
					// исключения
					if (opt.charAt(k) == '<') {
						s = opt.substring(0, k);
						opt.delete(0, k);
						return s;
					}
				}
			}
		}
		return "";
	}

	// отрезает и возвращает текст до последней буквы, цифры или тега включительно; в opt остаётся суффикс
	protected String cutSuffix(StringBuilderEx opt) {
		int k;
		String s;
		
		// Scans backwards, so the entity ends at the last letter, digit or '>', and a trailing tag
		// stays inside it. With fullPhrases, or when no such character exists, the whole remainder
		// is returned and opt is emptied, leaving no suffix.
		if (!fullPhrases) {
			for (k = opt.length(); k > 0; k--) {
				switch (Character.getType(opt.charAt(k-1))) {
				case Character.UPPERCASE_LETTER:
				case Character.LOWERCASE_LETTER:
				case Character.DECIMAL_DIGIT_NUMBER:
					s = opt.substring(0, k); // выбрать текст до суффикса
					opt.delete(0, k);        // обрезать
					return s;
				default:
					// исключения
					if (opt.charAt(k-1) == '>') {
						s = opt.substring(0, k);
						opt.delete(0, k);
						return s;
					}
				}
			}
		}
		s = opt.toString();
		opt.setLength(0);
		return s;
	}

	/**
	 * Rebuilds the list from the posted mask, e.g. 5 yields [0, 2]. A value of -1 clears the
	 * selection, and only bits 0 to 30 are read. A non-numeric value keeps the previous list,
	 * because parsing fails before the clear.
	 */
	@Override public ComponentAnswer retrieveAnswer(String val) {
		try {
			int bits = Integer.parseInt(val);
			answer.shortList().clear();
			if (bits != -1) {
				for (short i = 0; i < 31; i++) {
					if ((1 << i & bits) > 0)
						answer.shortList().add(i);
				}
			}
		} catch (NumberFormatException e) {}
		return answer;
	}
}
