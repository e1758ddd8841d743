/*
 * A dialog that asks for a new course name and offers two buttons, create and import. Either
 * button dismisses the dialog and passes the clicked view and the entered name to the host
 * activity, which must implement `NewCourseDialogListener`.
 */
package activity.courses;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import pl.elnefen.R;

public class NewCourseDialog extends DialogFragment implements View.OnClickListener {

    EditText name;

    NewCourseDialogListener mCallback;

    public static void create(FragmentManager fm) {
        NewCourseDialog newCourseDialog = new NewCourseDialog();
        // Shown under the tag "NEW_COURSE_TAG" in the given fragment manager.
        newCourseDialog.show(fm, "NEW_COURSE_TAG");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.edit_new_course_dialog, container);
        getDialog().setTitle(R.string.edit_new_course);
        name = (EditText)v.findViewById(R.id.efd_course_name);

        setOnClick(v, R.id.efd_create, this);
        setOnClick(v, R.id.efd_import, this);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // the host activity receives the dialog's result
        try {
            // Casting at attach time makes a host without the listener fail immediately with a
            // message naming it, not later on a click.
            mCallback = (NewCourseDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implements NewCourseDialogListener");
        }
    }

    protected View setOnClick(View v, int id, View.OnClickListener onClick) {
        // Looks the id up inside the dialog's inflated view rather than the activity.
        View view = v.findViewById(id);
        view.setOnClickListener(onClick);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Before attach the callback is null, and clicks are ignored.
        if (mCallback != null) {
            dismiss();
            // The listener tells create from import by the id of `v`.
            mCallback.customOnClick(v, name.getText().toString());
        }
    }

    public interface NewCourseDialogListener {
        void customOnClick(View v, String courceName);
    }

}
