package activity.edit.pages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import data.Txt;
import data.course.items.ItemBody;

import pl.elnefen.R;

/** A chapter: its title, which is also its name in the page list. */
public class EditChapterFragment extends EditItemHelper {

	@Override
	View create(LayoutInflater inflater, ViewGroup container) {
		chapterContent = inflater.inflate(R.layout.edit_chapter, container, false);
		content = (EditText) chapterContent.findViewById(R.id.epg_title);
		return chapterContent;
	}

	@Override
	void show(ItemBody item) {
		content.setText(text(item.question));
	}

	@Override
	void store(ItemBody item) {
		item.question = html(content);
		String title = content.getText().toString().trim();
		item.setName(title.length() > 0 ? title : Txt.get(R.string.edit_chapter) + " #" + pageNum);
	}
}
