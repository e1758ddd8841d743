/*
 * Builds styled text from a string resource. It tints every StyleSpan range white, then lets
 * callers swap placeholder keys for text or formatted dates, or draw a bitmap over a key, before
 * reading the result through getSpan. Each replace or insertImage call acts only on the first
 * occurrence of its key, and does nothing if the key is absent.
 */
package data;

import activity.helpers.IconHelper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;

import java.util.Date;

public class SpanUtil {
	private final SpannableStringBuilder buf;
	private final IconHelper ih;
	private final CharSequence text;

	public SpanUtil(Context context, int resource) {
		text = MyApp.app().getText(resource);
		buf = new SpannableStringBuilder(text);
		ih = new IconHelper(context);

		// Spans carried over from the resource's markup are kept; each styled range gets an extra
		// opaque white colour span with the same bounds.
		StyleSpan[] styleSpans = buf.getSpans(0, buf.length(), StyleSpan.class);
		for (StyleSpan styleSpan : styleSpans) {
			int st = buf.getSpanStart(styleSpan);
			int en = buf.getSpanEnd(styleSpan);
			buf.setSpan(new ForegroundColorSpan(0xFFFFFFFF), st, en,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

	}

	public Spannable getSpan() {
		return buf;
	}

	public void replace(String key, String value) {
		// Only the first match is replaced. The builder shifts existing spans to fit when the new
		// value is longer or shorter than the key.
		int n = buf.toString().indexOf(key);
		if (n >= 0)
			buf.replace(n, n + key.length(), value);
	}

	public void replace(String key, Date value) {
		replace(key, Txt.formatDate(value));
	}

	public void insertImage(Context ctx, int resId, String key) {
		int n = buf.toString().indexOf(key);
		if (n >= 0) {
			Resources res = ctx.getResources();
			// The cast assumes the resource decodes to a bitmap drawable.
			BitmapDrawable image = (BitmapDrawable) res.getDrawable(resId);
			ImageSpan imgspan = new ImageSpan(ctx, image.getBitmap(),
					ImageSpan.ALIGN_BASELINE);
			// The key's characters stay in the text but are drawn as the image, so later indexOf
			// lookups still find them.
			buf.setSpan(imgspan, n, n + key.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
