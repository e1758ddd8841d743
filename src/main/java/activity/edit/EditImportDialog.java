/*
 * A dialog that asks where to import from and reports the choice to its host activity. onAttach
 * casts the host to EditImportDialogListener, so the host must implement it. onCreateView wires
 * both source buttons to one shared click listener. That listener dismisses the dialog and passes
 * the clicked button's view id together with the states of the two checkboxes.
 */
package activity.edit;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import pl.elnefen.R;

public class EditImportDialog extends DialogFragment{

	EditImportDialogListener mCallback;
	public static final int DBX_CHOOSER_REQUEST = 666;
	CheckBox htmlChBox;
	CheckBox pageNameChBox;

	public interface EditImportDialogListener{
		public void	editImportDialog(int id, boolean htmlImport, boolean pageNameImport);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.edit_import_dialog, container);
		getDialog().setTitle(getResources().getString(R.string.edit_import_source));
		
		View button = v.findViewById(R.id.bImportFolder);
		OnEditImportDialogListener listener=new OnEditImportDialogListener();
		button.setOnClickListener(listener);
		button=v.findViewById(R.id.bImportDropbox);
		button.setOnClickListener(listener);
		htmlChBox = (CheckBox) v.findViewById(R.id.erio_html_chbox);
		pageNameChBox = (CheckBox) v.findViewById(R.id.erio_pagename_chbox);

		return v;
	}

	public class OnEditImportDialogListener implements android.view.View.OnClickListener{


		@Override
		public void onClick(View v) {
			EditImportDialog.this.dismiss();
			// The host tells the two sources apart only by this view id, and both checkbox states
			// are passed on every click.
			mCallback.editImportDialog(v.getId(), htmlChBox.isChecked(),
					pageNameChBox.isChecked());
		}


	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback=(EditImportDialogListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()+" must implements EditImportDialogListener");
		}
	}
}
