package visualize.components.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * visualize.components.framework.ComponentAnswer - Components collect answers here
 */
public class ComponentAnswer {
    /**
     * Answer type
     */
    private enum TYPE {
        LIST,           // List of chosen items
        SLIST,          // Custom string items
        STRING          // Custom text
    }


    private List<Short> __list = new ArrayList<Short>();

    /**
     * Get answer - int list
     * @return List of shorts
     */
    public List<Short> shortList() {
        // Reading the list also switches the type to LIST, so a later stringValue() returns "" and
        // toString() prints the list.
        type = TYPE.LIST;
        return __list;
    }

    /**
     * Set answer - short int list
     * @param value Component answer
     */
    public void shortList(List<Short> value) {
        type = TYPE.LIST;
        // Keeps the caller's list itself, so later changes by either side are shared.
        this.__list = value;
    }


    private List<String> __slist = new ArrayList<String>();

    /**
     * Get answer - text list
     */
    public List<String> stringList() {
        type = TYPE.SLIST;
        return __slist;
    }

    /**
     * Set answer - text list
     * @param value text list
     */
    public void stringList(List<String> value) {
        type = TYPE.SLIST;
        this.__slist = value;
    }


    //-----
    private String __String = "";

    /**
     * Get answer - text
     */
    public String stringValue() {
        // Returns "" unless the last setter used was the string one, even when text is stored.
        return type == TYPE.STRING ? __String : "";
    }

    /**
     * Set answer - text
     * @param in Text value
     */
    public void stringValue(String in) {
        type = TYPE.STRING;
        this.__String = in;
    }


    /**
     * Get answer - int
     */
    public short shortValue() {
        // -1 means no value: either the type is not LIST or the list is empty.
        return type == TYPE.LIST && __list.size() > 0 ? __list.get(0) : (short) -1;
    }

    /**
     * Set answer - int
     * @param value int value
     */
    public void shortValue(short value) {
        type = TYPE.LIST;
        // Clears the current list object, which may be a list handed in through shortList(List).
        __list.clear();
        __list.add(value);
    }

    /**
     * Current type of answer
     */
    private TYPE type = TYPE.STRING;

    /**
     * Shuffled order of options
     */
    public short[] sequenceOrder = null;

    /**
     * Get currently shuffled order of answers
     * @return String presentation of the shuffle
     */
    public String getSequenceOrderString() {
        // Null gives ""; an order {2,0,1} gives "2,0,1".
        if (sequenceOrder == null)
            return "";
        else {
            StringBuilder res = new StringBuilder();
            for (int i = 0; i < sequenceOrder.length; i++) {
                if (i > 0)
                    res.append(',');
                res.append(sequenceOrder[i]);
            }
            return res.toString();
        }
    }

    /**
     * Return stored value
     * @return actual status
     */
    @Override
    public String toString() {
        switch (type) {
            case STRING:
                return __String;
            case LIST: {
                StringBuilder res = new StringBuilder();
                for (Short val : __list) {
                    if (res.length() > 0)
                        res.append(",");
                    res.append(val);
                }
                return res.toString();
            }
            case SLIST: {
                StringBuilder res = new StringBuilder();
                for (String val : __slist) {
                    if (res.length() > 0)
                        res.append(",");
                    res.append(val);
                }
                return res.toString();
            }
        }
        return "";
    }
}
