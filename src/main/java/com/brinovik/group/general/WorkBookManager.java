package com.brinovik.group.general;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/** Builds the Excel (.xls) response reports with jxl, in <external storage>/AhaGuru Files/. */
public class WorkBookManager {

    /** A new workbook file of that name; null when the file cannot be created. */
    public static WritableWorkbook createWorkbook(String fileName) {
        File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "AhaGuru Files");
        folder.mkdirs();
        try {
            return Workbook.createWorkbook(new File(folder, fileName));
        } catch (IOException e) {
            GroupCommon.putDebugLog("createWorkbook failed: " + e.getMessage());
            return null;
        }
    }

    public static WritableSheet createSheet(WritableWorkbook workbook, String name, int index) {
        return workbook.createSheet(name, index);
    }

    /** Writes text into the cell at (column, row), in bold when asked. */
    public static void writeCell(int column, int row, String text, boolean bold, WritableSheet sheet) throws WriteException {
        WritableFont font = new WritableFont(WritableFont.ARIAL, 10, bold ? WritableFont.BOLD : WritableFont.NO_BOLD);
        sheet.addCell(new Label(column, row, text, new WritableCellFormat(font)));
    }
}
