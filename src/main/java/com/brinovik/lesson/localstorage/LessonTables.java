/*
 * Defines the SQLite schema for the lesson module's local store as string constants. Each of
 * fourteen tables gets a table-name constant and column-name constants. The CREATE TABLE
 * statements are built by joining those constants, and eleven ALTER TABLE statements each add one
 * column to an existing table. createTables runs the fourteen CREATE statements, one after
 * another, on the database it is given, and does not use the ALTER strings. Every column that an
 * ALTER statement adds is already in the matching CREATE statement, so a database built by
 * createTables has the full schema without any ALTER.
 */
package com.brinovik.lesson.localstorage;

import android.database.sqlite.SQLiteDatabase;

/**
 * Holds only static constants and one static method, so there is no per-instance state and nothing
 * needs to be created or set up before use.
 */
public class LessonTables {

    //====================== MyLesson =========================================================================================================================================
    public static final String LSN_TABLE_MYLESSON                                  = "LSN_MYLESSON";
        /**
         * AUTOINCREMENT makes SQLite hand out ids larger than any id it has used before in this
         * table, so ids of deleted rows are not handed out again.
         */
        public static final String LSN_COL_MYLESSON_ID                             = "LSN_MYLESSON_ID";
        public static final String LSN_COL_MYLESSON_STR                            = "LSN_MYLESSON_STR";
        public static final String LSN_COL_MYLESSON_LASTUPDATED                    = "LSN_MYLESSON_LASTUPDATED";

    //====================== Course ===========================================================================================================================================
    public static final String LSN_TABLE_COURSE                                    = "LSN_COURSE";
        /**
         * Declared INTEGER UNIQUE rather than as the primary key, so the table keeps SQLite's
         * hidden rowid. A second row with the same course id is rejected, but rows with a NULL id
         * may repeat, because SQLite's UNIQUE treats NULLs as distinct.
         */
        public static final String LSN_COL_COURSE_ID                               = "LSN_COURSE_ID";
        public static final String LSN_COL_COURSE_NAME                             = "LSN_COURSE_NAME";
        public static final String LSN_COL_COURSE_THUMBNAIL                        = "LSN_COURSE_THUMBNAIL";
        /**
         * SQLite has no boolean type, so this flag and the next are stored as INTEGER. Both
         * default to 0 in the CREATE statement and in their ALTER statements, so rows inserted
         * without them read 0 either way.
         */
        public static final String LSN_COL_COURSE_IS_SEQUENTIAL                    = "LSN_COURSE_IS_SEQUENTIAL";
        public static final String LSN_COL_COURSE_IS_FULLCOURSE                    = "LSN_COURSE_IS_FULLCOURSE";
    //====================== Section ==========================================================================================================================================
    public static final String LSN_TABLE_SECTION                                   = "LSN_SECTION";
        public static final String LSN_COL_SECTION_ID                              = "LSN_SECTION_ID";
        public static final String LSN_COL_SECTION_NAME                            = "LSN_SECTION_NAME";

    //====================== Lesson ===========================================================================================================================================
    public static final String LSN_TABLE_LESSON                                    = "LSN_LESSON";
        /**
         * Unique in the same way as the course id: a repeated lesson id is rejected, a repeated
         * NULL is not.
         */
        public static final String LSN_COL_LESSON_ID                               = "LSN_LESSON_ID";
        public static final String LSN_COL_LESSON_NAME                             = "LSN_LESSON_NAME";
        public static final String LSN_COL_LESSON_THUMBNAIL                        = "LSN_LESSON_THUMBNAIL";
        public static final String LSN_COL_LESSON_STATUS                           = "LSN_LESSON_STATUS";
        /**
         * Defaults to 0, so a lesson inserted without a version reads back as 0 rather than NULL.
         */
        public static final String LSN_COL_LESSON_VERSION                          = "LSN_LESSON_VERSION";
        /**
         * Holds a feedback form id by value only. No FOREIGN KEY clause appears anywhere in this
         * schema, so SQLite does not check that the form row exists or remove links when it is
         * deleted.
         */
        public static final String LSN_COL_LESSON_FEEDBACK_FORM_ID                 = "LSN_LESSON_FEEDBACK_FORM_ID";
        /**
         * The elements are kept as TEXT in the lesson row, with their count in a separate INTEGER
         * column. The schema does not tie the two together, so code that writes one must also
         * write the other.
         */
        public static final String LSN_COL_LESSON_ELEMENTS                         = "LSN_LESSON_ELEMENTS";
        public static final String LSN_COL_LESSON_ELEMENT_COUNT                    = "LSN_LESSON_ELEMENT_COUNT";

    /**
     * Rows get an AUTOINCREMENT id. The course and lesson id columns are plain INTEGER without
     * UNIQUE, so the same pair can be stored more than once unless the writing code checks first.
     */
    public static final String LSN_TABLE_LESSON_STUDENT                            = "LSN_TABLE_LESSON_STUDENT";
        public static final String LSN_COL_LESSSTUDENT_ID                          = "LSN_LESSSTUDENT_ID";
        public static final String LSN_COL_LESSSTUDENT_COURSE_ID                   = "LSN_LESSSTUDENT_COURSE_ID";
        public static final String LSN_COL_LESSSTUDENT_LESSON_ID                   = "LSN_LESSSTUDENT_LESSON_ID";
        public static final String LSN_COL_LESSSTUDENT_ROLLNO                      = "LSN_LESSSTUDENT_ROLLNO";
        public static final String LSN_COL_LESSSTUDENT_STUDENT_NAME                = "LSN_LESSSTUDENT_STUDENT_NAME";
        public static final String LSN_COL_LESSSTUDENT_LESSON_COMPLETION_LEVEL     = "LSN_LESSSTUDENT_LESSON_COMPLETION_LEVEL";
        public static final String LSN_COL_LESSSTUDENT_ELEMENT_COMPLETION_STATUS   = "LSN_LESSSTUDENT_ELEMENT_COMPLETION_STATUS";


    public static final String LSN_TABLE_ELEMENT                                   = "LSN_ELEMENT";
        /**
         * INTEGER PRIMARY KEY makes this column an alias for the rowid. An insert that leaves it
         * out gets an id one above the current largest; an insert that repeats an existing id is
         * rejected.
         */
        public static final String LSN_COL_ELEMENT_ID                              = "LSN_ELEMENT_ID";
        public static final String LSN_COL_ELEMENT_NAME                            = "LSN_ELEMENT_NAME";
        public static final String LSN_COL_ELEMENT_THUMBNAIL                       = "LSN_ELEMENT_THUMBNAIL";
        public static final String LSN_COL_ELEMENT_SIZE                            = "LSN_ELEMENT_SIZE";
        public static final String LSN_COL_ELEMENT_TYPE                            = "LSN_ELEMENT_TYPE";
        public static final String LSN_COL_ELEMENT_TEST_DURATION                   = "LSN_ELEMENT_TEST_DURATION";
        public static final String LSN_COL_ELEMENT_CONTENT                         = "LSN_ELEMENT_CONTENT";

    /**
     * Links courses to lessons through two plain INTEGER columns with no uniqueness rule on the
     * pair, so nothing in the schema stops the same link being stored twice.
     */
    public static final String LSN_TABLE_COURSE_LESSON                             = "LSN_COURSE_LESSON";
        public static final String LSN_COL_CL_ID                                   = "LSN_CL_ID";
        public static final String LSN_COL_CL_COURSE_ID                            = "LSN_CL_COURSE_ID";
        public static final String LSN_COL_CL_LESSON_ID                            = "LSN_CL_LESSON_ID";
        public static final String LSN_COL_CL_MAX_USERS                            = "LSN_CL_MAX_USERS";
        public static final String LSN_COL_CL_EXPIRY_DATE                          = "LSN_CL_EXPIRY_DATE";
        public static final String LSN_COL_CL_CALCULATED_ELAPSED_TIME_AT_EXPIRY    = "LSN_CL_CALCULATED_ELAPSED_TIME_AT_EXPIRY";
        /**
         * Defaults to 0 when an insert leaves it out.
         */
        public static final String LSN_COL_CL_ASSIGNMENT_STATUS                    = "LSN_CL_ASSIGNMENT_STATUS";

    public static final String LSN_TABLE_ELEMENT_STUDENT                           = "LSN_TABLE_ELEMENT_STUDENT";
        public static final String LSN_COL_ELEMSTUDENT_ID                          = "LSN_ELEMSTUDENT_ID";
        public static final String LSN_COL_ELEMSTUDENT_LESSSTUDENT_ID              = "LSN_ELEMSTUDENT_COURSE_ID";
        public static final String LSN_COL_ELEMSTUDENT_ELEMENT_ID                  = "LSN_ELEMSTUDENT_ELEMENT_ID";
        /**
         * Defaults to 0, so a row created without a time reads 0 seconds instead of NULL.
         */
        public static final String LSN_COL_ELEMSTUDENT_TIME_SPENT_IN_SECS          = "LSN_ELEMSTUDENT_TIME_SPENT_IN_SECS";
        public static final String LSN_COL_ELEMSTUDENT_SLIDE_COMPLETION_STATUS     = "LSN_ELEMSTUDENT_SLIDE_COMPLETION_STATUS";

    /**
     * Each row has its own AUTOINCREMENT id and points at an element-student row through an
     * INTEGER column, which SQLite does not check.
     */
    public static final String LSN_TABLE_QUESTION_RESPONSE                         = "LSN_TABLE_QUESTION_RESPONSE";
        public static final String LSN_COL_QNRESP_ID                               = "LSN_QNRESP_ID";
        public static final String LSN_COL_QNRESP_ELEMSTUDENT_ID                   = "LSN_QNRESP_ELEMSTUDENT_ID";
        public static final String LSN_COL_QNRESP_SLIDE_ID                         = "LSN_QNRESP_SLIDE_ID";
        public static final String LSN_COL_QNRESP_VIEW_STATUS                      = "LSN_QNRESP_VIEW_STATUS";
        /**
         * The answer columns default to the empty string, so Cursor.getString returns "" rather
         * than null for a row that has no answer yet.
         */
        public static final String LSN_COL_QNRESP_ATTEMPT1_ANS                     = "LSN_QNRESP_ATTEMPT1_ANS";
        public static final String LSN_COL_QNRESP_ATTEMPT2_ANS                     = "LSN_QNRESP_ATTEMPT2_ANS";
        public static final String LSN_COL_QNRESP_MULTIMIX_ANS                     = "LSN_QNRESP_MULTIMIX_ANS";
        public static final String LSN_COL_QNRESP_ATTEMPT_COUNT                    = "LSN_QNRESP_ATTEMPT_COUNT";
        public static final String LSN_COL_QNRESP_USER_SCORE                       = "LSN_QNRESP_USER_SCORE";
        public static final String LSN_COL_QNRESP_COINS_EARNED                     = "LSN_QNRESP_COINS_EARNED";
        /**
         * Its default differs from the zero default of the coins column above it; the CREATE and
         * ALTER statements both use the same value.
         */
        public static final String LSN_COL_QNRESP_COINS_EARNED_AFTER_SYNC          = "LSN_QNRESP_COINS_EARNED_AFTER_SYNC";
        /**
         * The app and server counters are separate INTEGER columns, both defaulting to 0, and the
         * schema does not relate them.
         */
        public static final String LSN_COL_QNRESP_APP_SYNC_COUNTER                 = "LSN_QNRESP_APP_SYNC_COUNTER";
        public static final String LSN_COL_QNRESP_SERVER_SYNC_COUNTER              = "LSN_QNRESP_SERVER_SYNC_COUNTER";
        public static final String LSN_COL_QNRESP_SYNC_IN_PROGRESS                 = "LSN_QNRESP_SYNC_IN_PROGRESS";
        public static final String LSN_COL_QNRESP_IS_FOR_OLD_VERSION               = "LSN_QNRESP_IS_FOR_OLD_VERSION";
        public static final String LSN_COL_QNRESP_IS_FOR_WEBINAPP                  = "LSN_QNRESP_IS_FOR_WEBINAPP";

    public static final String LSN_TABLE_FEEDBACK_FORM                             = "LSN_TABLE_FEEDBACK_FORM";
        /**
         * INTEGER PRIMARY KEY without AUTOINCREMENT, so the id is the rowid and an insert that
         * gives an existing id is rejected.
         */
        public static final String LSN_COL_FEEDBACK_FORM_ID                        = "LSN_FEEDBACK_FORM_ID";
        public static final String LSN_COL_FEEDBACK_QUESTIONS                      = "LSN_FEEDBACK_QUESTIONS";

    public static final String LSN_TABLE_USER_FEEDBACK                             = "LSN_TABLE_USER_FEEDBACK";
        /**
         * AUTOINCREMENT id; the string defaults to "" and the status to 0 when an insert leaves
         * them out.
         */
        public static final String LSN_COL_USER_FEEDBACK_ID                        = "LSN_USER_FEEDBACK_ID";
        public static final String LSN_COL_USER_FEEDBACK_STRING                    = "LSN_USER_FEEDBACK_STRING";
        public static final String LSN_COL_USER_FEEDBACK_STATUS                    = "LSN_USER_FEEDBACK_STATUS";

    public static final String LSN_TABLE_BOOKMARK_ADMIN_TOPIC                      = "LSN_TABLE_BOOKMARK_ADMIN_TOPIC";
        /**
         * Rowid-alias primary key like the feedback form id, so topic ids are whatever the
         * inserting code supplies, or rowid-assigned if it gives none.
         */
        public static final String LSN_COL_BM_ADMIN_TOPIC_ID                       = "LSN_BM_ADMIN_TOPIC_ID";
        public static final String LSN_COL_BM_ADMIN_TOPIC_TOPICNAME             = "LSN_BM_ADMIN_TOPIC_TOPICNAME";

    public static final String LSN_TABLE_COURSE_BOOKMARK                          = "LSN_TABLE_COURSE_BOOKMARK";
        /**
         * AUTOINCREMENT id; the course id column is not UNIQUE, so one course can have more than
         * one bookmark row.
         */
        public static final String LSN_COL_COURSE_BM_ID                            = "LSN_COURSE_BM_ID";
        public static final String LSN_COL_COURSE_BM_COURSE_ID                     = "LSN_COURSE_BM_COURSE_ID";
        public static final String LSN_COL_COURSE_BM_TOPIC_LIST                    = "LSN_COURSE_BM_TOPIC_LIST";
        public static final String LSN_COL_COURSE_BM_LAST_UPDATED                  = "LSN_COURSE_BM_LAST_UPDATED";

    public static final String LSN_TABLE_USER_BOOKMARK                             = "LSN_TABLE_USER_BOOKMARK";
        /**
         * AUTOINCREMENT id; the course, lesson, element, slide and topic ids are plain INTEGERs
         * with no constraint tying them to other tables.
         */
        public static final String LSN_COL_USER_BM_ID                              = "LSN_USER_BM_ID";
        public static final String LSN_COL_USER_BM_COURSE_ID                       = "LSN_USER_BM_COURSE_ID";
        public static final String LSN_COL_USER_BM_LESSON_ID                       = "LSN_USER_BM_LESSON_ID";
        public static final String LSN_COL_USER_BM_ELEMENT_ID                      = "LSN_USER_BM_ELEMENT_ID";
        public static final String LSN_COL_USER_BM_SLIDE_ID                        = "LSN_USER_BM_SLIDE_ID";
        public static final String LSN_COL_USER_BM_TOPIC_ID                        = "LSN_USER_BM_TOPIC_ID";
        public static final String LSN_COL_USER_BM_USER_TOPIC                      = "LSN_USER_BM_USER_TOPIC";
        public static final String LSN_COL_USER_BM_NOTES                           = "LSN_USER_BM_NOTES";
        /**
         * Both sync counters default to 0.
         */
        public static final String LSN_COL_USER_BM_APP_SYNC_COUNTER                = "LSN_USER_BM_APP_SYNC_COUNTER";
        public static final String LSN_COL_USER_BM_SERVER_SYNC_COUNTER             = "LSN_USER_BM_SERVER_SYNC_COUNTER";
        /**
         * This column and the next have no default, so an insert that leaves them out stores NULL,
         * not 0.
         */
        public static final String LSN_COL_USER_BM_MODIFIED_DEVICE                 = "LSN_USER_BM_MODIFIED_DEVICE";
        public static final String LSN_COL_USER_BM_DELETED                         = "LSN_USER_BM_DELETED";

    /**
     * SQLite fills rows that already exist with the DEFAULT of the new column, so every course row
     * present before this runs reads 0. Running it on a table that already has the column, as any
     * table from LSN_CREATE_TABLE_COURSE does, makes SQLite fail with a duplicate column name
     * error.
     */
    public static final String ALTER_LSN_ADD_IS_SEQUENTIAL                     = "ALTER TABLE " + LSN_TABLE_COURSE + " ADD COLUMN " + LSN_COL_COURSE_IS_SEQUENTIAL  + " INTEGER DEFAULT 0;";
    public static final String ALTER_LSN_ADD_IS_FULLCOURSE                     = "ALTER TABLE " + LSN_TABLE_COURSE + " ADD COLUMN " + LSN_COL_COURSE_IS_FULLCOURSE  + " INTEGER DEFAULT 0;";

    /**
     * With no DEFAULT, rows that already exist get NULL in the new column. The CREATE statement
     * also gives no default, so both paths start rows without a value as NULL.
     */
    public static final String ALTER_LSN_ADD_LESSON_COMPLETION_LEVEL           = "ALTER TABLE " + LSN_TABLE_LESSON_STUDENT + " ADD COLUMN " + LSN_COL_LESSSTUDENT_LESSON_COMPLETION_LEVEL  + " INTEGER;";
    public static final String ALTER_LSN_ADD_ELEMENT_COMPLETION_STATUS         = "ALTER TABLE " + LSN_TABLE_LESSON_STUDENT + " ADD COLUMN " + LSN_COL_LESSSTUDENT_ELEMENT_COMPLETION_STATUS  + " TEXT;";

    /**
     * Same DEFAULT 0 as in the CREATE statement, so element-student rows read the same whether the
     * column was created or added.
     */
    public static final String ALTER_LSN_ADD_ELEMENT_SPENT_TIME                = "ALTER TABLE " + LSN_TABLE_ELEMENT_STUDENT + " ADD COLUMN " + LSN_COL_ELEMSTUDENT_TIME_SPENT_IN_SECS  + "  INTEGER DEFAULT 0;";

    /**
     * Existing rows receive "", matching the CREATE default.
     */
    public static final String ALTER_LSN_ADD_QNRESP_MULTIMIX_ANS               = "ALTER TABLE " + LSN_TABLE_QUESTION_RESPONSE + " ADD COLUMN " + LSN_COL_QNRESP_MULTIMIX_ANS  + " TEXT DEFAULT '';";
    public static final String ALTER_LSN_ADD_QNRESP_SYNC_IN_PROGRESS           = "ALTER TABLE " + LSN_TABLE_QUESTION_RESPONSE + " ADD COLUMN " + LSN_COL_QNRESP_SYNC_IN_PROGRESS  + " INTEGER DEFAULT 0;";
    /**
     * No default here or in the CREATE statement, so old rows and new rows inserted without it
     * hold NULL.
     */
    public static final String ALTER_LSN_ADD_QNRESP_IS_FOR_OLD_VERSION         = "ALTER TABLE " + LSN_TABLE_QUESTION_RESPONSE + " ADD COLUMN " + LSN_COL_QNRESP_IS_FOR_OLD_VERSION + "  INTEGER;";
    public static final String ALTER_LSN_ADD_QNRESP_IS_FOR_WEBINAPP             = "ALTER TABLE " + LSN_TABLE_QUESTION_RESPONSE + " ADD COLUMN " + LSN_COL_QNRESP_IS_FOR_WEBINAPP + " INTEGER DEFAULT 0;";
    /**
     * Rows present before the column is added receive the same default value that the CREATE
     * statement gives new rows.
     */
    public static final String ALTER_LSN_ADD_QNRESP_COINS_EARNED_AFTER_SYNC    = "ALTER TABLE " + LSN_TABLE_QUESTION_RESPONSE + " ADD COLUMN " + LSN_COL_QNRESP_COINS_EARNED_AFTER_SYNC + " INTEGER DEFAULT -9999;";
    /**
     * ALTER appends the column after all existing columns. Here the feedback form id ends up last,
     * while in LSN_CREATE_TABLE_LESSON it comes sixth, so reading a column by position gives
     * different results in an upgraded table and a new one. Looking columns up by name, for
     * example with Cursor.getColumnIndex, works in both.
     */
    public static final String ALTER_LSN_ADD_LESSON_FEEDBACK_FORM_ID            = "ALTER TABLE " + LSN_TABLE_LESSON + " ADD COLUMN " + LSN_COL_LESSON_FEEDBACK_FORM_ID + " INTEGER;";

    //====================== Create Statements ================================
    public static final String LSN_CREATE_TABLE_MYLESSON                   = "CREATE TABLE "   + LSN_TABLE_MYLESSON + "("
        + LSN_COL_MYLESSON_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
        + LSN_COL_MYLESSON_STR + " TEXT, "
        + LSN_COL_MYLESSON_LASTUPDATED + " INTEGER"
        + ")";
    /**
     * The statements join constants with separators written into each line, so every column except
     * the last must end with ", " and the closing ")" goes on its own line. A missing comma makes
     * execSQL throw SQLException.
     */
    public static final String LSN_CREATE_TABLE_COURSE                     = "CREATE TABLE "   + LSN_TABLE_COURSE + "("
        + LSN_COL_COURSE_ID + " INTEGER UNIQUE, "
        + LSN_COL_COURSE_NAME + " TEXT, "
        + LSN_COL_COURSE_THUMBNAIL + " TEXT, "
        + LSN_COL_COURSE_IS_SEQUENTIAL + " INTEGER DEFAULT 0, "
        + LSN_COL_COURSE_IS_FULLCOURSE + " INTEGER DEFAULT 0"
        + ")";
    public static final String LSN_CREATE_TABLE_SECTION                    = "CREATE TABLE "   + LSN_TABLE_SECTION + "("
        + LSN_COL_SECTION_ID + " INTEGER UNIQUE, "
        + LSN_COL_SECTION_NAME + " TEXT"
        + ")";
    /**
     * Column order here puts the feedback form id before the elements; an upgraded table has it at
     * the end instead.
     */
    public static final String LSN_CREATE_TABLE_LESSON                     = "CREATE TABLE "   + LSN_TABLE_LESSON + "("
        + LSN_COL_LESSON_ID + " INTEGER UNIQUE, "
        + LSN_COL_LESSON_NAME + " TEXT, "
        + LSN_COL_LESSON_THUMBNAIL + " TEXT, "
        + LSN_COL_LESSON_STATUS + " INTEGER, "
        + LSN_COL_LESSON_VERSION + " INTEGER DEFAULT 0, "
        + LSN_COL_LESSON_FEEDBACK_FORM_ID + " INTEGER, "
        + LSN_COL_LESSON_ELEMENTS + " TEXT, "
        + LSN_COL_LESSON_ELEMENT_COUNT + " INTEGER"
        + ")";
    /**
     * The completion-level and element-completion columns appear here as well as in their ALTER
     * statements.
     */
    public static final String LSN_CREATE_TABLE_LESSON_STUDENT             = "CREATE TABLE "   + LSN_TABLE_LESSON_STUDENT + "("
        + LSN_COL_LESSSTUDENT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
        + LSN_COL_LESSSTUDENT_COURSE_ID + " INTEGER, "
        + LSN_COL_LESSSTUDENT_LESSON_ID + " INTEGER, "
        + LSN_COL_LESSSTUDENT_ROLLNO + " INTEGER, "
        + LSN_COL_LESSSTUDENT_STUDENT_NAME + " TEXT, "
        + LSN_COL_LESSSTUDENT_LESSON_COMPLETION_LEVEL + " INTEGER, "
        + LSN_COL_LESSSTUDENT_ELEMENT_COMPLETION_STATUS + " TEXT "
        + ")";
    /**
     * Like the other CREATE statements, this one has no IF NOT EXISTS, so it fails if the table is
     * already there.
     */
    public static final String LSN_CREATE_TABLE_ELEMENT                    = "CREATE TABLE "   + LSN_TABLE_ELEMENT + "("
        + LSN_COL_ELEMENT_ID + " INTEGER PRIMARY KEY, "
        + LSN_COL_ELEMENT_NAME + " TEXT, "
        + LSN_COL_ELEMENT_THUMBNAIL + " TEXT, "
        + LSN_COL_ELEMENT_SIZE + " INTEGER, "
        + LSN_COL_ELEMENT_TYPE + " INTEGER, "
        + LSN_COL_ELEMENT_TEST_DURATION + " INTEGER, "
        + LSN_COL_ELEMENT_CONTENT + " TEXT"
        + ")";
    /**
     * The assignment status defaults to 0; the expiry and elapsed-time columns have no default and
     * are NULL when an insert leaves them out.
     */
    public static final String LSN_CREATE_TABLE_COURSE_LESSON              = "CREATE TABLE "   + LSN_TABLE_COURSE_LESSON + "("
        + LSN_COL_CL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
        + LSN_COL_CL_COURSE_ID + " INTEGER, "
        + LSN_COL_CL_LESSON_ID + " INTEGER, "
        + LSN_COL_CL_MAX_USERS + " INTEGER, "
        + LSN_COL_CL_EXPIRY_DATE + " INTEGER, "
        + LSN_COL_CL_CALCULATED_ELAPSED_TIME_AT_EXPIRY + " INTEGER, "
        + LSN_COL_CL_ASSIGNMENT_STATUS + " INTEGER DEFAULT 0"
        + ")";
    /**
     * The time-spent column keeps its DEFAULT 0, matching the ALTER that adds it.
     */
    public static final String LSN_CREATE_TABLE_ELEMENT_STUDENT            = "CREATE TABLE "   + LSN_TABLE_ELEMENT_STUDENT + "("
        + LSN_COL_ELEMSTUDENT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
        + LSN_COL_ELEMSTUDENT_LESSSTUDENT_ID + " INTEGER, "
        + LSN_COL_ELEMSTUDENT_ELEMENT_ID + " INTEGER, "
        + LSN_COL_ELEMSTUDENT_TIME_SPENT_IN_SECS + " INTEGER DEFAULT 0, "
        + LSN_COL_ELEMSTUDENT_SLIDE_COMPLETION_STATUS + " TEXT "
        + ")";
    /**
     * Includes all five question-response columns that the ALTER statements add. In a new table
     * the multimix answer comes seventh, but an upgraded table has it after the original columns.
     */
    public static final String LSN_CREATE_TABLE_QUESTION_RESPONSE              = "CREATE TABLE "   + LSN_TABLE_QUESTION_RESPONSE + "("
        + LSN_COL_QNRESP_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
        + LSN_COL_QNRESP_ELEMSTUDENT_ID + " INTEGER, "
        + LSN_COL_QNRESP_SLIDE_ID + " INTEGER, "
        + LSN_COL_QNRESP_VIEW_STATUS + " INTEGER DEFAULT 0, "
        + LSN_COL_QNRESP_ATTEMPT1_ANS + " TEXT DEFAULT '', "
        + LSN_COL_QNRESP_ATTEMPT2_ANS + " TEXT DEFAULT '', "
        + LSN_COL_QNRESP_MULTIMIX_ANS + " TEXT DEFAULT '', "
        + LSN_COL_QNRESP_ATTEMPT_COUNT + " INTEGER DEFAULT 0, "
        + LSN_COL_QNRESP_USER_SCORE + " INTEGER DEFAULT 0, "
        + LSN_COL_QNRESP_COINS_EARNED + " INTEGER DEFAULT 0, "
        + LSN_COL_QNRESP_COINS_EARNED_AFTER_SYNC + " INTEGER DEFAULT -9999, "
        + LSN_COL_QNRESP_APP_SYNC_COUNTER + " INTEGER DEFAULT 0, "
        + LSN_COL_QNRESP_SERVER_SYNC_COUNTER + " INTEGER DEFAULT 0, "
        + LSN_COL_QNRESP_SYNC_IN_PROGRESS + " INTEGER DEFAULT 0, "
        + LSN_COL_QNRESP_IS_FOR_OLD_VERSION + " INTEGER,"
        + LSN_COL_QNRESP_IS_FOR_WEBINAPP + " INTEGER DEFAULT 0 "
        + ")";
    /**
     * The questions column defaults to "", so a form inserted without questions returns an empty
     * string.
     */
    public static final String LSN_CREATE_TABLE_FEEDBACK_FORM              = "CREATE TABLE "   + LSN_TABLE_FEEDBACK_FORM + "("
        + LSN_COL_FEEDBACK_FORM_ID + " INTEGER PRIMARY KEY, "
        + LSN_COL_FEEDBACK_QUESTIONS + " TEXT DEFAULT '' "
        + ")";
    public static final String LSN_CREATE_TABLE_USER_FEEDBACK              = "CREATE TABLE "   + LSN_TABLE_USER_FEEDBACK + "("
        + LSN_COL_USER_FEEDBACK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
        + LSN_COL_USER_FEEDBACK_STRING + " TEXT DEFAULT '', "
        + LSN_COL_USER_FEEDBACK_STATUS + " INTEGER DEFAULT 0 "
        + ")";
    /**
     * Topic names default to "".
     */
    public static final String LSN_CREATE_TABLE_BOOKMARK_ADMIN_TOPIC      = "CREATE TABLE "   + LSN_TABLE_BOOKMARK_ADMIN_TOPIC + "("
        + LSN_COL_BM_ADMIN_TOPIC_ID + " INTEGER PRIMARY KEY, "
        + LSN_COL_BM_ADMIN_TOPIC_TOPICNAME + " TEXT DEFAULT ''"
        + ")";
    /**
     * The topic list is stored as TEXT in a single column of the row.
     */
    public static final String LSN_CREATE_TABLE_COURSE_BOOKMARK           = "CREATE TABLE "   + LSN_TABLE_COURSE_BOOKMARK + "("
        + LSN_COL_COURSE_BM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
        + LSN_COL_COURSE_BM_COURSE_ID + " INTEGER, "
        + LSN_COL_COURSE_BM_TOPIC_LIST + " TEXT, "
        + LSN_COL_COURSE_BM_LAST_UPDATED + " INTEGER"
        + ")";
    /**
     * Thirteen columns; the last two have no default.
     */
    public static final String LSN_CREATE_TABLE_USER_BOOKMARK             = "CREATE TABLE "   + LSN_TABLE_USER_BOOKMARK + "("
        + LSN_COL_USER_BM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
        + LSN_COL_USER_BM_COURSE_ID + " INTEGER, "
        + LSN_COL_USER_BM_LESSON_ID + " INTEGER, "
        + LSN_COL_USER_BM_ELEMENT_ID + " INTEGER, "
        + LSN_COL_USER_BM_SLIDE_ID + " INTEGER, "
        + LSN_COL_USER_BM_TOPIC_ID + " INTEGER, "
        + LSN_COL_USER_BM_USER_TOPIC + " TEXT, "
        + LSN_COL_USER_BM_NOTES + " TEXT, "
        + LSN_COL_USER_BM_APP_SYNC_COUNTER + " INTEGER DEFAULT 0, "
        + LSN_COL_USER_BM_SERVER_SYNC_COUNTER + " INTEGER DEFAULT 0, "
        + LSN_COL_USER_BM_MODIFIED_DEVICE + " INTEGER, "
        + LSN_COL_USER_BM_DELETED + " INTEGER"
        + ")";

    /**
     * Runs the fourteen CREATE statements in the order written. Since none has IF NOT EXISTS,
     * calling this on a database that already holds any of these tables makes execSQL throw
     * SQLException at that statement. Tables created before it stay in place unless the caller
     * runs this inside a transaction. Because the schema has no foreign key clauses, no statement
     * depends on another and their order is not required.
     */
    public static void createTables(SQLiteDatabase db) {

        db.execSQL(LSN_CREATE_TABLE_MYLESSON);
        db.execSQL(LSN_CREATE_TABLE_COURSE);
        db.execSQL(LSN_CREATE_TABLE_SECTION);
        db.execSQL(LSN_CREATE_TABLE_LESSON);
        db.execSQL(LSN_CREATE_TABLE_LESSON_STUDENT);
        db.execSQL(LSN_CREATE_TABLE_ELEMENT);
        db.execSQL(LSN_CREATE_TABLE_COURSE_LESSON);
        db.execSQL(LSN_CREATE_TABLE_ELEMENT_STUDENT);
        db.execSQL(LSN_CREATE_TABLE_QUESTION_RESPONSE);
        db.execSQL(LSN_CREATE_TABLE_FEEDBACK_FORM);
        db.execSQL(LSN_CREATE_TABLE_USER_FEEDBACK);
        db.execSQL(LSN_CREATE_TABLE_BOOKMARK_ADMIN_TOPIC);
        db.execSQL(LSN_CREATE_TABLE_COURSE_BOOKMARK);
        db.execSQL(LSN_CREATE_TABLE_USER_BOOKMARK);
    }

}
