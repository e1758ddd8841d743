/*
 * Implements a multiple-choice checkbox question. It reads options and correct indices from XML,
 * either from the legacy correct attribute or from option nodes, and writes them back in toString.
 * It renders question, answer and example tables as HTML. In the question table the checked state
 * travels as a bitmask in a hidden input, where bit i means option i, and retrieveAnswer decodes
 * that mask back into the answer's short list. Both the question table in question mode and the
 * answer table show options in answer.sequenceOrder, which createSequenceOrder prepares.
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

public class CheckboxComponent extends OptionsComponent
{
	public static final String TAG = "checkbox";
	/**
	 * Sprite offset in pixels: background-position -WIDTH shows the checked image, 0 the unchecked
	 * one.
	 */
	private final int WIDTH = 27;
	private final String ASSET = "assets/gadgets/checkbox.png";
	
    public boolean horizontal, border, inline;

	public CheckboxComponent()
	{
		elementId = String.format("chkbox%d", this.compId);
		tag = TAG;

		// The default constructor makes inline true, but the XML constructor sets it false unless
		// display is inline.
		horizontal = false;
		border = false;
		inline = true;	
	}
	
	public CheckboxComponent(XmlPullParser xpp) throws XmlPullParserException, IOException
	{
		this();
		
		String attr;
		// border is true only for a case-insensitive true; any other value gives false.
		attr = xpp.getAttributeValue(null, "border");
		if (attr != null)
			border = attr.equalsIgnoreCase("true");

		attr = xpp.getAttributeValue(null, "display");
		if (attr != null)
			this.inline = attr.equalsIgnoreCase("inline");
		else
			this.inline = false;
		
		attr = xpp.getAttributeValue(null, "orientation");
		if (attr != null)
			horizontal = attr.equalsIgnoreCase("horizontal");			

		attr = xpp.getAttributeValue(null, "example");
		if (attr != null)
			this.example = Boolean.valueOf(attr);
		
		// Shuffling defaults to on when the attribute is missing, and toString writes it only when
		// it is off.
		attr = xpp.getAttributeValue(null, "shuffle");
		if (attr != null)
			this.shuffleAnswers = Boolean.valueOf(attr);
		else
			this.shuffleAnswers = true;

		// ***  COMPATIBILITY MODE
		// *** read correct ONLY if it exists
		attr = xpp.getAttributeValue(null, "correct");
		if (attr != null)
		{
			obsolete_correct = true;
			// The legacy attribute lists 1-based option numbers separated by commas, stored
			// 0-based, so 1,3 becomes indices 0 and 2. A non-numeric entry throws
			// NumberFormatException out of the constructor.
			String[] split = attr.split(",");
			for (int i = 0; i < split.length; i++)
			{
				int tmp =  Short.parseShort(split[i]) - 1; // <--- NOTICE*** array index correction -  start with zero
				this.correct.add((short) tmp); 
			}
		}

		// ***  MODERN FORMAT FETCH OPTION FROM NODE
		getOptionsFromNode(xpp);
	}

	@Override
	public String toString()
	{
		StringBuilderEx res = new StringBuilderEx();
		res.appendFormat("<%s", tag);
		if (horizontal) res.append(" orientation=`horizontal`");
		if (border) res.append(" border=`true`");
		if (inline) res.append(" display=`inline`");
		if (example) res.append(" example=`true`");
		if (!shuffleAnswers) res.append(" shuffle=`false`");
		res.append(">\n");
		// Options are written in stored order, not the shuffled order, with correct ones flagged
		// by index.
		for (short i = 0; i < options.size(); i++)
		{
			res.append("<option");
			// *** save options by true sequence !
			if (correct.contains(i)) res.append(" correct=`true`");
			res.append(">");
			res.append(options.get(i));
			res.append("</option>\n");
		}
		res.appendFormat("</%s>", tag);
		
		return res.toString();
	}

	@Override
	protected void renderQuestion()
	{
		// In question mode each answered index sets its bit, so answers 0 and 2 give 1 | 4 = 5; in
		// other modes the mask stays 0 and every box is drawn unchecked.
		short ansRes = 0;
		if (this.host.mode() == IComponentHost.MODE.QUESTION)
		{
			for (Short i : this.answer.shortList())
				ansRes |= 1 << i;
		}

		res.appendFormat("<input id=`cb%d` type=`hidden` value=`%d`/>", compId, ansRes).appendLine();	// hidden field holding the checked options as a bitmask
		res.append("<table cellpadding=`1` cellspacing=`1`");		
		renderTableClassAndStyle();
		res.append(">\n");

		if (horizontal) res.append("<tr>");
		createSequenceOrder();
		for (short k = 0; k < options.size(); k++)
		{
			short s;
			// In question mode display slot k shows option sequenceOrder[k], otherwise the stored
			// order; ids and bits use the option index s, so clicks refer to the stored option.
			if (this.host.mode() == IComponentHost.MODE.QUESTION)
				s = this.answer.sequenceOrder[k]; else
					s = k;

			int bit = 1 << s;
			// checkbox name with option index appended as postfix
			String optId = String.format("cb%d_%d", compId, s);
			
			if (!horizontal) res.append("<tr>\n");
			res.append("<td class=`cbQuestion`>");
			res.appendFormat("<div class=`cbGadget` id=`%s` style=`", optId);
			res.appendFormat("background-image: url('%s');", 
					host.storage().getAsTempFile(this.ASSET));
			// A set bit shifts the sprite to -WIDTH, which draws the box as checked.
			if ((ansRes & bit) > 0) res.appendFormat(" background-position: %dpx;", -WIDTH);
			res.appendFormat("` onclick=`cbClick('%s', '%s');`></div>", optId, elementId);
			res.append("</td>");

			// no more <tr></tr> in horizontal mode ...
			res.appendFormat("<td class=`cbQuestion` onclick=`cbClick('%s', '%s');`>", optId, elementId);
			// The option's content is rendered through the host into the same buffer.
			this.host.parseRender(options.get(s), res);
			res.append("</td>");
			if (!horizontal) res.append("</tr>\n");
		}
		if (horizontal) res.append("</tr>");
		res.append("</table>\n");
	}

	@Override
	protected void renderAnswer()
	{
		res.append("<table cellpadding=`1` cellspacing=`1`");
		renderTableClassAndStyle();		
		res.append(">\n");
		if (horizontal) res.append("<tr>");
			
		createSequenceOrder();
		for (short k = 0; k < options.size(); k++)
		{
			// The answer view always follows sequenceOrder, whatever the host mode.
			short i = this.answer.sequenceOrder[k];
			String col;
			// The text cell is marked good or wrong by getOptionResult, and any other result keeps
			// the plain question style.
			switch (getOptionResult(i))
			{
			case GOOD:
				col = "cbGoodAnswer";
				break;
			case WRONG:
				col = "cbWrongAnswer";
				break;
			default:
				col = "cbQuestion";
				break;
			}

			if (!horizontal) res.append("<tr>");
			res.append("<td class=`cbQuestion`>");
			res.append("<div class=`cbGadget` style=`");
			res.appendFormat("background-image: url('%s'); ",
					host.storage().getAsTempFile(this.ASSET));
			res.appendFormat("background-position: %dpx;`>", 
					this.answer.shortList().indexOf(i) >=0 ? -WIDTH : 0);	// same as checked
			res.append("</div>");
			// no </tr> in horizontal mode ...
			res.append("</td>");

			res.appendFormat("<td class=`%s`>", col);
			this.host.parseRender(options.get(i), res);
			res.append("</td>");
			if (!horizontal) res.append("</tr>\n");
		}
		if (horizontal) res.append("</tr>");
		res.append("</table>\n");
	}
	
	@Override
	protected boolean renderExample()
	{
		res.append("<table cellpadding=`1` cellspacing=`1`");
		renderTableClassAndStyle();		
		res.append(">\n");
		if (horizontal) res.append("<tr>");
		// The example uses stored order and no answer: options with a GOOD result are drawn
		// checked in the good style, and all others are drawn plain.
		for (short k = 0; k < options.size(); k++)
		{
			String col;
			int offset;
			switch (getOptionResult(k))
			{
			case GOOD:
				col = "cbGoodAnswer";
				offset = -WIDTH;
				break;
			default:
				col = "cbQuestion";
				offset = 0;
				break;
			}

			if (!horizontal) res.append("<tr>");
			res.append("<td class=`cbQuestion`>");
			res.append("<div class=`cbGadget` style=`");
			res.appendFormat("background-image: url('%s'); ",
				host.storage().getAsTempFile(this.ASSET));
			res.appendFormat("background-position: %dpx;`>", offset);
			res.append("</div>");
			// no </tr> in horizontal mode
			res.append("</td>");

			res.appendFormat("<td class=`%s`>", col);
			this.host.parseRender(options.get(k), res);
			res.append("</td>");
			if (!horizontal) res.append("</tr>\n");
		}
		if (horizontal) res.append("</tr>");
		res.append("</table>\n");
		return true;
	}

	private void renderTableClassAndStyle()
	{
		res.appendFormat(" class=`%s`", this.border ? "cbBorder" : "cbNoBorder");
		// The left margin is one fiftieth of the screen width, so a width of 800 gives 16px;
		// inline tables get -webkit-inline-box and no margin.
		int w = Resolution.getWidth(host.resolution()) / 50; // margin defined as /50 of the width
		String s = String.format("margin-left: %dpx;", w);
		res.appendFormat(" style=`%s`", this.inline ? "display: -webkit-inline-box;" : s);
	}
	
	//	COMPONENT USER INPUT/OUTPUT
	// ------------------------------------------------------
	@Override
	public ComponentAnswer retrieveAnswer(String val) 
	{
		try
		{
			// The string is parsed before the list is cleared, so a non-numeric value leaves the
			// previous answer unchanged. Only bits 0 to 29 are read; for example, 5 yields indices
			// 0 and 2.
			int bits = Integer.parseInt(val);
			this.answer.shortList().clear();
			for (short i = 0; i < 30; i++)
			{
				if ((bits & (1 << i)) > 0) this.answer.shortList().add(i);  
			}
		} catch (NumberFormatException e) { }

		return this.answer;		
	}
}
