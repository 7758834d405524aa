/*
 * Defines the operations drag-and-drop code needs over an ordered list of matrix cells: reading by
 * position, reordering by move or swap, a shuffle, and removal with a one-step undo. Subclasses
 * own the list and expose its items both as MatrixCell lists and, one at a time, as Data views.
 */
package com.brinovik.lesson.dragndrop;

import com.brinovik.ahaguru.model.MatrixCell;

import java.util.ArrayList;

public abstract class AbstractDataProvider {

    public abstract int getCount();

    public abstract Data getItem(int index);

    public abstract ArrayList<MatrixCell> getItems();

    public abstract void setItems(ArrayList<MatrixCell> items);

    public abstract ArrayList<MatrixCell> getUnPinnedItems();

    public abstract void shuffle();

    public abstract void moveItem(int fromPosition, int toPosition);

    public abstract void swapItem(int fromPosition, int toPosition);

    public abstract void removeItem(int position);

    public abstract int undoLastRemoval();

    /**
     * Per-cell view used when showing and checking a cell: its text, colour, image, answer angle
     * and index, correctness, and whether its rotation or position is pinned.
     */
    public abstract static class Data {

        public abstract String getCellText();

        public abstract String getBgColor();

        public abstract String getImgSrc();

        public abstract int getAnsAngle();

        public abstract void setAnsAngle(int ansAngle);

        public abstract int getAnsIndex();

        public abstract boolean isCorrect();

        public abstract void setCorrect(boolean correct);

        public abstract boolean isPinRotation();

        public abstract void setPinRotation(boolean pinRotation);

        public abstract boolean isPinPosition();

        public abstract void setPinPosition(boolean pinPosition);

    }
}
