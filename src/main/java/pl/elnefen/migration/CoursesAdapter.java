/*
 * Shows courses as rows with title, icon and checkbox, and tracks which local guids are checked.
 * Tapping an unavailable course's checkbox unchecks it and shows a dialog; tapping an available
 * one adds or removes its guid and reports the whole list to the callback. Binding restores each
 * row's check state from that list, since row views are recycled. The icon helper is created when
 * the adapter is attached to a RecyclerView, which happens before any row is bound.
 */
package pl.elnefen.migration;

import activity.helpers.IconHelper;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import data.course.Media;
import data.model.CourseBasicEntity;

import java.util.ArrayList;
import java.util.List;

import pl.elnefen.R;

public class CoursesAdapter extends RecyclerView.Adapter<CoursesAdapter.ViewHolder> {
    interface Callback {
        void updateData(List<String> list);
    }
    private final Callback callback;
    /**
     * Local guids of checked courses; the callback receives this same list object on every change.
     */
    private List<String> checkedGuids = new ArrayList<>();
    private IconHelper iconHelper;

    private List<CourseBasicEntity> courses;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv;
        public ImageView iv;
        public CheckBox cb;
        /**
         * Course last bound to this recycled row; the click listener reads it at click time.
         */
        private CourseBasicEntity entity;





        ViewHolder(View v) {
            super(v);
            tv = (TextView) v.findViewById(R.id.tvCourseName);
            iv = (ImageView) v.findViewById(R.id.ivCourseIcon);
            cb = (CheckBox) v.findViewById(R.id.checkBox);


            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The box has already toggled when this runs, so it is forced back off;
                    // unavailable guids therefore never enter checkedGuids.
                    if(!entity.isAvailable()) {
                        displayUnavailableInfo(v.getContext());
                        cb.setChecked(false);
                    } else {
                        click(entity.getGuid());
                    }
                }
            });
        }
        private void displayUnavailableInfo(Context context) {
            final AlertDialog alert = new AlertDialog.Builder(context)
                    .setMessage(R.string.course_unavailable)
                    .setPositiveButton(R.string.understand, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            alert.show();
        }

        /**
         * Unavailable courses get a disabled title but keep a clickable checkbox.
         */
        void setCourse(CourseBasicEntity course, boolean isChecked) {
            entity = course;
            tv.setText(course.getTitle());
            iv.setImageDrawable(iconHelper.scaleIconDrawable(Media.getIconPath(course.getGuid())));
            cb.setChecked(isChecked);
            if(!course.isAvailable()) {
                tv.setEnabled(false);
            } else {
                tv.setEnabled(true);
            }

        }

        /**
         * Reads the new check state: checked adds the guid, unchecked removes its first
         * occurrence.
         */
        void click(String guid) {
            if (cb.isChecked()) {
                checkedGuids.add(guid);
            } else {
                checkedGuids.remove(guid);
            }

            callback.updateData(checkedGuids);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        iconHelper = new IconHelper(recyclerView.getContext());
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public CoursesAdapter(Callback callback, List<CourseBasicEntity> myDataset) {
        // Keeps a reference to myDataset rather than a copy.
        this.callback = callback;
        courses = myDataset;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.course_list_item, parent, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.setCourse(courses.get(position), checkedGuids.contains(courses.get(position).getGuid()));
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return courses.size();
    }
}
