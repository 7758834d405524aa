/*
 * Holds the names that FlashPackDatabaseManager writes through and the CREATE statement that
 * createTables runs.
 */
package com.brinovik.modules.localstorage;

import android.database.sqlite.SQLiteDatabase;

/**
 * Table and column names of the flash-pack store. The CREATE holds every column that the upgrade
 * steps of DatabaseHelper (versions 10 and 11) add, so a fresh install and an upgraded one match.
 */
public class FlashPackTables {

    public static final String FP_TABLE_FLASHPACK = "FP_FLASHPACK";
    /**
     * This INTEGER PRIMARY KEY is the rowid alias, and addFlashPackToDB writes the pack's own id
     * here on insert.
     */
    public static final String FP_COL_FLASHPACK_ID = "FP_FLASHPACK_ID";
    public static final String FP_COL_FLASHPACK_NAME = "FP_FLASHPACK_NAME";
    public static final String FP_COL_FLASHPACK_CONTENT = "FP_FLASHPACK_CONTENT";
    public static final String FP_COL_FLASHPACK_VERSION = "FP_FLASHPACK_VERSION";
    /**
     * addFlashPackToDB never writes this or LASTVIEWED, so a new row starts at '' and -1 and later
     * updates keep the viewing state.
     */
    public static final String FP_COL_FLASHPACK_CURRSEQUENCE = "FP_FLASHPACK_CURRSEQUENCE";
    public static final String FP_COL_FLASHPACK_LASTVIEWED = "FP_FLASHPACK_LASTVIEWED";
    public static final String FP_COL_FLASHPACK_PACKSIZE = "FP_FLASHPACK_PACKSIZE";
    /**
     * markFlashPacksToMigrate sets 1 on every row, and addFlashPackToDB resets it to 0 for the
     * pack it stores.
     */
    public static final String FP_COL_FLASHPACK_TO_MIGRATE_INSTRUCTION = "FP_FLASHPACK_TO_MIGRATE_INSTRUCTION";
    /**
     * PACKTYPE and IS_RANDOM have no default, so they are NULL until addFlashPackToDB writes them.
     */
    public static final String FP_COL_FLASHPACK_PACKTYPE = "FP_FLASHPACK_PACKTYPE";
    public static final String FP_COL_FLASHPACK_IS_RANDOM = "FP_FLASHPACK_IS_RANDOM";

    /**
     * The column names are spelled out as literals here, so they must stay in step with the
     * constants above.
     */
    public static final String FP_CREATE_TABLE_FLASHPACK = "CREATE TABLE " + FP_TABLE_FLASHPACK +
            "(" +
            "FP_FLASHPACK_ID INTEGER PRIMARY KEY, " +
            "FP_FLASHPACK_NAME TEXT, " +
            "FP_FLASHPACK_CONTENT TEXT, " +
            "FP_FLASHPACK_VERSION INTEGER DEFAULT 0, " +
            "FP_FLASHPACK_CURRSEQUENCE TEXT DEFAULT '', " +
            "FP_FLASHPACK_LASTVIEWED INTEGER DEFAULT -1, " +
            "FP_FLASHPACK_PACKSIZE INTEGER DEFAULT 0, " +
            "FP_FLASHPACK_TO_MIGRATE_INSTRUCTION INTEGER DEFAULT 0, " +
            "FP_FLASHPACK_PACKTYPE INTEGER, " +
            "FP_FLASHPACK_IS_RANDOM INTEGER" +
            ")";

    /**
     * There is no IF NOT EXISTS, so execSQL throws if the table already exists; call it only on a
     * database without it.
     */
    public static void createTables(SQLiteDatabase db) {
        db.execSQL(FP_CREATE_TABLE_FLASHPACK);
    }
}
