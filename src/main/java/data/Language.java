/*
 * Maps the app's integer language constants to two-letter codes and to native display names, and
 * maps codes back. English is 0 and the other languages follow up to 16, with UNDEFINED (-1) and
 * WITHDRAWN (-2) as special values; WITHDRAWN uses the code "xx" and the name "-". toString and
 * fromString invert each other for every listed language and for WITHDRAWN. Unknown integers turn
 * into "en" and unknown codes into ENGLISH.
 */
package data;

public class Language {

    public static final int UNDEFINED = -1;
    public static final int WITHDRAWN = -2;

    public static final int ENGLISH = 0;
    public static final int POLISH = 1;
    public static final int GERMAN = 2;
    public static final int FRENCH = 3;
    public static final int RUSSIAN = 4;
    public static final int DUTCH = 5;
    public static final int SPANISH = 6;
    public static final int ITALIAN = 7;
    public static final int FINNISH = 8;
    public static final int CZECH = 9;
    public static final int CHINESE = 10;
    public static final int PORTUGUESE = 11;
    public static final int GREEK = 12;
    public static final int BASQUE = 13;
    public static final int SWEDISH = 14;
    public static final int NORWEGIAN = 15;
    public static final int DANISH = 16;

    /**
     * Starts from "en", so ENGLISH, UNDEFINED and any unlisted value all give "en"; for example
     * toString(16) is "da" and toString(99) is "en".
     */
    public static String toString(int lang) {
        String code = "en";

        switch (lang) {
            case POLISH:
                code = "pl";
                break;
            case GERMAN:
                code = "de";
                break;
            case FRENCH:
                code = "fr";
                break;
            case RUSSIAN:
                code = "ru";
                break;
            case DUTCH:
                code = "nl";
                break;
            case SPANISH:
                code = "es";
                break;
            case ITALIAN:
                code = "it";
                break;
            case FINNISH:
                code = "fi";
                break;
            case CZECH:
                code = "cs";
                break;
            case CHINESE:
                code = "zh";
                break;
            case PORTUGUESE:
                code = "pt";
                break;
            case GREEK:
                code = "el";
                break;
            case BASQUE:
                code = "eu";
                break;
            case SWEDISH:
                code = "sv";
                break;
            case NORWEGIAN:
                code = "no";
                break;
            case DANISH:
                code = "da";
                break;
            case WITHDRAWN:
                code = "xx";
                break;
        }
        return code;
    }

    public static int fromString(String code) {
        // Input that Txt.isEmpty accepts is the only path to UNDEFINED.
        if (Txt.isEmpty(code)) return UNDEFINED; // -1
        // Codes not in the chain below, such as "ja", fall back to ENGLISH rather than UNDEFINED.
        int result = ENGLISH; // 0
        // Only the first two characters are compared, lower-cased, so "pt_BR" gives PORTUGUESE
        // (11) and "EN" gives ENGLISH (0).
        String val = code.substring(0, 2).toLowerCase();
        if (val.equals("xx")) result = WITHDRAWN; // -2
        else if (val.equals("en")) result = ENGLISH; // 0
        else if (val.equals("pl")) result = POLISH; // 1
        else if (val.equals("de")) result = GERMAN; // 2
        else if (val.equals("fr")) result = FRENCH; // 3
        else if (val.equals("ru")) result = RUSSIAN; // 4
        else if (val.equals("nl")) result = DUTCH; // 5
        else if (val.equals("es")) result = SPANISH; // 6
        else if (val.equals("it")) result = ITALIAN; // 7
        else if (val.equals("fi")) result = FINNISH; // 8
        else if (val.equals("cs")) result = CZECH; // 9
        else if (val.equals("zh")) result = CHINESE; // 10
        else if (val.equals("pt")) result = PORTUGUESE; // 11
        else if (val.equals("el")) result = GREEK; // 12
        else if (val.equals("eu")) result = BASQUE; // 13
        else if (val.equals("sv")) result = SWEDISH; // 14
        else if (val.equals("no")) result = NORWEGIAN; // 15
        else if (val.equals("da")) result = DANISH; // 16
        return result;
    }

    /**
     * Returns name of the language in native charset
     *
     * @param lang language code
     * @return language name
     */

    public static String getName(int lang) {
        String name;

        // Unknown integers, UNDEFINED included, show as "English" and WITHDRAWN shows "-"; each
        // name is written in its own language and script, some through Unicode escapes.
        switch (lang) {
            case ENGLISH:
                name = "English";
                break;
            case POLISH:
                name = "Polski";
                break;
            case GERMAN:
                name = "Deutsch";
                break;
            case FRENCH:
                name = "Fran\u00E7ais";
                break;
            case RUSSIAN:
                name = "\u0420\u043E\u0441\u0441\u0438\u044E";
                break;
            case DUTCH:
                name = "Nederlandse";
                break;
            case SPANISH:
                name = "Espa\u00F1ola";
                break;
            case ITALIAN:
                name = "Italiana";
                break;
            case FINNISH:
                name = "Suomalainen";
                break;
            case CZECH:
                name = "České";
                break;
            case CHINESE:
                name = "中文";
                break;
            case PORTUGUESE:
                name = "Português";
                break;
            case GREEK:
                name = "Ελληνικά";
                break;
            case BASQUE:
                name = "Euskera";
                break;
            case SWEDISH:
                name = "Svenska";
                break;
            case NORWEGIAN:
                name = "Norsk";
                break;
            case DANISH:
                name = "Dansk";
                break;
            case WITHDRAWN:
                name = "-";
                break;
            default:
                name = "English";
                break;
        }

        return name;
    }

}
