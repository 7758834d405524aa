/*
 * Keeps a matrix puzzle's cells in one list that drag-and-drop edits in place. Shuffle keeps
 * pinned cells in their slots and reorders the rest. Remove remembers one cell and its position so
 * that undoLastRemoval can put it back, while move and swap forget the position.
 */
package com.brinovik.lesson.dragndrop;

import com.brinovik.ahaguru.model.MatrixCell;
import com.brinovik.ahaguru.model.MatrixPuzzle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class MatrixCellDataHolder extends AbstractDataProvider {
    private ArrayList<MatrixCell> mData;
    /**
     * Only the latest removal is kept, so a second removeItem overwrites the first.
     */
    private MatrixCell mLastRemovedData;
    /**
     * -1 means no usable position, and undo then appends at the end.
     */
    private int mLastRemovedPosition = -1;

    /**
     * The puzzle's list is used as given, and moves, swaps and removals edit it in place until
     * shuffle or setItems replace mData.
     */
    public MatrixCellDataHolder(MatrixPuzzle puzzle) {
        mData = puzzle.getMatrixCells();

    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public void shuffle() {
        ArrayList<MatrixCell> unpinnedItems = getUnPinnedItems();
        // The clock-based seed gives a different order on each call.
        Collections.shuffle(unpinnedItems, new Random(System.currentTimeMillis()));

        mData = getShuffledItems(unpinnedItems);
    }

    // Pinned cells keep their slot; the remaining slots are filled from the shuffled list in order.
    public ArrayList<MatrixCell> getShuffledItems(ArrayList<MatrixCell> shuffledUnpinnedItems) {
        ArrayList<MatrixCell> shuffledList = new ArrayList<>();

        for (int index = 0; index < mData.size(); index++) {
            if (!mData.get(index).isPinPosition()) {
                // shuffledList grows by one element per pass, so add(index, …) always appends, and
                // the argument list is emptied as cells are taken. Example: mData [A pinned, B, C]
                // with shuffled unpinned [C, B] gives [A, C, B].
                shuffledList.add(index, shuffledUnpinnedItems.get(0));
                shuffledUnpinnedItems.remove(0);
            } else {
                shuffledList.add(index, mData.get(index));
            }
        }

        return shuffledList;
    }

    @Override
    public ArrayList<MatrixCell> getItems() {
        return mData;
    }

    @Override
    public void setItems(ArrayList<MatrixCell> items) {
        mData = items;
    }

    @Override
    public ArrayList<MatrixCell> getUnPinnedItems() {
        ArrayList<MatrixCell> unpinnedItems = new ArrayList<>();
        for (MatrixCell cell : mData) {
            if (!cell.isPinPosition()) {
                unpinnedItems.add(cell);
            }
        }
        return unpinnedItems;
    }

    @Override
    public Data getItem(int index) {
        if (index < 0 || index >= getCount()) {
            throw new IndexOutOfBoundsException("index = " + index);
        }

        return mData.get(index);
    }

    @Override
    public int undoLastRemoval() {
        if (mLastRemovedData != null) {
            int insertedPosition;
            // A stored position equal to the size also lands in the else branch, which gives the
            // same append.
            if (mLastRemovedPosition >= 0 && mLastRemovedPosition < mData.size()) {
                insertedPosition = mLastRemovedPosition;
            } else {
                insertedPosition = mData.size();
            }

            mData.add(insertedPosition, mLastRemovedData);

            mLastRemovedData = null;
            mLastRemovedPosition = -1;

            return insertedPosition;
        } else {
            return -1;
        }
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }

        final MatrixCell item = mData.remove(fromPosition);

        mData.add(toPosition, item);
        // The stored index may now point elsewhere, so it is cleared, but the removed cell itself
        // is kept and undo would append it at the end.
        mLastRemovedPosition = -1;
    }

    @Override
    public void swapItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }

        // Unlike moveItem, only the two slots change and every other cell keeps its position.
        Collections.swap(mData,toPosition,fromPosition);
        mLastRemovedPosition = -1;
    }

    @Override
    public void removeItem(int position) {
        //noinspection UnnecessaryLocalVariable
        final MatrixCell removedItem = mData.remove(position);

        // ArrayList.remove throws on a bad position before anything is stored here.
        mLastRemovedData = removedItem;
        mLastRemovedPosition = position;
    }
}
