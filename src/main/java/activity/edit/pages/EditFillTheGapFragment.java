package activity.edit.pages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import data.Txt;
import data.course.items.ItemBody;

import org.xmlpull.v1.XmlPullParserException;

import pl.elnefen.R;

import visualize.components.SpellpadComponent;
import visualize.components.framework.AnyComponent;
import visualize.components.framework.ComponentParser;

/** A fill-the-gap page: text, a spellpad holding the missing words ("a|b" for either), text. */
public class EditFillTheGapFragment extends EditItemHelper {
	EditText gap, textAfter;

	@Override
	View create(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.edit_fill_the_gap, container, false);
		textBefore = (EditText) v.findViewById(R.id.epg_before);
		gap = (EditText) v.findViewById(R.id.epg_gap);
		textAfter = (EditText) v.findViewById(R.id.epg_after);
		return v;
	}

	@Override
	void show(ItemBody item) {
		String q = item.question == null ? "" : item.question;
		int start = q.indexOf("<" + SpellpadComponent.TAG);
		if (start < 0) {
			textBefore.setText(text(q));
			return;
		}
		int end = q.indexOf("</" + SpellpadComponent.TAG + ">", start);
		end = end >= 0 ? end + SpellpadComponent.TAG.length() + 3 : q.indexOf("/>", start) + 2;
		textBefore.setText(text(q.substring(0, start)));
		textAfter.setText(text(q.substring(end)));
		try {
			ComponentParser parser = new ComponentParser();
			parser.parseRender(q.substring(start, end), null);
			for (AnyComponent ac : parser.usedComponents())
				if (ac instanceof SpellpadComponent && ((SpellpadComponent) ac).correct != null)
					gap.setText(Txt.join(((SpellpadComponent) ac).correct, "|"));
		} catch (XmlPullParserException e) {
			Txt.logException(e);
		}
	}

	@Override
	void store(ItemBody item) {
		SpellpadComponent sc = new SpellpadComponent();
		if (gap.getText().toString().trim().length() > 0)
			sc.correct = gap.getText().toString().trim().split("\\|");
		item.question = html(textBefore) + " " + sc.toString() + " " + html(textAfter);
	}
}
