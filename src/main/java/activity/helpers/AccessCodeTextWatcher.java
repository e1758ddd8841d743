package activity.helpers;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Access codes are typed in capitals: lower-case letters are turned to upper case as they are typed.
 */
public class AccessCodeTextWatcher implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		String upper = text.toUpperCase();
		// The replace calls this again, then with nothing left to change.
		if (!upper.equals(text)) s.replace(0, s.length(), upper);
	}
}
