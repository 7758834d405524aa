/*
 * Keeps the lesson feature's local state in SQLite: the cached lesson list, course, section,
 * lesson and element rows, course-lesson assignments, per-student progress, slide responses,
 * feedback and bookmarks. Instance methods run their reads and writes on the one writable database
 * taken in the constructor, while the static clearLessonTables works on a database passed in.
 * Lesson rows carry a download status moved by addLessonMastersToDB, updateLessonStatusInDB and
 * deleteLessonFromDB. Progress runs from lesson-student rows to element-student rows to response
 * rows, each linked by the id of the row above. Responses, feedback and bookmarks wait locally
 * until the ids and counters coming back mark them synced.
 */
package com.brinovik.lesson.localstorage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.lesson.general.LessonCommon;
import com.brinovik.lesson.general.LessonConstants;
import com.brinovik.lesson.lessonmodel.Bookmark;
import com.brinovik.lesson.lessonmodel.BookmarkAdminAttributes;
import com.brinovik.lesson.lessonmodel.BookmarkNotes;
import com.brinovik.lesson.lessonmodel.BookmarkPointer;
import com.brinovik.lesson.lessonmodel.BookmarkTopic;
import com.brinovik.lesson.lessonmodel.Course;
import com.brinovik.lesson.lessonmodel.Element;
import com.brinovik.lesson.lessonmodel.ElementResponse;
import com.brinovik.lesson.lessonmodel.ElementStudentMapping;
import com.brinovik.lesson.lessonmodel.FeedbackForm;
import com.brinovik.lesson.lessonmodel.FeedbackResponse;
import com.brinovik.lesson.lessonmodel.Lesson;
import com.brinovik.lesson.lessonmodel.LessonStudentMapping;
import com.brinovik.lesson.lessonmodel.Section;
import com.brinovik.lesson.lessonmodel.SlideResponse;

import java.io.File;
import java.util.ArrayList;

import static com.brinovik.lesson.localstorage.LessonTables.*;

/**
 * Reads and writes the LSN_* tables of LessonTables in the app's DatabaseHelper database.
 * Sync rule for responses and bookmarks: a row is unsynced while its app counter differs from its
 * server counter; each local change raises the app counter, the server's reply sets the server one.
 */
public class LessonDatabaseManager {

    /**
     * Taken once in the constructor and used by every instance method; this class never closes it.
     */
    private final SQLiteDatabase database;
    /**
     * Used only by recalculateExpiryTimeForAllLessonAssignmentsInDB, to build a
     * SharedPreferenceHelper.
     */
    private final Context mContext;

    public LessonDatabaseManager(Context ctx) {
        mContext = ctx;
        database = DatabaseHelper.getInstance(ctx).getWritableDatabase();
    }

    /** Deletes every row of the lesson tables; the tables stay and db stays open. */
    public static void clearLessonTables(SQLiteDatabase db) {
        // Every table named here is emptied; a lesson table left off this list keeps its rows.
        String[] tables = {LSN_TABLE_MYLESSON, LSN_TABLE_COURSE, LSN_TABLE_SECTION, LSN_TABLE_LESSON,
                LSN_TABLE_LESSON_STUDENT, LSN_TABLE_ELEMENT, LSN_TABLE_COURSE_LESSON, LSN_TABLE_ELEMENT_STUDENT,
                LSN_TABLE_QUESTION_RESPONSE, LSN_TABLE_FEEDBACK_FORM, LSN_TABLE_USER_FEEDBACK,
                LSN_TABLE_BOOKMARK_ADMIN_TOPIC, LSN_TABLE_COURSE_BOOKMARK, LSN_TABLE_USER_BOOKMARK};
        for (String table : tables) {
            // A null where clause makes delete remove every row of the table.
            db.delete(table, null, null);
        }
    }

    /**
     * Turns each bind value into text with String.valueOf, so ints, longs and strings can share
     * one call. For example, args(4, 9L, "x") gives {"4", "9", "x"}, and a null value becomes the
     * text "null".
     */
    private static String[] args(Object... values) {
        String[] out = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = String.valueOf(values[i]);
        }
        return out;
    }

    private Cursor query(String table, String where, Object... whereArgs) {
        // The null projection selects every column, which readers such as readResponse and
        // readBookmark need, since they look columns up by name.
        return database.query(table, null, where, args(whereArgs), null, null, null);
    }

    private static int getInt(Cursor c, String col) {
        // getColumnIndex gives -1 for a column that is not in the cursor, and reading index -1
        // fails, so the column must be in the projection.
        return c.getInt(c.getColumnIndex(col));
    }

    private static String getString(Cursor c, String col) {
        return c.getString(c.getColumnIndex(col));
    }

    /** First int column value of a query, or def when no row matches. */
    private int queryInt(String table, String col, int def, String where, Object... whereArgs) {
        // Only col is requested, so index 0 is that value.
        Cursor c = database.query(table, new String[]{col}, where, args(whereArgs), null, null, null);
        // A null column value falls back to def just like a missing row. For example, a lesson
        // with no stored form id yields 0 in getFeedbackFormForLesson.
        int value = (c.moveToFirst() && !c.isNull(0)) ? c.getInt(0) : def;
        c.close();
        return value;
    }

    // ------------------------------------------------------------------ my lessons

    /** Keeps a single row: the raw getMyLessons reply and its last-updated value. */
    public void addMyLessonsToDB(String myLessonsJson, int lastUpdated) {
        // Deleting first leaves at most one row, so getMyLessonsFromDB and getMyLessonsLastUpdated
        // always read the latest cached reply.
        database.delete(LSN_TABLE_MYLESSON, null, null);
        ContentValues values = new ContentValues();
        values.put(LSN_COL_MYLESSON_STR, myLessonsJson);
        values.put(LSN_COL_MYLESSON_LASTUPDATED, lastUpdated);
        database.insert(LSN_TABLE_MYLESSON, null, values);
    }

    public String getMyLessonsFromDB() {
        Cursor c = database.query(LSN_TABLE_MYLESSON, null, null, null, null, null, null);
        // Null when nothing has been cached yet.
        String json = c.moveToFirst() ? getString(c, LSN_COL_MYLESSON_STR) : null;
        c.close();
        return json;
    }

    public int getMyLessonsLastUpdated() {
        // Returns 0 when nothing is cached; the null where clause with no arguments reads the
        // single row.
        return queryInt(LSN_TABLE_MYLESSON, LSN_COL_MYLESSON_LASTUPDATED, 0, null);
    }

    // ------------------------------------------------------------------ courses, sections, lessons

    /**
     * Inserts or updates by course id. The full-course and sequential flags are only written by a
     * course that is full, so a preview (flags false) never downgrades a bought course.
     */
    public void addCourseToDB(Course course) {
        ContentValues values = new ContentValues();
        values.put(LSN_COL_COURSE_NAME, course.getCourseName());
        // Leaving the thumbnail out of values keeps the stored one on update when the incoming
        // course has none.
        if (course.getCourseThumbnail() != null) {
            values.put(LSN_COL_COURSE_THUMBNAIL, course.getCourseThumbnail());
        }
        // For a new preview course these columns are not written, so the table defaults apply;
        // getCourseFromDB reads anything other than 1 as false.
        if (course.isFullCourse()) {
            values.put(LSN_COL_COURSE_IS_FULLCOURSE, 1);
            values.put(LSN_COL_COURSE_IS_SEQUENTIAL, course.isSequential() ? 1 : 0);
        }
        // A full read decides between insert and update. The id is added only on insert, and
        // update uses it as the key, so the id column is never rewritten.
        if (getCourseFromDB(course.getCourseId()) == null) {
            values.put(LSN_COL_COURSE_ID, course.getCourseId());
            database.insert(LSN_TABLE_COURSE, null, values);
        } else {
            database.update(LSN_TABLE_COURSE, values, LSN_COL_COURSE_ID + "=?", args(course.getCourseId()));
        }
    }

    public Course getCourseFromDB(int courseId) {
        Course course = null;
        Cursor c = query(LSN_TABLE_COURSE, LSN_COL_COURSE_ID + "=?", courseId);
        // Only the first matching row is read.
        if (c.moveToFirst()) {
            course = new Course();
            course.setCourseId(courseId);
            course.setCourseName(getString(c, LSN_COL_COURSE_NAME));
            course.setCourseThumbnail(getString(c, LSN_COL_COURSE_THUMBNAIL));
            course.setSequential(getInt(c, LSN_COL_COURSE_IS_SEQUENTIAL) == 1);
            course.setFullCourse(getInt(c, LSN_COL_COURSE_IS_FULLCOURSE) == 1);
        }
        c.close();
        return course;
    }

    public void addSectionToDB(Section section) {
        ContentValues values = new ContentValues();
        values.put(LSN_COL_SECTION_ID, section.getSectionId());
        values.put(LSN_COL_SECTION_NAME, section.getSectionName());
        // If the id clashes with a unique key, SQLite deletes the old row and inserts this one, so
        // any section column not set here goes back to its default.
        database.insertWithOnConflict(LSN_TABLE_SECTION, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Inserts or updates the lesson's master row. A new row starts at status 1 (not downloaded),
     * or 2 when the server marks it unpublished. On update the local download status is kept,
     * except: unpublished (2) comes and goes with the server, and a downloaded lesson (6) whose
     * server version is newer becomes 7 (needs update).
     */
    public void addLessonMastersToDB(Lesson lesson) {
        // A null lesson writes nothing.
        if (lesson == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(LSN_COL_LESSON_NAME, lesson.getLessonName());
        // As with courses, a missing thumbnail keeps the stored one.
        if (lesson.getLessonThumbnail() != null) {
            values.put(LSN_COL_LESSON_THUMBNAIL, lesson.getLessonThumbnail());
        }
        // The stored row decides between insert and update and supplies the local status and
        // version compared below.
        Lesson stored = getLessonFromDB(lesson.getLessonId());
        if (stored == null) {
            values.put(LSN_COL_LESSON_ID, lesson.getLessonId());
            // Any incoming status other than 2, for example 6, still starts the row at 1, because
            // this method sets the download states 6 and 7 only from the stored row.
            values.put(LSN_COL_LESSON_STATUS, lesson.getStatus() == 2 ? 2 : 1);
            values.put(LSN_COL_LESSON_VERSION, lesson.getVersionNo());
            database.insert(LSN_TABLE_LESSON, null, values);
        } else {
            // Worked through: stored 6 at version 3, with server version 4 and status 1, gives 7.
            // Stored 2 with server status 1 gives 1. Stored 6 with the same version puts no
            // status, so 6 stays.
            if (lesson.getStatus() == 2) {
                values.put(LSN_COL_LESSON_STATUS, 2);
            } else if (stored.getStatus() == 2) {
                values.put(LSN_COL_LESSON_STATUS, 1);
            } else if (stored.getStatus() == 6 && lesson.getVersionNo() > stored.getVersionNo()) {
                values.put(LSN_COL_LESSON_STATUS, 7);
            }
            // While a lesson is at 6 or 7, the stored version stays that of its pack, so the check
            // above keeps comparing against the pack. For example, a row at 7 and version 3 stays
            // 7 at version 3 when version 5 arrives.
            if (stored.getStatus() != 6 && stored.getStatus() != 7) {
                values.put(LSN_COL_LESSON_VERSION, lesson.getVersionNo());
            }
            database.update(LSN_TABLE_LESSON, values, LSN_COL_LESSON_ID + "=?", args(lesson.getLessonId()));
        }
    }

    /** Stores an unpacked lesson pack: its elements, the lesson's element list and version. */
    public void addLessonPackToDB(Lesson lesson, int lessonId) {
        // Builds the comma list kept in the lesson row. For example, elements 11, 12 and 15 give
        // "11,12,15" and a count of 3; a null element list gives "" and 0.
        StringBuilder elementIds = new StringBuilder();
        int count = 0;
        if (lesson.getElements() != null) {
            for (Element element : lesson.getElements()) {
                ContentValues values = new ContentValues();
                values.put(LSN_COL_ELEMENT_ID, element.getElementId());
                values.put(LSN_COL_ELEMENT_NAME, element.getElementName());
                values.put(LSN_COL_ELEMENT_THUMBNAIL, element.getElementThumbnail());
                values.put(LSN_COL_ELEMENT_SIZE, element.getElementSize());
                values.put(LSN_COL_ELEMENT_TYPE, element.getElementType());
                values.put(LSN_COL_ELEMENT_TEST_DURATION, element.getTestDuration());
                values.put(LSN_COL_ELEMENT_CONTENT, element.toJson());
                // An element whose key already exists is replaced whole, so storing a pack again
                // overwrites the element's content JSON.
                database.insertWithOnConflict(LSN_TABLE_ELEMENT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // Checking count puts a comma only between ids, never before the first.
                elementIds.append(count == 0 ? "" : ",").append(element.getElementId());
                count++;
            }
        }
        // The lessonId argument overrides any id in the pack JSON, and the caller's Lesson object
        // is changed.
        lesson.setLessonId(lessonId);
        // The master row is created first when it is missing, because the update below changes
        // only existing rows.
        if (getLessonFromDB(lessonId) == null) {
            addLessonMastersToDB(lesson);
        }
        ContentValues values = new ContentValues();
        if (lesson.getLessonName() != null) {
            values.put(LSN_COL_LESSON_NAME, lesson.getLessonName());
        }
        // Writes the pack's version; once the status is 6, addLessonMastersToDB compares the
        // server's version with this one.
        values.put(LSN_COL_LESSON_VERSION, lesson.getVersionNo());
        values.put(LSN_COL_LESSON_ELEMENTS, elementIds.toString());
        values.put(LSN_COL_LESSON_ELEMENT_COUNT, count);
        // The download status is left as it is; updateLessonStatusInDB and deleteLessonFromDB are
        // the methods here that set it after insert.
        database.update(LSN_TABLE_LESSON, values, LSN_COL_LESSON_ID + "=?", args(lessonId));
    }

    /** The lesson's master row, or null. */
    public Lesson getLessonFromDB(int lessonId) {
        Lesson lesson = null;
        Cursor c = query(LSN_TABLE_LESSON, LSN_COL_LESSON_ID + "=?", lessonId);
        if (c.moveToFirst()) {
            // Only master fields are filled; assignment fields stay at 0 until
            // getLessonAssignmentFromDB adds them.
            lesson = new Lesson();
            lesson.setLessonId(lessonId);
            lesson.setLessonName(getString(c, LSN_COL_LESSON_NAME));
            lesson.setLessonThumbnail(getString(c, LSN_COL_LESSON_THUMBNAIL));
            lesson.setStatus(getInt(c, LSN_COL_LESSON_STATUS));
            lesson.setVersionNo(getInt(c, LSN_COL_LESSON_VERSION));
            lesson.setFeedbackFormId(getInt(c, LSN_COL_LESSON_FEEDBACK_FORM_ID));
            lesson.setElementCount(getInt(c, LSN_COL_LESSON_ELEMENT_COUNT));
        }
        c.close();
        return lesson;
    }

    /** The stored elements of a downloaded lesson, in pack order. */
    public ArrayList<Element> getElementsForLessonFromDB(int lessonId) {
        ArrayList<Element> elements = new ArrayList<>();
        // Reads only the id list from the lesson row, then loads each element by id, so the result
        // follows the list's order.
        Cursor c = database.query(LSN_TABLE_LESSON, new String[]{LSN_COL_LESSON_ELEMENTS},
                LSN_COL_LESSON_ID + "=?", args(lessonId), null, null, null);
        String ids = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        // A null result from the conversion is treated as no elements.
        ArrayList<Integer> elementIds = LessonCommon.convertStringToIntArrayList(ids);
        if (elementIds != null) {
            for (int elementId : elementIds) {
                Element element = getElementFromDB(elementId);
                // An id whose element row is missing is skipped, so the result can be shorter than
                // the stored count.
                if (element != null) {
                    elements.add(element);
                }
            }
        }
        // Never null; an unknown lesson gives an empty list.
        return elements;
    }

    public void updateLessonStatusInDB(int lessonId, int status) {
        ContentValues values = new ContentValues();
        values.put(LSN_COL_LESSON_STATUS, status);
        // No row changes when the lesson is not stored.
        database.update(LSN_TABLE_LESSON, values, LSN_COL_LESSON_ID + "=?", args(lessonId));
    }

    public void updateLessonFeedbackFormIdInDB(int lessonId, int formId) {
        ContentValues values = new ContentValues();
        values.put(LSN_COL_LESSON_FEEDBACK_FORM_ID, formId);
        database.update(LSN_TABLE_LESSON, values, LSN_COL_LESSON_ID + "=?", args(lessonId));
    }

    /**
     * Inserts or updates the (course, lesson) assignment. Without a calculated elapsed time, it is
     * worked out from the expiry date.
     */
    public void addLessonAssignmentToDB(int courseId, Lesson lesson, Context context) {
        // Worked through: a received elapsed value is kept. With elapsed 0 and expiry 0, both stay
        // 0. With elapsed 0 and an expiry set, LessonCommon.getCalculatedElapsedTime derives the
        // value from the expiry and the stored preferences.
        long elapsedAtExpiry = lesson.getCalculatedElapsedTimeAtExpiry();
        if (elapsedAtExpiry == 0 && lesson.getExpiryDate() != 0) {
            elapsedAtExpiry = LessonCommon.getCalculatedElapsedTime(new SharedPreferenceHelper(context),
                    lesson.getExpiryDate());
        }
        ContentValues values = new ContentValues();
        values.put(LSN_COL_CL_MAX_USERS, lesson.getMaxUsers());
        values.put(LSN_COL_CL_EXPIRY_DATE, lesson.getExpiryDate());
        values.put(LSN_COL_CL_CALCULATED_ELAPSED_TIME_AT_EXPIRY, elapsedAtExpiry);
        values.put(LSN_COL_CL_ASSIGNMENT_STATUS, lesson.getAssignmentStatus());
        String where = LSN_COL_CL_COURSE_ID + "=? AND " + LSN_COL_CL_LESSON_ID + "=?";
        // The update runs first; only when no row matched are the key columns added and a row
        // inserted, so each (course, lesson) pair keeps one row.
        if (database.update(LSN_TABLE_COURSE_LESSON, values, where, args(courseId, lesson.getLessonId())) == 0) {
            values.put(LSN_COL_CL_COURSE_ID, courseId);
            values.put(LSN_COL_CL_LESSON_ID, lesson.getLessonId());
            database.insert(LSN_TABLE_COURSE_LESSON, null, values);
        }
    }

    /**
     * The lesson (master fields when stored) with the assignment fields of (course, lesson), or
     * null when the lesson is not assigned in that course.
     */
    public Lesson getLessonAssignmentFromDB(int courseId, int lessonId, Context context) {
        Lesson lesson = null;
        Cursor c = query(LSN_TABLE_COURSE_LESSON, LSN_COL_CL_COURSE_ID + "=? AND " + LSN_COL_CL_LESSON_ID + "=?",
                courseId, lessonId);
        if (c.moveToFirst()) {
            // Master fields come from the lesson row when it exists; otherwise only the id is set
            // and the names stay null.
            lesson = getLessonFromDB(lessonId);
            if (lesson == null) {
                lesson = new Lesson();
                lesson.setLessonId(lessonId);
            }
            lesson.setMaxUsers(getInt(c, LSN_COL_CL_MAX_USERS));
            lesson.setExpiryDate(getInt(c, LSN_COL_CL_EXPIRY_DATE));
            // Read as a long to match the long field; getInt would cut values beyond the int
            // range.
            lesson.setCalculatedElapsedTimeAtExpiry(c.getLong(c.getColumnIndex(LSN_COL_CL_CALCULATED_ELAPSED_TIME_AT_EXPIRY)));
            lesson.setAssignmentStatus(getInt(c, LSN_COL_CL_ASSIGNMENT_STATUS));
        }
        c.close();
        return lesson;
    }

    public long getCalculatedElapsedTimeFromDB(int courseId, int lessonId) {
        Lesson lesson = getLessonAssignmentFromDB(courseId, lessonId, null);
        // Returns 0 when the lesson has no assignment in that course.
        return lesson == null ? 0 : lesson.getCalculatedElapsedTimeAtExpiry();
    }

    /** After a reboot the boot clock restarted: every assignment's expiry instant is worked out again. */
    public void recalculateExpiryTimeForAllLessonAssignmentsInDB() {
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(mContext);
        // Only the row id and the expiry date are read, at indexes 0 and 1.
        Cursor c = database.query(LSN_TABLE_COURSE_LESSON, new String[]{LSN_COL_CL_ID, LSN_COL_CL_EXPIRY_DATE},
                null, null, null, null, null);
        while (c.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put(LSN_COL_CL_CALCULATED_ELAPSED_TIME_AT_EXPIRY,
                    LessonCommon.getCalculatedElapsedTime(prefs, c.getLong(1)));
            database.update(LSN_TABLE_COURSE_LESSON, values, LSN_COL_CL_ID + "=?", args(c.getInt(0)));
        }
        c.close();
    }

    /**
     * Removes a downloaded lesson: its elements, and with removeLessonMaster its master row and
     * assignments (otherwise it goes back to status 1), with removeFiles its unpacked folder and zip.
     * Student progress rows stay, as they may still need syncing.
     */
    public void deleteLessonFromDB(int lessonId, boolean removeLessonMaster, boolean removeFiles) {
        // Elements are deleted first because their ids are read from the lesson row, which the
        // steps below delete or clear.
        for (Element element : getElementsForLessonFromDB(lessonId)) {
            database.delete(LSN_TABLE_ELEMENT, LSN_COL_ELEMENT_ID + "=?", args(element.getElementId()));
        }
        // removeLessonMaster also deletes the lesson's assignments in every course, not only in
        // one.
        if (removeLessonMaster) {
            database.delete(LSN_TABLE_LESSON, LSN_COL_LESSON_ID + "=?", args(lessonId));
            database.delete(LSN_TABLE_COURSE_LESSON, LSN_COL_CL_LESSON_ID + "=?", args(lessonId));
        } else {
            ContentValues values = new ContentValues();
            values.put(LSN_COL_LESSON_STATUS, 1);
            values.put(LSN_COL_LESSON_ELEMENTS, "");
            values.put(LSN_COL_LESSON_ELEMENT_COUNT, 0);
            database.update(LSN_TABLE_LESSON, values, LSN_COL_LESSON_ID + "=?", args(lessonId));
        }
        if (removeFiles) {
            // Both the unpacked folder and the zip named from the lesson id are removed.
            GroupCommon.deleteRecursive(new File(LessonCommon.getLessonPath(lessonId)));
            GroupCommon.deleteRecursive(new File(LessonConstants.LESSON_PATH + "lessonpack_" + lessonId + ".zip"));
        }
    }

    /** Takes the lesson out of the course and deletes its data when no other course holds it. */
    public void deleteLessonFromTable(int lessonId, int courseId) {
        // Only the (course, lesson) pair is removed here.
        database.delete(LSN_TABLE_COURSE_LESSON, LSN_COL_CL_COURSE_ID + "=? AND " + LSN_COL_CL_LESSON_ID + "=?",
                args(courseId, lessonId));
        // A default of -1 means no assignment row is left for the lesson in any course. For
        // example, a lesson in courses 1 and 2 that is removed from course 1 keeps its data for
        // course 2.
        if (queryInt(LSN_TABLE_COURSE_LESSON, LSN_COL_CL_ID, -1, LSN_COL_CL_LESSON_ID + "=?", lessonId) == -1) {
            deleteLessonFromDB(lessonId, true, true);
        }
    }

    public void removeCoursePreview(int courseId, int lessonId) {
        // Same as deleteLessonFromTable, with the arguments taken in (course, lesson) order.
        deleteLessonFromTable(lessonId, courseId);
    }

    /** Removes every free preview lesson (assignment status 5). */
    public void removeAllPreviewLessons() {
        Cursor c = database.query(LSN_TABLE_COURSE_LESSON, new String[]{LSN_COL_CL_COURSE_ID, LSN_COL_CL_LESSON_ID},
                LSN_COL_CL_ASSIGNMENT_STATUS + "=?", args(5), null, null, null);
        // The pairs are copied out and the cursor closed before any deletion, so no rows are
        // deleted while the cursor reading them is still open.
        ArrayList<int[]> previews = new ArrayList<>();
        while (c.moveToNext()) {
            previews.add(new int[]{c.getInt(0), c.getInt(1)});
        }
        c.close();
        for (int[] preview : previews) {
            // Each preview goes through deleteLessonFromTable, so a lesson also assigned in a
            // course with another status keeps its data.
            deleteLessonFromTable(preview[1], preview[0]);
        }
    }

    // ------------------------------------------------------------------ elements

    public Element getElementFromDB(int elementId) {
        // Only the content JSON column is read; the element's other columns are filled from the
        // same Element in addLessonPackToDB.
        Cursor c = database.query(LSN_TABLE_ELEMENT, new String[]{LSN_COL_ELEMENT_CONTENT},
                LSN_COL_ELEMENT_ID + "=?", args(elementId), null, null, null);
        String json = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        // Returns null when there is no row or no content.
        return json == null ? null : Element.fromJson(json);
    }

    // ------------------------------------------------------------------ students and progress

    /** Adds the student to the lesson unless that (course, lesson, roll number, name) row exists. */
    public void addLessonStudentMapping(LessonStudentMapping mapping) {
        // The duplicate check uses all four keys; a student already mapped keeps the stored
        // completion level, and the one passed in is ignored.
        if (getLessonStudentMappingIdFromDB(mapping.getCourseId(), mapping.getLessonId(), mapping.getRollNo(),
                mapping.getStudentName()) != -1) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(LSN_COL_LESSSTUDENT_COURSE_ID, mapping.getCourseId());
        values.put(LSN_COL_LESSSTUDENT_LESSON_ID, mapping.getLessonId());
        values.put(LSN_COL_LESSSTUDENT_ROLLNO, mapping.getRollNo());
        // A null name is stored as "" to match getLessonStudentMappingIdFromDB, which turns null
        // into "" as well.
        values.put(LSN_COL_LESSSTUDENT_STUDENT_NAME, mapping.getStudentName() == null ? "" : mapping.getStudentName());
        values.put(LSN_COL_LESSSTUDENT_LESSON_COMPLETION_LEVEL, mapping.getLessonCompletionLevel());
        database.insert(LSN_TABLE_LESSON_STUDENT, null, values);
    }

    public int getLessonStudentMappingIdFromDB(int courseId, int lessonId, long rollNo, String studentName) {
        // Returns -1 when no row matches.
        return queryInt(LSN_TABLE_LESSON_STUDENT, LSN_COL_LESSSTUDENT_ID, -1,
                LSN_COL_LESSSTUDENT_COURSE_ID + "=? AND " + LSN_COL_LESSSTUDENT_LESSON_ID + "=? AND "
                        + LSN_COL_LESSSTUDENT_ROLLNO + "=? AND " + LSN_COL_LESSSTUDENT_STUDENT_NAME + "=?",
                courseId, lessonId, rollNo, studentName == null ? "" : studentName);
    }

    /**
     * The students of a lesson, or with lessonId -1 the distinct students of any lesson of the
     * course (those carry mapping id -1). Null when there are none.
     */
    public ArrayList<LessonStudentMapping> getAllAccessedStudents(int courseId, int lessonId) {
        ArrayList<LessonStudentMapping> students = new ArrayList<>();
        Cursor c;
        if (lessonId == -1) {
            // The distinct query returns only roll number and name, so a student seen in three
            // lessons appears once. The id and level columns are not in this cursor, hence the -1
            // id and level 0 below.
            c = database.query(true, LSN_TABLE_LESSON_STUDENT,
                    new String[]{LSN_COL_LESSSTUDENT_ROLLNO, LSN_COL_LESSSTUDENT_STUDENT_NAME},
                    LSN_COL_LESSSTUDENT_COURSE_ID + "=?", args(courseId), null, null, null, null);
        } else {
            c = query(LSN_TABLE_LESSON_STUDENT, LSN_COL_LESSSTUDENT_COURSE_ID + "=? AND "
                    + LSN_COL_LESSSTUDENT_LESSON_ID + "=?", courseId, lessonId);
        }
        while (c.moveToNext()) {
            LessonStudentMapping mapping = new LessonStudentMapping();
            mapping.setCourseId(courseId);
            // Copied from the argument, so course-wide rows carry lesson id -1 as well.
            mapping.setLessonId(lessonId);
            mapping.setRollNo(c.getLong(c.getColumnIndex(LSN_COL_LESSSTUDENT_ROLLNO)));
            mapping.setStudentName(getString(c, LSN_COL_LESSSTUDENT_STUDENT_NAME));
            if (lessonId == -1) {
                mapping.setLessonStudentMappingId(-1);
            } else {
                mapping.setLessonStudentMappingId(getInt(c, LSN_COL_LESSSTUDENT_ID));
                mapping.setLessonCompletionLevel(getInt(c, LSN_COL_LESSSTUDENT_LESSON_COMPLETION_LEVEL));
            }
            students.add(mapping);
        }
        c.close();
        // Null rather than an empty list when no student matches.
        return students.isEmpty() ? null : students;
    }

    public ArrayList<ElementStudentMapping> getAllElementStudentMappingsForStudent(int lessonStudentMappingId) {
        ArrayList<ElementStudentMapping> mappings = new ArrayList<>();
        Cursor c = query(LSN_TABLE_ELEMENT_STUDENT, LSN_COL_ELEMSTUDENT_LESSSTUDENT_ID + "=?", lessonStudentMappingId);
        while (c.moveToNext()) {
            ElementStudentMapping mapping = new ElementStudentMapping();
            mapping.setElementStudentMappingId(getInt(c, LSN_COL_ELEMSTUDENT_ID));
            mapping.setElementId(getInt(c, LSN_COL_ELEMSTUDENT_ELEMENT_ID));
            mappings.add(mapping);
        }
        c.close();
        // Null when the student has no element rows.
        return mappings.isEmpty() ? null : mappings;
    }

    /**
     * Adds the student's row for an element unless it exists, with slideCount "not completed"
     * slides (-1 = slide count not known yet).
     */
    public void addElementStudentMapping(int lessonStudentMappingId, int elementId, int slideCount) {
        // There is one row per (lesson-student mapping, element); a second call keeps the existing
        // completion list.
        if (getElementStudentMappingIdFromDB(lessonStudentMappingId, elementId) != -1) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(LSN_COL_ELEMSTUDENT_LESSSTUDENT_ID, lessonStudentMappingId);
        values.put(LSN_COL_ELEMSTUDENT_ELEMENT_ID, elementId);
        // With a slide count of 0 or less, the column is not written, and
        // getElementCompletionArrayFromDB then returns an all-false list sized from the stored
        // element.
        if (slideCount > 0) {
            // For example, a slide count of 3 stores three false entries in LessonCommon's string
            // form.
            values.put(LSN_COL_ELEMSTUDENT_SLIDE_COMPLETION_STATUS,
                    LessonCommon.convertBooleanArrayListToString(falseList(slideCount)));
        }
        database.insert(LSN_TABLE_ELEMENT_STUDENT, null, values);
    }

    /**
     * Gives size false entries; a size of 0 or less gives an empty list.
     */
    private static ArrayList<Boolean> falseList(int size) {
        ArrayList<Boolean> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            list.add(false);
        }
        return list;
    }

    public int getElementStudentMappingIdFromDB(int lessonStudentMappingId, int elementId) {
        // Returns -1 when no row matches.
        return queryInt(LSN_TABLE_ELEMENT_STUDENT, LSN_COL_ELEMSTUDENT_ID, -1,
                LSN_COL_ELEMSTUDENT_LESSSTUDENT_ID + "=? AND " + LSN_COL_ELEMSTUDENT_ELEMENT_ID + "=?",
                lessonStudentMappingId, elementId);
    }

    /**
     * One entry per slide (true = completed). When nothing matching the stored element's slide
     * count is stored, an all-false list of that size; null when neither is known.
     */
    public ArrayList<Boolean> getElementCompletionArrayFromDB(int lessonStudentMappingId, int elementId) {
        Cursor c = database.query(LSN_TABLE_ELEMENT_STUDENT, new String[]{LSN_COL_ELEMSTUDENT_SLIDE_COMPLETION_STATUS},
                LSN_COL_ELEMSTUDENT_LESSSTUDENT_ID + "=? AND " + LSN_COL_ELEMSTUDENT_ELEMENT_ID + "=?",
                args(lessonStudentMappingId, elementId), null, null, null);
        // The stored string is turned back into a list; no row gives null.
        ArrayList<Boolean> completion = c.moveToFirst() ? LessonCommon.convertStringToBooleanArrayList(c.getString(0)) : null;
        c.close();
        Element element = getElementFromDB(elementId);
        // A stored list whose size no longer matches is replaced, not padded. For example, 4
        // entries for an element that now has 5 slides give 5 false entries. The reset list is
        // only returned, not written back.
        if (element != null && element.getSlides() != null
                && (completion == null || completion.size() != element.getSlides().size())) {
            completion = falseList(element.getSlides().size());
        }
        // When the element is not stored, the stored list comes back as it is, possibly null.
        return completion;
    }

    /** Stores the slide completion of an element and updates the student's lesson completion level. */
    public void setElementCompletionArrayInDB(Context context, int elementStudentMappingId, ArrayList<Boolean> completion) {
        ContentValues values = new ContentValues();
        values.put(LSN_COL_ELEMSTUDENT_SLIDE_COMPLETION_STATUS, LessonCommon.convertBooleanArrayListToString(completion));
        // Written before the recomputation below, so re-reading this element's row sees the new
        // list.
        database.update(LSN_TABLE_ELEMENT_STUDENT, values, LSN_COL_ELEMSTUDENT_ID + "=?", args(elementStudentMappingId));

        // Walks from the element row to its lesson-student row and then to the lesson id. A
        // missing link gives -1 and stops the method after the element update.
        int lessonStudentMappingId = queryInt(LSN_TABLE_ELEMENT_STUDENT, LSN_COL_ELEMSTUDENT_LESSSTUDENT_ID, -1,
                LSN_COL_ELEMSTUDENT_ID + "=?", elementStudentMappingId);
        int lessonId = queryInt(LSN_TABLE_LESSON_STUDENT, LSN_COL_LESSSTUDENT_LESSON_ID, -1,
                LSN_COL_LESSSTUDENT_ID + "=?", lessonStudentMappingId);
        if (lessonId == -1) {
            return;
        }
        ArrayList<Element> elements = getElementsForLessonFromDB(lessonId);
        ArrayList<Boolean> elementsDone = new ArrayList<>();
        boolean anySeen = false;
        // Worked through with two stored elements at levels 3 and 2: done is [true, false], a
        // level above 1 was seen, so the lesson level is 2. With levels 3 and 3, it is 3.
        for (Element element : elements) {
            int level = LessonCommon.getCompletionLevel(
                    getElementCompletionArrayFromDB(lessonStudentMappingId, element.getElementId()));
            elementsDone.add(level == 3);
            anySeen |= level > 1;
        }
        // The given list counts too, so a first view lifts the lesson to 2 even when this element
        // is not among the lesson's stored elements.
        anySeen |= LessonCommon.getCompletionLevel(completion) > 1;
        // With no stored elements, the level comes only from anySeen, so it can be 1 or 2 but
        // never 3.
        int lessonLevel = (!elements.isEmpty() && !elementsDone.contains(false)) ? 3 : (anySeen ? 2 : 1);
        ContentValues lessonValues = new ContentValues();
        lessonValues.put(LSN_COL_LESSSTUDENT_LESSON_COMPLETION_LEVEL, lessonLevel);
        // A web-in-app lesson has no stored elements; the converter cannot take an empty list.
        lessonValues.put(LSN_COL_LESSSTUDENT_ELEMENT_COMPLETION_STATUS, elementsDone.isEmpty() ? "" : LessonCommon.convertBooleanArrayListToString(elementsDone));
        database.update(LSN_TABLE_LESSON_STUDENT, lessonValues, LSN_COL_LESSSTUDENT_ID + "=?", args(lessonStudentMappingId));
    }

    public int getElementSpentTimeFromDB(int lessonStudentMappingId, int elementId) {
        // Returns 0 when no row exists or the column is null.
        return queryInt(LSN_TABLE_ELEMENT_STUDENT, LSN_COL_ELEMSTUDENT_TIME_SPENT_IN_SECS, 0,
                LSN_COL_ELEMSTUDENT_LESSSTUDENT_ID + "=? AND " + LSN_COL_ELEMSTUDENT_ELEMENT_ID + "=?",
                lessonStudentMappingId, elementId);
    }

    public void setElementSpentTimeInDB(int lessonStudentMappingId, int elementId, int secs) {
        ContentValues values = new ContentValues();
        values.put(LSN_COL_ELEMSTUDENT_TIME_SPENT_IN_SECS, secs);
        // The stored value becomes secs; nothing is added to what was there.
        database.update(LSN_TABLE_ELEMENT_STUDENT, values,
                LSN_COL_ELEMSTUDENT_LESSSTUDENT_ID + "=? AND " + LSN_COL_ELEMSTUDENT_ELEMENT_ID + "=?",
                args(lessonStudentMappingId, elementId));
    }

    /** 1 nothing seen, 2 partly, 3 every element completed. */
    public int getLessonCompletionLatestStatus(int lessonStudentMappingId) {
        // Also returns 1 when the mapping row is missing.
        return queryInt(LSN_TABLE_LESSON_STUDENT, LSN_COL_LESSSTUDENT_LESSON_COMPLETION_LEVEL, 1,
                LSN_COL_LESSSTUDENT_ID + "=?", lessonStudentMappingId);
    }

    // ------------------------------------------------------------------ slide responses

    private static final String RESP_WHERE = LSN_COL_QNRESP_ELEMSTUDENT_ID + "=? AND " + LSN_COL_QNRESP_SLIDE_ID + "=?";

    /**
     * Reads columns by name, so the cursor must hold every response column, as a null projection
     * gives.
     */
    private static SlideResponse readResponse(Cursor c) {
        SlideResponse r = new SlideResponse();
        r.setViewStatus(getInt(c, LSN_COL_QNRESP_VIEW_STATUS));
        r.setAttempt1Ans(getString(c, LSN_COL_QNRESP_ATTEMPT1_ANS));
        r.setAttempt2Ans(getString(c, LSN_COL_QNRESP_ATTEMPT2_ANS));
        r.setMultimixAns(getString(c, LSN_COL_QNRESP_MULTIMIX_ANS));
        r.setAttemptCount(getInt(c, LSN_COL_QNRESP_ATTEMPT_COUNT));
        r.setUserScore(getInt(c, LSN_COL_QNRESP_USER_SCORE));
        r.setCoinsEarned(getInt(c, LSN_COL_QNRESP_COINS_EARNED));
        r.setCoinsEarnedAfterSync(getInt(c, LSN_COL_QNRESP_COINS_EARNED_AFTER_SYNC));
        r.setAppSyncCounter(getInt(c, LSN_COL_QNRESP_APP_SYNC_COUNTER));
        r.setServerSyncCounter(getInt(c, LSN_COL_QNRESP_SERVER_SYNC_COUNTER));
        // The flags are stored as 1 or 0, and any other value reads as false.
        r.setForOldVersion(getInt(c, LSN_COL_QNRESP_IS_FOR_OLD_VERSION) == 1);
        r.setForWebInApp(getInt(c, LSN_COL_QNRESP_IS_FOR_WEBINAPP) == 1);
        return r;
    }

    /** The stored response of a slide, or null. */
    public SlideResponse getResponseFromDB(int elementStudentMappingId, int slideId, int slideType) {
        // Newest first with a limit of 1, so if a slide has several rows, the one with the highest
        // id is read.
        Cursor c = database.query(LSN_TABLE_QUESTION_RESPONSE, null, RESP_WHERE,
                args(elementStudentMappingId, slideId), null, null, LSN_COL_QNRESP_ID + " DESC", "1");
        SlideResponse response = c.moveToFirst() ? readResponse(c) : null;
        c.close();
        return response;
    }

    /**
     * Marks a slide as viewed, creating its row if needed. needsSync raises the app counter so
     * the view is sent to the server.
     */
    public void updateViewStatus(int elementStudentMappingId, int slideId, boolean isForWebInApp, boolean needsSync) {
        SlideResponse response = getResponseFromDB(elementStudentMappingId, slideId, 0);
        // An already viewed slide returns here, so repeated views neither rewrite the row nor
        // raise its counter.
        if (response != null && response.getViewStatus() == 1) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(LSN_COL_QNRESP_VIEW_STATUS, 1);
        values.put(LSN_COL_QNRESP_IS_FOR_WEBINAPP, isForWebInApp ? 1 : 0);
        // For example, an unviewed row with app counter 2 becomes 3 with needsSync and stays 2
        // without it; a new row starts at 1 or 0.
        int counter = response == null ? 0 : response.getAppSyncCounter();
        values.put(LSN_COL_QNRESP_APP_SYNC_COUNTER, needsSync ? counter + 1 : counter);
        if (response == null) {
            values.put(LSN_COL_QNRESP_ELEMSTUDENT_ID, elementStudentMappingId);
            values.put(LSN_COL_QNRESP_SLIDE_ID, slideId);
            database.insert(LSN_TABLE_QUESTION_RESPONSE, null, values);
        } else {
            database.update(LSN_TABLE_QUESTION_RESPONSE, values, RESP_WHERE, args(elementStudentMappingId, slideId));
        }
    }

    /** Inserts or replaces a slide's response with the given values, counters included. */
    public void addSlideResponseToDB(int elementStudentMappingId, int slideId, SlideResponse r) {
        ContentValues values = new ContentValues();
        values.put(LSN_COL_QNRESP_VIEW_STATUS, r.getViewStatus());
        // Null answers are stored as empty strings, so these columns hold text rather than NULL.
        values.put(LSN_COL_QNRESP_ATTEMPT1_ANS, r.getAttempt1Ans() == null ? "" : r.getAttempt1Ans());
        values.put(LSN_COL_QNRESP_ATTEMPT2_ANS, r.getAttempt2Ans() == null ? "" : r.getAttempt2Ans());
        values.put(LSN_COL_QNRESP_MULTIMIX_ANS, r.getMultimixAns() == null ? "" : r.getMultimixAns());
        values.put(LSN_COL_QNRESP_ATTEMPT_COUNT, r.getAttemptCount());
        values.put(LSN_COL_QNRESP_USER_SCORE, r.getUserScore());
        values.put(LSN_COL_QNRESP_COINS_EARNED, r.getCoinsEarned());
        values.put(LSN_COL_QNRESP_COINS_EARNED_AFTER_SYNC, r.getCoinsEarnedAfterSync());
        // Counters are written exactly as given, so the caller decides whether this change is
        // queued by raising the app counter above the server's.
        values.put(LSN_COL_QNRESP_APP_SYNC_COUNTER, r.getAppSyncCounter());
        values.put(LSN_COL_QNRESP_SERVER_SYNC_COUNTER, r.getServerSyncCounter());
        values.put(LSN_COL_QNRESP_IS_FOR_OLD_VERSION, r.isForOldVersion() ? 1 : 0);
        values.put(LSN_COL_QNRESP_IS_FOR_WEBINAPP, r.isForWebInApp() ? 1 : 0);
        // The update runs first; only when no row matches are the element-student id and slide id
        // added and a row inserted.
        if (database.update(LSN_TABLE_QUESTION_RESPONSE, values, RESP_WHERE, args(elementStudentMappingId, slideId)) == 0) {
            values.put(LSN_COL_QNRESP_ELEMSTUDENT_ID, elementStudentMappingId);
            values.put(LSN_COL_QNRESP_SLIDE_ID, slideId);
            database.insert(LSN_TABLE_QUESTION_RESPONSE, null, values);
        }
    }

    public void markAsWebInAppResponse(int elementStudentMappingId, int slideId) {
        ContentValues values = new ContentValues();
        values.put(LSN_COL_QNRESP_IS_FOR_WEBINAPP, 1);
        // Changes an existing row only; when no row exists, nothing changes.
        database.update(LSN_TABLE_QUESTION_RESPONSE, values, RESP_WHERE, args(elementStudentMappingId, slideId));
    }

    /** A test slide never opened before submission: an unseen, attempted, unscored response. */
    public void saveUnseenTestResponseToDB(int elementStudentMappingId, int slideId, boolean isForWebInApp) {
        // The defaults leave the view status, score, coins and server counter at 0, and the write
        // replaces any row already stored for this slide.
        SlideResponse response = new SlideResponse();
        response.setAttemptCount(1);
        response.setCoinsEarnedAfterSync(-9999);
        // An app counter of 1 against the server counter 0 written with it queues the row for
        // sync.
        response.setAppSyncCounter(1);
        response.setForWebInApp(isForWebInApp);
        addSlideResponseToDB(elementStudentMappingId, slideId, response);
    }

    /** Submits the saved test answers: each saved, unsubmitted answer counts as attempted and is queued for sync. */
    public void submitTestAttemptToDB(int elementStudentMappingId) {
        // Done in SQL, so each row's counter rises from its own stored value; rows already
        // attempted are left alone. For example, a saved answer at counters 2 and 2 becomes
        // attempted with app counter 3.
        database.execSQL("UPDATE " + LSN_TABLE_QUESTION_RESPONSE + " SET " + LSN_COL_QNRESP_ATTEMPT_COUNT + " = 1, "
                        + LSN_COL_QNRESP_APP_SYNC_COUNTER + " = " + LSN_COL_QNRESP_APP_SYNC_COUNTER + " + 1 WHERE "
                        + LSN_COL_QNRESP_ELEMSTUDENT_ID + " = ? AND " + LSN_COL_QNRESP_ATTEMPT_COUNT + " = 0",
                new Object[]{elementStudentMappingId});
    }

    /** Drops mix-and-match matches that were placed but never submitted. */
    public void removeUnsubmittedMultimixAttempt(int elementStudentMappingId) {
        ContentValues values = new ContentValues();
        values.put(LSN_COL_QNRESP_MULTIMIX_ANS, "");
        // Only rows never attempted that hold a mix-and-match answer are cleared; their other
        // columns and counters stay as they are.
        database.update(LSN_TABLE_QUESTION_RESPONSE, values, LSN_COL_QNRESP_ELEMSTUDENT_ID + "=? AND "
                + LSN_COL_QNRESP_ATTEMPT_COUNT + "=0 AND " + LSN_COL_QNRESP_MULTIMIX_ANS + "!=''", args(elementStudentMappingId));
    }

    /** Responses whose app counter is ahead of the server's and that are not being sent; null when none. */
    public ArrayList<ElementResponse> getUnsyncdResponseFromDB(int elementStudentMappingId) {
        ArrayList<ElementResponse> responses = new ArrayList<>();
        // Rows flagged as in progress are left out, so an answer being sent is not picked again.
        // The flag is cleared by updateServerSyncCounter or resetSyncInProgress, and a row whose
        // flag is never cleared never comes back here.
        Cursor c = query(LSN_TABLE_QUESTION_RESPONSE, LSN_COL_QNRESP_ELEMSTUDENT_ID + "=? AND "
                + LSN_COL_QNRESP_APP_SYNC_COUNTER + "!=" + LSN_COL_QNRESP_SERVER_SYNC_COUNTER + " AND "
                + LSN_COL_QNRESP_SYNC_IN_PROGRESS + "=0", elementStudentMappingId);
        while (c.moveToNext()) {
            ElementResponse response = new ElementResponse();
            // The row id lets a reply's SyncData pair be matched back to this row.
            response.setRowId(getInt(c, LSN_COL_QNRESP_ID));
            response.setSlideId(getInt(c, LSN_COL_QNRESP_SLIDE_ID));
            response.setSlideResponse(readResponse(c));
            responses.add(response);
        }
        c.close();
        // Returns null when nothing is waiting.
        return responses.isEmpty() ? null : responses;
    }

    private void setSyncFlag(int rowId, int flag) {
        ContentValues values = new ContentValues();
        values.put(LSN_COL_QNRESP_SYNC_IN_PROGRESS, flag);
        database.update(LSN_TABLE_QUESTION_RESPONSE, values, LSN_COL_QNRESP_ID + "=?", args(rowId));
    }

    public void setSyncInProgress(int rowId) {
        setSyncFlag(rowId, 1);
    }

    public void resetSyncInProgress(int rowId) {
        // Clears the flag without recording a counter, so the row is picked up again while its
        // counters still differ.
        setSyncFlag(rowId, 0);
    }

    /** Records the counter the server stored and ends the row's sync. */
    public void updateServerSyncCounter(int rowId, int counter) {
        ContentValues values = new ContentValues();
        // If the app counter rose while sending, the row stays queued. For example, counter 3 is
        // sent, a new change makes it 4, the server returns 3, and 4 still differs from 3.
        values.put(LSN_COL_QNRESP_SERVER_SYNC_COUNTER, counter);
        values.put(LSN_COL_QNRESP_SYNC_IN_PROGRESS, 0);
        database.update(LSN_TABLE_QUESTION_RESPONSE, values, LSN_COL_QNRESP_ID + "=?", args(rowId));
    }

    // ------------------------------------------------------------------ feedback

    public void addFeedbackForm(FeedbackForm form) {
        ContentValues values = new ContentValues();
        values.put(LSN_COL_FEEDBACK_FORM_ID, form.getFormId());
        values.put(LSN_COL_FEEDBACK_QUESTIONS, form.toJson());
        // A form whose key already exists is replaced by this copy, questions included.
        database.insertWithOnConflict(LSN_TABLE_FEEDBACK_FORM, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The form linked to the lesson, or null. */
    public FeedbackForm getFeedbackFormForLesson(int lessonId) {
        // The form id is 0 when the lesson row is missing or has no form id, and the form lookup
        // then uses 0.
        int formId = queryInt(LSN_TABLE_LESSON, LSN_COL_LESSON_FEEDBACK_FORM_ID, 0, LSN_COL_LESSON_ID + "=?", lessonId);
        Cursor c = database.query(LSN_TABLE_FEEDBACK_FORM, new String[]{LSN_COL_FEEDBACK_QUESTIONS},
                LSN_COL_FEEDBACK_FORM_ID + "=?", args(formId), null, null, null);
        String json = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        // Returns null for a missing row and for empty JSON alike.
        return Common.isNonEmpty(json) ? FeedbackForm.fromJson(json) : null;
    }

    /** Stores a filled-in form for sending; its row id goes into the stored JSON. */
    public void addFeedbackResponseToDB(FeedbackResponse response) {
        ContentValues values = new ContentValues();
        // Status 0 marks the row as not yet sent; setFeedbackSyncd sets it to 1.
        values.put(LSN_COL_USER_FEEDBACK_STATUS, 0);
        // The insert comes first to get the new row id, which then goes into the JSON; the same
        // values are then written back with the JSON added, so the stored copy carries its own id.
        long rowId = database.insert(LSN_TABLE_USER_FEEDBACK, null, values);
        // The long row id is cast to int, the type of the JSON field.
        response.setRowId((int) rowId);
        values.put(LSN_COL_USER_FEEDBACK_STRING, response.toJson());
        database.update(LSN_TABLE_USER_FEEDBACK, values, LSN_COL_USER_FEEDBACK_ID + "=?", args(rowId));
    }

    public ArrayList<FeedbackResponse> getUnsyncdFeedback() {
        ArrayList<FeedbackResponse> list = new ArrayList<>();
        Cursor c = database.query(LSN_TABLE_USER_FEEDBACK, new String[]{LSN_COL_USER_FEEDBACK_STRING},
                LSN_COL_USER_FEEDBACK_STATUS + "=?", args(0), null, null, null);
        while (c.moveToNext()) {
            // Rows with empty JSON are skipped.
            if (Common.isNonEmpty(c.getString(0))) {
                list.add(FeedbackResponse.fromJson(c.getString(0)));
            }
        }
        c.close();
        // Returns null when nothing is waiting.
        return list.isEmpty() ? null : list;
    }

    public void setFeedbackSyncd(int rowId) {
        ContentValues values = new ContentValues();
        values.put(LSN_COL_USER_FEEDBACK_STATUS, 1);
        // rowId is the row_id stored in the JSON by addFeedbackResponseToDB.
        database.update(LSN_TABLE_USER_FEEDBACK, values, LSN_COL_USER_FEEDBACK_ID + "=?", args(rowId));
    }

    // ------------------------------------------------------------------ bookmarks

    public int getCourseBookmarkAdminLastUpdated(int courseId) {
        // Returns 0 when no attributes are stored for the course.
        return queryInt(LSN_TABLE_COURSE_BOOKMARK, LSN_COL_COURSE_BM_LAST_UPDATED, 0,
                LSN_COL_COURSE_BM_COURSE_ID + "=?", courseId);
    }

    /** Stores the course's admin topics (ids in the course row, names in the topic table). */
    public void addCourseBookmarkAttributes(int courseId, BookmarkAdminAttributes attributes) {
        ArrayList<Integer> topicIds = new ArrayList<>();
        // A null topic list writes no topic rows and stores an empty id list.
        if (attributes.getTopics() != null) {
            for (BookmarkTopic topic : attributes.getTopics()) {
                ContentValues values = new ContentValues();
                values.put(LSN_COL_BM_ADMIN_TOPIC_ID, topic.getTopicId());
                values.put(LSN_COL_BM_ADMIN_TOPIC_TOPICNAME, topic.getTopicName());
                // Topic rows are keyed by topic id across all courses. A topic dropped from this
                // course keeps its row.
                database.insertWithOnConflict(LSN_TABLE_BOOKMARK_ADMIN_TOPIC, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                topicIds.add(topic.getTopicId());
            }
        }
        // Delete then insert keeps one attribute row per course.
        database.delete(LSN_TABLE_COURSE_BOOKMARK, LSN_COL_COURSE_BM_COURSE_ID + "=?", args(courseId));
        ContentValues values = new ContentValues();
        values.put(LSN_COL_COURSE_BM_COURSE_ID, courseId);
        values.put(LSN_COL_COURSE_BM_TOPIC_LIST, LessonCommon.convertIntArrayListToString(topicIds));
        values.put(LSN_COL_COURSE_BM_LAST_UPDATED, attributes.getLastUpdated());
        database.insert(LSN_TABLE_COURSE_BOOKMARK, null, values);
    }

    public ArrayList<String> getBookmarkAdminTopicStrings(int courseId) {
        ArrayList<String> names = new ArrayList<>();
        Cursor c = database.query(LSN_TABLE_COURSE_BOOKMARK, new String[]{LSN_COL_COURSE_BM_TOPIC_LIST},
                LSN_COL_COURSE_BM_COURSE_ID + "=?", args(courseId), null, null, null);
        ArrayList<Integer> ids = c.moveToFirst() ? LessonCommon.convertStringToIntArrayList(c.getString(0)) : null;
        c.close();
        if (ids != null) {
            // Names follow the stored id order; an id with no topic row is skipped.
            for (int id : ids) {
                Cursor t = database.query(LSN_TABLE_BOOKMARK_ADMIN_TOPIC, new String[]{LSN_COL_BM_ADMIN_TOPIC_TOPICNAME},
                        LSN_COL_BM_ADMIN_TOPIC_ID + "=?", args(id), null, null, null);
                if (t.moveToFirst()) {
                    names.add(t.getString(0));
                }
                t.close();
            }
        }
        return names;
    }

    /** The user's own topics (not admin topics) used in this course's bookmarks. */
    public ArrayList<String> getBookmarkUserTopicsString(int courseId) {
        ArrayList<String> topics = new ArrayList<>();
        // The query is distinct, so a topic used on several bookmarks appears once; deleted
        // bookmarks and admin topics, whose topic id is not 0, are left out.
        Cursor c = database.query(true, LSN_TABLE_USER_BOOKMARK, new String[]{LSN_COL_USER_BM_USER_TOPIC},
                LSN_COL_USER_BM_COURSE_ID + "=? AND " + LSN_COL_USER_BM_TOPIC_ID + "=0 AND " + LSN_COL_USER_BM_DELETED + "=0",
                args(courseId), null, null, null, null);
        while (c.moveToNext()) {
            // Null and empty names are skipped.
            if (Common.isNonEmpty(c.getString(0))) {
                topics.add(c.getString(0));
            }
        }
        c.close();
        return topics;
    }

    /** The admin topic id of this name, 0 for a user's own topic. */
    public int getBookmarkTopicId(String topicName) {
        // Returns 0 when no admin topic has this exact name; when two rows share a name, the first
        // one returned wins.
        return queryInt(LSN_TABLE_BOOKMARK_ADMIN_TOPIC, LSN_COL_BM_ADMIN_TOPIC_ID, 0,
                LSN_COL_BM_ADMIN_TOPIC_TOPICNAME + "=?", topicName);
    }

    /**
     * A bookmark is found by its four pointer parts, so one row stands for the bookmark of one
     * slide.
     */
    private static final String BM_WHERE = LSN_COL_USER_BM_COURSE_ID + "=? AND " + LSN_COL_USER_BM_LESSON_ID + "=? AND "
            + LSN_COL_USER_BM_ELEMENT_ID + "=? AND " + LSN_COL_USER_BM_SLIDE_ID + "=?";

    private static String[] pointerArgs(BookmarkPointer p) {
        // The order matches BM_WHERE: course, lesson, element, slide.
        return args(p.getCourseId(), p.getLessonId(), p.getElementId(), p.getSlideId());
    }

    private static Bookmark readBookmark(Cursor c) {
        Bookmark bookmark = new Bookmark();
        bookmark.setRowId(getInt(c, LSN_COL_USER_BM_ID));
        BookmarkPointer pointer = new BookmarkPointer();
        pointer.setCourseId(getInt(c, LSN_COL_USER_BM_COURSE_ID));
        pointer.setLessonId(getInt(c, LSN_COL_USER_BM_LESSON_ID));
        pointer.setElementId(getInt(c, LSN_COL_USER_BM_ELEMENT_ID));
        pointer.setSlideId(getInt(c, LSN_COL_USER_BM_SLIDE_ID));
        bookmark.setBookmarkPointer(pointer);
        BookmarkNotes notes = BookmarkNotes.fromJson(getString(c, LSN_COL_USER_BM_NOTES));
        // A null result from fromJson becomes an empty BookmarkNotes, so readers always get a
        // notes object.
        bookmark.setBookmarkNotes(notes != null ? notes : new BookmarkNotes());
        bookmark.setAppSyncCounter(getInt(c, LSN_COL_USER_BM_APP_SYNC_COUNTER));
        bookmark.setDeleted(getInt(c, LSN_COL_USER_BM_DELETED) == 1);
        return bookmark;
    }

    /**
     * Saves a bookmark by its pointer. A bookmark made on this device (app counter 0) raises the
     * row's app counter so it is synced; one from the server (app counter > 0) is stored as synced,
     * unless the local row has unsynced changes.
     */
    public void addMyBookmarkToDB(Bookmark bookmark) {
        BookmarkPointer p = bookmark.getBookmarkPointer();
        // The incoming app counter tells the two sources apart: above 0 means a server copy, 0
        // means a local edit.
        boolean fromServer = bookmark.getAppSyncCounter() > 0;
        Cursor c = database.query(LSN_TABLE_USER_BOOKMARK, null, BM_WHERE, pointerArgs(p), null, null, null);
        boolean exists = c.moveToFirst();
        int appCounter = exists ? getInt(c, LSN_COL_USER_BM_APP_SYNC_COUNTER) : 0;
        boolean unsynced = exists && appCounter != getInt(c, LSN_COL_USER_BM_SERVER_SYNC_COUNTER);
        c.close();
        // A server copy never overwrites a local row with unsent changes. For example, a local row
        // at counters 3 and 2 keeps its edit when a server copy at 2 arrives.
        if (fromServer && unsynced) {
            return;
        }
        BookmarkNotes notes = bookmark.getBookmarkNotes() != null ? bookmark.getBookmarkNotes() : new BookmarkNotes();
        ContentValues values = new ContentValues();
        values.put(LSN_COL_USER_BM_TOPIC_ID, notes.getTopicId());
        values.put(LSN_COL_USER_BM_USER_TOPIC, notes.getUserTopic());
        values.put(LSN_COL_USER_BM_NOTES, notes.toJson());
        // Worked through: a local edit on a row at 3 and 3 stores app counter 4 and leaves the
        // server counter at 3, so it is queued. A server copy at 5 stores 5 for both, so it counts
        // as synced.
        values.put(LSN_COL_USER_BM_APP_SYNC_COUNTER, fromServer ? bookmark.getAppSyncCounter() : appCounter + 1);
        if (fromServer) {
            values.put(LSN_COL_USER_BM_SERVER_SYNC_COUNTER, bookmark.getAppSyncCounter());
        }
        // Records whether this write came from the device (1) or the server (0).
        values.put(LSN_COL_USER_BM_MODIFIED_DEVICE, fromServer ? 0 : 1);
        values.put(LSN_COL_USER_BM_DELETED, bookmark.isDeleted() ? 1 : 0);
        if (exists) {
            database.update(LSN_TABLE_USER_BOOKMARK, values, BM_WHERE, pointerArgs(p));
        } else {
            values.put(LSN_COL_USER_BM_COURSE_ID, p.getCourseId());
            values.put(LSN_COL_USER_BM_LESSON_ID, p.getLessonId());
            values.put(LSN_COL_USER_BM_ELEMENT_ID, p.getElementId());
            values.put(LSN_COL_USER_BM_SLIDE_ID, p.getSlideId());
            database.insert(LSN_TABLE_USER_BOOKMARK, null, values);
        }
    }

    /** The (not deleted) bookmark at this pointer, or null. */
    public Bookmark getMyBookmarkFromDB(BookmarkPointer pointer) {
        Cursor c = database.query(LSN_TABLE_USER_BOOKMARK, null, BM_WHERE + " AND " + LSN_COL_USER_BM_DELETED + "=0",
                pointerArgs(pointer), null, null, null);
        // Only the first matching row is read.
        Bookmark bookmark = c.moveToFirst() ? readBookmark(c) : null;
        c.close();
        return bookmark;
    }

    /** The lesson's (not deleted) bookmarks. */
    public ArrayList<Bookmark> getMyBookmarksForLessonFromDB(int courseId, int lessonId) {
        ArrayList<Bookmark> list = new ArrayList<>();
        // Rows marked deleted but not yet synced stay hidden here.
        Cursor c = query(LSN_TABLE_USER_BOOKMARK, LSN_COL_USER_BM_COURSE_ID + "=? AND " + LSN_COL_USER_BM_LESSON_ID + "=? AND "
                + LSN_COL_USER_BM_DELETED + "=0", courseId, lessonId);
        while (c.moveToNext()) {
            list.add(readBookmark(c));
        }
        c.close();
        return list;
    }

    /** Marks the bookmark deleted and queues that for sync; the row goes once the server has it. */
    public void deleteMyBookmarkFromDB(BookmarkPointer pointer) {
        // Raw SQL so the counter rises from its stored value. The row stays, hidden from readers
        // that skip deleted rows, until updateBMServerSyncCounter sees matching counters; a
        // pointer with no row changes nothing.
        database.execSQL("UPDATE " + LSN_TABLE_USER_BOOKMARK + " SET " + LSN_COL_USER_BM_DELETED + " = 1, "
                + LSN_COL_USER_BM_MODIFIED_DEVICE + " = 1, " + LSN_COL_USER_BM_APP_SYNC_COUNTER + " = "
                + LSN_COL_USER_BM_APP_SYNC_COUNTER + " + 1 WHERE " + BM_WHERE, pointerArgs(pointer));
    }

    public ArrayList<Bookmark> getUnsyncdBookmarkFromDB(int courseId) {
        ArrayList<Bookmark> list = new ArrayList<>();
        // Deleted rows are included, since a deletion also has to reach the server.
        Cursor c = query(LSN_TABLE_USER_BOOKMARK, LSN_COL_USER_BM_COURSE_ID + "=? AND "
                + LSN_COL_USER_BM_APP_SYNC_COUNTER + "!=" + LSN_COL_USER_BM_SERVER_SYNC_COUNTER, courseId);
        while (c.moveToNext()) {
            list.add(readBookmark(c));
        }
        c.close();
        // Returns null when nothing is waiting.
        return list.isEmpty() ? null : list;
    }

    public void updateBMServerSyncCounter(int rowId, int counter) {
        ContentValues values = new ContentValues();
        values.put(LSN_COL_USER_BM_SERVER_SYNC_COUNTER, counter);
        database.update(LSN_TABLE_USER_BOOKMARK, values, LSN_COL_USER_BM_ID + "=?", args(rowId));
        // Once the server counter catches up, a deleted row is dropped. For example, a row deleted
        // at app counter 4 goes when the reply gives 4, but stays when the reply gives 3 or the
        // row is not deleted.
        database.delete(LSN_TABLE_USER_BOOKMARK, LSN_COL_USER_BM_ID + "=? AND " + LSN_COL_USER_BM_DELETED + "=1 AND "
                + LSN_COL_USER_BM_APP_SYNC_COUNTER + "=" + LSN_COL_USER_BM_SERVER_SYNC_COUNTER, args(rowId));
    }
}
