package activity.edit.pages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import data.course.items.ItemBody;

import pl.elnefen.R;

/** A page with other or several components: its question markup as it is stored. */
public class EditCustomFragment extends EditItemHelper {

	@Override
	View create(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.edit_custom, container, false);
		content = (EditText) v.findViewById(R.id.epg_content);
		return v;
	}

	@Override
	void show(ItemBody item) {
		content.setText(item.question);
	}

	@Override
	void store(ItemBody item) {
		item.question = content.getText().toString();
	}
}
