/*
 * Enumerates the kinds of course item, each with an integer code used for storage and a short name
 * used in text, and classifies them. fromInt and fromString both fall back to EXERCISE_REPEATIBLE
 * for anything they do not recognise, so unknown input never fails. castExam switches a type
 * between its exercise form and its exam form.
 */
package data.course.items;

import data.database.IToInt;

public enum ItemType implements IToInt {
    /**
     * The codes are not consecutive, and fromInt matches on the code, not on the ordinal.
     */
    EXERCISE_REPEATIBLE(0),
    EXERCISE_ONCE(1),
    PRESENTATION(5),
    EXAM_DEFINITION(7),
    EXAM_TEST(9),
    EXAM_PRESENTATION(11),
    EXAM_GROUP(16);

    private int num;

    ItemType(int value) {
        num = value;
    }

    public int toInt() {
        return num;
    }

    /**
     * Example: 2 is not a code, so fromInt(2) returns EXERCISE_REPEATIBLE.
     */
    public static ItemType fromInt(int value) {
        for(ItemType iType : values()) {
            if (iType.num == value)
                return iType;
        }
        return EXERCISE_REPEATIBLE;
    }

    /**
     * Each type maps to a distinct short name, which fromString maps back to the same type.
     */
    public static String toString(ItemType type) {
        String name;
        switch (type) {
            case PRESENTATION:
                name = "pres";
                break;
            case EXAM_DEFINITION:
                name = "exam";
                break;
            case EXAM_TEST:
                name = "etest";
                break;
            case EXAM_PRESENTATION:
                name = "epres";
                break;
            case EXAM_GROUP:
                name = "egroup";
                break;
            case EXERCISE_REPEATIBLE:
                name = "exercise";
                break;
            case EXERCISE_ONCE:
                name  ="once";
                break;
            default:
                name = "exercise";
                break;
        }
        return name;
    }

    /**
     * Case-insensitive inverse of toString; "exercise", null and any unknown name all give
     * EXERCISE_REPEATIBLE.
     */
    public static ItemType fromString(String name) {
        if (name == null)
            return EXERCISE_REPEATIBLE;
        name = name.toLowerCase();
        ItemType type;
        if ("pres".equals(name))
            type = PRESENTATION;
        else
        if ("exam".equals(name))
            type = EXAM_DEFINITION;
        else
        if ("etest".equals(name))
            type= EXAM_TEST;
        else
        if ("epres".equals(name))
            type= EXAM_PRESENTATION;
        else
        if ("egroup".equals(name))
            type= EXAM_GROUP;
        else
        if ("once".equals(name))
            type = EXERCISE_ONCE;
        else
            type = EXERCISE_REPEATIBLE;
        return type;
    }

    /**
     * Only the two exercise types and EXAM_TEST expect an answer.
     */
    public static boolean hasAnswer(ItemType type) {
        boolean has;
        switch (type) {
            case PRESENTATION:
            case EXAM_DEFINITION:
            case EXAM_PRESENTATION:
            case EXAM_GROUP:
                has = false;
                break;
            default:
                has = true;
                break;
        }
        return has;
    }

    /**
     * EXAM_GROUP gives false here.
     */
    public static boolean isExam(ItemType type) {
        boolean isExam;
        switch (type) {
            case EXAM_DEFINITION:
            case EXAM_TEST:
            case EXAM_PRESENTATION:
                isExam = true;
                break;
            default:
                isExam = false;
                break;
        }
        return isExam;
    }

    /**
     * The mapping is not a strict round trip: EXERCISE_ONCE becomes EXAM_TEST when made an exam,
     * and casting that back gives EXERCISE_REPEATIBLE.
     */
    public static ItemType castExam(ItemType type, boolean isExam) {
        switch (type) {
            case EXERCISE_REPEATIBLE:
            case EXERCISE_ONCE:
                if (isExam)
                    type = EXAM_TEST;
                break;
            case EXAM_TEST:
                if (!isExam)
                    type = EXERCISE_REPEATIBLE;
                break;
            case PRESENTATION:
                if (isExam)
                    type = EXAM_PRESENTATION;
                break;
            case EXAM_PRESENTATION:
                if (!isExam)
                    type = PRESENTATION;
                break;
            case EXAM_GROUP:
            case EXAM_DEFINITION:
                // A group or definition is already on the exam side and has no non-exam
                // counterpart, so it is returned unchanged either way.
                break;
        }
        return type;
    }
}
