/*
 * Backs an expandable list whose groups are schools and whose children are each school's lessons,
 * read straight from the list passed to the constructor. The update and remove methods scan every
 * group and child for a lesson id, change the shared Lesson objects in place and call
 * notifyDataSetChanged so that visible rows redraw. getChildView sets each row's icon, progress
 * bar and status text by checking the assignment status first, then the download status, then the
 * school's code status. It forwards icon and status taps to the hosting SchoolLessonList, and
 * updateLinkItem stores one row position to highlight.
 */
package com.brinovik.schoollesson.home;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.group.services.NetworkConnectionDetector;
import com.brinovik.lesson.general.LessonCommon;
import com.brinovik.lesson.general.ProgressDownloader;
import com.brinovik.lesson.lessonmodel.Lesson;
import com.brinovik.schoollesson.general.SchoolLessonConstants;
import com.brinovik.schoollesson.schoollessonmodel.School;
import com.brinovik.schoollesson.schoollessonmodel.SchoolLesson;

import java.util.ArrayList;

public class SchoolLessonListAdapter extends BaseExpandableListAdapter {

    /**
     * The constructor keeps the caller's list itself, so clear and removeLesson change that list,
     * and changes the caller makes appear after the next notify.
     */
    private ArrayList<SchoolLesson> schoolLessons = null;
    private Context context;
    private SharedPreferenceHelper mSharedPreferenceHelper;
    /**
     * Used only to check whether a downloaded free lesson has expired for this course.
     */
    private int courseID;


    /**
     * -1 in either position means no row is highlighted; both must be set for the highlight to
     * apply.
     */
    private int selectedListPosition = -1;
    private int selectedExpandedListPosition = -1;

    public SchoolLessonListAdapter(Context context, ArrayList<SchoolLesson> schoolLessons, int _courseID) {
        this.context = context;
        this.schoolLessons = schoolLessons;
        courseID = _courseID;
        mSharedPreferenceHelper = new SharedPreferenceHelper(this.context);
    }

    /**
     * Leaves zero groups, so the list view shows nothing after the notify.
     */
    public void clear() {
        schoolLessons.clear();
        notifyDataSetChanged();
    }

    /**
     * The scan does not stop at the first match, so a lesson listed under several schools gets the
     * new status in each of them.
     */
    public void updateStatus(int lesson_id,int status) {

        for(int group=0;group<getGroupCount();group++){
            for(int child=0 ; child< getChildrenCount(group);child++){
                if(((Lesson)getChild(group,child)).getLessonId()==lesson_id){
                    ((Lesson)getChild(group,child)).setStatus(status);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only the row at exactly this group and child is drawn highlighted; passing -1 for either
     * clears the highlight on all rows.
     */
    public void updateLinkItem(int group,int child) {
        selectedListPosition = group;
        selectedExpandedListPosition = child;
        notifyDataSetChanged();
    }

    /**
     * Changes the value getChildView checks first: for example, 2 makes the row read Lesson
     * Expired whatever its download status.
     */
    public void updateAssignmentStatus(int lesson_id,int status) {

        for(int group=0;group<getGroupCount();group++){
            for(int child=0 ; child< getChildrenCount(group);child++){
                if(((Lesson)getChild(group,child)).getLessonId()==lesson_id){
                    ((Lesson)getChild(group,child)).setAssignmentStatus(status);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removes by child index from the matching school's lesson list, so that school's later
     * lessons each move up one position.
     */
    public void removeLesson(int lesson_id) {
        for(int group=0;group<getGroupCount();group++){
            for(int child=0 ; child< getChildrenCount(group);child++){   
                if(((Lesson)getChild(group,child)).getLessonId()==lesson_id){
                	((SchoolLesson)getGroup(group)).getLessons().remove(child);
                }
            }
        }
        notifyDataSetChanged();
    }
    
    
    
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return schoolLessons.get(groupPosition).getLessons().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(final int listPosition, final int expandedListPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is passed in, and the holder travels with
        // the view as its tag.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.lesson_row_lesson, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.lessonName = (TextView) convertView.findViewById(R.id.row_course_name);
        holder.circleIcon = (TextView) convertView.findViewById(R.id.row_circle_icon);
        holder.downloadIcon = (ImageView) convertView.findViewById(R.id.download_or_arrow_icon);
        holder.progress = (ProgressBar) convertView.findViewById(R.id.downloadProgress);
        holder.status = (TextView) convertView.findViewById(R.id.row_status);
        holder.bgLayout = (RelativeLayout) convertView.findViewById(R.id.row_question_rl);

        GroupCommon.setFontStyle("fonts/OpenSans-Regular.ttf", context.getAssets(), holder.lessonName);
        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", context.getAssets(), holder.circleIcon);

        final Lesson lesson = (Lesson) getChild(listPosition, expandedListPosition);
        School school = schoolLessons.get(listPosition).getSchool();

        Common.putDebugLog(lesson.getLessonName()+":as:"+lesson.getAssignmentStatus()+":stat:"+lesson.getStatus());

        if (lesson != null) {
            // Recycled rows keep the previous lesson's state, so icon, progress, name and status
            // are reset here before the branches below set only what they need.
            holder.circleIcon.setBackground(context.getResources().getDrawable(R.drawable.circle_light_grey));
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.lessonName.setText(lesson.getLessonName());
            holder.status.setVisibility(View.GONE);

            try {
                // Shows the name's first letter in upper case; a null or empty name throws, and
                // the circle falls back to S.
                holder.circleIcon.setText((lesson.getLessonName().substring(0, 1)).toUpperCase());
            } catch (Exception e) {
                holder.circleIcon.setText("S");
            }


            holder.circleIcon.setTag(lesson.getLessonId());
            holder.lessonName.setTag(lesson.getLessonId());


            // Status 7 rows get the darker status color; setLessonExpiredOrRevoked replaces it
            // with the dim color when the lesson is expired or revoked.
            if(lesson.getStatus()== 7){
                holder.status.setTextColor(context.getResources().getColor(R.color.primary_dark));
            }else{
                holder.status.setTextColor(context.getResources().getColor(R.color.ag_text_color1));
            }


            // Set only when a free-lesson expiry check succeeds, so that the name-color block at
            // the end keeps the row dimmed instead of highlighting it.
            boolean lessonExpired = false;
            // Assignment status is tested before download status, so an expired (2) or revoked (3)
            // assignment wins: status 4 with assignment 2 shows Lesson Expired, not download
            // progress.
            if(lesson.getAssignmentStatus()== 2){
            	Common.putDebugLog("Lesson expired 1");
                setLessonExpiredOrRevoked(holder.progress, holder.downloadIcon, holder.status,"Lesson Expired");
            }else if(lesson.getAssignmentStatus()== 3){
                setLessonExpiredOrRevoked(holder.progress, holder.downloadIcon, holder.status,"Lesson Revoked");
            }else if(lesson.getStatus()== 1 && lesson.getAssignmentStatus()== 1){
           
                // Status 1 with assignment 1 shows the download icon only while the school code is
                // not expired; an expired code shows SchoolCode Expired instead.
                holder.progress.setVisibility(View.GONE);
                if(school.getCodeStatus()!=SchoolLessonConstants.SCHOOL_CODE_EXPIRED){
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.downloadIcon.setImageResource(R.mipmap.ic_cloud_download);
                }else{
                    holder.status.setVisibility(View.VISIBLE);
                    holder.status.setText("SchoolCode Expired");
                    holder.downloadIcon.setVisibility(View.GONE);
                }
            }else if (lesson.getStatus() == 4){
         
                // Status 4 is downloading. ProgressDownloader holds one shared percentage, so the
                // bar spins while it is 0 and becomes determinate above 0: for example, 40 draws
                // the bar at 40 with Downloading - 40%.
                holder.progress.setVisibility(View.VISIBLE);
                holder.progress.setIndeterminate(true);
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.downloadIcon.setImageResource(R.mipmap.ic_close_grey);
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText("Downloading" + " - " + ProgressDownloader.LESSON_DOWNLOAD_PROGRESS + "%");
                if (ProgressDownloader.LESSON_DOWNLOAD_PROGRESS > 0) {
                    holder.progress.setIndeterminate(false);
                    holder.progress.setProgress(ProgressDownloader.LESSON_DOWNLOAD_PROGRESS);
                }
            }else if (lesson.getStatus() == 5){
            
                // Status 5 is extracting, shown as a spinner with no action icon.
                holder.progress.setVisibility(View.VISIBLE);
                holder.progress.setIndeterminate(true);
                holder.downloadIcon.setVisibility(View.GONE);
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText("Extracting");
            }else if (lesson.getStatus() == 6){
                // Status 6: a free lesson past its expiry for courseID is dimmed as Lesson
                // Expired; otherwise only the close icon shows.
                if(LessonCommon.isFreeLessonExpired(context,courseID,lesson.getLessonId())){
                    Common.putDebugLog("Lesson expired 3");
                    lessonExpired = true;
                    setLessonExpiredOrRevoked(holder.progress, holder.downloadIcon, holder.status,"Lesson Expired");
                    holder.lessonName.setTextColor(context.getResources().getColor(R.color.text_color_dim_4));

                }else{
                    holder.progress.setVisibility(View.GONE);
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.downloadIcon.setImageResource(R.mipmap.ic_close);
                    holder.status.setVisibility(View.GONE);
                }

            }else if (lesson.getStatus() == 7){
                // Status 7 follows status 6, and adds the UPDATE LESSON prompt only while the
                // school code is valid (1); an expired or deleted code hides it.
                if(LessonCommon.isFreeLessonExpired(context,courseID,lesson.getLessonId())){
                    Common.putDebugLog("Lesson expired 4");
                    lessonExpired = true;
                    setLessonExpiredOrRevoked(holder.progress, holder.downloadIcon, holder.status,"Lesson Expired");
                    holder.lessonName.setTextColor(context.getResources().getColor(R.color.text_color_dim_4));
                }else{
                    holder.progress.setVisibility(View.GONE);
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.downloadIcon.setImageResource(R.mipmap.ic_close);
                    if(school.getCodeStatus()==SchoolLessonConstants.SCHOOL_CODE_VALID){
                        holder.status.setText("UPDATE LESSON");
                        holder.status.setVisibility(View.VISIBLE);
                    }else{
                        holder.status.setVisibility(View.GONE);
                    }

                }
            }

            // The click casts the context to SchoolLessonList, so the adapter must be created with
            // that activity; the listener captures this bind's positions.
            holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((SchoolLessonList)context).onChildElementClicked(view, listPosition, expandedListPosition);
                }
            });

            // Acts only when the lesson's status is 7 at click time; it then needs a network
            // connection and otherwise shows a toast.
            holder.status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(lesson.getStatus()==7) {
                        if (NetworkConnectionDetector.isConnected(context)) {
                            ((SchoolLessonList)context).onChildElementClicked(view, listPosition, expandedListPosition);
                        } else {
                            GroupCommon.showToast(context, "Check the network connection.");
                        }

                    }
                }
            });


            // Fetch lesson details when the name is missing
            if(!Common.isNonEmpty(lesson.getLessonName())){
            	LessonCommon.getLessonDetails(context,lesson.getLessonId());
            }

            // Expired rows stay dimmed. Otherwise a row is highlighted only when it matches both
            // stored positions, and all other rows get the default color.
            if(lessonExpired){
                holder.lessonName.setTextColor(context.getResources().getColor(R.color.text_color_dim_4));
            }else if(!(selectedListPosition==-1) && !(selectedExpandedListPosition==-1)){
                if((selectedListPosition== listPosition&& selectedExpandedListPosition== expandedListPosition)){
                    holder.lessonName.setTextColor(context.getResources().getColor(R.color.text_color_3));
                }else{
                    holder.lessonName.setTextColor(context.getResources().getColor(R.color.ag_text_color1));
                }
            }else{
                holder.lessonName.setTextColor(context.getResources().getColor(R.color.ag_text_color1));
            }

        }

        return convertView;
    }

    /**
     * Shared by the expired and revoked cases: hides progress and icon, and shows the message in
     * the dim color, overriding any status color set earlier.
     */
    private void setLessonExpiredOrRevoked(ProgressBar progress, ImageView downloadIcon, TextView status, String string) {
        progress.setVisibility(View.GONE);
        downloadIcon.setVisibility(View.GONE);
        status.setTextColor(context.getResources().getColor(R.color.text_color_dim_3));
        status.setVisibility(View.VISIBLE);
        status.setText(string);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Reads the group's lesson list directly, so a removal shows up here at the next redraw.
        return schoolLessons.get(groupPosition).getLessons().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return schoolLessons.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return schoolLessons.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Each group row shows the school name, plus SchoolCode Expired only when the code status
        // is 2; valid and deleted codes show just the name.
        SchoolLesson schoolLesson = (SchoolLesson) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.schoollesson_section, null);
        }
        TextView listTitleTextView = (TextView) convertView.findViewById(R.id.row_section_title);
        TextView rowSectionStatus = (TextView) convertView.findViewById(R.id.row_section_status);

        listTitleTextView.setTypeface(null, Typeface.BOLD);

        // Title and status are cleared first, and set only when the school has a non-empty name.
        rowSectionStatus.setVisibility(View.GONE);
        listTitleTextView.setText("");
        if(Common.isNonEmpty(schoolLesson.getSchool().getSchoolName())){
        	rowSectionStatus.setVisibility(View.GONE);
            listTitleTextView.setText(schoolLesson.getSchool().getSchoolName()+"");
            if(schoolLesson.getSchool().getCodeStatus()==SchoolLessonConstants.SCHOOL_CODE_EXPIRED){
                rowSectionStatus.setText("SchoolCode Expired");
                rowSectionStatus.setVisibility(View.VISIBLE);
            }
        }
        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", context.getAssets(), listTitleTextView);
        GroupCommon.setFontStyle("fonts/OpenSans-Regular.ttf", context.getAssets(), rowSectionStatus);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // False because group and child ids are positions, which shift when a lesson or school is
        // removed.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every lesson row can be selected, including expired and revoked ones.
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    /**
     * Attached to each inflated child row as its tag, holding the views that getChildView fills
     * in.
     */
    private static class ViewHolder {
        private RelativeLayout bgLayout;
        private TextView circleIcon;
        private TextView lessonName;
        private ImageView downloadIcon;
        private ProgressBar progress;
        private TextView status;
    }
}
