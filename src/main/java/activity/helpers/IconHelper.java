package activity.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Course icons: the image file scaled to the launcher icon size.
 */
public class IconHelper {

	private final Context context;
	private final int size;

	public IconHelper(Context ctx) {
		context = ctx;
		size = ctx.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
	}

	/**
	 * @return the image at path scaled to the icon size, or an empty GradientDrawable of that size
	 *         when the path is null or does not decode (IconCache tests for it)
	 */
	public Drawable scaleIconDrawable(String path) {
		Bitmap bmp = path != null ? BitmapFactory.decodeFile(path) : null;
		if (bmp == null) {
			GradientDrawable empty = new GradientDrawable();
			empty.setSize(size, size);
			return empty;
		}
		return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bmp, size, size, true));
	}
}
