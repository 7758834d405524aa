/*
 * Keeps a local record of schools, each school's lesson list as JSON, and school–lesson mapping
 * rows that carry two 0/1 flags, all through one writable handle opened in the constructor.
 * Incoming data arrives through addSchoolToDB, addSchoolLessonToDB and addSchoolLessonMappingToDB.
 * A refresh can zero the flags with resetIsCurrColumn and then re-mark the current pairs.
 * removeOldSchoolLessonsFromCourseInDB then deletes rows whose school is still flagged but whose
 * lesson was not re-marked, and drops lesson previews that no other row needs.
 * getAllMySchoolLessonsFromDB rebuilds SchoolLesson objects from the stored JSON, the school rows
 * and LessonDatabaseManager lessons.
 */
package com.brinovik.schoollesson.localstorage;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.lesson.lessonmodel.Lesson;
import com.brinovik.lesson.localstorage.LessonDatabaseManager;
import com.brinovik.schoollesson.schoollessonmodel.School;
import com.brinovik.schoollesson.schoollessonmodel.SchoolLesson;

import java.io.File;
import java.util.ArrayList;

public class SchoolLessonDatabaseManager {

    /**
     * Every query and update goes through this handle. open() sets it and close() closes it, so
     * open() must run again before any further call once close() has been used.
     */
    private SQLiteDatabase database;

    /**
     * Shared helper from DatabaseHelper.getInstance; it supplies the handle and the clearalldb
     * used by deleteAllTables.
     */
    private DatabaseHelper dbhelper;
    private SharedPreferenceHelper sharedPreferenceHelper;

    /**
     * The database is opened right away, so a new instance can run queries without a separate
     * open() call.
     */
    public SchoolLessonDatabaseManager(Context ctx) {
        dbhelper = DatabaseHelper.getInstance(ctx);
        sharedPreferenceHelper = new SharedPreferenceHelper(ctx);
        open();
    }

    /**
     * Checks only whether the named database file exists in the context's database directory; it
     * does not open the file.
     */
    private static boolean doesDatabaseExist(ContextWrapper context, String dbName) {
        File dbFile = context.getDatabasePath(dbName);
        return dbFile.exists();
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * getWritableDatabase can throw SQLiteException, a subclass of SQLException, if the database
     * cannot be opened for writing.
     */
    public void open() throws SQLException {
        setDatabase(dbhelper.getWritableDatabase());
    }

    public void close() {
        database.close();
    }

    /**
     * Applies one school record according to its code status. A school not yet stored is inserted
     * only when the status is 1 and is ignored otherwise. A stored school with status 3 is deleted
     * together with its lesson list and mappings, and any other status updates the stored row. For
     * example, an unknown school 7 with status 2 leaves the tables unchanged, while a stored
     * school 7 with status 2 gets its name, code, status and validity days rewritten.
     */
    public void addSchoolToDB(School school) {
        ContentValues values = new ContentValues();
        values.put(SchoolLessonTables.SL_COL_SCH_ID, school.getSchoolId());
        values.put(SchoolLessonTables.SL_COL_SCH_NAME, school.getSchoolName());
        values.put(SchoolLessonTables.SL_COL_SCH_CODE, school.getSchoolCode());
        values.put(SchoolLessonTables.SL_COL_SCH_CODE_STATUS, school.getCodeStatus());
        values.put(SchoolLessonTables.SL_COL_SCH_LESSON_VALIDITY_DAYS, school.getLessonValidityDays());

        // The existence check decides between insert and update. SL_SCH_ID is UNIQUE, so a second
        // insertOrThrow for the same id would throw.
        if (getSchoolFromDB(school.getSchoolId()) == null) {
            //put only new schools
            if (school.getCodeStatus() == 1) {
                database.insertOrThrow(SchoolLessonTables.SL_TABLE_SCHOOL, null, values);
            }
        } else {
            if (school.getCodeStatus() == 3) {
                //Remove school and its mapping
                database.delete(SchoolLessonTables.SL_TABLE_SCHOOL,
                        SchoolLessonTables.SL_COL_SCH_ID + " = ?",
                        new String[]{String.valueOf(school.getSchoolId())});
                removeSchoolLessonMapping(school.getSchoolId());
            } else {
                // The id is removed so the update rewrites only the other columns, and the WHERE
                // clause alone picks the row.
                values.remove(SchoolLessonTables.SL_COL_SCH_ID);
                updateSchoolInDB(school.getSchoolId(), values);
            }
        }
    }

    /**
     * Returns null when no row has this id. The UNIQUE id column allows at most one match, so only
     * the first row is read.
     */
    public School getSchoolFromDB(int schoolId) {
        School school = null;
        Cursor cursor = database.query(
                SchoolLessonTables.SL_TABLE_SCHOOL,
                new String[]{
                        SchoolLessonTables.SL_COL_SCH_ID,
                        SchoolLessonTables.SL_COL_SCH_NAME,
                        SchoolLessonTables.SL_COL_SCH_CODE,
                        SchoolLessonTables.SL_COL_SCH_CODE_STATUS,
                        SchoolLessonTables.SL_COL_SCH_LESSON_VALIDITY_DAYS
                },
                SchoolLessonTables.SL_COL_SCH_ID + "=?",
                new String[]{String.valueOf(schoolId)},
                null,
                null, null, null);

        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            school = new School();
            school.setSchoolId(cursor.getInt(cursor.getColumnIndex(SchoolLessonTables.SL_COL_SCH_ID)));
            school.setSchoolName(cursor.getString(cursor.getColumnIndex(SchoolLessonTables.SL_COL_SCH_NAME)));
            school.setSchoolCode(cursor.getString(cursor.getColumnIndex(SchoolLessonTables.SL_COL_SCH_CODE)));
            school.setCodeStatus(cursor.getInt(cursor.getColumnIndex(SchoolLessonTables.SL_COL_SCH_CODE_STATUS)));
            school.setLessonValidityDays(cursor.getInt(cursor.getColumnIndex(SchoolLessonTables.SL_COL_SCH_LESSON_VALIDITY_DAYS)));
            Common.putDebugLog("*schoolexpiry* getSchoolFromDB:" + school.toJson());
        }
        cursor.close();
        return school;
    }

    /**
     * Writes only the columns present in cv to the row with this id; if no row has that id,
     * nothing changes.
     */
    public void updateSchoolInDB(int schoolId, ContentValues cv) {
        database.update(
                SchoolLessonTables.SL_TABLE_SCHOOL, cv,
                SchoolLessonTables.SL_COL_SCH_ID + " = ?",
                new String[]{String.valueOf(schoolId)});
    }

    /*************************School Lesson Mapping start*********************************/

    public void addSchoolLessonToDB(int schoolId, String json) {
        // The school's earlier list row is deleted before the insert, which keeps one list row per
        // school, so each call replaces the stored JSON rather than adding to it.
        database.delete(SchoolLessonTables.SL_TABLE_SCHOOL_LESSON_LIST,
                SchoolLessonTables.SL_COL_SCH_LSN_SCHOOL_ID + " =?",
                new String[]{String.valueOf(schoolId)});

        ContentValues values = new ContentValues();
        values.put(SchoolLessonTables.SL_COL_SCH_LSN_SCHOOL_ID, schoolId);
        values.put(SchoolLessonTables.SL_COL_SCH_LSN_LESSON_LIST, json);
        // The JSON is stored as given; getAllMySchoolLessonsFromDB parses it later with
        // SchoolLesson.fromJson.
        database.insertOrThrow(SchoolLessonTables.SL_TABLE_SCHOOL_LESSON_LIST, null, values);
    }

    /**
     * Marks a school–lesson pair as current. A new pair is inserted with both flags set to 1,
     * while an existing pair only has its current-lesson flag set to 1 and keeps its
     * current-school flag. The mapping table declares no uniqueness, so this existence check is
     * what keeps one row per pair.
     */
    public void addSchoolLessonMappingToDB(int schoolId, int lessonId) {
        ContentValues values = new ContentValues();
        values.put(SchoolLessonTables.SL_COL_SCH_LSN_MAP_SCHOOL_ID, schoolId);
        values.put(SchoolLessonTables.SL_COL_SCH_LSN_MAP_LESSON_ID, lessonId);
        values.put(SchoolLessonTables.SL_COL_SCH_LSN_MAP_IS_CURR_SCHOOL, 1);
        values.put(SchoolLessonTables.SL_COL_SCH_LSN_MAP_IS_CURR_LESSON, 1);

        if (!doesSchoolLessonMappingExist(schoolId, lessonId)) {
            database.insertOrThrow(SchoolLessonTables.SL_TABLE_SCHOOL_LESSON_MAPPING, null, values);
        } else {
            values.remove(SchoolLessonTables.SL_COL_SCH_ID);
            updateSchoolLessonMappingInDB(schoolId, lessonId, true);
        }
    }

    /**
     * Sets the current-lesson flag of this one pair to 1 or 0 and leaves the current-school flag
     * as it is.
     */
    public void updateSchoolLessonMappingInDB(int schoolId, int lessonId, boolean isCurrent) {
        ContentValues cv = new ContentValues();
        cv.put(SchoolLessonTables.SL_COL_SCH_LSN_MAP_IS_CURR_LESSON, isCurrent == true ? 1 : 0);
        database.update(SchoolLessonTables.SL_TABLE_SCHOOL_LESSON_MAPPING, cv,
                SchoolLessonTables.SL_COL_SCH_LSN_MAP_SCHOOL_ID + " =?" + " AND " + SchoolLessonTables.SL_COL_SCH_LSN_MAP_LESSON_ID + " =?",
                new String[]{String.valueOf(schoolId), String.valueOf(lessonId)});
    }

    /**
     * Counts the rows for the pair and reports true when there is one or more.
     */
    public boolean doesSchoolLessonMappingExist(int schoolId, int lessonId) {
        return DatabaseUtils.queryNumEntries(database, SchoolLessonTables.SL_TABLE_SCHOOL_LESSON_MAPPING,
                SchoolLessonTables.SL_COL_SCH_LSN_MAP_SCHOOL_ID + " =?" + " AND " + SchoolLessonTables.SL_COL_SCH_LSN_MAP_LESSON_ID + " =?",
                new String[]{String.valueOf(schoolId), String.valueOf(lessonId)}) > 0;
    }

    /**
     * Counts this lesson's rows that are not stale, where stale means current-school 1 with
     * current-lesson 0, the rows that removeOldSchoolLessonsFromCourseInDB deletes. Since the
     * flags are only ever written as 0 or 1, "lesson 1 OR school 0" is exactly the opposite of
     * stale. Example: lesson 5 with rows (school 1, lesson 0) and (school 1, lesson 1) counts 1,
     * and with only the first row it counts 0.
     */
    public long getSchoolLessonMappingCount(int lessonId) {
        return DatabaseUtils.queryNumEntries(database, SchoolLessonTables.SL_TABLE_SCHOOL_LESSON_MAPPING,
                SchoolLessonTables.SL_COL_SCH_LSN_MAP_LESSON_ID + " =?" + " AND " + "(" + SchoolLessonTables.SL_COL_SCH_LSN_MAP_IS_CURR_LESSON + " =?" + " OR " + SchoolLessonTables.SL_COL_SCH_LSN_MAP_IS_CURR_SCHOOL + " =?" + ")",
                new String[]{String.valueOf(lessonId), String.valueOf(1), String.valueOf(0)});
    }

    /**
     * Sets the current-school flag on every mapping row of this school, whatever its lesson.
     */
    public void updateSchoolIsCurrent(int schoolId, boolean isCurrent) {
        ContentValues cv = new ContentValues();
        cv.put(SchoolLessonTables.SL_COL_SCH_LSN_MAP_IS_CURR_SCHOOL, isCurrent == true ? 1 : 0);
        database.update(SchoolLessonTables.SL_TABLE_SCHOOL_LESSON_MAPPING, cv,
                SchoolLessonTables.SL_COL_SCH_LSN_MAP_SCHOOL_ID + " =?",
                new String[]{String.valueOf(schoolId)});
    }

    /**
     * Zeroes both flags on every mapping row. Afterwards, a row whose school and lesson are both
     * marked again survives removeOldSchoolLessonsFromCourseInDB, while a row whose school alone
     * is re-marked becomes stale.
     */
    public void resetIsCurrColumn() {
        ContentValues cv = new ContentValues();
        cv.put(SchoolLessonTables.SL_COL_SCH_LSN_MAP_IS_CURR_LESSON, 0);
        cv.put(SchoolLessonTables.SL_COL_SCH_LSN_MAP_IS_CURR_SCHOOL, 0);
        database.update(SchoolLessonTables.SL_TABLE_SCHOOL_LESSON_MAPPING, cv, null, null);
    }

    /**
     * Removes stale pairs, meaning rows with current-school 1 and current-lesson 0. For each stale
     * row, the lesson's preview is removed through LessonDatabaseManager only when no non-stale
     * row still refers to that lesson, so a lesson that another school still lists keeps its
     * preview. Stale rows are not counted, so two stale rows for the same lesson both trigger the
     * removal.
     */
    public void removeOldSchoolLessonsFromCourseInDB(Context ctx) {
        Cursor cursor = database.query(
                SchoolLessonTables.SL_TABLE_SCHOOL_LESSON_MAPPING,
                new String[]{
                        SchoolLessonTables.SL_COL_SCH_LSN_MAP_SCHOOL_ID,
                        SchoolLessonTables.SL_COL_SCH_LSN_MAP_LESSON_ID},
                SchoolLessonTables.SL_COL_SCH_LSN_MAP_IS_CURR_SCHOOL + " =?" + " AND " + SchoolLessonTables.SL_COL_SCH_LSN_MAP_IS_CURR_LESSON + " =?",
                new String[]{String.valueOf(1), String.valueOf(0)},
                null,
                null, null, null);

        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            int schoolId, lessonId;
            do {
                schoolId = cursor.getInt(cursor.getColumnIndex(SchoolLessonTables.SL_COL_SCH_LSN_MAP_SCHOOL_ID));
                lessonId = cursor.getInt(cursor.getColumnIndex(SchoolLessonTables.SL_COL_SCH_LSN_MAP_LESSON_ID));
                if (getSchoolLessonMappingCount(lessonId) < 1) {
                    String schLessonString = schoolId + ":" + lessonId;
                    Common.putDebugLog("Removing school lesson - " + schLessonString);
                    LessonDatabaseManager ldm = new LessonDatabaseManager(ctx);
                    ldm.removeCoursePreview(0, lessonId);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        // The delete runs only after the loop, so the per-lesson count above sees the same table
        // state for every stale row.
        database.delete(SchoolLessonTables.SL_TABLE_SCHOOL_LESSON_MAPPING,
                SchoolLessonTables.SL_COL_SCH_LSN_MAP_IS_CURR_SCHOOL + " =?" + " AND " + SchoolLessonTables.SL_COL_SCH_LSN_MAP_IS_CURR_LESSON + " =?",
                new String[]{String.valueOf(1), String.valueOf(0)});
    }

    /**
     * Removes the school's lesson list and lesson mappings
     */
    private void removeSchoolLessonMapping(int schoolId) {
        //Remove school lesson list
        database.delete(SchoolLessonTables.SL_TABLE_SCHOOL_LESSON_LIST,
                SchoolLessonTables.SL_COL_SCH_LSN_SCHOOL_ID + " =?",
                new String[]{String.valueOf(schoolId)});

        //Remove school lesson mapping
        database.delete(SchoolLessonTables.SL_TABLE_SCHOOL_LESSON_MAPPING,
                SchoolLessonTables.SL_COL_SCH_LSN_MAP_SCHOOL_ID + " =?",
                new String[]{String.valueOf(schoolId)});
    }

    /**
     * Writes the row count, then every mapping row as schoolId:lessonId:currSchool:currLesson, to
     * the debug log; the tables are not changed.
     */
    public void logAllSchoolLessonMapping() {
        Cursor cursor = database.query(
                SchoolLessonTables.SL_TABLE_SCHOOL_LESSON_MAPPING,
                new String[]{
                        SchoolLessonTables.SL_COL_SCH_LSN_MAP_SCHOOL_ID,
                        SchoolLessonTables.SL_COL_SCH_LSN_MAP_LESSON_ID,
                        SchoolLessonTables.SL_COL_SCH_LSN_MAP_IS_CURR_SCHOOL,
                        SchoolLessonTables.SL_COL_SCH_LSN_MAP_IS_CURR_LESSON},
                null,
                null,
                null,
                null,
                null,
                null);

        Common.putDebugLog("In logAllSchoolLessonMapping:" + cursor.getCount());
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                Common.putDebugLog("============>School Lesson Mapping:" +
                        cursor.getInt(cursor.getColumnIndex(SchoolLessonTables.SL_COL_SCH_LSN_MAP_SCHOOL_ID)) + ":" +
                        cursor.getInt(cursor.getColumnIndex(SchoolLessonTables.SL_COL_SCH_LSN_MAP_LESSON_ID)) + ":" +
                        cursor.getInt(cursor.getColumnIndex(SchoolLessonTables.SL_COL_SCH_LSN_MAP_IS_CURR_SCHOOL)) + ":" +
                        cursor.getInt(cursor.getColumnIndex(SchoolLessonTables.SL_COL_SCH_LSN_MAP_IS_CURR_LESSON))
                );
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /*************************School Lesson Mapping end*********************************/

    public ArrayList<SchoolLesson> getAllMySchoolLessonsFromDB(Context ctx) {
        // Reads every lesson list, highest school id first, and parses its JSON. The JSON's school
        // is then replaced by the stored school row, and each lesson, by index, by
        // LessonDatabaseManager.getLessonAssignmentFromDB. Entries whose stored school fails the
        // Common.isNotNullOrEmpty check are left out of the result.
        LessonDatabaseManager lessonDatabaseManager = new LessonDatabaseManager(ctx);
        ArrayList<SchoolLesson> schoolLessons = new ArrayList<>();

        Cursor cursor = database.query(SchoolLessonTables.SL_TABLE_SCHOOL_LESSON_LIST,
                new String[]{SchoolLessonTables.SL_COL_SCH_LSN_SCHOOL_ID,
                        SchoolLessonTables.SL_COL_SCH_LSN_LESSON_LIST},
                null,
                null,
                null,
                null,
                SchoolLessonTables.SL_COL_SCH_LSN_SCHOOL_ID + " DESC", //order by
                null);

        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                // Map DB rows to your object properties
                SchoolLesson schoolLesson = SchoolLesson.fromJson(
                        cursor.getString(cursor.getColumnIndex(SchoolLessonTables.SL_COL_SCH_LSN_LESSON_LIST)));
                // Only the school id from the JSON is used here; the other school fields come from
                // the table.
                School dbSchool = getSchoolFromDB(schoolLesson.getSchool().getSchoolId());

                if (Common.isNotNullOrEmpty(dbSchool)) {
                    schoolLesson.setSchool(dbSchool);

                    for (int iterator = 0; iterator < schoolLesson.getLessons().size(); iterator++) {
                        Lesson dbLesson = lessonDatabaseManager
                                .getLessonAssignmentFromDB(
                                        0,
                                        schoolLesson.getLessons().get(iterator).getLessonId(),
                                        ctx
                                );
                        // Replacing by index keeps the lesson order and count given in the JSON.
                        schoolLesson.getLessons().set(iterator, dbLesson);
                    }
                    schoolLessons.add(schoolLesson);
                    Common.putDebugLog("adding schoolLesson from DB: " + schoolLesson.toJson());
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        return schoolLessons;
    }

    public void deleteAllTables() {
        dbhelper.clearalldb();
    }

    //Delete all school and its mapping tables
    public static void clearSchoolLessonTables(SQLiteDatabase db) {
        // Empties the three tables but keeps their definitions. Because it takes the handle as a
        // parameter, it can run without an instance of this class.
        db.delete(SchoolLessonTables.SL_TABLE_SCHOOL, null, null);
        db.delete(SchoolLessonTables.SL_TABLE_SCHOOL_LESSON_LIST, null, null);
        db.delete(SchoolLessonTables.SL_TABLE_SCHOOL_LESSON_MAPPING, null, null);
    }
}
