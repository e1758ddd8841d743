/*
 * Wraps a StringBuilder and forwards its standard operations, returning this from mutators so
 * calls can be chained. It adds formatted appends, line appends and a replace-every-occurrence
 * method. toString turns every backtick into a double quote. Other reads such as length, indexOf
 * and substring still see the raw buffer with its backticks.
 */
package data;

import java.util.Locale;

public final class StringBuilderEx {
	/**
	 * The only state; every method reads or mutates this builder.
	 */
	private StringBuilder buf;

	public StringBuilderEx() {
		buf = new StringBuilder();
	}

	public StringBuilderEx(CharSequence seq) {
		buf = new StringBuilder(seq);
	}

	public StringBuilderEx(int capacity) {
		// Only the initial capacity; the buffer still grows past it as needed.
		buf = new StringBuilder(capacity);
	}

	public StringBuilderEx(String str) {
		buf = new StringBuilder(str);
	}
	
	/*
	 * The following members are non-standard:
	 * appendFormat, appendLine
	 */

    public StringBuilderEx appendFormat(String format, Object... args) {
		// Formats with the default locale, so "%.1f" with 1.5 may give "1,5" on some devices; the
		// Locale overload below avoids that.
		buf.append(String.format(format, args));
		return this;
	}

    public StringBuilderEx appendFormat(Locale locale, String format, Object... args) {
		buf.append(String.format(locale, format, args));
		return this;
	}

	public StringBuilderEx appendLine() {
		// Always appends "\n", whatever the platform line separator is.
		buf.append("\n");
		return this;
	}

	public StringBuilderEx appendLine(String text) {
		buf.append(text).append("\n");
		return this;
	}
	
	@Override
	public String toString() {
		// Conversion happens only here, so a buffer holding `hi` is returned as "hi" in double
		// quotes.
		return buf.toString().replace("`", "\"");
	}
	
	/*
	 * Following members are duplicated from StringBuilder
	 */

	public StringBuilderEx append(boolean b) {
		buf.append(b);
		return this;
	}

	public StringBuilderEx append(char c) {
		buf.append(c);
		return this;
	}

	/**
	 * Appends len chars of str starting at offset.
	 */
	public StringBuilderEx append(char[] str, int offset, int len) {
		buf.append(str, offset, len);
		return this;
	}

	public StringBuilderEx append(char[] chars) {
		buf.append(chars);
		return this;
	}

	/**
	 * end is exclusive, so (csq, 1, 3) appends the chars at 1 and 2.
	 */
	public StringBuilderEx append(CharSequence csq, int start, int end) {
		buf.append(csq, start, end);
		return this;
	}

	public StringBuilderEx append(CharSequence csq) {
		buf.append(csq);
		return this;
	}

	public StringBuilderEx append(double d) {
		buf.append(d);
		return this;
	}

	public StringBuilderEx append(float f) {
		buf.append(f);
		return this;
	}

	public StringBuilderEx append(int i) {
		buf.append(i);
		return this;
	}

	public StringBuilderEx append(long l) {
		buf.append(l);
		return this;
	}

	public StringBuilderEx append(Object obj) {
		buf.append(obj);
		return this;
	}

	public StringBuilderEx append(String str) {
		buf.append(str);
		return this;
	}

	public StringBuilderEx append(StringBuffer sb) {
		buf.append(sb);
		return this;
	}

	public StringBuilderEx appendCodePoint(int codePoint) {
		// A code point above U+FFFF is appended as two chars (a surrogate pair), so length grows
		// by 2.
		buf.appendCodePoint(codePoint);
		return this;
	}

	public int capacity() {
		return buf.capacity();
	}

	public char charAt(int index) {
		return buf.charAt(index);
	}

	public int codePointAt(int index) {
		return buf.codePointAt(index);
	}

	public int codePointBefore(int index) {
		return buf.codePointBefore(index);
	}

	public int codePointCount(int beginIndex, int endIndex) {
		return buf.codePointCount(beginIndex, endIndex);
	}

	public StringBuilderEx delete(int start, int end) {
		// end is exclusive and is clamped to the current length.
		buf.delete(start, end);
		return this;
	}

	public StringBuilderEx deleteCharAt(int index) {
		buf.deleteCharAt(index);
		return this;
	}

	public void ensureCapacity(int min) {
		buf.ensureCapacity(min);
	}

	@Override
	public boolean equals(Object o) {
		return buf.equals(o);
	}

	public void getChars(int start, int end, char[] dest, int destStart) {
		buf.getChars(start, end, dest, destStart);
	}

	@Override
	public int hashCode() {
		return buf.hashCode();
	}

	public int indexOf(String subString, int start) {
		return buf.indexOf(subString, start);
	}

	public int indexOf(String string) {
		return buf.indexOf(string);
	}

	public StringBuilderEx insert(int offset, boolean b) {
		buf.insert(offset, b);
		return this;
	}

	public StringBuilderEx insert(int offset, char c) {
		buf.insert(offset, c);
		return this;
	}

	public StringBuilderEx insert(int offset, char[] str, int strOffset,
			int strLen) {
		buf.insert(offset, str, strOffset, strLen);
		return this;
	}

	public StringBuilderEx insert(int offset, char[] ch) {
		buf.insert(offset, ch);
		return this;
	}

	public StringBuilderEx insert(int offset, CharSequence s, int start, int end) {
		buf.insert(offset, s, start, end);
		return this;
	}

	public StringBuilderEx insert(int offset, CharSequence s) {
		buf.insert(offset, s);
		return this;
	}

	public StringBuilderEx insert(int offset, double d) {
		buf.insert(offset, d);
		return this;
	}

	public StringBuilderEx insert(int offset, float f) {
		buf.insert(offset, f);
		return this;
	}

	public StringBuilderEx insert(int offset, int i) {
		buf.insert(offset, i);
		return this;
	}

	public StringBuilderEx insert(int offset, long l) {
		buf.insert(offset, l);
		return this;
	}

	public StringBuilderEx insert(int offset, Object obj) {
		buf.insert(offset, obj);
		return this;
	}

	public StringBuilderEx insert(int offset, String str) {
		buf.insert(offset, str);
		return this;
	}

	public int lastIndexOf(String subString, int start) {
		// Searches backward, starting at index start.
		return buf.lastIndexOf(subString, start);
	}

	public int lastIndexOf(String string) {
		return buf.lastIndexOf(string);
	}

	public int length() {
		return buf.length();
	}

	public int offsetByCodePoints(int index, int codePointOffset) {
		return buf.offsetByCodePoints(index, codePointOffset);
	}

	public StringBuilderEx replace(int start, int end, String str) {
		buf.replace(start, end, str);
		return this;
	}

	public StringBuilderEx replaceAll(String needle, String replacement) {
		int pos = buf.indexOf(needle);
		while (pos >= 0) {
			buf.replace(pos, pos + needle.length(), replacement);
			// The search resumes after the inserted text, so a replacement that contains the
			// needle is not matched again. For "aa" with ("a", "aa"): pos 0 gives "aaa", the
			// search from 2 finds 2 and gives "aaaa", and the search from 4 finds nothing.
			pos = buf.indexOf(needle, pos + replacement.length());
		}
		return this;
	}
	
	public StringBuilderEx reverse() {
		buf.reverse();
		return this;
	}

	public void setCharAt(int index, char ch) {
		buf.setCharAt(index, ch);
	}

	public void setLength(int length) {
		buf.setLength(length);
	}

	public CharSequence subSequence(int start, int end) {
		// Reads the raw buffer, so backticks are not converted here as they are in toString.
		return buf.subSequence(start, end);
	}

	public String substring(int start, int end) {
		return buf.substring(start, end);
	}

	public String substring(int start) {
		return buf.substring(start);
	}

	public void trimToSize() {
		buf.trimToSize();
	}
}
