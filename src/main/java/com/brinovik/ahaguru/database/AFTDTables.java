/*
 * Runs one CREATE TABLE per table in a fixed order. It has no IF NOT EXISTS, so the statements
 * fail with an SQLException on a database that already has these tables. It is therefore for an
 * empty database only.
 */
package com.brinovik.ahaguru.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates the app's own tables at the current database version (questions of the day, answers,
 * daily statistics, sync queue, push messages, comments, featured content, previews). The DDL of
 * the tables DatabaseHelper.onUpgrade adds is the same as there.
 */
public class AFTDTables {

    public static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE AG_AFTD_QUESTION("
                + "AG_AFTD_QUESTION_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "AG_AFTD_QUESTION_DATE TEXT, "
                + "AG_AFTD_QUESTION_FTD TEXT)");
        // Has no key or uniqueness constraint, so rows repeating the same user and question ids
        // are all kept.
        db.execSQL("CREATE TABLE AG_AFTD_USER_RESPONSE("
                + "AG_AFTD_RESPONSE_USER_ID INTEGER, "
                + "AG_AFTD_RESPONSE_AFTD_ID INTEGER, "
                + "AG_AFTD_RESPONSE_SCORE INTEGER, "
                + "AG_AFTD_RESPONSE_ANSWER TEXT, "
                + "AG_AFTD_RESPONSE_FEEDBACK TEXT)");
        // Dates are stored as TEXT, so any comparison on them is a string comparison.
        db.execSQL("CREATE TABLE AG_USER_DAILY_STAT("
                + "AG_UDS_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "AG_UDS_USER_ID INTEGER, "
                + "AG_UDS_FAILURE INTEGER, "
                + "AG_UDS_SUCCESSFUL INTEGER, "
                + "AG_UDS_ATTEMPTED INTEGER, "
                + "AG_UDS_MISSED INTEGER, "
                + "AG_UDS_TOTAL_COINS INTEGER, "
                + "AG_UDS_DATE TEXT)");
        // API and data must be given on insert. New rows start with the synced flag at 0, and an
        // omitted image file becomes an empty string, so NOT NULL still holds.
        db.execSQL("CREATE TABLE AG_SYNC_TO_SERVER("
                + "AG_SYNC_TO_SERVER_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "AG_SYNC_TO_SERVER_SERVER_API TEXT NOT NULL, "
                + "AG_SYNC_TO_SERVER_DATA_STRING TEXT NOT NULL, "
                + "AG_SYNC_TO_SERVER_IS_SYNCD_TO_SERVER INTEGER DEFAULT 0, "
                + "AG_SYNC_TO_SERVER_IMAGE_FILE TEXT NOT NULL DEFAULT '')");
        // Inserts that omit them get a shown flag of 0 and a type of 1.
        db.execSQL("CREATE TABLE AG_GCM_MESSAGE("
                + "AG_GCM_MESSAGE_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "AG_GCM_MESSAGE_STRING TEXT NOT NULL, "
                + "AG_GCM_MESSAGE_IS_SHOWN INTEGER DEFAULT 0, "
                + "AG_GCM_MESSAGE_TYPE INTEGER DEFAULT 1)");
        // Columns declared STRING get NUMERIC affinity under SQLite's rules, so numeric-looking
        // text may be stored as a number. AG_COMMENT_SERVER_ID is UNIQUE but defaults to NULL.
        // SQLite allows many NULLs there, so several comments without a server id can coexist,
        // while a second row with the same server id is rejected.
        db.execSQL("CREATE TABLE AG_GCM_COMMENT("
                + "AG_COMMENT_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "AG_COMMENT_AFTD_ID INTEGER NOT NULL, "
                + "AG_COMMENT_USER_NAME STRING, "
                + "AG_COMMENT_TEXT STRING, "
                + "AG_COMMENT_IS_LIKED_BY_ME INTEGER, "
                + "AG_COMMENT_IS_MY_COMMENT INTEGER, "
                + "AG_COMMENT_LIKE_COUNT INTEGER, "
                + "AG_COMMENT_APP_TIMESTAMP STRING, "
                + "AG_COMMENT_SERVER_ID INTEGER DEFAULT NULL UNIQUE, "
                + "AG_COMMENT_SERVER_TIMESTAMP STRING)");
        // The last-updated value is an INTEGER here, unlike the TEXT dates in the tables above.
        db.execSQL("CREATE TABLE AG_FEATURED_CONTENT("
                + "AG_COL_FEATURE_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "AG_FEATURE_CONTENT_STR TEXT, "
                + "AG_FEATURE_LASTUPDATED INTEGER)");
        db.execSQL("CREATE TABLE AG_COURSE_PREVIEW("
                + "AG_COL_COURSE_PREVIEW_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "AG_COL_COURSE_PREVIEW_DISPLAY_STAT TEXT, "
                + "AG_COL_COURSE_PREVIEW_COURSEID INTEGER, "
                + "AG_COL_COURSE_PREVIEW_DETAILS TEXT, "
                + "AG_COL_COURSE_PREVIEW_ISCURRFEATURED INTEGER, "
                + "AG_COL_COURSE_PREVIEW_LASTUPDATED INTEGER)");
        // Same column layout as AG_COURSE_PREVIEW, with LESSON_INFO in place of COURSE_PREVIEW in
        // each name.
        db.execSQL("CREATE TABLE AG_LESSON_INFO("
                + "AG_COL_LESSON_INFO_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "AG_COL_LESSON_INFO_DISPLAY_STAT TEXT, "
                + "AG_COL_LESSON_INFO_COURSEID INTEGER, "
                + "AG_COL_LESSON_INFO_DETAILS TEXT, "
                + "AG_COL_LESSON_INFO_ISCURRFEATURED INTEGER, "
                + "AG_COL_LESSON_INFO_LASTUPDATED INTEGER)");
    }
}
