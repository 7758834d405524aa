/*
 * Holds the matrix cells that Gson reads from the "matrix_cells" key; the list stays null when
 * that key is absent.
 */
package com.brinovik.ahaguru.model;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class MatrixPuzzle {

    @SerializedName("matrix_cells")
    private ArrayList<MatrixCell> matrixCells;

    public ArrayList<MatrixCell> getMatrixCells() {
        return matrixCells;
    }
}
