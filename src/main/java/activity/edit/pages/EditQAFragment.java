package activity.edit.pages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import data.course.items.ItemBody;

import pl.elnefen.R;

/** A question/answer page: the question and the answer as text. */
public class EditQAFragment extends EditItemHelper {
	EditText answer;

	@Override
	View create(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.edit_qa, container, false);
		question = (EditText) v.findViewById(R.id.epg_question);
		answer = (EditText) v.findViewById(R.id.epg_answer);
		return v;
	}

	@Override
	void show(ItemBody item) {
		question.setText(text(item.question));
		answer.setText(text(item.answer));
	}

	@Override
	void store(ItemBody item) {
		item.question = html(question);
		item.answer = html(answer);
	}

	@Override
	public void swap() {
		CharSequence q = question.getText().toString();
		question.setText(answer.getText());
		answer.setText(q);
	}
}
