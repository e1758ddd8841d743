/*
 * Maps each language to a fixed integer code used in stored course fields, to a locale language
 * code string, and to a flag saying whether the app interface exists in it. fromInt and fromString
 * scan values() in order and return null when nothing matches. getLanguageInterface combines
 * fromString with that flag to turn a Locale into an interface language.
 */
package data.course;

import java.util.Locale;

public enum Language {

	/**
	 * Arguments are the stored int, the code string and whether the interface exists in this
	 * language; changing an int changes what already stored values mean.
	 */
	ENGLISH(0, "en", true),
	POLISH(1, "pl", true),
	SPANISH(2, "es", true),
	GERMAN(3, "de", true),
	RUSSIAN(4, "ru", true),
	FRENCH(5, "fr", true),
	CHINESE(6, "zh", true),
	JAPANESE(7, "ja", false),
	DUTCH(8, "nl", false),
	ITALIAN(9, "it", true),
	PORTUGUESE(10, "pt", false),
	SWEDISH(11, "sv", false),
	DANISH(12, "da", false),
	NORWEGIAN(13, "no", false),
	CZECH(14, "cs", false),
	AFRIKAANS(15, "af", false),
	ALBANIAN(16, "sq", false),
	ARABIC(17, "ar", false),
	AZERBAIJANI(18, "az", false),
	BASQUE(19, "eu", false),
	BENGALI(20, "bn", false),
	BELARUSIAN(21, "be", false),
	BULGARIAN(22, "bg", false),
	CATALAN(23, "ca", false),
	CHINESE_SIMPLIFIED(24, "zh-cn", false),
	CHINESE_TRADITIONAL(25, "zh-TW", false),
	CROATIAN(26, "hr", false),
	ESPERANTO(27, "eo", false),
	ESTONIAN(28, "et", false),
	FILIPINO(29, "tl", false),
	FINNISH(30, "fi", false),
	GALICIAN(32, "gl", false),
	GEORGIAN(33, "ka", false),
	GREEK(34, "el", false),
	GUJARATI(35, "gu", false),
	HAITIAN_CREOLE(36, "ht", false),
	HEBREW(37, "iw", false),
	HINDI(38, "hi", false),
	HUNGARIAN(39, "hu", false),
	ICELANDIC(40, "is", false),
	INDONESIAN(41, "id", false),
	IRISH(42, "ga", false),
	KANNADA(43, "kn", false),
	KOREAN(44, "ko", false),
	LATIN(45, "la", false),
	LATVIAN(46, "lv", false),
	LITHUANIAN(47, "lt", false),
	MACEDONIAN(48, "mk", false),
	MALAY(49, "ms", false),
	MALTESE(50, "mt", false),
	PERSIAN(51, "fa", false),
	ROMANIAN(52, "ro", false),
	SERBIAN(53, "sr", false),
	SLOVAK(54, "sk", false),
	SLOVENIAN(55, "sl", false),
	SWAHILI(56, "sw", false),
	TAMIL(57, "ta", false),
	TELUGU(58, "te", false),
	THAI(59, "th", false),
	TURKISH(60, "tr", false),
	UKRAINIAN(61, "uk", false),
	URDU(62, "ur", false),
	VIETNAMESE(63, "vi", false),
	WELSH(64, "cy", false),
	YIDDISH(65, "yi", false);

	/**
	 * Fallback when getLanguageInterface gives null for the device locale.
	 */
	public final static Language DEFAULT_INTERFACE_LANGUAGE = ENGLISH;
	private int value;
	private String stringValue;
	private boolean languageInterface;

	Language(int l, String sL, boolean languageInterface) {
		value = l;
		stringValue = sL;
		this.languageInterface = languageInterface;
	}

	/**
	 * Linear search on the stored int; an int no constant uses gives null.
	 */
	public static Language fromInt(int value) {
		for(Language l : Language.values()) {
			if(value == l.toInt()) {
				return l;
			}
		}
		return null;
	}

	/**
	 * Exact, case-sensitive match against the code string: "pt" gives PORTUGUESE, but "zh-tw"
	 * matches nothing, because the constant holds "zh-TW".
	 */
	public static Language fromString(String value) {
		for(Language ls : Language.values()) {
			if(ls.toString().equals(value)) return ls;
		}
		return null;
	}

	/**
	 * Locale.getLanguage yields only the language part, so pl_PL becomes "pl", which gives POLISH.
	 * "ja" finds JAPANESE, but its flag is false, so the result is null.
	 */
	public static Language getLanguageInterface(Locale locale) {
		Language l = fromString(locale.getLanguage());
		if(l != null) {
			if(!l.languageInterface) {
				l = null;
			}
		}
		return l;
	}

	public int toInt() {
		return value;
	}

	/**
	 * Overridden to return the code string, so printing or concatenating a constant shows "en",
	 * not ENGLISH; fromString depends on this.
	 */
	public String toString() {
		return stringValue;
	}
}
