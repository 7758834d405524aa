/*
 * Defines the names of the three school-lesson tables and their columns, plus the CREATE TABLE
 * statements that createTables runs in order on a given database. SchoolLessonDatabaseManager
 * builds its queries from the name constants, while the statements spell the column names out
 * literally, so the two must be changed together.
 */
package com.brinovik.schoollesson.localstorage;

import android.database.sqlite.SQLiteDatabase;

public class SchoolLessonTables {
    //Table names
    public static final String SL_TABLE_SCHOOL = "SL_SCHOOL";
    public static final String SL_TABLE_SCHOOL_LESSON_LIST = "SL_SCHOOL_LESSON_LIST";
    public static final String SL_TABLE_SCHOOL_LESSON_MAPPING = "SL_SCHOOL_LESSON_MAPPING";

    //Table columns
    public static final String SL_COL_SCH_ID = "SL_SCH_ID";
    public static final String SL_COL_SCH_NAME = "SL_SCH_NAME";
    public static final String SL_COL_SCH_CODE = "SL_SCH_CODE";
    public static final String SL_COL_SCH_CODE_STATUS = "SL_SCH_CODE_STATUS";
    public static final String SL_COL_SCH_LESSON_VALIDITY_DAYS = "SL_SCH_LESSON_VALIDITY_DAYS";
    public static final String SL_COL_SCH_LESSON_LIST = "SL_SCH_LESSON_LIST";

    public static final String SL_COL_SCH_LSN_ID = "SL_SCH_LSN_ID";
    public static final String SL_COL_SCH_LSN_SCHOOL_ID = "SL_SCH_LSN_SCHOOL_ID";
    public static final String SL_COL_SCH_LSN_LESSON_LIST = "SL_SCH_LSN_LESSON_LIST";

    public static final String SL_COL_SCH_LSN_MAP_ID = "SL_SCH_LSN_MAP_ID";
    public static final String SL_COL_SCH_LSN_MAP_SCHOOL_ID = "SL_SCH_LSN_MAP_SCHOOL_ID";
    public static final String SL_COL_SCH_LSN_MAP_LESSON_ID = "SL_SCH_LSN_MAP_LESSON_ID";
    public static final String SL_COL_SCH_LSN_MAP_IS_CURR_SCHOOL = "SL_SCH_LSN_MAP_IS_CURR_SCHOOL";
    public static final String SL_COL_SCH_LSN_MAP_IS_CURR_LESSON = "SL_SCH_LSN_MAP_IS_CURR_LESSON";

    //Create table statements
    public static final String LSN_CREATE_TABLE_SCHOOL = "CREATE TABLE " + SL_TABLE_SCHOOL +
            "(" +
            "SL_SCH_ID INTEGER UNIQUE, " +
            "SL_SCH_NAME TEXT, " +
            "SL_SCH_CODE TEXT, " +
            "SL_SCH_CODE_STATUS INTEGER, " +
            "SL_SCH_LESSON_VALIDITY_DAYS INTEGER, " +
            "SL_SCH_LESSON_LIST TEXT" +
            ")";

    /**
     * Holds each school's lesson list as one JSON text row keyed by school id; the manager never
     * reads the autoincrement id.
     */
    public static final String LSN_CREATE_TABLE_SCHOOL_LESSON = "CREATE TABLE " + SL_TABLE_SCHOOL_LESSON_LIST +
            "(" +
            "SL_SCH_LSN_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "SL_SCH_LSN_SCHOOL_ID INTEGER, " +
            "SL_SCH_LSN_LESSON_LIST STRING" +
            ")";

    /**
     * Declares no unique constraint on the school and lesson id pair; one row per pair is kept by
     * the manager's existence check, and both flag columns hold 0 or 1.
     */
    public static final String LSN_CREATE_TABLE_SCHOOL_LESSON_MAPPING = "CREATE TABLE " + SL_TABLE_SCHOOL_LESSON_MAPPING +
            "(" +
            "SL_SCH_LSN_MAP_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "SL_SCH_LSN_MAP_SCHOOL_ID INTEGER, " +
            "SL_SCH_LSN_MAP_LESSON_ID INTEGER, " +
            "SL_SCH_LSN_MAP_IS_CURR_SCHOOL INTEGER, " +
            "SL_SCH_LSN_MAP_IS_CURR_LESSON INTEGER" +
            ")";

    /**
     * A plain CREATE TABLE fails when the table already exists, so this must run only where all
     * three tables are absent.
     */
    public static void createTables(SQLiteDatabase db) {
        db.execSQL(LSN_CREATE_TABLE_SCHOOL);
        db.execSQL(LSN_CREATE_TABLE_SCHOOL_LESSON);
        db.execSQL(LSN_CREATE_TABLE_SCHOOL_LESSON_MAPPING);
    }
}
