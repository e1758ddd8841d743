/*
 * Models a true/false question: the XML-tag constructor fills its settings, toString writes them
 * back as a tag, and the three render methods append HTML table markup to the inherited res
 * builder. The answer value uses 1 for true and 0 for false, the same coding as correct, and the
 * true gadget is always written before the false one. retrieveAnswer stores a submitted value,
 * setAnswerFirstCorrect fills in the right one, and checkAnswer scores whatever answer holds.
 */
package visualize.components;

import data.StringBuilderEx;

import org.xmlpull.v1.XmlPullParser;

import visualize.components.framework.AnyComponent;
import visualize.components.framework.ComponentAnswer;

public class TrueFalseComponent extends AnyComponent {

    // width of one frame in the radio sprite; shifting by it shows the checked state
    private final int WIDTH             = 27;
    /**
     * Sprite image for each radio gadget, resolved through host storage to a temp file every time
     * a gadget is written.
     */
    private final String ASSET          = "assets/gadgets/radio.png";
    public final static String TAG      = "true-false";

    public String trueText;
    public String falseText;
    public boolean displayLabels;

    /**
     * 1 when true is the right option and 0 when false is; short so it compares directly with
     * answer.shortValue().
     */
    public short correct;

    /**
     * Defaults are labels hidden and true as the correct option; the parsing constructor starts
     * from these.
     */
    public TrueFalseComponent() {
        super();
        elementId = String.format("truefalse%d", compId);
        tag = TAG;
        trueText = "true";
        falseText = "false";
        displayLabels = false;
        correct = 1;
    }

    /**
     * Attributes that are absent keep their defaults; Boolean.parseBoolean gives false for
     * anything but "true" in any case, so correct="yes" sets correct to 0.
     */
    public TrueFalseComponent(XmlPullParser xpp) {
        this();

        String attr = xpp.getAttributeValue(null, "true");
        if (attr != null) trueText = attr;

        attr = xpp.getAttributeValue(null, "false");
        if (attr != null) falseText = attr;

        attr = xpp.getAttributeValue(null, "correct");
        if (attr != null) correct = (short)(Boolean.parseBoolean(attr) ? 1 : 0);

        attr = xpp.getAttributeValue(null, "labels");
        if (attr != null) displayLabels = Boolean.parseBoolean(attr);

        attr = xpp.getAttributeValue(null, "example");
        if (attr != null) example = Boolean.parseBoolean(attr);
    }

    /**
     * Rebuilds the tag from the current fields; correct is always written, while labels and
     * example are written only when true.
     */
    @Override
    public String toString() {

        StringBuilderEx res = new StringBuilderEx();
        res.appendFormat("<%s", tag);

        if (trueText != null)
            res.appendFormat(" true=`%s`", escapeString(trueText));

        if (falseText != null)
            res.appendFormat(" false=`%s`", escapeString(falseText));

        // Any positive value writes true, so a correct other than 0 or 1 still serializes.
        res.appendFormat(" correct=`%s`", Boolean.toString(correct > 0));

        if (displayLabels)
            res.append(" labels=`true`");

        if (example)
            res.append(" example=`true`");

        res.append("/>");
        return res.toString().replace("`", "\"");
    }

    @Override
    protected void renderQuestion() {
        // Stays -1 for any answer other than 0 or 1, so neither gadget is drawn checked.
        short selected = -1;
        if (answer.shortValue() == 0) selected = 0;
        else if (answer.shortValue() == 1) selected = 1;

        res.append("<table cellpadding=`1` cellspacing=`1`><tr>");

        // Option 1 is the true choice; with compId 5 its id is "tf5_1", and rdClick gets it
        // together with elementId.
        int i = 1;
        String optId = String.format("tf%d_%d", compId, i);
        res.append("<td class=`cbQuestion`>");
        res.appendFormat("<div class=`rdGadget` id=`%s` style=`", optId);
        res.appendFormat("background-image: url('%s');", host.storage().getAsTempFile(ASSET));

        // Shifting the background by -27px shows the sprite's checked frame.
        if (selected == i)
            res.appendFormat(" background-position: %dpx;", -WIDTH);
        res.appendFormat("` onclick=`rdClick('%s', '%s');`></div>", optId, elementId);
        res.append("</td>");
        if (displayLabels) {
            res.append("<td class=`cbQuestion`>");
            res.appendFormat("<span onclick=`rdClick('%s', '%s');`>", optId, elementId);
            res.append(htmlText(trueText));
            res.append("</span>");
            res.append("</td>");
        }

        // Same markup for the false choice, whose id ends in "_0".
        i = 0;
        optId = String.format("tf%d_%d", compId, i);
        res.append("<td class=`cbQuestion`>");
        res.appendFormat("<div class=`rdGadget` id=`%s` style=`", optId);
        res.appendFormat("background-image: url('%s');", host.storage().getAsTempFile(ASSET));

        if (selected == i)
            res.appendFormat(" background-position: %dpx;", -WIDTH);
        res.appendFormat("` onclick=`rdClick('%s', '%s');`></div>", optId, elementId);
        res.append("</td>");
        if (displayLabels) {
            res.append("<td class=`cbQuestion`>");
            res.appendFormat("<span onclick=`rdClick('%s', '%s');`>", optId, elementId);
            res.append(htmlText(falseText));
            res.append("</span>");
            res.append("</td>");
        }
        res.append("</tr></table>");
    }

    @Override
    protected void renderAnswer() {
        String col1 = "cbQuestion";
        String col0 = "cbQuestion";

        // Any correct value other than 1 is treated as false being right.
        if (correct == 1) {
            col1 = "cbGoodAnswer";
            if (answer.shortValue() == 0) col0 = "cbWrongAnswer";
        }
        else {
            col0 = "cbGoodAnswer";
            if (answer.shortValue() == 1) col1 = "cbWrongAnswer";
        }

        res.append("<table cellpadding=`1` cellspacing=`1`><tr>");

        int i = 1;
        res.appendFormat("<td class=`%s`>", col1);
        res.append("<div class=`rdGadget` style=`");
        res.appendFormat("background-image: url('%s');", host.storage().getAsTempFile(ASSET));

        // Shows the user's own choice checked; these gadgets have no id or onclick, so the answer
        // view can't be changed.
        if (answer.shortValue() == i)
            res.appendFormat(" background-position: %dpx;", -WIDTH);
        res.append("`></div>");
        res.append("</td>");

        if (displayLabels) {
            res.appendFormat("<td class=`%s`>", col1);
            res.append(htmlText(trueText));
            res.append("</td>");
        }

        i = 0;
        res.appendFormat("<td class=`%s`>", col0);
        res.append("<div class=`rdGadget` style=`");
        res.appendFormat("background-image: url('%s');", host.storage().getAsTempFile(ASSET));

        if (answer.shortValue() == i)
            res.appendFormat(" background-position: %dpx;", -WIDTH);
        res.append("`></div>");
        res.append("</td>");

        if (displayLabels) {
            res.appendFormat("<td class=`%s`>", col0);
            res.append(htmlText(falseText));
            res.append("</td>");
        }

        res.append("</tr></table>");
    }

    @Override
    protected boolean renderExample() {
        String col1 = "cbQuestion";
        String col0 = "cbQuestion";

        if (correct == 1) {
            col1 = "cbGoodAnswer";
        } else {
            col0 = "cbGoodAnswer";
        }

        res.append("<table cellpadding=`1` cellspacing=`1`><tr>");

        int i = 1;
        res.appendFormat("<td class=`%s`>", col1);
        res.append("<div class=`rdGadget` style=`");
        res.appendFormat("background-image: url('%s');", host.storage().getAsTempFile(ASSET));

        if (correct == i)
            res.appendFormat(" background-position: %dpx;", -WIDTH);
        res.append("`></div>");
        res.append("</td>");

        if (displayLabels) {
            res.appendFormat("<td class=`%s`>", col1);
            res.append(htmlText(trueText));
            res.append("</td>");
        }

        i = 0;
        res.appendFormat("<td class=`%s`>", col0);
        res.append("<div class=`rdGadget` style=`");
        res.appendFormat("background-image: url('%s');", host.storage().getAsTempFile(ASSET));

        if (correct == i)
            res.appendFormat(" background-position: %dpx;", -WIDTH);
        res.append("`></div>");
        res.append("</td>");

        if (displayLabels) {
            res.appendFormat("<td class=`%s`>", col0);
            res.append(htmlText(falseText));
            res.append("</td>");
        }

        res.append("</tr></table>");
        return true;
    }

    @Override
    public ComponentAnswer retrieveAnswer(String val) {
        try {
            int v = Integer.parseInt(val);
            answer.shortValue((short) v);
        } catch (NumberFormatException e) { }
        return answer;
    }

    /**
     * Null gives an empty string; backticks are escaped too because this markup uses them as its
     * attribute quote character.
     */
    private static String htmlText(String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder(s.length());
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                case '`': sb.append("&#96;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public void setAnswerFirstCorrect() {
        answer.shortValue(correct);
    }

    @Override
    public byte checkAnswer() {
        byte result = 100;
        if (!example && answer.shortValue() != correct)
            result = 0;

        return result;
    }

}
