package activity.edit;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import data.course.items.ItemBody;

import pl.elnefen.R;

/**
 * This class show a dialog with what type of exercise the user wants to create:
 *	1) Question-Answer
 *	2) Fill the Gap
 * 	3) Multiple Choice
 *  4) Chapter
 */
public class EditSelectPageTypeFragment extends DialogFragment {

	SelectItemTypeDialogListener mCallback;
	
	public EditSelectPageTypeFragment() {
        // Empty constructor required for DialogFragment
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
		View view = inflater.inflate(R.layout.edit_select_page_type_dialog_fragment, container);
		getDialog().setTitle(getResources().getString(R.string.edit_exercise_type));
		
		Button qaBtn = (Button) view.findViewById(R.id.scdf_qa);
		OnSelectTypeListener selectTypeListener = new OnSelectTypeListener();
		qaBtn.setOnClickListener(selectTypeListener);

		Button multipleChoiceBtn = (Button) view.findViewById(R.id.scdf_multiple_choice);
		multipleChoiceBtn.setOnClickListener(selectTypeListener);

		Button fillTheGapBtn = (Button) view.findViewById(R.id.scdf_fill_the_gap);
		fillTheGapBtn.setOnClickListener(selectTypeListener);

		Button chapterBtn = (Button) view.findViewById(R.id.scdf_chapter);
		chapterBtn.setOnClickListener(selectTypeListener);

		return view;
	}
	
	/**
	 * Dismisses the dialog first, then reports the chosen type. A click on any other view reports
	 * 0 (question-answer).
	 */
	public class OnSelectTypeListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			// The listener gets the page's kind; the button order on screen differs from the
			// kinds' order.
			int type = ItemBody.KIND_QA;
			EditSelectPageTypeFragment.this.dismiss();
			
			switch (v.getId()) {
			case R.id.scdf_qa:
				type = ItemBody.KIND_QA;
				break;
			case R.id.scdf_multiple_choice:
				type = ItemBody.KIND_MULTIPLE_CHOICE;
				break;
			case R.id.scdf_fill_the_gap:
				type = ItemBody.KIND_FILL_THE_GAP;
				break;
			case R.id.scdf_chapter:
				type = ItemBody.KIND_CHAPTER;
				break;
			default:
				break;
			}
			
			mCallback.selectItemTypeOnClick(type);
		}
		
	}
	
	/**
	 * Use this interface to return the selected type of exercise
	 */
	public interface SelectItemTypeDialogListener {
		public void selectItemTypeOnClick(int itemType);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The hosting activity must implement the listener. Otherwise attaching the dialog
			// fails at once with a descriptive exception instead of failing later on a click.
			mCallback = (SelectItemTypeDialogListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()+" must implements SelectItemTypeDialogListener");
		}
	}
}
