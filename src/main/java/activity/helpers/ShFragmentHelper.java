/*
 * Gives fragments shortcuts to their host's support action bar and to animation loading. Each
 * action-bar call casts getActivity() to AppCompatActivity, so it needs the fragment attached to
 * such a host; when the host has no action bar, the call does nothing.
 */
package activity.helpers;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Base of fragments hosted by an AppCompatActivity: sets the host's action bar texts.
 */
public class ShFragmentHelper extends Fragment {

	public void setActionBarTitle(String title) {
		ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		if (bar != null) bar.setTitle(title);
	}

	public void setActionBarSubtitle(int resId, Object... args) {
		ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		// The subtitle is the string resource formatted with args, as getString(resId, args) does.
		if (bar != null) bar.setSubtitle(getString(resId, args));
	}

	protected Animation getAnim(int id) {
		return AnimationUtils.loadAnimation(getActivity(), id);
	}
}
