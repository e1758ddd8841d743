/*
 * Base activity with action-bar setters that do nothing when there is no bar, and one-line helpers
 * that find a view by id and set its listener, text, check state, enabled state or visibility. The
 * id helpers call findViewById directly, so the content view must be set first and the id must be
 * in it. The casting helpers also need the view to be of the cast type. Each setText overload
 * turns its value into text and passes it to the CharSequence version.
 */
package activity.helpers;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.TextView;

import data.MyApp;
import data.Prefs;
import data.SpanUtil;
import data.Txt;

import java.util.Date;

/**
 * Base of the app's screens: action bar set-up and short helpers for views found by id.
 */
public class UIHelper extends AppCompatActivity {

	public void setActionBarTitle(int resId) {
		setActionBarTitle(getString(resId));
	}

	public void setActionBarTitle(String title) {
		ActionBar bar = getSupportActionBar();
		if (bar != null) bar.setTitle(title);
	}

	/** The title with the course icon found at iconPath. */
	public void setActionBarTitle(String iconPath, String title) {
		// The title goes through the string overload. setDisplayShowHomeEnabled(true) comes before
		// setIcon because the icon shows only when the home area is enabled.
		setActionBarTitle(title);
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			bar.setDisplayShowHomeEnabled(true);
			bar.setIcon(new IconHelper(this).scaleIconDrawable(iconPath));
		}
	}

	public void setActionBarHomeAsUp() {
		ActionBar bar = getSupportActionBar();
		if (bar != null) bar.setDisplayHomeAsUpEnabled(true);
	}

	public void hideActionBar() {
		ActionBar bar = getSupportActionBar();
		if (bar != null) bar.hide();
	}

	/** The operator's screens show the action bar in T-Mobile magenta. */
	public void setActionBarTMobile() {
		ActionBar bar = getSupportActionBar();
		if (bar != null) bar.setBackgroundDrawable(new ColorDrawable(0xFFE20074));
	}

	public void setOnClick(int id, View.OnClickListener onClick) {
		findViewById(id).setOnClickListener(onClick);
	}

	/**
	 * Returns the button so the caller can read or change it without a second lookup.
	 */
	public CompoundButton setOnCheck(int id, CompoundButton.OnCheckedChangeListener onCheck) {
		CompoundButton cb = (CompoundButton) findViewById(id);
		cb.setOnCheckedChangeListener(onCheck);
		return cb;
	}

	public void setChecked(int id, boolean checked) {
		((CompoundButton) findViewById(id)).setChecked(checked);
	}

	public void setEnabled(int id, boolean enabled) {
		findViewById(id).setEnabled(enabled);
	}

	public void setVisible(int id, boolean visible) {
		// GONE rather than INVISIBLE, so a hidden view also takes no room in the layout.
		findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setText(int id, CharSequence text) {
		((TextView) findViewById(id)).setText(text);
	}

	/** Shows the number, not a string resource. */
	public void setText(int id, int number) {
		// Integer.toString turns 42 into "42", so the number is never taken as a resource id, as
		// TextView.setText(int) would take it.
		setText(id, Integer.toString(number));
	}

	public void setText(int id, Date date) {
		setText(id, Txt.formatDate(date));
	}

	public void setText(int id, SpanUtil span) {
		setText(id, span.getSpan());
	}

	/** Enables or disables the group and every view inside it. */
	public void setEnabledGroup(ViewGroup group, boolean enabled) {
		group.setEnabled(enabled);
		// Recurses into nested groups, so views at any depth follow. The group itself is set
		// before its children.
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof ViewGroup) setEnabledGroup((ViewGroup) v, enabled);
			else v.setEnabled(enabled);
		}
	}

	public Animation getAnim(int id) {
		return AnimationUtils.loadAnimation(this, id);
	}

	public boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/** Learning screens keep landscape when the "landscape-learning" preference is set. */
	public void setOrientationiInLearning() {
		// With the preference off, UNSPECIFIED hands the choice back to the system and undoes an
		// earlier landscape lock.
		setRequestedOrientation(MyApp.prefs().getBool(Prefs.LANDSCAPE_LEARNING)
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	public void startActivityForResult(Class<?> cls, int requestCode) {
		// The Intent is built on the base context, and the class must be an activity declared in
		// the manifest.
		startActivityForResult(new Intent(getBaseContext(), cls), requestCode);
	}
}
