/*
 * Binds a list of lessons into RecyclerView rows that show each lesson's name and a status label,
 * and passes the tapped lesson to the caller's OnItemClickListener. The label is looked up again
 * on every bind: the lesson is read back from the local lesson database by its id. Only a stored
 * copy with status 6 shows "Open"; a lesson with no stored copy, or with any other status, shows
 * "Download".
 */
package com.brinovik.lesson.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinovik.ahaguru.R;
import com.brinovik.lesson.lessonmodel.Lesson;
import com.brinovik.lesson.localstorage.LessonDatabaseManager;

import java.util.ArrayList;

/**
 * Free sample lessons of a course preview: name and "Open" (downloaded) or "Download".
 */
public class FreeLessonAdapter extends RecyclerView.Adapter<FreeLessonAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(Lesson item);
    }

    private final Context mContext;
    private final ArrayList<Lesson> lessons;
    private final int rowLayout;
    private final OnItemClickListener listener;

    public FreeLessonAdapter(Context context, ArrayList<Lesson> lessons, int rowLayout, OnItemClickListener listener) {
        this.mContext = context;
        this.lessons = lessons;
        this.rowLayout = rowLayout;
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView status;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.lesson_name);
            status = view.findViewById(R.id.lesson_status);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(rowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Lesson lesson = lessons.get(position);
        holder.name.setText(lesson.getLessonName());
        // A new LessonDatabaseManager and a database read run on every bind, so each row shows the
        // stored status at the moment it is bound. Nothing is cached between binds.
        Lesson stored = new LessonDatabaseManager(mContext).getLessonFromDB(lesson.getLessonId());
        holder.status.setText(stored != null && stored.getStatus() == 6 ? "Open" : "Download");
        // A fresh listener is set on each bind, so a recycled holder always reports the lesson it
        // is now showing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lesson passed here is the final copy captured at bind time, not a lookup by
                // the holder's current position.
                listener.onItemClick(lesson);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list is held by reference. A caller that changes it must also notify the adapter so
        // the count and the rows stay in step.
        return lessons.size();
    }
}
