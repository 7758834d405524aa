/*
 * Array adapter for the course list that recycles rows and highlights the one course chosen by id
 * through updateItem. Because the selection is matched by id rather than position, it survives
 * list refreshes.
 */
package com.brinovik.lesson.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.lesson.lessonmodel.Course;

import java.util.ArrayList;

/**
 * Course rows: thumbnail, name and a subtitle (web course, full course or preview). The course
 * passed to updateItem is highlighted.
 */
public class CourseListAdapter extends ArrayAdapter<Course> {

    private final Context mContext;
    private final int rowLayout;
    private final boolean isWebInApp;
    /**
     * Stays -1 until updateItem is called.
     */
    private int selectedCourseId = -1;

    public CourseListAdapter(Context context, int rowLayout, ArrayList<Course> courses, boolean isWebInApp) {
        super(context, rowLayout, courses);
        this.mContext = context;
        this.rowLayout = rowLayout;
        this.isWebInApp = isWebInApp;
    }

    public void updateItem(int courseId) {
        selectedCourseId = courseId;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row gets every field set again below, including the background and thumbnail,
        // so nothing carries over from the previous course.
        View row = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(rowLayout, parent, false);
        Course course = getItem(position);
        TextView name = row.findViewById(R.id.course_name);
        TextView info = row.findViewById(R.id.course_info);
        ImageView thumbnail = row.findViewById(R.id.course_thumbnail);
        name.setText(course.getCourseName());
        // The adapter's web flag overrides each course's own full or preview flag.
        info.setText(isWebInApp ? "Web course" : (course.isFullCourse() ? "Full course" : "Preview"));
        if (Common.isNonEmpty(course.getCourseThumbnail())) {
            Common.displayimage(mContext, course.getCourseThumbnail(), thumbnail, R.drawable.loading);
        } else {
            // An empty thumbnail URL shows the loading image as a placeholder.
            thumbnail.setImageResource(R.drawable.loading);
        }
        row.setBackgroundColor(mContext.getResources().getColor(
                course.getCourseId() == selectedCourseId ? R.color.white_trans_60 : android.R.color.transparent));
        return row;
    }
}
