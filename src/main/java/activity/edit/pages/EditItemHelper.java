package activity.edit.pages;

import activity.helpers.UIHelper;
import activity.learn.PreviewPageActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import data.MyApp;
import data.Txt;
import data.course.items.ItemBody;

import java.util.Date;

import pl.elnefen.R;

/**
 * Base of the page editor's fragments: one page of the course (its row in Items) shown by a
 * layout, read into the fields by show() and written back from them by store().
 */
public abstract class EditItemHelper extends Fragment {
	public int pageNum, parentNum;
	public EditText question, textBefore, content;
	public View chapterContent;
	public OnCourseViewPager mCallback;
	String guid;
	ItemBody item;

	public interface OnCourseViewPager {
		public void onCourseViewPagerStop();
		public void onCourseViewPagerStart();
	}

	/** The layout, with its views found into the fields. */
	abstract View create(LayoutInflater inflater, ViewGroup container);

	abstract void show(ItemBody item);

	abstract void store(ItemBody item);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCallback = (OnCourseViewPager) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		guid = getArguments().getString("GUID");
		pageNum = getArguments().getInt("PAGENUM");
		parentNum = getArguments().getInt("PARENT");
		View v = create(inflater, container);
		load();
		((UIHelper) getActivity()).setEnabledGroup((ViewGroup) v, false);
		return v;
	}

	/** Reads the page from the database into the fields, dropping what was typed. */
	public void load() {
		int cid = MyApp.courses().get(guid).id();
		item = new ItemBody(cid);
		item.load(cid, pageNum);
		parentNum = item.getParentNum();
		show(item);
	}

	public void save() {
		store(item);
		// a page still unnamed, as created, gets its number, as imported pages do
		if (Txt.isEmpty(item.getName()))
			item.setName(Txt.get(R.string.edit_page) + " #" + pageNum);
		item.modified = new Date(System.currentTimeMillis());
		item.save(true);
	}

	/** Exchanges question and answer; only question/answer pages have both. */
	public void swap() {
	}

	/** Saves the page and shows it as learning shows it. */
	public void preview() {
		save();
		Intent intent = new Intent(getActivity(), PreviewPageActivity.class);
		intent.putExtra("PAGE_NUM", pageNum);
		intent.putExtra("GUID", guid);
		startActivity(intent);
	}

	public void setEnablePage(boolean enable) {
		((UIHelper) getActivity()).setEnabledGroup((ViewGroup) getView(), enable);
	}

	public void setFocusNShowSoftK(EditText et, boolean show) {
		et.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show)
			imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
		else
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	/** Plain text of a piece of the page's markup. */
	static String text(String html) {
		return html == null ? "" : Txt.stripHtml(html).trim();
	}

	static String html(EditText et) {
		return Txt.escapeHtml(et.getText().toString().trim());
	}
}
