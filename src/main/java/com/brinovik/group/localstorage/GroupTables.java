/*
 * Holds the SQLite schema of the group feature as string constants: one name constant per table
 * and column, and one CREATE statement per table. Callers use the name constants to build queries
 * and ContentValues, and createTables runs the eight CREATE statements on a fresh database. The
 * name constants and the CREATE strings spell the same identifiers separately, so renaming a
 * column means changing both or queries will name a column that does not exist. The class keeps no
 * state and never touches a database except through createTables.
 */
package com.brinovik.group.localstorage;

import android.database.sqlite.SQLiteDatabase;

/**
 * Table names, column names and CREATE statements of the group feature. createTables builds every
 * table with its latest columns (DatabaseHelper skips the group ALTERs for installs that run it).
 */
public class GroupTables {
    // Table names
    public static final String TABLE_GROUP = "GROUP_GROUP";
    public static final String TABLE_USER = "GROUP_USER";
    public static final String TABLE_MEMBER = "GROUP_MEMBER";
    public static final String TABLE_POST = "GROUP_POST";
    public static final String TABLE_RESPONSE = "GROUP_RESPONSE";
    public static final String TABLE_COMMENT = "GROUP_COMMENT";
    public static final String TABLE_SYNC = "GROUP_LAST_SYNC";
    /**
     * The Java name is shorter than the stored table name, so searching the schema by the
     * constant's value needs the full string.
     */
    public static final String TABLE_NOTIFICATION = "GROUP_NOTIFICATION_MESSAGES";

    // GROUP_GROUP
    public static final String GROUP_ID = "GROUP_ID";
    /**
     * Group columns keep the bare GROUP_ prefix, while the other tables put their table name after
     * GROUP_, so column names stay distinct across tables.
     */
    public static final String GROUP_NAME = "GROUP_NAME";
    public static final String GROUP_CODE = "GROUP_CODE";
    public static final String GROUP_MEMBER_COUNT = "GROUP_MEMBER_COUNT";
    public static final String GROUP_MEMBERSHIP_STATUS = "GROUP_MEMBERSHIP_STATUS";
    public static final String GROUP_MY_ROLE = "GROUP_MY_ROLE";
    public static final String GROUP_OWNER_ID = "GROUP_OWNER_ID";
    public static final String GROUP_ENDORSED_BY = "GROUP_ENDORSED_BY";
    public static final String GROUP_NEW_MEMBER_COUNT = "GROUP_NEW_MEMBER_COUNT";
    public static final String GROUP_NEW_POST_COUNT = "GROUP_NEW_POST_COUNT";
    public static final String GROUP_NEW_RESPONSE_COMMENT_COUNT = "GROUP_NEW_RESPONSE_COMMENT_COUNT";
    public static final String GROUP_LAST_ACTIVITY_TIME = "GROUP_LAST_ACTIVITY_TIME";
    public static final String GROUP_LAST_POST_SET = "GROUP_LAST_POST_SET";

    // GROUP_USER (names of users by id)
    public static final String USER_ID = "GROUP_USER_ID";
    public static final String USER_NAME = "GROUP_USER_NAME";

    // GROUP_MEMBER (membership of a user in a group)
    public static final String MEMBER_GROUP_ID = "GROUP_MEMBER_GROUP_ID";
    public static final String MEMBER_USER_ID = "GROUP_MEMBER_USER_ID";
    public static final String MEMBER_ROLE = "GROUP_MEMBER_ROLE";
    public static final String MEMBER_STATUS = "GROUP_MEMBER_STATUS";
    /**
     * The IS_NEW flags default to 0 here and on posts, but to 1 on comments, so a comment inserted
     * without this column counts as new.
     */
    public static final String MEMBER_IS_NEW = "GROUP_MEMBER_IS_NEW";
    public static final String MEMBER_STATUS_MODIFIED_BY = "GROUP_MEMBER_STATUS_MODIFIED_BY";

    // GROUP_POST
    public static final String POST_ID = "GROUP_POST_ID";
    public static final String POST_GROUP_ID = "GROUP_POST_GROUP_ID";
    public static final String POST_TYPE = "GROUP_POST_TYPE";
    public static final String POST_CONTENT = "GROUP_POST_CONTENT";
    public static final String POST_CREATED_BY = "GROUP_POST_CREATED_BY";
    public static final String POST_CREATED_AS = "GROUP_POST_CREATED_AS";
    public static final String POST_CREATED_TIMESTAMP = "GROUP_POST_CREATED_TIMESTAMP";
    public static final String POST_CLOSED_BY = "GROUP_POST_CLOSED_BY";
    public static final String POST_COMMENT_COUNT = "GROUP_POST_COMMENT_COUNT";
    public static final String POST_READ_COUNT = "GROUP_POST_READ_COUNT";
    public static final String POST_RESPONSE_COUNT = "GROUP_POST_RESPONSE_COUNT";
    public static final String POST_IS_NEW = "GROUP_POST_IS_NEW";
    public static final String POST_USER_READ_STATUS = "GROUP_POST_USER_READ_STATUS";
    public static final String POST_NEW_RESPONSE_COUNT = "GROUP_POST_NEW_RESPONSE_COUNT";
    public static final String POST_NEW_COMMENT_COUNT = "GROUP_POST_NEW_COMMENT_COUNT";
    public static final String POST_REMINDED_TIMESTAMP = "GROUP_POST_REMINDED_TIMESTAMP";
    public static final String POST_REMINDED_BY = "GROUP_POST_REMINDED_BY";
    /**
     * This column name lacks the POST_ part that the other post columns carry, so a search for
     * GROUP_POST_ columns will not find it.
     */
    public static final String POST_VIEWED_MEMBER_LIST = "GROUP_VIEWED_MEMBER_LIST";

    // GROUP_RESPONSE
    public static final String RESPONSE_ID = "GROUP_RESPONSE_ID";
    public static final String RESPONSE_POST_ID = "GROUP_RESPONSE_POST_ID";
    public static final String RESPONSE_USER_ID = "GROUP_RESPONSE_USER_ID";
    public static final String RESPONSE_SKIPPED = "GROUP_RESPONSE_SKIPPED";
    public static final String RESPONSE_IS_CORRECT = "GROUP_RESPONSE_IS_CORRECT";
    public static final String RESPONSE_DATA = "GROUP_RESPONSE_DATA";
    public static final String RESPONSE_IS_MINE = "GROUP_RESPONSE_IS_MINE";

    // GROUP_COMMENT
    public static final String COMMENT_ID = "GROUP_COMMENT_ID";
    public static final String COMMENT_SERVER_ID = "GROUP_COMMENT_SERVER_ID";
    public static final String COMMENT_POST_ID = "GROUP_COMMENT_POST_ID";
    public static final String COMMENT_GROUP_ID = "GROUP_COMMENT_GROUP_ID";
    public static final String COMMENT_USER_ID = "GROUP_COMMENT_USER_ID";
    public static final String COMMENT_USER_NAME = "GROUP_COMMENT_USER_NAME";
    public static final String COMMENT_TYPE = "GROUP_COMMENT_TYPE";
    public static final String COMMENT_TEXT = "GROUP_COMMENT_TEXT";
    public static final String COMMENT_IMAGE_URL = "GROUP_COMMENT_IMAGE_URL";
    public static final String COMMENT_COMMENTED_AS = "GROUP_COMMENT_COMMENTED_AS";
    public static final String COMMENT_SERVER_TIMESTAMP = "GROUP_COMMENT_SERVER_TIMESTAMP";
    public static final String COMMENT_IS_NEW = "GROUP_COMMENT_IS_NEW";

    // GROUP_LAST_SYNC (type keys: "1" posts, "2" responses, "3" users, "5" comments, "6" groups)
    public static final String SYNC_TYPE = "GROUP_SYNC_TYPE";
    public static final String SYNC_GROUP_ID = "GROUP_SYNC_GROUP_ID";
    public static final String SYNC_POST_ID = "GROUP_SYNC_POST_ID";
    public static final String SYNC_EXTRA = "GROUP_SYNC_EXTRA";
    public static final String SYNC_TIME = "GROUP_SYNC_TIME";

    // GROUP_NOTIFICATION_MESSAGES
    public static final String NOTIF_MSG_ID = "GROUP_NOTIF_MSG_ID";
    public static final String NOTIF_MSG_STRING = "GROUP_NOTIF_MSG_STRING";

    /**
     * GROUP_ID is an INTEGER PRIMARY KEY, so it aliases the SQLite rowid and an insert that leaves
     * it null gets the next free id. The defaults of 1 for membership status and 3 for role match
     * the defaults of GROUP_MEMBER, so rows inserted without these columns agree across both
     * tables.
     */
    public static final String CREATE_TABLE_GROUP = "CREATE TABLE GROUP_GROUP("
            + "GROUP_ID INTEGER PRIMARY KEY, "
            + "GROUP_NAME TEXT, "
            + "GROUP_CODE TEXT, "
            + "GROUP_MEMBER_COUNT INTEGER DEFAULT 0, "
            + "GROUP_MEMBERSHIP_STATUS INTEGER DEFAULT 1, "
            + "GROUP_MY_ROLE INTEGER DEFAULT 3, "
            + "GROUP_OWNER_ID INTEGER DEFAULT 0, "
            + "GROUP_ENDORSED_BY INTEGER DEFAULT 0, "
            + "GROUP_NEW_MEMBER_COUNT INTEGER DEFAULT 0, "
            + "GROUP_NEW_POST_COUNT INTEGER DEFAULT 0, "
            + "GROUP_NEW_RESPONSE_COMMENT_COUNT INTEGER DEFAULT 0, "
            + "GROUP_LAST_ACTIVITY_TIME INTEGER DEFAULT 0, "
            + "GROUP_LAST_POST_SET INTEGER DEFAULT 0)";

    /**
     * Each user id holds one name, so writing the same id again needs REPLACE or an UPDATE rather
     * than a plain insert.
     */
    public static final String CREATE_TABLE_USER = "CREATE TABLE GROUP_USER("
            + "GROUP_USER_ID INTEGER PRIMARY KEY, "
            + "GROUP_USER_NAME TEXT)";

    /**
     * No column is declared as a key, so rows are keyed by the hidden rowid. The UNIQUE pair
     * allows one row per group and user, and a second plain insert for the same pair fails with a
     * constraint error.
     */
    public static final String CREATE_TABLE_MEMBER = "CREATE TABLE GROUP_MEMBER("
            + "GROUP_MEMBER_GROUP_ID INTEGER NOT NULL, "
            + "GROUP_MEMBER_USER_ID INTEGER NOT NULL, "
            + "GROUP_MEMBER_ROLE INTEGER DEFAULT 3, "
            + "GROUP_MEMBER_STATUS INTEGER DEFAULT 1, "
            + "GROUP_MEMBER_IS_NEW INTEGER DEFAULT 0, "
            + "GROUP_MEMBER_STATUS_MODIFIED_BY INTEGER DEFAULT 0, "
            + "UNIQUE(GROUP_MEMBER_GROUP_ID, GROUP_MEMBER_USER_ID))";

    /**
     * LONG is not a type keyword SQLite knows, so the two LONG columns get NUMERIC affinity. Whole
     * numbers such as millisecond timestamps are still stored as integers.
     */
    public static final String CREATE_TABLE_POST = "CREATE TABLE GROUP_POST("
            + "GROUP_POST_ID INTEGER PRIMARY KEY, "
            + "GROUP_POST_GROUP_ID INTEGER, "
            + "GROUP_POST_TYPE INTEGER, "
            + "GROUP_POST_CONTENT TEXT, "
            + "GROUP_POST_CREATED_BY INTEGER, "
            + "GROUP_POST_CREATED_AS INTEGER, "
            + "GROUP_POST_CREATED_TIMESTAMP LONG, "
            + "GROUP_POST_CLOSED_BY INTEGER DEFAULT 0, "
            + "GROUP_POST_COMMENT_COUNT INTEGER DEFAULT 0, "
            + "GROUP_POST_READ_COUNT INTEGER DEFAULT 0, "
            + "GROUP_POST_RESPONSE_COUNT INTEGER DEFAULT 0, "
            + "GROUP_POST_IS_NEW INTEGER DEFAULT 0, "
            + "GROUP_POST_USER_READ_STATUS INTEGER DEFAULT 0, "
            + "GROUP_POST_NEW_RESPONSE_COUNT INTEGER DEFAULT 0, "
            + "GROUP_POST_NEW_COMMENT_COUNT INTEGER DEFAULT 0, "
            + "GROUP_POST_REMINDED_TIMESTAMP LONG, "
            + "GROUP_POST_REMINDED_BY INTEGER DEFAULT 0, "
            + "GROUP_VIEWED_MEMBER_LIST TEXT)";

    /**
     * GROUP_RESPONSE_ID is a plain column with no key or uniqueness, so two rows may share it.
     * Uniqueness comes from the post and user pair, which keeps at most one response per user per
     * post.
     */
    public static final String CREATE_TABLE_RESPONSE = "CREATE TABLE GROUP_RESPONSE("
            + "GROUP_RESPONSE_ID INTEGER, "
            + "GROUP_RESPONSE_POST_ID INTEGER NOT NULL, "
            + "GROUP_RESPONSE_USER_ID INTEGER NOT NULL, "
            + "GROUP_RESPONSE_SKIPPED INTEGER DEFAULT 0, "
            + "GROUP_RESPONSE_IS_CORRECT INTEGER DEFAULT 0, "
            + "GROUP_RESPONSE_DATA TEXT, "
            + "GROUP_RESPONSE_IS_MINE INTEGER DEFAULT 0, "
            + "UNIQUE(GROUP_RESPONSE_POST_ID, GROUP_RESPONSE_USER_ID))";

    /**
     * GROUP_COMMENT_ID is a local AUTOINCREMENT key, so SQLite never reuses an id after a delete.
     * The id from the server goes in GROUP_COMMENT_SERVER_ID, and its default of 0 can mark a row
     * that has no server id yet.
     */
    public static final String CREATE_TABLE_COMMENT = "CREATE TABLE GROUP_COMMENT("
            + "GROUP_COMMENT_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "GROUP_COMMENT_SERVER_ID INTEGER DEFAULT 0, "
            + "GROUP_COMMENT_POST_ID INTEGER, "
            + "GROUP_COMMENT_GROUP_ID INTEGER, "
            + "GROUP_COMMENT_USER_ID INTEGER, "
            + "GROUP_COMMENT_USER_NAME TEXT, "
            + "GROUP_COMMENT_TYPE INTEGER, "
            + "GROUP_COMMENT_TEXT TEXT, "
            + "GROUP_COMMENT_IMAGE_URL TEXT, "
            + "GROUP_COMMENT_COMMENTED_AS INTEGER, "
            + "GROUP_COMMENT_SERVER_TIMESTAMP LONG, "
            + "GROUP_COMMENT_IS_NEW INTEGER DEFAULT 1)";

    /**
     * The group, post and extra columns may be null, and SQLite treats nulls as distinct in a
     * UNIQUE constraint. Two rows with the same type and a null in any of these columns do not
     * conflict. For example, two type "1" rows with group 4, post null and extra null can both be
     * stored.
     */
    public static final String CREATE_TABLE_SYNC = "CREATE TABLE GROUP_LAST_SYNC("
            + "GROUP_SYNC_TYPE TEXT NOT NULL, "
            + "GROUP_SYNC_GROUP_ID INTEGER, "
            + "GROUP_SYNC_POST_ID INTEGER, "
            + "GROUP_SYNC_EXTRA INTEGER, "
            + "GROUP_SYNC_TIME INTEGER, "
            + "UNIQUE(GROUP_SYNC_TYPE, GROUP_SYNC_GROUP_ID, GROUP_SYNC_POST_ID, GROUP_SYNC_EXTRA))";

    /**
     * The only key is a local AUTOINCREMENT id, so each message is kept as a separate row, even
     * when its text matches another row.
     */
    public static final String CREATE_TABLE_NOTIFICATION = "CREATE TABLE GROUP_NOTIFICATION_MESSAGES("
            + "GROUP_NOTIF_MSG_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "GROUP_NOTIF_MSG_STRING TEXT)";

    /**
     * Takes an open, writable database, as passed to SQLiteOpenHelper.onCreate, and builds the
     * eight tables in the order listed. No statement uses IF NOT EXISTS, so if any table already
     * exists execSQL throws SQLException at that statement, and only the tables before it have
     * been created unless the caller runs this in a transaction. No table refers to another, so
     * the order of these calls can change freely.
     */
    public static void createTables(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_GROUP);
        db.execSQL(CREATE_TABLE_USER);
        db.execSQL(CREATE_TABLE_MEMBER);
        db.execSQL(CREATE_TABLE_POST);
        db.execSQL(CREATE_TABLE_RESPONSE);
        db.execSQL(CREATE_TABLE_COMMENT);
        db.execSQL(CREATE_TABLE_SYNC);
        db.execSQL(CREATE_TABLE_NOTIFICATION);
    }
}
