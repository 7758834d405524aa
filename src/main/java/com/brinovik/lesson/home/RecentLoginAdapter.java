/*
 * ArrayAdapter over lesson-student mappings that fills one text view per row with "roll number -
 * name", for example "12 - " when the name is empty. Rows are reused through convertView, so the
 * text is set again on every getView call.
 */
package com.brinovik.lesson.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brinovik.ahaguru.R;
import com.brinovik.lesson.lessonmodel.LessonStudentMapping;

import java.util.ArrayList;

/**
 * Students who used the lesson before, shown as "roll number - name" in the classroom login.
 */
public class RecentLoginAdapter extends ArrayAdapter<LessonStudentMapping> {

    private final int rowLayout;

    public RecentLoginAdapter(Context context, int rowLayout, ArrayList<LessonStudentMapping> students) {
        super(context, rowLayout, students);
        this.rowLayout = rowLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. A new row is inflated against the parent but not
        // attached to it, which ListView requires.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        LessonStudentMapping student = getItem(position);
        ((TextView) row.findViewById(R.id.row_member_name)).setText(student.getRollNo() + " - " + student.getStudentName());
        return row;
    }
}
