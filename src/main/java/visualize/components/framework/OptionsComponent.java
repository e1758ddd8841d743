package visualize.components.framework;

import data.io.XmlPullParserHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import visualize.interfaces.IComponentHost;

/**
 * visualize.components.framework.OptionsComponent
 * Base of components built from a list of options.
 */
public abstract class OptionsComponent extends AnyComponent {
    public final short MAX_DRAGS = 30;
    /**
     * Used options
     */
    public List<String> options = new ArrayList<String>();

    /**
     * Correct options
     */
    public List<Short> correct = new ArrayList<Short>();

    /**
     * Index of the next parsed option
     */
    private short num;

    protected boolean obsolete_correct;

    /**
     * Default constructor
     */
    public OptionsComponent() {
        answer.sequenceOrder = null;
        obsolete_correct = false;
        // Repeats the field initializer; subclass constructors run after this and may change it.
        shuffleAnswers = true;
    }

    /**
     * Shuffle options or not
     */
    public boolean shuffleAnswers = true;

    /**
     * Set the correct options as the current answer
     */
    @Override
    public void setAnswerFirstCorrect() {
        // The answer shares the correct list itself, so changing one changes the other.
        answer.shortList(correct);
    }

    /**
     * Correct answer judgment
     *
     * @return percentage of correct answer
     */
    @Override
    public byte checkAnswer() {
        byte res = 0;

        if (answer != null) {
            // An empty answer scores 100 only when no option is correct.
            if (answer.shortList().size() == 0) {
                if (correct.size() == 0)
                    res = 100;
            } else // mistakes reduce value for one correct answer
                if (example) {
                    res = 100;
                } else {
                    // Each correct option is worth 100 / correct.size(). With 3 correct, picking 2
                    // of them and 1 wrong gives 33.3+33.3-33.3, which rounds up to 34.
                    float p = 100.f / correct.size();
                    float r = 0;
                    for (Short idx : correct)
                        if (answer.shortList().indexOf(idx) >= 0)
                            r += p;
                    for (Short idx : answer.shortList())
                        if (correct.indexOf(idx) < 0)
                            r -= p;
                    // Penalty mode takes the share off each wrong pick a second time: with 3
                    // correct, 2 right and 1 wrong give 0.
                    if (host.isExamEvalPenality()) {
                        for (Short idx : answer.shortList())
                            if (correct.indexOf(idx) == -1) {
                                r -= p;
                            }
                    }
                    // Clamped at zero and rounded up, so the result always stays between 0 and
                    // 100.
                    if (r < 0) r = 0;
                    res = (byte) Math.ceil(r);
                }
        }

        return res;
    }

    /**
     * Mark an option for question and answer rendering
     */
    protected enum RESULT {
        WRONG,
        GOOD,
        UNUSED
    }

    /**
     * Get enum result on option for coloring or other render effects
     *
     * @param optNum option id
     * @return correct operation result
     */
    protected RESULT getOptionResult(short optNum) {
        // Correct options are GOOD whether or not they were chosen; WRONG means chosen but not
        // correct.
        return correct.indexOf(optNum) >= 0
                ? RESULT.GOOD
                : answer.shortList().indexOf(optNum) >= 0
                ? RESULT.WRONG
                : RESULT.UNUSED;
    }


    /**
     * Parse the options sub-tree of the current tag
     *
     * @param xpp input XML
     * @throws XmlPullParserException
     * @throws IOException
     */
    protected void getOptionsFromNode(XmlPullParser xpp)
            throws XmlPullParserException, IOException {
        String tag;

        if (xpp.getEventType() != XmlPullParser.START_TAG)
            throw new UnsupportedOperationException();
        tag = xpp.getName();
        // Options are numbered from zero per node, so correct holds positions in options.
        num = 0;

        int eventType = xpp.next();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    parseSingleOptionNode(xpp.getName(), xpp);
                    break;
                case XmlPullParser.END_TAG:
                    // Stops at the end tag with the same name as the start tag; a nested tag of
                    // that same name ends the scan early.
                    if (tag.equals(xpp.getName()))
                        return;
                    break;
            }
            eventType = xpp.next();
        }
    }

    /**
     * Parse current node
     *
     * @param tag XML tag
     * @param xpp input XML
     * @throws XmlPullParserException
     * @throws IOException
     */
    protected void parseSingleOptionNode(String tag, XmlPullParser xpp) throws XmlPullParserException, IOException {
        if ("option".equals(tag)) {
            String attr;

            if ((attr = xpp.getAttributeValue(null, "correct")) != null && attr.equalsIgnoreCase("true"))
                correct.add(num);

            options.add(XmlPullParserHelper.readInnerXml(xpp));

            ++num;
        }
    }

    /**
     * Create new or check sequence order
     */
    protected void createSequenceOrder() {
        createSequenceOrder(false, false);
    }

    /**
     * Create new or check sequence order
     */
    protected void createSequenceOrder(boolean leaveFirst, boolean leaveLast) {
        int length = options.size();
        // An order that was loaded is kept when its length matches; otherwise it is rebuilt.
        if (answer != null && (answer.sequenceOrder == null || answer.sequenceOrder.length != length)) {
            answer.sequenceOrder = new short[length];
            for (short i = 0; i < length; i++)
                answer.sequenceOrder[i] = i;

            if (shuffleAnswers && (host.mode() == IComponentHost.MODE.QUESTION || host.mode() == IComponentHost.MODE.ANSWER))
                for (short i = 0; i < length; i++) {   // Shuffle
                    int j = ComponentFactory.random.nextInt(length);

                    // Swaps touching a pinned end are skipped, so the first or last option keeps
                    // its place.
                    if (leaveFirst && (i == 0 || j == 0))
                        continue;
                    if (leaveLast && (i == length - 1 || j == length - 1))
                        continue;

                    short t = answer.sequenceOrder[i];
                    answer.sequenceOrder[i] = answer.sequenceOrder[j];
                    answer.sequenceOrder[j] = t;
                }
        }
    }

    /**
     * Split string numbers list to shorts
     *
     * @param list Comma separated list of values: 1,1,2,3, ...
     * @return Integer list
     */
    protected List<Short> splitToShorts(String list) {
        List<Short> res = new ArrayList<Short>();

        if (list != null)
            try {
                // Limit 100 keeps empty trailing items, which become -1; at most 100 items are
                // read.
                String[] sa = list.split("[,]", 100);
                for (String str : sa)
                    if (str.length() > 0) {
                        int val = Integer.parseInt(str);
                        res.add((short) val);
                    } else
                        res.add((short) -1);
            } catch (NumberFormatException ex) {
            }
        return res;
    }
}
