package activity.edit.pages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import data.Txt;
import data.course.items.ItemBody;

import org.xmlpull.v1.XmlPullParserException;

import pl.elnefen.R;

import visualize.components.CheckboxComponent;
import visualize.components.framework.AnyComponent;
import visualize.components.framework.ComponentParser;

/** A multiple-choice page: the question, then a checkbox with up to four options, ticked when correct. */
public class EditMultipleChoiceFragment extends EditItemHelper {
	static final int[] OPTIONS = { R.id.epg_option1, R.id.epg_option2, R.id.epg_option3, R.id.epg_option4 };
	static final int[] CORRECT = { R.id.epg_correct1, R.id.epg_correct2, R.id.epg_correct3, R.id.epg_correct4 };
	EditText[] options = new EditText[OPTIONS.length];
	CheckBox[] correct = new CheckBox[OPTIONS.length];

	@Override
	View create(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.edit_multiple_choice, container, false);
		question = (EditText) v.findViewById(R.id.epg_question);
		for (int i = 0; i < OPTIONS.length; i++) {
			options[i] = (EditText) v.findViewById(OPTIONS[i]);
			correct[i] = (CheckBox) v.findViewById(CORRECT[i]);
		}
		return v;
	}

	@Override
	void show(ItemBody item) {
		String q = item.question == null ? "" : item.question;
		int start = q.indexOf("<" + CheckboxComponent.TAG);
		question.setText(text(start < 0 ? q : q.substring(0, start)));
		for (int i = 0; i < OPTIONS.length; i++) {
			options[i].setText("");
			correct[i].setChecked(false);
		}
		try {
			ComponentParser parser = new ComponentParser();
			parser.parseRender(q, null);
			for (AnyComponent ac : parser.usedComponents())
				if (ac instanceof CheckboxComponent) {
					CheckboxComponent cc = (CheckboxComponent) ac;
					for (short i = 0; i < cc.options.size() && i < OPTIONS.length; i++) {
						options[i].setText(text(cc.options.get(i)));
						correct[i].setChecked(cc.correct.contains(i));
					}
				}
		} catch (XmlPullParserException e) {
			Txt.logException(e);
		}
	}

	@Override
	void store(ItemBody item) {
		CheckboxComponent cc = new CheckboxComponent();
		for (int i = 0; i < OPTIONS.length; i++)
			if (options[i].getText().toString().trim().length() > 0) {
				if (correct[i].isChecked())
					cc.correct.add((short) cc.options.size());
				cc.options.add(html(options[i]));
			}
		item.question = html(question) + " " + cc.toString();
	}
}
