/*
 * Static helpers for the app's text handling: reading string resources, formatting file sizes,
 * dates and exceptions, trimming, joining and splitting file paths, debug logging, and showing
 * standard AlertDialog prompts. Resources, the debuggable flag, preferences and the exception
 * dumper all come from MyApp, so that object must be ready before any helper runs. init() must run
 * before formatDate is given a real date, because the date formatter stays null until then. The
 * two input dialogs share the static field et, which holds the text field of whichever input
 * dialog was shown last.
 */
package data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.Date;

import learn.DateInDays;

import pl.elnefen.R;

public class Txt {

	/**
	 * Null until init() runs; formatDate dereferences it for every date that is neither null nor
	 * the zero date.
	 */
	private static DateFormat df = null;
	
	public static void init() {
		// Uses the default locale and the default date style.
		df = DateFormat.getDateInstance();
	}

	public static String get(int resourceId) {
		return MyApp.app().getResources().getString(resourceId);
	}

	/**
	 * The args fill the format placeholders in the resource string.
	 */
	public static String get(int resourceId, Object... args) {
		return MyApp.app().getResources().getString(resourceId, args);
	}

	public static String getExtension(String fileName) {
		// The regex splits only at the last dot that has non-dot characters after it, so "a.b.txt"
		// gives "txt", while "noext" and "file." give "".
		String[] tokens = fileName.split("\\.(?=[^\\.]+$)"); // HACK
		return tokens.length > 1 ? tokens[1] : "";
	}

	/**
	 * @param text
	 *            String to get first characters from
	 * @param len
	 *            Length to get
	 * @return First x characters of text, max to the end of the word
	 */
	public static String getFirstNChars(String text, int len) {
		return getFirstNChars(text, len, true);
	}

	public static String getFirstNChars(String text, int len, boolean addDots) {
		// When len equals the text length the text is still cut back to a word boundary, because
		// only a larger len returns it untouched.
		if (text == null || len > text.length())
			return text;

		// Below 4 characters there is no room for text plus the three dots.
		if (addDots && len < 4)
			return "";

		String str = text.substring(0, len);
		// Scans backwards from the cut point for the last whitespace and cuts there, so no word is
		// split.
		for (int i = str.length() - 1; i >= 0; i--) {
			if (Character.isWhitespace(str.charAt(i))) {
				// Also drops a trailing one-letter word together with its leading space. For
				// example, "Ala ma a kota" with len 10 is cut to "Ala ma a k", whitespace is found
				// at 8, and "a" sits between spaces at 6 and 8, so the result is "Ala ma...".
				if (i > 4 && Character.isLetter(str.charAt(i - 1))
						&& Character.isWhitespace(str.charAt(i - 2)))
					i -= 2;
				str = str.substring(0, i);
				if (addDots)
					str += "...";
				return str;
			}
		}

		// With no whitespace in the first len characters, the cut is made mid-word; with dots the
		// length stays exactly len.
		if (addDots)
			return text.substring(0, str.length() - 3) + "...";
		else
			return text.substring(0, str.length());
	}

	/**
	 * Divides by 1024 up to three times, and only when the value is strictly above 1024, so 1024
	 * prints as "1024.00 B" and 1536 as "1.50 KB". The decimal separator follows the default
	 * locale.
	 */
	@SuppressLint("DefaultLocale")
	public static String formatFileSize(long size) {
		String suf = "B";
		double f = size;
		if (f > 1024) {
			f /= 1024;
			suf = "KB";
		}
		if (f > 1024) {
			f /= 1024;
			suf = "MB";
		}
		if (f > 1024) {
			f /= 1024;
			suf = "GB";
		}
		return String.format("%.2f %s", f, suf);
	}

	public static String formatDate(Date date) {
		// A null date, or one DateInDays.isSame matches with ZERO_DATE, is shown as "-".
		return date == null || DateInDays.isSame(date, DateInDays.ZERO_DATE) ? "-"
				: df.format(date);
	}

	/**
	 * @param ex
	 *            to get string from
	 * @return Human-readable string representing this exception
	 */
	public static String formatException(Throwable ex) {
		String res = ex.getClass().getName();
		int pos = res.lastIndexOf("."); // get last element
		// Keeps only the simple class name; for example, java.io.IOException with the message
		// "disk full" gives "IOException" and "disk full" on the next line.
		if (pos > 0)
			res = res.substring(pos + 1);
		if (!Txt.isEmpty(ex.getMessage()))
			res += "\n" + ex.getMessage();
		return res;
	}

	public static String formatException(int formatId, Throwable ex) {
		String msg = "";
		// SQLiteDiskIOException is a subclass of SQLiteException, so it must be tested before the
		// general SQLite branch. Exceptions with no specific message are wrapped with the formatId
		// resource, which takes the short exception text as its argument.
		if (ex instanceof SQLiteDiskIOException)
			msg = MyApp.context().getString(R.string.error_sql_diskio);
		else if (ex instanceof SocketTimeoutException)
			msg = MyApp.context().getString(R.string.error_server_timeout);
		else if (ex instanceof UnknownHostException)
			msg = MyApp.context().getString(R.string.error_connection_problem);
		else if (ex instanceof SQLiteException
				&& (ex.getMessage().startsWith("no such") || ex.getMessage()
						.startsWith("table")))
			msg = MyApp.context().getString(R.string.error_sql_version);
		else
			msg = String
					.format(MyApp.context().getString(formatId), formatException(ex));
		return msg;
	}

	/**
	 * @return null or zero-length string
	 */
	public static boolean isEmpty(CharSequence a) {
		return a == null || a.length() == 0;
	}

	/**
	 * Trim string for givven character from the begining and end of string.
	 * 
	 * @param a
	 *            String to trim
	 * @param trimChar
	 *            character to trim
	 */
	public static String trim(CharSequence a, char trimChar) {
		// The start is trimmed first, then the end of that result.
		return trimEnd(trimStart(a, trimChar), trimChar);
	}

	/**
	 * Trim string for givven character from the begining string.
	 * 
	 * @param a
	 *            String to trim.
	 * @param trimChar
	 *            Character to trim.
	 */
	public static String trimStart(CharSequence a, char trimChar) {
		String val = a.toString();
		if (val == null)
			return null;

		// Returns at once unless the first character is trimChar.
		if (val.length() == 0 || val.indexOf(trimChar) != 0)
			return val;

		int x = -1;
		char[] chars = val.toCharArray();
		// x ends as the index of the last character in the leading run of trimChar; for "//a/"
		// with '/' it is 1, giving "a/". A string made only of trimChar becomes "".
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] != trimChar)
				break;
			x = i;
		}
		return val.substring(x + 1);
	}

	/**
	 * Trim string for givven character from the end string.
	 * 
	 * @param a
	 *            String to trim.
	 * @param trimChar
	 *            Character to trim.
	 */
	public static String trimEnd(CharSequence a, char trimChar) {
		String val = a.toString();
		if (val == null)
			return null;

		// Returns at once unless the last character is trimChar.
		if (val.length() == 0 || val.lastIndexOf(trimChar) != val.length() - 1)
			return val;

		int y = -1;
		char[] chars = val.toCharArray();
		for (int i = chars.length - 1; i >= 0; i--) {
			if (chars[i] != trimChar)
				break;
			y = i;
		}

		// y is the first index of the trailing run of trimChar; for "a//" it is 1, giving "a", and
		// a string made only of trimChar gives "".
		return val.substring(0, y);
	}

	/**
	 * Given String value of each element joins into one String along with the
	 * given separator string.
	 * 
	 * @param value
	 *            Iteratable object with elements to be joined into string.
	 * @param separator
	 *            String to separate elements of iteratable object.
	 * @return String containing all elements of iteratable object joined with
	 *         separator.
	 */
	public static String join(CharSequence[] value, CharSequence separator) {
		// A null array is rejected, but null elements are skipped with no separator added for
		// them.
		if (value == null)
			throw new IllegalArgumentException();
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < value.length; i++) {
			if (value[i] != null) {
				// The separator is added only once the buffer holds text, so leading empty strings
				// add no separator: ["", "a"] joins as "a", while ["a", "", "b"] with "," gives
				// "a,,b".
				if (buf.length() > 0)
					buf.append(separator);
				buf.append(value[i]);
			}
		}
		return buf.toString();
	}

	/**
	 * Int values of array joins into one String along with the given separator
	 * string.
	 * 
	 * @param value
	 *            Iteratable object with elements to be joined into string.
	 * @param separator
	 *            String to separate elements of iteratable object.
	 * @return String containing all elements of iteratable object joined with
	 *         separator.
	 */
	public static String join(int[] value, CharSequence separator) {

		if (value == null)
			throw new IllegalArgumentException();
		StringBuilder buf = new StringBuilder();

		for (int i = 0; i < value.length; i++) {
			// Every int prints at least one character, so this check puts a separator before every
			// element but the first: [1,2,3] with "," gives "1,2,3".
			if (buf.length() > 0)
				buf.append(separator);
			buf.append(value[i]);
		}
		return buf.toString();
	}

	/* path formatting methods */

	/**
	 * @param path
	 *            path to get a filename from
	 * @return filename from the given path
	 */
	public static String getNameFromPath(String path) {
		// HACK: Windows path separator
		int idx = path.replaceAll("\\\\", "/").lastIndexOf("/");
		// Backslashes are swapped for slashes only to find the index; since the replacement keeps
		// the length, the index still fits the original path.
		String tmp = idx >= 0 ? path.substring(idx + 1) : path;
		String[] tokens = tmp.split("\\.(?=[^\\.]+$)"); // HACK
		// Returns the name without its last extension, for example "file.tar" from
		// "C:\dir\file.tar.gz". A name with no extension gives "".
		return tokens.length > 1 ? tokens[0] : "";
	}

	public static String stripHtml(String a) {
		// Renders the markup into a Spanned and keeps only its plain text.
		return Html.fromHtml(a).toString();
	}

	public static String escapeHtml(String a) {
		return TextUtils.htmlEncode(a);
	}

	public static void log(String category, String message) {
		// Output is written at verbose level, and only in a debuggable build.
		if (MyApp.app().isApplicationDebuggable())
			Log.v(category, message);
	}

	public static void log(String message) {
		log("", message);
	}

	/**
	 * The message is formatted even when logging is off, because the debuggable check comes later
	 * in log().
	 */
	public static void log(String category, String format, Object a1) {
		log(category, String.format(format, a1));
	}

	public static void log(String category, String format, Object a1, Object a2) {
		log(category, String.format(format, a1, a2));
	}

	public static void log(String category, String format, Object a1,
			Object a2, Object a3) {
		log(category, String.format(format, a1, a2, a3));
	}

	public static void logException(Throwable ex) {
		// Logs the stack trace in debuggable builds. The dump below depends only on the
		// "debug-mode" preference, so either action can run without the other.
		if (MyApp.app().isApplicationDebuggable())
			Log.e("Txt", String.format("****** %s ******", formatException(ex)), ex);
		if (MyApp.prefs().getBool("debug-mode"))
			MyApp.exceptionHandler().dumpException(ex);
	}

	/** Dialogs box messages */
	public static void MessageInfo(Context ctx, int msg) {
		MessageInfo(ctx, msg, null);
	}

	public static void MessageInfo(Context ctx, String msg) {
		MessageInfo(ctx, msg, null);
	}

	public static void MessageInfo(Context ctx, int msg, final OnClickListener onOk) {
		MessageInfo(ctx, ctx.getString(msg), onOk);
	}

	public static void MessageInfo(Context ctx, String msg, final OnClickListener onOk) {
		// Pressing back or touching outside the dialog calls onOk with BUTTON_NEGATIVE, so the
		// callback runs on every close and can use which to tell OK from cancel. A null onOk makes
		// OK just dismiss the dialog.
		new AlertDialog.Builder(ctx).setPositiveButton(R.string.ok, onOk).setOnCancelListener(
				new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (onOk != null)
							onOk.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				}).setTitle(R.string.title_info).setMessage(msg).show();
	}

	public static void MessageRequest(Context ctx, int msg, OnClickListener onClick) {
		MessageRequest(ctx, ctx.getString(msg), onClick);
	}

	public static void MessageRequest(Context ctx, String msg, OnClickListener onClick) {
		// Both buttons share one listener, which tells them apart by which. The dialog is not
		// cancelable, so the user must pick one.
		new AlertDialog.Builder(ctx).setPositiveButton(R.string.ok, onClick)
				.setNegativeButton(R.string.cancel, onClick).setTitle(R.string.title_request)
				.setCancelable(false).setMessage(msg).show();
	}

	public static void MessageRequest_OK(Context ctx, int msg, OnClickListener onOk) {
		MessageRequest_OK(ctx, ctx.getString(msg), onOk);
	}

	public static void MessageRequest_OK(Context ctx, String msg, OnClickListener onOk) {
		// Cancel has no listener and only dismisses the dialog; onOk runs only for OK.
		new AlertDialog.Builder(ctx).setPositiveButton(R.string.ok, onOk)
				.setNegativeButton(R.string.cancel, null).setTitle(R.string.title_request)
				.setCancelable(true).setMessage(msg).show();
	}

	public static void MessageRequest_OK_Cancel(Context ctx, String msg, OnClickListener onOk,
			OnClickListener onCancel) {
		// A back-press or outside-touch cancel does not call onCancel, because no OnCancelListener
		// is set.
		new AlertDialog.Builder(ctx).setPositiveButton(R.string.ok, onOk)
				.setNegativeButton(R.string.cancel, onCancel).setTitle(R.string.title_request)
				.setCancelable(true).setMessage(msg).show();
	}

	public static void MessageError(Context ctx, int msg, final OnClickListener onOk) {
		MessageError(ctx, ctx.getString(msg), onOk);
	}

	public static void MessageError(Context ctx, String msg, final OnClickListener onOk) {
		new AlertDialog.Builder(ctx).setPositiveButton(R.string.ok, onOk).setOnCancelListener(
				new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (onOk != null)
							onOk.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				}).setTitle(R.string.title_error).setMessage(msg).show();
	}

	public static void MessageErrorAndFinish(final Activity act, int msg) {
		// Since MessageError sends a cancel to the same listener, the activity finishes whether
		// the user taps OK or dismisses the dialog.
		MessageError(act, msg, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				act.finish();
			}
		});
	}

	public static void MessageErrorAndFinish(final Activity act, String msg) {
		MessageError(act, msg, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				act.finish();
			}
		});
	}

	/**
	 * Both request methods overwrite this field, and their OK handlers read it and then clear it.
	 */
	private static EditText et;

	public static void RequestInteger(Context ctx, int msg, int default_value,
			final OnRequestResult onResult) {
		LayoutInflater lf = LayoutInflater.from(ctx);
		View v = lf.inflate(R.layout.request_integer, null);

		et = null;

		// The field is looked up on the dialog returned by show(), after the dialog's content,
		// including the inflated view, is in place.
		et = (EditText) new Builder(ctx).setPositiveButton(R.string.ok,
				new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							if (et != null) {
								// Empty or non-numeric input throws NumberFormatException, which
								// is caught, so onResult is not called and the dialog just closes.
								// The finally block clears et and dismisses the dialog in every
								// case.
								int res = Integer.parseInt(et.getText().toString());
								onResult.onRequestResult(res, null);
							}
						} catch (NumberFormatException e) {
							// zap, do nothing
						} finally {
							et = null;
							dialog.dismiss();
						}
					}
				}).setTitle(msg).setIcon(R.drawable.menu_pencil).setView(v).show().findViewById(
				R.id.tEnteredValue);

		// A default of 0 leaves the field empty, so 0 cannot be prefilled.
		if (default_value != 0)
			et.setText(String.valueOf(default_value));
	}

	public static void RequestString(Context ctx, int msg, final OnRequestResult onResult) {
		RequestStringDefault(ctx, msg, onResult, null);
	}

	public static void RequestStringDefault(Context ctx, int msg, final OnRequestResult onResult,
			String default_value) {
		LayoutInflater lf = LayoutInflater.from(ctx);
		View v = lf.inflate(R.layout.request_string, null);

		et = null;

		// The OK handler passes 0 and the entered text, which may be empty.
		et = (EditText) new Builder(ctx).setPositiveButton(R.string.ok,
				new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							if (et != null) {
								onResult.onRequestResult(0, et.getText().toString());
							}
						} catch (NumberFormatException e) {
							// zap, do nothing
						} finally {
							et = null;
							dialog.dismiss();
						}
					}
				}).setTitle(msg).setIcon(R.drawable.menu_pencil).setView(v).show().findViewById(
				R.id.tEnteredValue);

		// A null default leaves the field empty.
		if (default_value != null)
			et.setText(default_value);
	}

	/**
	 * The integer dialog passes the parsed value and null; the string dialog passes 0 and the
	 * text.
	 */
	public interface OnRequestResult {
		public void onRequestResult(int resultInt, String resultString);
	}

}
