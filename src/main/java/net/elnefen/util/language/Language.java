/*
 * Maps each listed language to a numeric id and a two-letter code, and flags which ones may serve
 * as the interface language. Lookups by id or code scan every constant and return null when none
 * matches; toString yields the code, not the constant name.
 */
package net.elnefen.util.language;

import java.util.Locale;

public enum Language {
	
	ENGLISH (0, "en", true),
	POLISH (1, "pl", true),
	SPANISH (2, "es", true),
	GERMAN (3, "de", true),
	RUSSIAN (4, "ru", true),
	FRENCH (5, "fr", true),
	CHINESE (6, "zh", true),
	JAPANESE (7, "ja", false),
	DUTCH (8, "nl", false),
	ITALIAN (9, "it", true),
	PORTUGUESE (10, "pt", false),
	NORWEGIAN (11, "no", false),
	DANISH (12, "da", false),
	SWEDISH (13, "sv", false);
	
	public static final Language DEFAULT_INTERFACE_LANGUAGE = ENGLISH;
	

	private int value;
	private String stringValue;
	private boolean languageInterface;

	private Language(int lang, String stringLang, boolean languageInterface) {
		this.value = lang;
		this.stringValue = stringLang;
		this.languageInterface = languageInterface;
	}

	public int toInt() {
		return value;
	}

	@Override
	public String toString() {
		return stringValue;
	}

	public static Language fromInt(int i) {

		for (Language l : Language.values()) {
			if (i == l.toInt()) {
				return l;
			}
		}
		return null;

	}

	public static Language fromString(String s) {
		for (Language l : Language.values()) {
			if (l.toString().equals(s)) {
				return l;
			}
		}
		return null;
	}
	
	/**
	 * A German locale gives "de" and so GERMAN, while a Japanese one finds JAPANESE but returns
	 * null because its interface flag is false; codes not in the list also give null.
	 */
	public static Language getLanguageInterface(Locale locale) {
		Language lang = Language.fromString(locale.getLanguage());
		if(lang != null && !lang.languageInterface) {
			lang = null;
		}
		return lang;
	}
}
