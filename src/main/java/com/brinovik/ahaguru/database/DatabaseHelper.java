/*
 * Holds the app's single SQLite database: getInstance hands out one shared helper, onCreate builds
 * a fresh schema through each feature's table class, and onUpgrade walks older schemas forward
 * through fall-through steps. The remaining methods read and write the app-level tables: the daily
 * question and the user's answers, per-day statistics, a queue of pending server calls, pushed
 * messages and their comments, and a cached featured list with course-preview and lesson-info
 * rows. addFeaturedContentToDB drives the featured cache by marking, upserting and then pruning
 * preview rows, in that order. clearalldb empties every table and closes the connection.
 */
package com.brinovik.ahaguru.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.model.AFTD_Question_table;
import com.brinovik.ahaguru.model.Answer;
import com.brinovik.ahaguru.model.CommentClass;
import com.brinovik.ahaguru.model.CoursePreviewDetails;
import com.brinovik.ahaguru.model.CurrentInfoContainer;
import com.brinovik.ahaguru.model.DailyStatistics;
import com.brinovik.ahaguru.model.FeaturedBlock;
import com.brinovik.ahaguru.model.FeaturedItem;
import com.brinovik.ahaguru.model.GCM_table;
import com.brinovik.ahaguru.model.GetFeaturedListResponse;
import com.brinovik.ahaguru.model.LessonInfo;
import com.brinovik.ahaguru.model.PreviewInfoContainer;
import com.brinovik.ahaguru.model.Server_Sync_table;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.localstorage.GroupDatabaseManager;
import com.brinovik.group.localstorage.GroupTables;
import com.brinovik.lesson.localstorage.LessonDatabaseManager;
import com.brinovik.lesson.localstorage.LessonTables;
import com.brinovik.modules.localstorage.FlashPackDatabaseManager;
import com.brinovik.modules.localstorage.FlashPackTables;
import com.brinovik.schoollesson.localstorage.SchoolLessonDatabaseManager;
import com.brinovik.schoollesson.localstorage.SchoolLessonTables;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
	// Logcat tag
	private static final String LOG = DatabaseHelper.class.getName();

	/**
	 * Process-wide helper created on the first getInstance call and returned by every later call,
	 * so all callers share one SQLiteOpenHelper and therefore one underlying connection.
	 */
	private static DatabaseHelper mInstance = null;
	private static SharedPreferenceHelper mSharedPreferenceHelper = null;
	/**
	 * Context captured on the first getInstance call. It is later passed to LessonDatabaseManager
	 * by addFeaturedContentToDB, and only getInstance assigns it.
	 */
	private static Context mContext = null;

	// Database Version
	public static final int DATABASE_VERSION = 23;

	// Database Name
	public static final String DATABASE_NAME = "ahaguruapp_db";

	/**
	 * Builds the helper from the application context, so the helper never holds on to an Activity.
	 * Later calls return the existing instance and ignore the context they pass in.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DatabaseHelper(context.getApplicationContext());
			mSharedPreferenceHelper = new SharedPreferenceHelper(
					context.getApplicationContext());
			mContext = context;
		}
		return mInstance;
	}

	/**
	 * Only registers the file name and version with SQLiteOpenHelper. The file is opened on the
	 * first getReadableDatabase or getWritableDatabase call, which is also when onCreate or
	 * onUpgrade runs.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// A fresh install gets the full current schema directly from these calls and never runs
		// any onUpgrade step, so every column added in onUpgrade must also exist in the matching
		// createTables.
		AFTDTables.createTables(db);
		GroupTables.createTables(db);
		FlashPackTables.createTables(db);
		LessonTables.createTables(db);
		SchoolLessonTables.createTables(db);
	}

	// Upgrading database; each case falls through to apply all later steps
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Common.putDebugLog("old in AG dbHelper:" + oldVersion + "vs new:"
				+ newVersion);
		// Because no case before 21 breaks, a device on version 5 runs cases 5 through 21 in order
		// and then the block after the switch. Version 21 runs only its own step and version 22
		// none. Any other stored value, including 0 or anything above 22, reaches default and
		// throws, which aborts the upgrade.
		switch (oldVersion) {

		// Version 1 schemas lack the message table, so it is created here with the TYPE column
		// already present. That is why case 12 adds TYPE only when oldVersion is above 1.
		case 1:
			Common.putDebugLog("Calling CREATE_TABLE_AG_GCM_MESSAGE from onUpgrade");
			String CREATE_TABLE_AG_GCM_MESSAGE = "CREATE TABLE AG_GCM_MESSAGE("
					+ "AG_GCM_MESSAGE_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "AG_GCM_MESSAGE_STRING TEXT NOT NULL, "
					+ "AG_GCM_MESSAGE_IS_SHOWN INTEGER DEFAULT 0, "
					+ "AG_GCM_MESSAGE_TYPE INTEGER DEFAULT 1)";
			db.execSQL(CREATE_TABLE_AG_GCM_MESSAGE);
			
		case 2:

			// The sync queue is dropped and rebuilt rather than altered, so any rows still pending
			// on the device are lost. The new layout gains the IMAGE_FILE column, which is NOT
			// NULL with an empty default.
			String drop_sync_table = "DROP TABLE IF EXISTS AG_SYNC_TO_SERVER";

			db.execSQL(drop_sync_table);

			String AG_SYNC_TABLE_CREATE = "CREATE TABLE AG_SYNC_TO_SERVER("
					+ "AG_SYNC_TO_SERVER_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "AG_SYNC_TO_SERVER_SERVER_API TEXT NOT NULL, "
					+ "AG_SYNC_TO_SERVER_DATA_STRING TEXT NOT NULL, "
					+ "AG_SYNC_TO_SERVER_IS_SYNCD_TO_SERVER INTEGER DEFAULT 0, "
					+ "AG_SYNC_TO_SERVER_IMAGE_FILE TEXT NOT NULL DEFAULT '')";
			db.execSQL(AG_SYNC_TABLE_CREATE);
		case 3:
			// AG_COMMENT_SERVER_ID is UNIQUE but defaults to NULL. SQLite allows many NULLs in a
			// UNIQUE column, so several local comments without a server id can coexist, while a
			// second row carrying an existing server id is rejected.
			String AG_GCM_COMMENT_TABLE_CREATE = "CREATE TABLE AG_GCM_COMMENT("
					+ "AG_COMMENT_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "AG_COMMENT_AFTD_ID INTEGER NOT NULL, "
					+ "AG_COMMENT_USER_NAME STRING, "
					+ "AG_COMMENT_TEXT STRING, "
					+ "AG_COMMENT_IS_LIKED_BY_ME INTEGER, "
					+ "AG_COMMENT_IS_MY_COMMENT INTEGER, "
					+ "AG_COMMENT_LIKE_COUNT INTEGER, "
					+ "AG_COMMENT_APP_TIMESTAMP STRING, "
					+ "AG_COMMENT_SERVER_ID INTEGER DEFAULT NULL UNIQUE, "
					+ "AG_COMMENT_SERVER_TIMESTAMP STRING)";

			// creating required table
			db.execSQL(AG_GCM_COMMENT_TABLE_CREATE);
		// Every upgrade from version 4 or below reaches this call. The group ALTER steps in cases
		// 5 to 9 are guarded by oldVersion > 4, so those devices take their group table layout
		// from createTables alone.
		case 4:
			// Table creation for Groups - for old versions who hadn't created
			// groups table earlier
			GroupTables.createTables(db);
		case 5:
			// Skipped for versions up to 4, whose group tables case 4 has just created. From
			// version 5 the existing GROUP_COMMENT gains IS_NEW with a default of 1, and the
			// notification-message table is created.
			if (oldVersion > 4) {
				String AddIsNewColumnToCommentTable = "ALTER TABLE GROUP_COMMENT"
						+ " ADD COLUMN GROUP_COMMENT_IS_NEW"
						+ " INTEGER DEFAULT 1;";
				db.execSQL(AddIsNewColumnToCommentTable);

				// making table for GroupNotificationMessages List table
				String CREATE_GROUP_NOTIFICATION_MESSAGE_TABLE = "CREATE TABLE GROUP_NOTIFICATION_MESSAGES("
						+ "GROUP_NOTIF_MSG_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "GROUP_NOTIF_MSG_STRING TEXT)";
				db.execSQL(CREATE_GROUP_NOTIFICATION_MESSAGE_TABLE);
			}
		case 6:
			// Runs for every old version up to 6, including devices whose group tables case 4 just
			// made, and marks every existing group comment as not new. It needs GROUP_COMMENT with
			// its IS_NEW column to exist at this point.
			String updateQuery = "UPDATE GROUP_COMMENT SET GROUP_COMMENT_IS_NEW = 0;";
			db.execSQL(updateQuery);
			if (oldVersion > 4) {
				String AddResponseCountColumnToGroupTable = "ALTER TABLE GROUP_GROUP"
						+ " ADD COLUMN GROUP_NEW_RESPONSE_COMMENT_COUNT"
						+ " INTEGER DEFAULT 0;";
				db.execSQL(AddResponseCountColumnToGroupTable);
				String AddResponseCountColumnToGroupPostTable = "ALTER TABLE GROUP_POST"
						+ " ADD COLUMN GROUP_POST_NEW_RESPONSE_COUNT"
						+ " INTEGER DEFAULT 0;";
				db.execSQL(AddResponseCountColumnToGroupPostTable);
				String AddDiscussionCountColumnToGroupPostTable = "ALTER TABLE GROUP_POST"
						+ " ADD COLUMN GROUP_POST_NEW_COMMENT_COUNT"
						+ " INTEGER DEFAULT 0;";
				db.execSQL(AddDiscussionCountColumnToGroupPostTable);
			}
		case 7:
			if (oldVersion > 4) {
				String AddRemindedTimeStampColumnToGroupPostTable = "ALTER TABLE GROUP_POST"
						+ " ADD COLUMN GROUP_POST_REMINDED_TIMESTAMP"
						+ " LONG;";
				db.execSQL(AddRemindedTimeStampColumnToGroupPostTable);
				String AddRemindedByColumnToGroupPostTable = "ALTER TABLE GROUP_POST"
						+ " ADD COLUMN GROUP_POST_REMINDED_BY"
						+ " INTEGER DEFAULT 0;";
				db.execSQL(AddRemindedByColumnToGroupPostTable);
				// Backfills the reminded timestamp from each post's creation timestamp. Existing
				// posts therefore start with reminded equal to created instead of NULL.
				String setRemindedTimeStampToCreatedTimeStamp = "UPDATE GROUP_POST"
						+ " SET GROUP_POST_REMINDED_TIMESTAMP"
						+ " = GROUP_POST_CREATED_TIMESTAMP";
				db.execSQL(setRemindedTimeStampToCreatedTimeStamp);
			}
		// Upgrades from version 8 or below get the flash-pack tables here. The FP_FLASHPACK ALTERs
		// in cases 10 and 11 run only when oldVersion > 8, so only devices that already had the
		// table alter it.
		case 8:
			// Table creation for FlashPack - for old versions who hadn't
			// created it earlier
			FlashPackTables.createTables(db);
		case 9:
			if (oldVersion > 4) {
				String AddViewedMemberListColumnToGroupTable = "ALTER TABLE GROUP_POST"
						+ " ADD COLUMN GROUP_VIEWED_MEMBER_LIST"
						+ " TEXT;";
				db.execSQL(AddViewedMemberListColumnToGroupTable);
			}
		case 10:
			// Runs only for old versions 9 and 10. Case 11's column additions below run for 9, 10
			// and 11 under the same guard.
			if(oldVersion > 8){
				String AddPackVersionColumnToFlashPackTable = "ALTER TABLE FP_FLASHPACK"
						+ " ADD COLUMN FP_FLASHPACK_VERSION"
						+ " INTEGER DEFAULT 0;";
					db.execSQL(AddPackVersionColumnToFlashPackTable);
			}
		case 11:
			if(oldVersion > 8){
				String AddColumnToFlashPackTable1 = "ALTER TABLE FP_FLASHPACK"
						+ " ADD COLUMN FP_FLASHPACK_CURRSEQUENCE"
						+ " TEXT DEFAULT '';";
					db.execSQL(AddColumnToFlashPackTable1);
					
				String AddColumnToFlashPackTable2 = "ALTER TABLE FP_FLASHPACK"
						+ " ADD COLUMN FP_FLASHPACK_LASTVIEWED"
						+ " INTEGER DEFAULT -1;";
					db.execSQL(AddColumnToFlashPackTable2);
					
				String AddColumnToFlashPackTable3 = "ALTER TABLE FP_FLASHPACK"
						+ " ADD COLUMN FP_FLASHPACK_PACKSIZE"
						+ " INTEGER DEFAULT 0;";
					db.execSQL(AddColumnToFlashPackTable3);
					
				String AddColumnToFlashPackTable4 = "ALTER TABLE FP_FLASHPACK"
						+ " ADD COLUMN FP_FLASHPACK_TO_MIGRATE_INSTRUCTION"
						+ " INTEGER DEFAULT 0;";
					db.execSQL(AddColumnToFlashPackTable4);
				
				String AddColumnToFlashPackTable5 = "ALTER TABLE FP_FLASHPACK"
						+ " ADD COLUMN FP_FLASHPACK_PACKTYPE"
						+ " INTEGER;";
					db.execSQL(AddColumnToFlashPackTable5);
					
				String AddColumnToFlashPackTable6 = "ALTER TABLE FP_FLASHPACK"
						+ " ADD COLUMN FP_FLASHPACK_IS_RANDOM"
						+ " INTEGER;";
					db.execSQL(AddColumnToFlashPackTable6);					
			}
		case 12:
			// Adds the type column for old versions 2 to 12. Version 1 devices created
			// AG_GCM_MESSAGE with that column in case 1, and adding an existing column a second
			// time makes SQLite raise an error.
			if(oldVersion > 1){ 
				String AddPackVersionColumnToFlashPackTable = "ALTER TABLE AG_GCM_MESSAGE"
						+ " ADD COLUMN AG_GCM_MESSAGE_TYPE"
						+ " INTEGER DEFAULT 1;";
					db.execSQL(AddPackVersionColumnToFlashPackTable);
			}

		case 13:
			// Every upgrade from 13 or below drops these nine lesson tables, losing any rows they
			// held, and rebuilds them through LessonTables.createTables. The lesson ALTERs in
			// later cases and after the switch run only when oldVersion > 13, so these rebuilt
			// tables take their layout from createTables alone.
			Common.putDebugLog("Calling LessonTables.createTables on upGrade..");
			// Drop all lesson tables and create them again
			String DROP_LESSON_ALL_TABLES = "DROP TABLE IF EXISTS LSN_MYLESSON";
			db.execSQL(DROP_LESSON_ALL_TABLES);

			DROP_LESSON_ALL_TABLES = "DROP TABLE IF EXISTS LSN_COURSE";
			db.execSQL(DROP_LESSON_ALL_TABLES);

			DROP_LESSON_ALL_TABLES = "DROP TABLE IF EXISTS LSN_SECTION";
			db.execSQL(DROP_LESSON_ALL_TABLES);

			DROP_LESSON_ALL_TABLES = "DROP TABLE IF EXISTS LSN_LESSON";
			db.execSQL(DROP_LESSON_ALL_TABLES);

			DROP_LESSON_ALL_TABLES = "DROP TABLE IF EXISTS LSN_COURSE_LESSON";
			db.execSQL(DROP_LESSON_ALL_TABLES);

			DROP_LESSON_ALL_TABLES = "DROP TABLE IF EXISTS LSN_TABLE_LESSON_STUDENT";
			db.execSQL(DROP_LESSON_ALL_TABLES);

			DROP_LESSON_ALL_TABLES = "DROP TABLE IF EXISTS LSN_ELEMENT";
			db.execSQL(DROP_LESSON_ALL_TABLES);

			DROP_LESSON_ALL_TABLES = "DROP TABLE IF EXISTS LSN_TABLE_ELEMENT_STUDENT";
			db.execSQL(DROP_LESSON_ALL_TABLES);

			DROP_LESSON_ALL_TABLES = "DROP TABLE IF EXISTS LSN_TABLE_QUESTION_RESPONSE";
			db.execSQL(DROP_LESSON_ALL_TABLES);
			// A failure inside createTables is logged and swallowed here. The upgrade then
			// continues with AG_FEATURED_CONTENT and all later steps rather than aborting.
			try {
				LessonTables.createTables(db);
			} catch (SQLiteException ex) {
				Common.putDebugLog(ex.getMessage());
			}

			// The featured table holds one JSON string and its last-updated value per row.
			// addFeaturedContentToDB empties the table before each insert, so normally it holds a
			// single row.
			String CREATE_TABLE_AG_FEATURED_CONTENT = "CREATE TABLE AG_FEATURED_CONTENT("
					+ "AG_COL_FEATURE_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "AG_FEATURE_CONTENT_STR TEXT, " 
					+ "AG_FEATURE_LASTUPDATED INTEGER)";
			db.execSQL(CREATE_TABLE_AG_FEATURED_CONTENT);
			
		case 14:
			if(oldVersion > 13){ 
				String AddPackVersionColumnToFlashPackTable = "ALTER TABLE LSN_COURSE"
						+ " ADD COLUMN LSN_COURSE_IS_FULLCOURSE"
						+ " INTEGER DEFAULT 0;";
					db.execSQL(AddPackVersionColumnToFlashPackTable);
				AddPackVersionColumnToFlashPackTable = "ALTER TABLE LSN_COURSE"
						+ " ADD COLUMN LSN_COURSE_IS_SEQUENTIAL"
						+ " INTEGER DEFAULT 0;";
					db.execSQL(AddPackVersionColumnToFlashPackTable);
					
				String AddColumnToLessonStudentTable = "ALTER TABLE LSN_TABLE_LESSON_STUDENT"
						+ " ADD COLUMN LSN_LESSSTUDENT_LESSON_COMPLETION_LEVEL"
						+ " INTEGER;";
					db.execSQL(AddColumnToLessonStudentTable);
					
				String AddColumnToLessonStudentTable2 = "ALTER TABLE LSN_TABLE_LESSON_STUDENT"
						+ " ADD COLUMN LSN_LESSSTUDENT_ELEMENT_COMPLETION_STATUS"
						+ " TEXT;";
					db.execSQL(AddColumnToLessonStudentTable2);
					
					
				String AddColumnToElementStudentTable = "ALTER TABLE LSN_TABLE_ELEMENT_STUDENT"
						+ " ADD COLUMN LSN_ELEMSTUDENT_TIME_SPENT_IN_SECS"
						+ "  INTEGER DEFAULT 0;";
					db.execSQL(AddColumnToElementStudentTable);
				}
			
		case 15:
			// Created for every old version up to 15. addCoursePreviewItemToDB writes one row per
			// course id, and updateCoursePreviewDetails later fills DISPLAY_STAT and DETAILS with
			// JSON and sets LASTUPDATED.
			String CREATE_TABLE_AG_COURSE_PREVIEW = "CREATE TABLE AG_COURSE_PREVIEW("
					+ "AG_COL_COURSE_PREVIEW_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "AG_COL_COURSE_PREVIEW_DISPLAY_STAT TEXT, "
					+ "AG_COL_COURSE_PREVIEW_COURSEID INTEGER, "
					+ "AG_COL_COURSE_PREVIEW_DETAILS TEXT, "
					+ "AG_COL_COURSE_PREVIEW_ISCURRFEATURED INTEGER, "
					+ "AG_COL_COURSE_PREVIEW_LASTUPDATED INTEGER "
					+ ")";
			db.execSQL(CREATE_TABLE_AG_COURSE_PREVIEW);
			if(oldVersion > 13){ 
				String AddPackVersionColumnToFlashPackTable = "ALTER TABLE LSN_TABLE_QUESTION_RESPONSE"
						+ " ADD COLUMN LSN_QNRESP_IS_FOR_OLD_VERSION"
						+ "  INTEGER;";
					db.execSQL(AddPackVersionColumnToFlashPackTable);
					
				AddPackVersionColumnToFlashPackTable = "ALTER TABLE LSN_TABLE_QUESTION_RESPONSE"
						+ " ADD COLUMN LSN_QNRESP_MULTIMIX_ANS"
						+ " TEXT DEFAULT '';";
					db.execSQL(AddPackVersionColumnToFlashPackTable);
			}
			
			
		case 16:
			if(oldVersion > 13){ 
				String AddPackVersionColumnToFlashPackTable = "ALTER TABLE LSN_LESSON"
						+ " ADD COLUMN LSN_LESSON_FEEDBACK_FORM_ID"
						+ " INTEGER;";
					db.execSQL(AddPackVersionColumnToFlashPackTable);
					
					
					String CREATE_TABLE_LSN_TABLE_FEEDBACK_FORM = "CREATE TABLE LSN_TABLE_FEEDBACK_FORM("
							+ "LSN_FEEDBACK_FORM_ID INTEGER PRIMARY KEY, "
							+ "LSN_FEEDBACK_QUESTIONS TEXT DEFAULT '' )";
					db.execSQL(CREATE_TABLE_LSN_TABLE_FEEDBACK_FORM);
					
					String CREATE_TABLE_LSN_FEEDBACK = "CREATE TABLE LSN_TABLE_USER_FEEDBACK("
							+ "LSN_USER_FEEDBACK_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
							+ "LSN_USER_FEEDBACK_STRING TEXT DEFAULT '', "
							+ "LSN_USER_FEEDBACK_STATUS INTEGER DEFAULT 0 )";
					db.execSQL(CREATE_TABLE_LSN_FEEDBACK);
			}
			
		case 17:
			if(oldVersion > 13){ 
				String AddColumnToQnRespStud = "ALTER TABLE LSN_TABLE_QUESTION_RESPONSE"
						+ " ADD COLUMN LSN_QNRESP_COINS_EARNED_AFTER_SYNC"
						+ " INTEGER DEFAULT -9999;";
					db.execSQL(AddColumnToQnRespStud);
			}
		
		case 18:
			// Despite its COURSEID column name, AG_LESSON_INFO is keyed by lesson id.
			// addLessonInfoItemToDB writes the lesson id into that column, and all reads in this
			// class match against it.
			String COURSE_PREVIEW_INFO_DETAILS = "CREATE TABLE AG_LESSON_INFO("
					+ "AG_COL_LESSON_INFO_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "AG_COL_LESSON_INFO_DISPLAY_STAT TEXT, "
					+ "AG_COL_LESSON_INFO_COURSEID INTEGER, "
					+ "AG_COL_LESSON_INFO_DETAILS TEXT, "
					+ "AG_COL_LESSON_INFO_ISCURRFEATURED INTEGER, "
					+ "AG_COL_LESSON_INFO_LASTUPDATED INTEGER "
					+ ")";
			db.execSQL(COURSE_PREVIEW_INFO_DETAILS);
		case 19:
			// Bookmark tables are created here only for devices that kept their lesson tables from
			// before case 13. Upgrades from 13 or below skip this step.
			if(oldVersion > 13){ 
				String CREATE_TABLE_LSN_TABLE_BOOKMARK_ADMINTOPIC = "CREATE TABLE LSN_TABLE_BOOKMARK_ADMIN_TOPIC("
						+ "LSN_BM_ADMIN_TOPIC_ID INTEGER PRIMARY KEY, "
						+ "LSN_BM_ADMIN_TOPIC_TOPICNAME TEXT DEFAULT '')";
				db.execSQL(CREATE_TABLE_LSN_TABLE_BOOKMARK_ADMINTOPIC);
				
				String CREATE_TABLE_LSN_TABLE_COURSEBOOKMARK = "CREATE TABLE LSN_TABLE_COURSE_BOOKMARK("
						+ "LSN_COURSE_BM_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "LSN_COURSE_BM_COURSE_ID INTEGER, "
						+ "LSN_COURSE_BM_TOPIC_LIST TEXT, "
						+ "LSN_COURSE_BM_LAST_UPDATED INTEGER)";
				db.execSQL(CREATE_TABLE_LSN_TABLE_COURSEBOOKMARK);
				
				String CREATE_TABLE_LSN_TABLE_USERBOOKMARK = "CREATE TABLE LSN_TABLE_USER_BOOKMARK("
						+ "LSN_USER_BM_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "LSN_USER_BM_COURSE_ID INTEGER, "
						+ "LSN_USER_BM_LESSON_ID INTEGER, "
						+ "LSN_USER_BM_ELEMENT_ID INTEGER, "
						+ "LSN_USER_BM_SLIDE_ID INTEGER, "
						+ "LSN_USER_BM_TOPIC_ID INTEGER, "
						+ "LSN_USER_BM_USER_TOPIC TEXT, "
						+ "LSN_USER_BM_NOTES TEXT, "
						+ "LSN_USER_BM_APP_SYNC_COUNTER INTEGER DEFAULT 0, "
						+ "LSN_USER_BM_SERVER_SYNC_COUNTER INTEGER DEFAULT 0, "
						+ "LSN_USER_BM_MODIFIED_DEVICE INTEGER, "
						+ "LSN_USER_BM_DELETED INTEGER)";
				db.execSQL(CREATE_TABLE_LSN_TABLE_USERBOOKMARK);
			}
		case 20:
			if(oldVersion > 13){ 
				String AddPackVersionColumnToFlashPackTable = "ALTER TABLE LSN_TABLE_QUESTION_RESPONSE"
						+ " ADD COLUMN LSN_QNRESP_IS_FOR_WEBINAPP"
						+ " INTEGER DEFAULT 0;";
					db.execSQL(AddPackVersionColumnToFlashPackTable);
			}
			
		case 21:
			// School-lesson tables are created for every old version up to 21. The break stops the
			// fall-through before case 22 and the default throw.
			SchoolLessonTables.createTables(db);
			break;
		// Version 22 has no step inside the switch. Its only change is the column added after the
		// switch.
		case 22:
			break;
		// Reached only for versions with no case, for example 0 or 23 and above, so the
		// IllegalStateException fails the whole upgrade.
		default:
			throw new IllegalStateException(
					"onUpgrade() with unknown oldVersion " + oldVersion);
		}
		
		// Runs once the switch completes, for old versions 14 to 22, and adds the sync-in-progress
		// flag to existing response tables. Upgrades from 13 or below skip it because case 13
		// rebuilt that table through LessonTables.createTables.
		if(oldVersion > 13){ 
			String AddPackVersionColumnToFlashPackTable = "ALTER TABLE LSN_TABLE_QUESTION_RESPONSE"
					+ " ADD COLUMN LSN_QNRESP_SYNC_IN_PROGRESS"
					+ " INTEGER DEFAULT 0;";
				db.execSQL(AddPackVersionColumnToFlashPackTable);
		}
	}

	// ------------------------ "AFTD_QUESTION" table methods ----------------//

	/**
	 * Creating an AFTD Question
	 */
	public long addAFTDQuestion(String date, String aftd) {
		// Appends one question row and returns the row id from insert, which is -1 when the insert
		// fails. Older rows are not removed here; deleteAllAFTDQuestions does that.
		SQLiteDatabase db = this.getWritableDatabase();
		Common.putDebugLog("in addAFTD to table");
		ContentValues values = new ContentValues();
		values.put("AG_AFTD_QUESTION_DATE", date);
		values.put("AG_AFTD_QUESTION_FTD", aftd);

		// insert row
		long todo_id = db.insert("AG_AFTD_QUESTION", null, values);

		return todo_id;
	}

	/**
	 * get AFTD Question
	 */

	public AFTD_Question_table getAFTDQuestion() {
		SQLiteDatabase db = this.getReadableDatabase();

		// Reads the whole table without a filter or ordering. When several rows are stored, the
		// one returned is simply the first in SQLite's scan order, and an empty table gives null.
		Cursor cursor = db.query("AG_AFTD_QUESTION",
				new String[] { "AG_AFTD_QUESTION_ID",
						"AG_AFTD_QUESTION_DATE",
						"AG_AFTD_QUESTION_FTD" }, null, null,
				null, null, null, null);

		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();

			Common.putDebugLog(cursor
					.getString(cursor
							.getColumnIndex("AG_AFTD_QUESTION_ID"))
					+ ":"
					+ cursor.getString(cursor
							.getColumnIndex("AG_AFTD_QUESTION_DATE"))
					+ ":"
					+ cursor.getString(cursor
							.getColumnIndex("AG_AFTD_QUESTION_FTD")));

			AFTD_Question_table aftd_question = new AFTD_Question_table(Integer
					.parseInt(cursor
							.getString(cursor
									.getColumnIndex("AG_AFTD_QUESTION_ID"))),
					cursor.getString(cursor
							.getColumnIndex("AG_AFTD_QUESTION_DATE")),
					cursor.getString(cursor
							.getColumnIndex("AG_AFTD_QUESTION_FTD")));

			cursor.close();
			return aftd_question;
		} else {
			cursor.close();
			return null;
		}

	}

	/*
	 * Delete AFTD Question
	 */
	public void deleteAllAFTDQuestions() {
		SQLiteDatabase db = this.getWritableDatabase();

		/*
		 * deleting row (AFTD_Question_table)
		 */
		db.delete("AG_AFTD_QUESTION", null, null);

		// deleting row (user_response) bcz we don't want to show previous
		// user response when from next day we call get question API.
		db.delete("AG_AFTD_USER_RESPONSE", null, null);

		// now deleting all comments for retrieving fresh comments by
		// making api call.
		db.delete("AG_GCM_COMMENT", null, null);

	}

	// ---------------------- "AFTD_USER_RESPONSE" table methods
	// -------------------//

	/**
	 * Creating an AFTD User Response
	 */
	public long addUserResponse(Answer ans) {
		// Inserts without looking for an existing row with the same AFTD id. updateUserResponse is
		// the path that changes a stored answer, and getUserResponse reads back only the first
		// match.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("AG_AFTD_RESPONSE_USER_ID", ans.getUserId());
		values.put("AG_AFTD_RESPONSE_AFTD_ID", ans.getAftdId());
		values.put("AG_AFTD_RESPONSE_SCORE", ans.getScore());
		values.put("AG_AFTD_RESPONSE_ANSWER", ans.getAnswer());
		values.put("AG_AFTD_RESPONSE_FEEDBACK", ans.getFeedback());
		// insert rows
		long user_response_id = db.insert("AG_AFTD_USER_RESPONSE",
				null, values);

		return user_response_id;
	}

	/**
	 * get AFTD User Response
	 */
	public Answer getUserResponse(int aftdId) {

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("AG_AFTD_USER_RESPONSE",
				new String[] { "AG_AFTD_RESPONSE_USER_ID",
						"AG_AFTD_RESPONSE_AFTD_ID",
						"AG_AFTD_RESPONSE_SCORE",
						"AG_AFTD_RESPONSE_ANSWER",
						"AG_AFTD_RESPONSE_FEEDBACK" },
				"AG_AFTD_RESPONSE_AFTD_ID=?",
				new String[] { String.valueOf(aftdId) }, null, null, null,
				null);

		// Filters on the AFTD id alone. If several rows match, only the first one returned is
		// mapped and the rest are ignored; no match gives null.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			Answer answer = new Answer();

			answer.setUserId(cursor.getInt(cursor
					.getColumnIndex("AG_AFTD_RESPONSE_USER_ID")));
			answer.setAftdId(cursor.getInt(cursor
					.getColumnIndex("AG_AFTD_RESPONSE_AFTD_ID")));
			answer.setAnswer(cursor.getString(cursor
					.getColumnIndex("AG_AFTD_RESPONSE_ANSWER")));
			answer.setScore(cursor.getInt(cursor
					.getColumnIndex("AG_AFTD_RESPONSE_SCORE")));
			answer.setFeedback(cursor
					.getString(cursor
							.getColumnIndex("AG_AFTD_RESPONSE_FEEDBACK")));

			cursor.close();
			return answer;
		} else {
			cursor.close();
			return null;
		}

	}

	/**
	 * update AFTD User Response
	 */
	public int updateUserResponse(Answer ans) {
		// Rewrites every response row whose AFTD id equals ans.getAftdId(), including that id
		// column with the same value. Returns the count of changed rows, which is 0 when no answer
		// was stored yet.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("AG_AFTD_RESPONSE_USER_ID", ans.getUserId());
		values.put("AG_AFTD_RESPONSE_AFTD_ID", ans.getAftdId());
		values.put("AG_AFTD_RESPONSE_SCORE", ans.getScore());
		values.put("AG_AFTD_RESPONSE_ANSWER", ans.getAnswer());
		values.put("AG_AFTD_RESPONSE_FEEDBACK", ans.getFeedback());
		// updating row
		return db.update("AG_AFTD_USER_RESPONSE", values,
				"AG_AFTD_RESPONSE_AFTD_ID = ?",
				new String[] { String.valueOf(ans.getAftdId()) });
	}

	// ------------------------ "USER_DAILY_STAT" table methods ----------------//

	/**
	 * get AFTD User getDaiilyStat
	 */
	public DailyStatistics getDaiilyStatistics(String date) {

		// The date string must equal AG_UDS_DATE exactly as stored by insertDailtStat, because the
		// comparison is plain text equality. No matching row gives null.
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("AG_USER_DAILY_STAT",
				new String[] { "AG_UDS_ID",
						"AG_UDS_USER_ID",
						"AG_UDS_FAILURE",
						"AG_UDS_SUCCESSFUL",
						"AG_UDS_ATTEMPTED",
						"AG_UDS_DATE",
						"AG_UDS_MISSED",
						"AG_UDS_TOTAL_COINS" },
						"AG_UDS_DATE=?",
				new String[] { String.valueOf(date) }, null, null, null, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			DailyStatistics daily_stat = new DailyStatistics();

			daily_stat.setUserId(cursor.getInt(cursor
					.getColumnIndex("AG_UDS_USER_ID")));
			daily_stat.setFailureAttempts(cursor.getInt(cursor
					.getColumnIndex("AG_UDS_FAILURE")));
			daily_stat.setSuccessfulAttempts(cursor.getInt(cursor
					.getColumnIndex("AG_UDS_SUCCESSFUL")));
			daily_stat.setQuestionAttempted(cursor.getInt(cursor
					.getColumnIndex("AG_UDS_ATTEMPTED")));
			daily_stat.setQuestionMissed(cursor.getInt(cursor
					.getColumnIndex("AG_UDS_MISSED")));
			daily_stat
					.setUdsDate(cursor.getString(cursor
							.getColumnIndex("AG_UDS_DATE")));

			daily_stat.setUdsTotalCoins(cursor.getInt(cursor
					.getColumnIndex("AG_UDS_TOTAL_COINS")));

			cursor.close();
			return daily_stat;
		} else {
			cursor.close();
			return null;
		}

	}

	/*
	 * Submit function
	 */
	public Boolean submit_answer(DailyStatistics daily_stats) {
		// insert list in answers table
		this.getWritableDatabase();

		// Inserts every submitted answer and writes the daily-stat row once, right after the first
		// answer, so an empty answer list stores neither. Exceptions are printed and the loop goes
		// on, and if the first answer's insert throws, the stat row is never written.
		for (int i = 0; i < daily_stats.getAnswerSubmit().size(); i++) {
			try {
				addUserResponse((Answer) daily_stats.getAnswerSubmit().get(i));
				if (i == 0)
					insertDailtStat(daily_stats);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return true;
	}

	public Boolean update_dailystat(DailyStatistics daily_stats) {

		this.getWritableDatabase();
		// Used for a day that already has a stat row: each answer is inserted and updateDailyStat
		// is rerun after each one with identical values. Three answers therefore give three
		// inserts and three identical updates, while an empty list changes nothing.
		for (int i = 0; i < daily_stats.getAnswerSubmit().size(); i++) {
			try {
				addUserResponse((Answer) daily_stats.getAnswerSubmit().get(i));
				updateDailyStat(daily_stats);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return true;
	}

	/*
	 * update Daily Stats
	 */

	public int updateDailyStat(DailyStatistics dailyStats) {
		// Rows are matched by user id, not by date, so every stat row of that user receives these
		// counts and this date. Returns the number of rows changed.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("AG_UDS_FAILURE",
				dailyStats.getFailureAttempts());
		values.put("AG_UDS_TOTAL_COINS",
				dailyStats.getUdsTotalCoins());
		values.put("AG_UDS_SUCCESSFUL",
				dailyStats.getSuccessfulAttempts());
		values.put("AG_UDS_ATTEMPTED",
				dailyStats.getQuestionAttempted());
		values.put("AG_UDS_MISSED", dailyStats.getQuestionMissed());
		values.put("AG_UDS_DATE", dailyStats.getUdsDate());

		// updating row
		return db.update("AG_USER_DAILY_STAT", values,
				"AG_UDS_USER_ID = ?",
				new String[] { String.valueOf(dailyStats.getUserId()) });
	}

	/**
	 * Inserting daily statistics
	 */
	public long insertDailtStat(DailyStatistics dailyStats) {
		// Inserts a new stat row for the given day and returns its row id, or -1 if the insert
		// fails. submit_answer calls it once per submission.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("AG_UDS_USER_ID", dailyStats.getUserId());
		values.put("AG_UDS_FAILURE",
				dailyStats.getFailureAttempts());
		values.put("AG_UDS_SUCCESSFUL",
				dailyStats.getSuccessfulAttempts());
		values.put("AG_UDS_ATTEMPTED",
				dailyStats.getQuestionAttempted());
		values.put("AG_UDS_MISSED", dailyStats.getQuestionMissed());
		values.put("AG_UDS_TOTAL_COINS",
				dailyStats.getUdsTotalCoins());
		values.put("AG_UDS_DATE", dailyStats.getUdsDate());
		// insert rows
		long row_id = db.insert("AG_USER_DAILY_STAT", null, values);

		return row_id;
	}

	// ---------------------- "AG_SYNC_TO_SERVER" table methods
	// -------------------//

	// adding a row which holds pending data to be synced to the server.

	public long add_AG_Sync(String api, String str, String filepath) {
		// Queues one pending server call, leaving IS_SYNCD at its default 0 so
		// get_AG_Sync_all_unsyncd returns it. The image column's default applies only when the key
		// is absent, so a null filepath puts an explicit NULL into a NOT NULL column and insert
		// returns -1.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("AG_SYNC_TO_SERVER_SERVER_API", api);
		values.put("AG_SYNC_TO_SERVER_DATA_STRING", str);
		values.put("AG_SYNC_TO_SERVER_IMAGE_FILE", filepath);
		// insert rows
		long id = db.insert("AG_SYNC_TO_SERVER", null, values);

		return id;
	}

	/**
	 * get all AG_SYNC_TO_SERVER for unsync
	 * @param sqLiteDatabase database to query, or null to use the readable one
	 * @return
	 * 
	 *         return all AG_SYNC_TO_SERVER row for which
	 *         AG_SYNC_TO_SERVER_IS_SYNCD_TO_SERVER is zero.
	 */

	public List<Server_Sync_table> get_AG_Sync_all_unsyncd(
			SQLiteDatabase sqLiteDatabase) {
		List<Server_Sync_table> server_sync_list = new ArrayList<Server_Sync_table>();

		// Lets a caller that already holds an open database reuse it. Null falls back to this
		// helper's readable database.
		if (sqLiteDatabase == null) {
			sqLiteDatabase = this.getReadableDatabase();
		}

		Cursor cursor = sqLiteDatabase.query("AG_SYNC_TO_SERVER",
				new String[] { "AG_SYNC_TO_SERVER_ID",
						"AG_SYNC_TO_SERVER_SERVER_API",
						"AG_SYNC_TO_SERVER_DATA_STRING",
						"AG_SYNC_TO_SERVER_IMAGE_FILE" },
				"AG_SYNC_TO_SERVER_IS_SYNCD_TO_SERVER=?",
				new String[] { String.valueOf(0) }, null, null, null, null);

		// No ORDER BY is given, so rows come back in SQLite's scan order. An empty queue yields an
		// empty list rather than null.
		if (cursor.moveToFirst()) {
			do {
				Server_Sync_table sync_table = new Server_Sync_table();

				sync_table
						.setServer_sync_table_id(Integer.parseInt(cursor.getString(cursor
								.getColumnIndex("AG_SYNC_TO_SERVER_ID"))));
				sync_table
						.setData_string(cursor.getString(cursor
								.getColumnIndex("AG_SYNC_TO_SERVER_DATA_STRING")));
				sync_table
						.setServer_api(cursor.getString(cursor
								.getColumnIndex("AG_SYNC_TO_SERVER_SERVER_API")));
				sync_table
						.setImage_path(cursor.getString(cursor
								.getColumnIndex("AG_SYNC_TO_SERVER_IMAGE_FILE")));

				server_sync_list.add(sync_table);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return server_sync_list;
	}

	/**
	 * Looks up one queue row by its id and returns its stored image path. A missing row returns
	 * null.
	 */
	public String get_AG_image_for_rowid(long row_id) {

		String file_path_string = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("AG_SYNC_TO_SERVER",
				new String[] { "AG_SYNC_TO_SERVER_IMAGE_FILE" },
				"AG_SYNC_TO_SERVER_ID=?",
				new String[] { String.valueOf(row_id) }, null, null, null, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			file_path_string = cursor
					.getString(cursor
							.getColumnIndex("AG_SYNC_TO_SERVER_IMAGE_FILE"));
			cursor.close();

		} else {
			cursor.close();
			return null;
		}
		return file_path_string;
	}

	// here is method for updating table (AG_SYNC_TO_SERVER)

	public void update_AG_Sync_For_syncd_Rows(long id, int row_value) {

		// Sets the sync flag to whatever value is passed. delete_AG_Sync_syncd_rows removes only
		// rows whose flag is 1, and get_AG_Sync_all_unsyncd returns only rows whose flag is 0, so
		// a value of 2 would leave a row neither pending nor purged.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("AG_SYNC_TO_SERVER_IS_SYNCD_TO_SERVER", row_value);

		db.update("AG_SYNC_TO_SERVER", values,
				"AG_SYNC_TO_SERVER_ID = ?",
				new String[] { String.valueOf(id) });

	}

	// here is method for delete table (AG_SYNC_TO_SERVER)

	public void delete_AG_Sync_syncd_rows() {

		// Purges only rows already marked 1 by update_AG_Sync_For_syncd_Rows. Rows still at 0 stay
		// queued.
		SQLiteDatabase db = this.getWritableDatabase();

		db.delete("AG_SYNC_TO_SERVER",
				"AG_SYNC_TO_SERVER_IS_SYNCD_TO_SERVER = ?",
				new String[] { String.valueOf(1) });

	}

	// ---------------------- "AG_GCM_MESSAGE" table methods -------------------//

	/*
	 * adding a message to the gcm table
	 */
	public long add_AG_GCM(String message_string, int gcm_type) {
		// IS_SHOWN keeps its default 0, so a new message counts as unseen for
		// is_AG_new_GCM_available until set_GCM_IS_SHOWN is called with its id.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("AG_GCM_MESSAGE_STRING", message_string);
		// inserting type of the GCM
		values.put("AG_GCM_MESSAGE_TYPE", gcm_type);
		// insert rows
		long id = db.insert("AG_GCM_MESSAGE", null, values);

		return id;
	}

	/*
	 * Returns the latest message if it is not yet shown and is of type 13.
	 */
	public GCM_table getLatestAdGCM() {
		GCM_table gcm_table = null;

		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		// The WHERE clause first pins the single row with the highest id and only then requires it
		// to be unshown and of type 13. With rows 7 (type 13, unshown) and 8 (type 1), the result
		// is null even though row 7 qualifies on its own.
		Cursor cursor = sqLiteDatabase.query("AG_GCM_MESSAGE",
				new String[] { "AG_GCM_MESSAGE_ID",
						"AG_GCM_MESSAGE_STRING",
						"AG_GCM_MESSAGE_TYPE" },
				"(AG_GCM_MESSAGE_ID=(SELECT MAX("
						+ "AG_GCM_MESSAGE_ID) FROM "
						+ "AG_GCM_MESSAGE)) AND ("
						+ "AG_GCM_MESSAGE_IS_SHOWN=?) AND ("
					    + "AG_GCM_MESSAGE_TYPE=?)",
				new String[] { String.valueOf(0), String.valueOf(13)},
				null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			gcm_table = new GCM_table();

			gcm_table.setGcm_table_id(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("AG_GCM_MESSAGE_ID"))));
			gcm_table.setGcm_type(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("AG_GCM_MESSAGE_TYPE"))));

			gcm_table.setGcm_message_string(cursor.getString(cursor
					.getColumnIndex("AG_GCM_MESSAGE_STRING")));
		}
		cursor.close();

		return gcm_table;
	}

	/**
	 * get_AG_all_GCM
	 * 
	 * @return all messages, newest first
	 */
	public List<GCM_table> get_AG_all_GCM() {
		List<GCM_table> gcm_list = new ArrayList<GCM_table>();

		// Select All Query
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		// Ordering by id descending returns the newest message first, because AUTOINCREMENT ids
		// only grow.
		Cursor cursor = sqLiteDatabase.query("AG_GCM_MESSAGE",
				new String[] { "AG_GCM_MESSAGE_ID",
						"AG_GCM_MESSAGE_STRING",
						"AG_GCM_MESSAGE_TYPE" }, null, null, null,
				null, "AG_GCM_MESSAGE_ID DESC");

		if (cursor.moveToFirst()) {
			do {
				GCM_table gcm_table = new GCM_table();

				// Both the id and the type are read as text and parsed back to int. TYPE falls
				// back to the column default of 1 when add_AG_GCM did not set it.
				gcm_table.setGcm_table_id(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("AG_GCM_MESSAGE_ID"))));
				gcm_table.setGcm_type(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("AG_GCM_MESSAGE_TYPE"))));

				// message string is not loaded for type 12
				if (12 != gcm_table.getGcm_type())
					gcm_table.setGcm_message_string(cursor.getString(cursor
						.getColumnIndex("AG_GCM_MESSAGE_STRING")));
				// Adding notification to list
				gcm_list.add(gcm_table);
			} while (cursor.moveToNext());
		}
		cursor.close();

		// return notification list
		return gcm_list;
	}

	public boolean is_AG_new_GCM_available() {
		List<GCM_table> gcm_list = new ArrayList<GCM_table>();
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.query("AG_GCM_MESSAGE",
				new String[] { "AG_GCM_MESSAGE_ID",
						"AG_GCM_MESSAGE_STRING" },
				"AG_GCM_MESSAGE_IS_SHOWN=?",
				new String[] { String.valueOf(0) }, null, null, null, null);

		// moveToFirst succeeds exactly when at least one unshown row exists. No row data is read.
		if (cursor.moveToFirst()) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	public void delete_AG_GCM_oldest() {
		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		// Deletes the one row with the smallest id, which under AUTOINCREMENT is the earliest
		// inserted. On an empty table the subquery yields NULL, so no row matches and nothing is
		// deleted.
		sqLiteDatabase.execSQL("delete from AG_GCM_MESSAGE"
				+ " where AG_GCM_MESSAGE_ID = (Select MIN("
				+ "AG_GCM_MESSAGE_ID) from "
				+ "AG_GCM_MESSAGE)");
	}

	/**
	 * Returns true when at least one row with that id was deleted, and false when no row had it.
	 */
	public boolean delete_AG_GCM(int ag_gcm_id) {

		SQLiteDatabase db = this.getWritableDatabase();

		return db.delete("AG_GCM_MESSAGE", "AG_GCM_MESSAGE_ID"
				+ " = ?", new String[] { String.valueOf(ag_gcm_id) }) != 0;
	}

	/**
	 * Flags a single message as shown, which removes it from the is_AG_new_GCM_available check and
	 * from getLatestAdGCM.
	 */
	public void set_GCM_IS_SHOWN(int ag_gcm_id) {
		Common.putDebugLog("Setting is_shown_for:" + ag_gcm_id);
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("AG_GCM_MESSAGE_IS_SHOWN", 1);

		db.update("AG_GCM_MESSAGE", values, "AG_GCM_MESSAGE_ID"
				+ " = ?", new String[] { String.valueOf(ag_gcm_id) });

	}

	public long add_Comment_to_db(CommentClass cc) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("AG_COMMENT_AFTD_ID", cc.getAftd_id());
		values.put("AG_COMMENT_USER_NAME",
				cc.getComment_user_name());
		values.put("AG_COMMENT_TEXT", cc.getComment_text());

		if (cc.is_my_comment())
			values.put("AG_COMMENT_IS_MY_COMMENT", 1);
		else
			values.put("AG_COMMENT_IS_MY_COMMENT", 0);

		values.put("AG_COMMENT_APP_TIMESTAMP",
				cc.getApp_timestamp());
		// A server id of 0 counts as none: the key is left out so the column stays NULL, which the
		// UNIQUE constraint allows on many rows. A non-zero id that another row already holds
		// makes insert fail and return -1.
		if (cc.getServer_comment_id() != 0) {
			// putting current server_id i.e. last comment id when there is no
			// comment.
			values.put("AG_COMMENT_SERVER_ID", cc.getServer_comment_id());
		}
		values.put("AG_COMMENT_SERVER_TIMESTAMP",
				cc.getServer_timestamp());

		// insert row
		long todo_id = db.insert("AG_GCM_COMMENT", null, values);

		return todo_id;
	}

	public void update_AG_SERVER_ID_AND_TIMESTAMP(int comment_id,
			int server_comment_id, long server_timestamp) {

		// comment_id is the local AG_COMMENT_ID, that is, the row id returned by
		// add_Comment_to_db. The server id written here must not already belong to another
		// comment, because the column is UNIQUE.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("AG_COMMENT_SERVER_ID", server_comment_id);
		values.put("AG_COMMENT_SERVER_TIMESTAMP", server_timestamp);

		db.update("AG_GCM_COMMENT", values,
				"AG_COMMENT_ID = ?",
				new String[] { String.valueOf(comment_id) });

	}

	public List<CommentClass> get_comments_for_aftd(int aftd_id) {

		List<CommentClass> comment_list = new ArrayList<CommentClass>();

		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.query("AG_GCM_COMMENT",
				new String[] { "AG_COMMENT_ID",
						"AG_COMMENT_AFTD_ID",
						"AG_COMMENT_USER_NAME",
						"AG_COMMENT_TEXT",
						"AG_COMMENT_SERVER_TIMESTAMP",
						"AG_COMMENT_SERVER_ID",
						"AG_COMMENT_IS_MY_COMMENT" }, 
						"AG_COMMENT_AFTD_ID=?",
				new String[] { String.valueOf(aftd_id) }, null, null, null);

		// No ORDER BY is given, so comments appear in SQLite's scan order. The like columns are
		// not read, so the returned objects carry no like data from this table.
		if (cursor.moveToFirst()) {
			do {
				CommentClass cc = new CommentClass();

				cc.setComment_row_id(cursor.getInt(cursor
						.getColumnIndex("AG_COMMENT_ID")));
				cc.setAftd_id(cursor.getInt(cursor
						.getColumnIndex("AG_COMMENT_AFTD_ID")));
				cc.setComment_user_name(cursor
						.getString(cursor
								.getColumnIndex("AG_COMMENT_USER_NAME")));
				cc.setComment_text(cursor.getString(cursor
						.getColumnIndex("AG_COMMENT_TEXT")));
				cc.setServer_timestamp(cursor.getLong(cursor
						.getColumnIndex("AG_COMMENT_SERVER_TIMESTAMP")));
				cc.setServer_comment_id(cursor.getInt(cursor
						.getColumnIndex("AG_COMMENT_SERVER_ID")));

				int ret_is_my_comment = cursor
						.getInt(cursor
								.getColumnIndex("AG_COMMENT_IS_MY_COMMENT"));

				// Only a stored 1 maps to true. Any other value, including 0 and the default from
				// the schema, maps to false.
				if (ret_is_my_comment == 1) {
					cc.setIs_my_comment(true);
				} else {
					cc.setIs_my_comment(false);
				}

				// Adding comment to list
				comment_list.add(cc);
			} while (cursor.moveToNext());
		}
		cursor.close();

		// return comment list
		return comment_list;
	}

	public long getLatestCommentId(int aftd_id) {

		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		// An aggregate query always returns exactly one row, so moveToFirst succeeds even when the
		// question has no comments; in that case MAX yields NULL in that row. The final return of
		// 0 is reached only if moveToFirst fails.
		Cursor cursor = sqLiteDatabase.query("AG_GCM_COMMENT",
				new String[] { "MAX(AG_COMMENT_SERVER_ID)" }, "AG_COMMENT_AFTD_ID"
						+ "=?", new String[] { String.valueOf(aftd_id) }, null, null, null);

		if (cursor.moveToFirst()) {
			Common.putDebugLog("latest server id: " + cursor.getLong(0));
			long latestId = cursor.getLong(0);
			cursor.close();
			return latestId;
		}
		cursor.close();

		return 0;
	}

	public void addFeaturedContentToDB(
			GetFeaturedListResponse getFeaturedListResponse) {

		SQLiteDatabase db = this.getWritableDatabase();
		// Emptying the table before the insert keeps a single featured row, which is what
		// getFeaturedContentFromDB and getFeaturedLastUpdatedFromDB rely on when they read only
		// the first row.
		db.delete("AG_FEATURED_CONTENT", null, null);
		
		ContentValues values = new ContentValues();
		// If toJson throws, the error is logged and the content key is left out. The row is still
		// inserted with the new last-updated value.
		try {
			values.put("AG_FEATURE_CONTENT_STR", getFeaturedListResponse.toJson());
		} catch (Exception e) {
			Common.putDebugLog(e.getMessage());
		}
		values.put("AG_FEATURE_LASTUPDATED", getFeaturedListResponse.getLastUpdated());
		// inserting row
		db.insertOrThrow("AG_FEATURED_CONTENT", null, values);

		Common.putDebugLog("getFeaturedListResponse.isCanClearOldPreview():" + getFeaturedListResponse.isCanClearOldPreview());
		// When the response allows clearing, every preview row, lesson-info row and preview lesson
		// is removed outright. Otherwise the existing rows are kept and only flagged old below, so
		// cached details survive for items that are listed again.
		if(getFeaturedListResponse.isCanClearOldPreview()){
			// delete all lessons and courses from preview and info. 
			Common.putDebugLog("Deleting preview lessons..");
			db.delete("AG_COURSE_PREVIEW", null, null);
			db.delete("AG_LESSON_INFO", null, null);
			
			LessonDatabaseManager lessonDatabaseManager = new LessonDatabaseManager(mContext);
			Common.putDebugLog("Calling removeAllPreviewLessons..");
			lessonDatabaseManager.removeAllPreviewLessons();
		}
		
		// With a non-empty block list, all existing rows are flagged old unless they were just
		// cleared, each listed course (type 5) and lesson (type 6) is upserted with the flag set,
		// and rows still flagged old are deleted. Example: stored courses 3 and 4, response lists
		// 4, so both become 0, course 4 returns to 1, and course 3 is deleted.
		if(Common.isNotNullOrEmpty(getFeaturedListResponse.getFeaturedBlocks())){
			if(!getFeaturedListResponse.isCanClearOldPreview()){
				markPreviewItemsAsOld();
				markLessonInfoAsOld();
			}
			for(FeaturedBlock featuredBlock : getFeaturedListResponse.getFeaturedBlocks()){
				if(Common.isNotNullOrEmpty(featuredBlock.getFeaturedItems())){
					for(FeaturedItem featuredItem : featuredBlock.getFeaturedItems()){
						if(featuredItem.getItemType() == 5){
							addCoursePreviewItemToDB(featuredItem.getItemContent().getCourseId(), true);
						}
						if(featuredItem.getItemType() == 6){
							// The lesson's master data is stored through LessonDatabaseManager
							// first, then an info row keyed by the lesson id is upserted here.
							LessonDatabaseManager lessonDatabaseManager = new LessonDatabaseManager(mContext);
							lessonDatabaseManager.addLessonMastersToDB(featuredItem.getItemContent().getLesson());
							addLessonInfoItemToDB(featuredItem.getItemContent().getLesson().getLessonId(), true);
						}
					}
				}
			}
			// Must run after the upserts. Running it before them would delete relisted rows too,
			// and they would come back without their DISPLAY_STAT, DETAILS and LASTUPDATED values.
			deleteOldPreviewCoursesAndLessons();
		}
	}

	public void markPreviewItemsAsOld(){
		ContentValues values = new ContentValues();
		// ContentValues stores false as 0, which is the value deleteOldPreviewCoursesAndLessons
		// matches when pruning.
		values.put("AG_COL_COURSE_PREVIEW_ISCURRFEATURED", false);
		// update Featured Item in DB
		SQLiteDatabase db = this.getWritableDatabase(); 
		db.update("AG_COURSE_PREVIEW", 
				values, 
				null, 
				null);
	}
	
	public void markLessonInfoAsOld(){
		ContentValues values = new ContentValues();
		values.put("AG_COL_LESSON_INFO_ISCURRFEATURED", false);
		// update Featured Item in DB
		SQLiteDatabase db = this.getWritableDatabase(); 
		db.update("AG_LESSON_INFO", 
				values, 
				null, 
				null);
	}
	
	// Boolean values are stored as 0/1, so old items are matched by 0
	public void deleteOldPreviewCoursesAndLessons(){
		SQLiteDatabase db = this.getWritableDatabase(); 
		// Removes every preview and lesson-info row left at 0 after addFeaturedContentToDB has
		// re-flagged the currently listed items.
		db.delete("AG_COURSE_PREVIEW",
				"AG_COL_COURSE_PREVIEW_ISCURRFEATURED=?", 
				new String[]{String.valueOf(0)});
		db.delete("AG_LESSON_INFO",
				"AG_COL_LESSON_INFO_ISCURRFEATURED=?",
				new String[]{String.valueOf(0)});
	}
	
	public void addCoursePreviewItemToDB(int courseId, boolean isCurrFeatured){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		try {
			values.put("AG_COL_COURSE_PREVIEW_COURSEID", courseId);
			values.put("AG_COL_COURSE_PREVIEW_ISCURRFEATURED", true);
		} catch (Exception e) {
			Common.putDebugLog(e.getMessage());
		}
		// Upserts by course id. getCoursePreviewDetailsFromDB returns null only when no row
		// matches, so an existing row is updated in place and keeps its details JSON and
		// last-updated value.
		if(getCoursePreviewDetailsFromDB(courseId) == null){
			db.insertOrThrow("AG_COURSE_PREVIEW", null, values);
		}else{
			updateCoursePreview(values, courseId);
		}
	}
	
	public void addLessonInfoItemToDB(int lessonId, boolean isCurrFeatured){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		try {
			// The lesson id goes into the column named COURSEID. getLessonInfoFromDB and
			// updateLessonInfo match lesson ids against that same column.
			values.put("AG_COL_LESSON_INFO_COURSEID", lessonId);
			values.put("AG_COL_LESSON_INFO_ISCURRFEATURED", true);
		} catch (Exception e) {
			Common.putDebugLog(e.getMessage());
		}
		// getLessonInfoFromDB builds a LessonInfo as soon as a row exists, even one with empty
		// details, so a null result here means no row exists for this lesson.
		if(getLessonInfoFromDB(lessonId) == null){
			db.insertOrThrow("AG_LESSON_INFO", null, values);
		}else{
			updateLessonInfo(values, lessonId);
		}
	}
	
	public void updateCoursePreview(ContentValues values, int courseId){
		// Removing the id key means the update rewrites only the featured flag and never the id it
		// matches on. The caller's ContentValues is changed in place.
		values.remove("AG_COL_COURSE_PREVIEW_COURSEID");
		// update Featured Item in DB
		SQLiteDatabase db = this.getWritableDatabase(); 
		db.update("AG_COURSE_PREVIEW", 
				values, 
				"AG_COL_COURSE_PREVIEW_COURSEID = ?", 
				new String[] { String.valueOf(courseId) });
	}
	
	public void updateLessonInfo(ContentValues values, int lessonId){
		// Like updateCoursePreview, this drops the id key from the caller's values, so only the
		// featured flag is written to the row matching the lesson id.
		values.remove("AG_COL_LESSON_INFO_COURSEID");
		// update Featured Item in DB
		SQLiteDatabase db = this.getWritableDatabase(); 
		db.update("AG_LESSON_INFO", 
				values, 
				"AG_COL_LESSON_INFO_COURSEID = ?", 
				new String[] { String.valueOf(lessonId) });
	}
	
	public void updateCoursePreviewDetails(int courseId, 
			CoursePreviewDetails coursePreviewDetails, 
			int lastUpdated){
		SQLiteDatabase db = this.getWritableDatabase(); 
		ContentValues values = new ContentValues();
		
		// If toJson throws, the error is logged and only the values put before the failure, plus
		// lastUpdated, are written. DETAILS is written only when isNotNullOrEmpty accepts the
		// preview container, so otherwise the earlier value stays.
		try {
			values.put("AG_COL_COURSE_PREVIEW_DISPLAY_STAT",
					coursePreviewDetails.getCurrentInfoContainer().toJson());
			if(Common.isNotNullOrEmpty(coursePreviewDetails.getPreviewInfoContainer())){
				values.put("AG_COL_COURSE_PREVIEW_DETAILS",
						coursePreviewDetails.getPreviewInfoContainer().toJson());
			}
		} catch (IOException e) {
			Common.putDebugLog(e.toString());
		}
		values.put("AG_COL_COURSE_PREVIEW_LASTUPDATED",
				lastUpdated);
		// This is update-only: with no preview row for courseId, zero rows change and nothing is
		// inserted. addCoursePreviewItemToDB must have created the row first.
		db.update("AG_COURSE_PREVIEW", 
				values, 
				"AG_COL_COURSE_PREVIEW_COURSEID = ?", 
				new String[] { String.valueOf(courseId) });
	}
	
	public void updateLessonInfoDetails(int lessonId, 
			LessonInfo lessonInfo, 
			int lastUpdated){
		SQLiteDatabase db = this.getWritableDatabase(); 
		ContentValues values = new ContentValues();
		
		try {
			// When isNotNullOrEmpty rejects lessonInfo, only lastUpdated is written and any stored
			// details JSON stays unchanged.
			if(Common.isNotNullOrEmpty(lessonInfo)){
				values.put("AG_COL_LESSON_INFO_DETAILS",
						lessonInfo.toJson());
			}
		} catch (IOException e) {
			Common.putDebugLog("updateLessonInfoDetails - Exception: " + e.toString());
		}
		values.put("AG_COL_LESSON_INFO_LASTUPDATED",
				lastUpdated);
		// Like updateCoursePreviewDetails, this updates an existing row only.
		// addLessonInfoItemToDB must have created it first, otherwise nothing is written.
		db.update("AG_LESSON_INFO", 
				values, 
				"AG_COL_LESSON_INFO_COURSEID = ?", 
				new String[] { String.valueOf(lessonId) });
	}
	
	public CoursePreviewDetails getCoursePreviewDetailsFromDB(int courseId) {

		CoursePreviewDetails coursePreviewDetails = null;
		String coursePreviewInfoDetailsStr = "";
		String coursePreviewCurrInfoStr = "";

		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.query("AG_COURSE_PREVIEW",
				new String[] { "AG_COL_COURSE_PREVIEW_DETAILS", 
						"AG_COL_COURSE_PREVIEW_DISPLAY_STAT" }, 
				"AG_COL_COURSE_PREVIEW_COURSEID"
						+ "=? ",
				new String[] { String.valueOf(courseId) }, null, null, null, null);

		// Returns null only when no row has this course id. Otherwise the object is built from the
		// first row: DETAILS is parsed when it has text and set to null when empty, and
		// DISPLAY_STAT is passed to CurrentInfoContainer.fromJson as read.
		if (cursor.getCount() > 0) {
			
			if (cursor.moveToFirst()) {
				
				coursePreviewDetails = new CoursePreviewDetails();
				
				coursePreviewInfoDetailsStr = cursor.getString(cursor.getColumnIndex("AG_COL_COURSE_PREVIEW_DETAILS"));
				if(Common.isNotNullOrEmpty(coursePreviewInfoDetailsStr)){
				coursePreviewDetails.setPreviewInfoContainer(PreviewInfoContainer.fromJson(coursePreviewInfoDetailsStr));
				}else{
					coursePreviewDetails.setPreviewInfoContainer(null);
				}
				
				coursePreviewCurrInfoStr = cursor.getString(cursor.getColumnIndex("AG_COL_COURSE_PREVIEW_DISPLAY_STAT"));
				coursePreviewDetails.setCurrentInfoContainer(CurrentInfoContainer.fromJson(coursePreviewCurrInfoStr));
			}
		}
		cursor.close();

		return coursePreviewDetails;
	}
	
	public LessonInfo getLessonInfoFromDB(int courseId) {

		LessonInfo lessonInfo = null;

		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.query("AG_LESSON_INFO",
				new String[] { "AG_COL_LESSON_INFO_DETAILS" }, 
				"AG_COL_LESSON_INFO_COURSEID"
						+ "=? ",
				new String[] { String.valueOf(courseId) }, null, null, null, null);

		if (cursor.getCount() > 0) {
			
			// A matching row with empty details still yields a freshly constructed LessonInfo. The
			// stored JSON replaces it only when text is present.
			if (cursor.moveToFirst()) {
				
				lessonInfo = new LessonInfo();
				
				String lessonInfoString = cursor.getString(cursor.getColumnIndex("AG_COL_LESSON_INFO_DETAILS"));
				
				if(Common.isNotNullOrEmpty(lessonInfoString)){
					lessonInfo = LessonInfo.fromJson(lessonInfoString);
				}
			}
		}
		cursor.close();

		return lessonInfo;
	}
	
	public int getCoursePreviewLastUpdated(int courseId) {

		// Returns 0 both when no row exists for the course and when the stored value is 0, so
		// callers cannot tell these two cases apart.
		int coursePreviewLastupdated = 0;

		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.query("AG_COURSE_PREVIEW",
				new String[] { "AG_COL_COURSE_PREVIEW_LASTUPDATED" }, 
				"AG_COL_COURSE_PREVIEW_COURSEID"
						+ "=? ",
				new String[] { String.valueOf(courseId) }, null, null, null, null);

		if (cursor.getCount() > 0) {
			
			if (cursor.moveToFirst()) {
				coursePreviewLastupdated = cursor.getInt(cursor.getColumnIndex("AG_COL_COURSE_PREVIEW_LASTUPDATED"));
			}
		}
		cursor.close();

		return coursePreviewLastupdated;
	}
	
	public int getLessonInfoLastUpdated(int courseId) {

		int lessonInfoLastupdated = 0;

		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.query("AG_LESSON_INFO",
				new String[] { "AG_COL_LESSON_INFO_LASTUPDATED" }, 
				"AG_COL_LESSON_INFO_COURSEID"
						+ "=? ",
				new String[] { String.valueOf(courseId) }, null, null, null, null);

		if (cursor.getCount() > 0) {
			
			if (cursor.moveToFirst()) {
				lessonInfoLastupdated = cursor.getInt(cursor.getColumnIndex("AG_COL_LESSON_INFO_LASTUPDATED"));
			}
		}
		cursor.close();

		return lessonInfoLastupdated;
	}
	
	public GetFeaturedListResponse getFeaturedContentFromDB() {

		GetFeaturedListResponse getFeaturedListResponse = null;
		String strFeatured = "";

		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.query("AG_FEATURED_CONTENT",
				new String[] { "AG_FEATURE_CONTENT_STR" }, null, null,
				null, null, null, null);

		// Parses the first featured row, which is the only one addFeaturedContentToDB keeps. An
		// empty table gives null.
		if (cursor.getCount() > 0) {
			
			if (cursor.moveToFirst()) {
				
				strFeatured = cursor.getString(cursor.getColumnIndex("AG_FEATURE_CONTENT_STR"));
				getFeaturedListResponse = GetFeaturedListResponse.fromJson(strFeatured);
				
			}
		}
		cursor.close();

		return getFeaturedListResponse;
	}
	
	/**
	 * Returns 0 when the table is empty, which is the same value resetFeatureLastUpdated writes.
	 */
	public int getFeaturedLastUpdatedFromDB() {

		int featuredLastupdated = 0;

		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.query("AG_FEATURED_CONTENT",
				new String[] { "AG_FEATURE_LASTUPDATED" }, null, null,
				null, null, null, null);

		if (cursor.getCount() > 0) {
			
			if (cursor.moveToFirst()) {
				
				featuredLastupdated = cursor.getInt(cursor.getColumnIndex("AG_FEATURE_LASTUPDATED"));
			}
		}
		cursor.close();

		return featuredLastupdated;
	}
	
	/**
	 * Sets the stored timestamp to 0 but keeps the cached JSON, so getFeaturedLastUpdatedFromDB
	 * reports 0 just as it would for an empty table.
	 */
	public void resetFeatureLastUpdated(){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("AG_FEATURE_LASTUPDATED", 0);

		db.update("AG_FEATURED_CONTENT", values, null, null);

	}

	// Clears all app tables and closes the database.
	public void clearalldb() {
		// Deletes rows only; tables and schema remain, and the feature managers clear their own
		// tables on this same handle. Closing it closes the helper's shared connection, and the
		// next getReadableDatabase or getWritableDatabase call opens it again.
		SQLiteDatabase db = this.getWritableDatabase();

		// here deleting all tables
		db.delete("AG_AFTD_USER_RESPONSE", null, null);
		db.delete("AG_USER_DAILY_STAT", null, null);
		db.delete("AG_AFTD_QUESTION", null, null);
		db.delete("AG_SYNC_TO_SERVER", null, null);
		db.delete("AG_GCM_MESSAGE", null, null);
		db.delete("AG_GCM_COMMENT", null, null);
		db.delete("AG_GCM_MESSAGE", null, null);
		db.delete("AG_FEATURED_CONTENT", null, null);


		GroupDatabaseManager.clearGroupTables(db);

		FlashPackDatabaseManager.clearFlashPackTables(db);
		
		LessonDatabaseManager.clearLessonTables(db);
		
		SchoolLessonDatabaseManager.clearSchoolLessonTables(db);

		db.close();
	}
	
}
