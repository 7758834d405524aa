package com.brinovik.modules.localstorage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.modules.model.FlashPack;

/**
 * Reads and writes FP_FLASHPACK through the shared writable database of DatabaseHelper.
 */
public class FlashPackDatabaseManager {

    private SQLiteDatabase database;

    public FlashPackDatabaseManager(Context ctx) {
        database = DatabaseHelper.getInstance(ctx).getWritableDatabase();
    }

    /**
     * Stores a pack; a pack already stored gets its content and version replaced while its viewing
     * state (sequence, last viewed card) stays, and it no longer needs migrating.
     */
    public void addFlashPackToDB(FlashPack flashPack) {
        ContentValues values = new ContentValues();
        values.put(FlashPackTables.FP_COL_FLASHPACK_NAME, flashPack.getFlashPackName());
        values.put(FlashPackTables.FP_COL_FLASHPACK_CONTENT, flashPack.toJson());
        values.put(FlashPackTables.FP_COL_FLASHPACK_VERSION, flashPack.getVersion());
        values.put(FlashPackTables.FP_COL_FLASHPACK_PACKSIZE, flashPack.getPackSize());
        values.put(FlashPackTables.FP_COL_FLASHPACK_PACKTYPE, flashPack.getPackType());
        values.put(FlashPackTables.FP_COL_FLASHPACK_IS_RANDOM, flashPack.getIsRandom());
        values.put(FlashPackTables.FP_COL_FLASHPACK_TO_MIGRATE_INSTRUCTION, 0);
        int rows = database.update(FlashPackTables.FP_TABLE_FLASHPACK, values,
                FlashPackTables.FP_COL_FLASHPACK_ID + " = ?",
                new String[]{String.valueOf(flashPack.getFlashPackId())});
        if (rows == 0) {
            values.put(FlashPackTables.FP_COL_FLASHPACK_ID, flashPack.getFlashPackId());
            database.insert(FlashPackTables.FP_TABLE_FLASHPACK, null, values);
        }
    }

    /**
     * Flags every stored pack, so that it is migrated to the new format on its next use.
     */
    public void markFlashPacksToMigrate() {
        ContentValues values = new ContentValues();
        values.put(FlashPackTables.FP_COL_FLASHPACK_TO_MIGRATE_INSTRUCTION, 1);
        database.update(FlashPackTables.FP_TABLE_FLASHPACK, values, null, null);
    }

    /**
     * Deletes the rows and keeps the table; the caller owns the database handle.
     */
    public static void clearFlashPackTables(SQLiteDatabase db) {
        db.delete(FlashPackTables.FP_TABLE_FLASHPACK, null, null);
    }
}
