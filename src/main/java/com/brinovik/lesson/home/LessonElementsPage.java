/*
 * Shows one lesson's elements as rows in a LinearLayout for the current student, with each row's
 * progress read through that student's lesson mapping. onCreate reads the extras and loads the
 * element list once. setStudent then resolves the lesson-student mapping id, which every progress
 * lookup and every element opening uses. onResume redraws the rows through showElements. A tapped
 * row goes to openElement, which records an element-student mapping and then hands off to
 * WebInAppCommon or to SlideActivity. In a classroom lesson, confirming a new student in the login
 * dialog re-runs setStudent and showElements.
 */
package com.brinovik.lesson.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.general.MixpanelActivity;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.group.services.NetworkConnectionDetector;
import com.brinovik.lesson.general.LessonCommon;
import com.brinovik.lesson.lessonmodel.Bookmark;
import com.brinovik.lesson.lessonmodel.Element;
import com.brinovik.lesson.lessonmodel.LessonStudentMapping;
import com.brinovik.lesson.localstorage.LessonDatabaseManager;
import com.brinovik.webinapp.general.WebInAppCommon;
import com.brinovik.webinapp.model.GetElementsForLessonResponseData;

import java.util.ArrayList;

/**
 * The elements of one lesson for one student (roll number and name; -1 and "" for the signed-in
 * user). Downloaded lessons read their elements from the lesson tables and open them in
 * SlideActivity; web-in-app lessons take them from the "data" extra and fetch the slides through
 * WebInAppCommon. Each row shows the student's progress. A classroom lesson (max users > 1) can
 * switch student from the header.
 */
public class LessonElementsPage extends MixpanelActivity {

    private Context mContext;
    private LessonDatabaseManager mLessonDatabaseManager;
    private int courseId;
    private int lessonId;
    private int maxUsers;
    private long rollNo;
    private String studentName;
    private boolean isWebInAppCourse;
    /**
     * Stays -1 until setStudent resolves it. showElements and openElement both pass it to the
     * database, so setStudent must run first; onCreate calls it before onResume can draw anything.
     */
    private int lessonStudentMappingId = -1;
    /**
     * Starts empty so showElements still works, showing the empty text, when the web-in-app data
     * is missing or cannot be parsed. onCreate replaces the list as a whole.
     */
    private ArrayList<Element> elements = new ArrayList<>();
    private LinearLayout elementContainer;
    private TextView studentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lesson_elements_page);
        mContext = this;
        mLessonDatabaseManager = new LessonDatabaseManager(this);
        Bundle bundle = getIntent().getExtras();
        courseId = bundle.getInt("courseid");
        lessonId = bundle.getInt("lessonid");
        maxUsers = bundle.getInt("maxusers", 1);
        rollNo = bundle.getLong("rollno", -1L);
        studentName = bundle.getString("studentname", "");
        isWebInAppCourse = bundle.getBoolean("webinappcourse", false);
        elementContainer = findViewById(R.id.element_container);
        studentText = findViewById(R.id.student_name);
        ((TextView) findViewById(R.id.action_title)).setText(bundle.getString("lessonname", ""));
        findViewById(R.id.action_left_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (isWebInAppCourse) {
            // The element list comes from the JSON in the "data" extra. A null parse result or a
            // null element list leaves the empty list in place.
            GetElementsForLessonResponseData data = GetElementsForLessonResponseData.fromJson(bundle.getString("data"));
            if (data != null && data.getElements() != null) {
                elements = data.getElements();
            }
        } else {
            // Downloaded lessons read their elements from the local lesson tables instead.
            elements = mLessonDatabaseManager.getElementsForLessonFromDB(lessonId);
        }
        // This must run before the first showElements in onResume, because the progress rows
        // depend on the mapping id it sets.
        setStudent(rollNo, studentName);
        // Only classroom lessons make the header clickable. setStudent also hides the header when
        // maxUsers is 1.
        if (maxUsers > 1) {
            studentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LessonCommon login = new LessonCommon();
                    login.setLoginDialogConfirmListener(new LessonCommon.LoginDialogConfirmListener() {
                        @Override
                        public void onConfirmClicked(long newRollNo, String newName) {
                            // After a confirmation, the mapping id switches to the chosen student
                            // and the rows are redrawn, so the progress shown is that student's.
                            setStudent(newRollNo, newName);
                            showElements();
                        }
                    });
                    // Here the lesson name is passed empty and the last flag false.
                    // SectionLessonList opens the same dialog before this screen with the lesson
                    // name and true.
                    login.showLoginDialog(mContext, courseId, lessonId, "", maxUsers, false);
                }
            });
        }
    }

    /** Finds (or adds) the student's lesson mapping. */
    private void setStudent(long newRollNo, String newName) {
        // A null name becomes "" so the lookup and the insert use the same key. When the first
        // lookup returns -1, a mapping with completion level 1 is added and looked up again to get
        // its id. For example, roll 12 with name "" on a lesson it has never used inserts one row
        // and then reads back that row's id.
        rollNo = newRollNo;
        studentName = newName == null ? "" : newName;
        lessonStudentMappingId = mLessonDatabaseManager.getLessonStudentMappingIdFromDB(courseId, lessonId, rollNo, studentName);
        if (lessonStudentMappingId == -1) {
            LessonStudentMapping mapping = new LessonStudentMapping();
            mapping.setCourseId(courseId);
            mapping.setLessonId(lessonId);
            mapping.setRollNo(rollNo);
            mapping.setStudentName(studentName);
            mapping.setLessonCompletionLevel(1);
            mLessonDatabaseManager.addLessonStudentMapping(mapping);
            lessonStudentMappingId = mLessonDatabaseManager.getLessonStudentMappingIdFromDB(courseId, lessonId, rollNo, studentName);
        }
        studentText.setVisibility(maxUsers > 1 ? View.VISIBLE : View.GONE);
        // For example, roll 12 with an empty name shows "Student: 12 -  (tap to change)". For the
        // signed-in user (-1) the text is still set, but the view stays hidden.
        studentText.setText("Student: " + rollNo + " - " + studentName + " (tap to change)");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows are rebuilt on every resume, so progress changed in SlideActivity shows up when the
        // user comes back.
        showElements();
        if (!isWebInAppCourse && NetworkConnectionDetector.isConnected(mContext)) {
            // Unsynced responses for this lesson are sent only for downloaded lessons, and only
            // while a connection is present.
            LessonCommon.sendAllUnsyncLessonResponses(mContext, courseId, lessonId);
        }
    }

    private void showElements() {
        // Clearing first keeps repeated calls, from a resume or a student change, from stacking
        // duplicate rows.
        elementContainer.removeAllViews();
        // The empty text follows only the element list; bookmark rows do not count.
        findViewById(R.id.empty_text).setVisibility(elements.isEmpty() ? View.VISIBLE : View.GONE);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (final Element element : elements) {
            View row = inflater.inflate(R.layout.lesson_row_element, elementContainer, false);
            ((TextView) row.findViewById(R.id.element_name)).setText(element.getElementName());
            // The element completion array for this student's mapping is reduced by
            // LessonCommon.getCompletionLevel. Level 3 reads "Completed", level 2 reads "In
            // progress", and any other value reads "Not started".
            int level = LessonCommon.getCompletionLevel(
                    mLessonDatabaseManager.getElementCompletionArrayFromDB(lessonStudentMappingId, element.getElementId()));
            String progress = level == 3 ? "Completed" : (level == 2 ? "In progress" : "Not started");
            ((TextView) row.findViewById(R.id.element_status)).setText(
                    (element.getElementType() == 4 ? "Test - " : "") + progress);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openElement(element);
                }
            });
            elementContainer.addView(row);
        }
        // Bookmark rows are appended after the element rows, and only for downloaded lessons.
        if (!isWebInAppCourse) {
            showBookmarks(inflater);
        }
    }

    /** The lesson's bookmarks: a tap opens the bookmarked slide. */
    private void showBookmarks(LayoutInflater inflater) {
        // Bookmarks are queried by course and lesson only, not by student. Each one is matched to
        // the loaded elements by element id. A bookmark whose element is not in the list gets no
        // row, and a bookmark gets one row for each matching element.
        for (final Bookmark bookmark : mLessonDatabaseManager.getMyBookmarksForLessonFromDB(courseId, lessonId)) {
            for (final Element element : elements) {
                if (element.getElementId() != bookmark.getBookmarkPointer().getElementId()) {
                    continue;
                }
                View row = inflater.inflate(R.layout.lesson_row_element, elementContainer, false);
                ((TextView) row.findViewById(R.id.element_name)).setText("Bookmark: " + bookmark.getBookmarkNotes().getUserTopic()
                        + " - " + bookmark.getBookmarkNotes().getBookmarkTitle());
                ((TextView) row.findViewById(R.id.element_status)).setText(element.getElementName());
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A bookmark row opens at the bookmarked slide id, not at 0.
                        openElement(element, bookmark.getBookmarkPointer().getSlideId());
                    }
                });
                elementContainer.addView(row);
            }
        }
    }

    private void openElement(Element element) {
        // Plain row taps start at slide id 0.
        openElement(element, 0);
    }

    private void openElement(Element element, int slideId) {
        // Type 5 elements are refused before any mapping is recorded or any screen is started.
        if (element.getElementType() == 5) {
            GroupCommon.showToast(mContext, "Flash packs cannot be opened here.");
            return;
        }
        // The level is read before addElementStudentMapping runs, so SlideActivity receives the
        // element's progress as it was before this opening.
        int completionLevel = LessonCommon.getCompletionLevel(
                mLessonDatabaseManager.getElementCompletionArrayFromDB(lessonStudentMappingId, element.getElementId()));
        if (isWebInAppCourse) {
            // Web-in-app elements record their mapping with the element's own size. WebInAppCommon
            // then fetches the slides and opens them, and the method returns without starting
            // SlideActivity.
            mLessonDatabaseManager.addElementStudentMapping(lessonStudentMappingId, element.getElementId(), element.getElementSize());
            WebInAppCommon.getElementSlides(mContext, courseId, lessonId, element.getElementId(), element.getElementType(),
                    element.getElementName(), element.getTestDuration(), lessonStudentMappingId, element.getInstructions());
            return;
        }
        // A downloaded element with a null slide list is recorded with a count of 0.
        int slideCount = element.getSlides() != null ? element.getSlides().size() : 0;
        mLessonDatabaseManager.addElementStudentMapping(lessonStudentMappingId, element.getElementId(), slideCount);
        // SlideActivity gets everything through extras, including the current student's mapping id
        // and roll number and the starting slide id, which is 0 or a bookmark's slide.
        Intent intent = new Intent(mContext, SlideActivity.class);
        intent.putExtra("courseid", courseId);
        intent.putExtra("lessonid", lessonId);
        intent.putExtra("elementid", element.getElementId());
        intent.putExtra("elementtype", element.getElementType());
        intent.putExtra("elementname", element.getElementName());
        intent.putExtra("elementtestduration", element.getTestDuration());
        intent.putExtra("lessonstudentmappingid", lessonStudentMappingId);
        intent.putExtra("elementcompletionlevel", completionLevel);
        intent.putExtra("elementinstructions", element.getInstructions());
        intent.putExtra("rollno", rollNo);
        intent.putExtra("slideid", slideId);
        intent.putExtra("webinappcourse", false);
        startActivity(intent);
    }
}
