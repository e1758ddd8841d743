package visualize.components.framework;

import android.app.Activity;

import data.StringBuilderEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import visualize.interfaces.IComponentHost;

/**
 * visualize.components.framework.AnyComponent - base of components rendered into HTML by a host
 */
public abstract class AnyComponent {
    protected int compId;

    /**
     * Default constructor
     */
    public AnyComponent() {
        // Ids come from a shared static counter, so they are unique only until
        // ComponentFactory.reset() sets it back to zero.
        compId = ComponentFactory.componentId++;
        answer = new ComponentAnswer();
    }

    /**
     * Get html text for the host's current mode
     * @param host - HTML-based visualizer
     * @return - interpreted HTML code
     */
    public String render(IComponentHost host) {
        // A fresh builder on every call, so repeated renders never accumulate output from earlier
        // calls.
        res = new StringBuilderEx();
        this.host = host;
        // renderInit runs after host is set, so subclasses can read the mode and settings there.
        renderInit();
        switch (host.mode()) {
            case QUESTION:
                // Example components try their own rendering first; the normal question or answer
                // path runs only when renderExample returns false.
                if (!example || !renderExample())
                    renderQuestion();
                break;
            case ANSWER:
                if (!example || !renderExample())
                    renderAnswer();
                break;
        }
        // Subclasses may write backticks for attribute quotes; every backtick becomes a double
        // quote, including any inside literal text.
        return res.toString().replace("`", "\"");
    }

    protected void renderInit() {
    }

    protected boolean renderExample() {
        return false;
    }


    protected abstract void renderQuestion();

    protected abstract void renderAnswer();


    protected IComponentHost host;
    protected StringBuilderEx res;

    public String elementId;
    public String tag;

    public boolean example = false;


    // Questions and answers:
    // -----------------------------------------------
    protected ComponentAnswer answer;

    /**
     * Get filled in answer
     * @return visualize.components.framework.ComponentAnswer
     */
    public ComponentAnswer getAnswer() {
        return answer;
    }

    /**
     * Load the answer stored for this element id
     * @param answers answers by element id
     */
    public void loadAnswer(Map<String, ComponentAnswer> answers) {
        // A missing id keeps the current answer, which is the empty one from the constructor.
        if (answers.containsKey(elementId))
            answer = answers.get(elementId);
    }

    /**
     * Retrieve answer from the given value
     * @param value answer source
     * @return component answer
     */
    public abstract ComponentAnswer retrieveAnswer(String value);

    /**
     * Correct answer judgment
     * @return percentage of correct answer
     */
    public abstract byte checkAnswer();

    /**
     * Correct answer judgment
     * @return true when 100% correct
     */
    public boolean isAnswerCorrect() {
        // Only an exact 100 counts; any partial score, even 99, is false.
        return checkAnswer() == 100;
    }

    /**
     * The component wants to disable text selecting
     * @return true - disable text selection
     */
    public boolean isDisableTextSelecting() {
        return false;
    }

    /**
     * Check that component is active and interactive
     * @return true - the component is interactive
     */
    public boolean isInteractive() {
        return !example;
    }

    /**
     * Escape quotes in text
     * @param txt input text
     * @return escaped text
     */
    protected String escapeString(String txt) {
        // Null passes through unchanged; double quotes are replaced before single quotes, and
        // ampersands are left as they are.
        return txt == null ? null : txt.replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Unescape quotes in text
     * @param txt input text
     * @return unescaped text
     */
    protected String unescapeString(String txt) {
        return txt == null ? null : txt.replace("&quot;", "\"").replace("&apos;", "'");
    }

    /**
     * Escape text array, skipping empty items
     * @param txt input texts
     * @return escaped text
     */
    protected String[] escapeArray(String[] txt) {
        String[] res;
        if (txt == null)
            res = null;
        else {
            List<String> ar = new ArrayList<>();
            // Null and empty items are dropped, so the result can be shorter than the input and
            // indexes may shift.
            for (String str : txt)
                if (str != null && str.length() != 0)
                    ar.add(escapeString(str));
            res = ar.toArray(new String[0]);
        }
        return res;
    }

    /**
     * Text shown when there is no answer
     * @param ln Language
     * @return placeholder text
     */
    protected String getNoAnswerText(int ln) {
        return "-";
    }

    /**
     * Body style
     * @param host Component container
     * @return CSS styles
     */
    public String renderStyle(IComponentHost host) {
        return "";
    }

    /**
     * Set the first correct answer as the current answer
     */
    public abstract void setAnswerFirstCorrect();


    /**
     * Debug text
     * @return Auxiliary text
     */
    @Override
    public abstract String toString();

    /**
     * Playable components
     * @param activity Playing activity
     */
    public void play(Activity activity) {
    }
}
