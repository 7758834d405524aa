/*
 * Runs a sliding-tile style grid puzzle inside a slide. buildAnswerViews makes a holder over the
 * slide's cells, shuffles it and draws a grid. Each tap goes through onCellTapped, which updates
 * the shared selected index, may swap two cells in the holder, then redraws the whole grid. submit
 * turns the cells' answer indexes into an order, checks it against the accepted solutions, stores
 * a response and calls showState. showState puts the cells back in the saved order and locks the
 * grid, but only after an attempt.
 */
package com.brinovik.lesson.home;

import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.model.MatrixCell;
import com.brinovik.lesson.dragndrop.MatrixCellDataHolder;
import com.brinovik.lesson.general.LessonCommon;
import com.brinovik.lesson.lessonmodel.SlideResponse;

import java.util.ArrayList;

/**
 * Matrix puzzle (type 5): the cells of a square grid are shuffled; tapping two cells swaps them
 * (pinned cells stay). The answer is right when every cell is at its answer index, or, for a
 * rotatable puzzle, when the grid is that arrangement turned by 90, 180 or 270 degrees. The cell
 * order (answer indexes) is kept in the response's multimix answer.
 */
public class SlideActivityMatrixPuzzleFragment extends BaseSlideFragment {

    /**
     * Stays null when the slide has no puzzle data, and showState checks for that. The submit
     * listener is only set after this is created, so submit can rely on it.
     */
    private MatrixCellDataHolder holder = null;
    /**
     * Position in the holder's list of the first tapped cell; -1 means no cell is waiting for a
     * partner.
     */
    private int selected = -1;
    /**
     * Set by showState after an attempt, so a submitted grid no longer reacts to taps.
     */
    private boolean locked = false;

    @Override
    protected void buildAnswerViews() {
        // Without cells nothing is built: the holder stays null and the submit button is left as
        // it was.
        if (slide.getMatrixPuzzle() == null || slide.getMatrixPuzzle().getMatrixCells() == null) {
            Common.showToast(getActivity(), "Type not supported");
            return;
        }
        holder = new MatrixCellDataHolder(slide.getMatrixPuzzle());
        // The shuffle happens before the first draw; showState may then replace this order with a
        // saved one.
        holder.shuffle();
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        drawGrid();
    }

    /**
     * Cells per row is the rounded square root of the cell count, at least 1: 9 cells give 3, 10
     * cells give 3 (rows of 3, 3, 3, 1), and 0 cells give 1.
     */
    private int rowCount() {
        return Math.max(1, (int) Math.round(Math.sqrt(holder.getCount())));
    }

    private void drawGrid() {
        // The grid is rebuilt from scratch after every tap, so old rows are cleared first.
        answerContainer.removeAllViews();
        int n = rowCount();
        LinearLayout row = null;
        ArrayList<MatrixCell> cells = holder.getItems();
        for (int i = 0; i < cells.size(); i++) {
            // A new row starts every n cells; i = 0 always starts one, so row is never null when a
            // cell is added.
            if (i % n == 0) {
                row = new LinearLayout(getActivity());
                row.setOrientation(LinearLayout.HORIZONTAL);
                answerContainer.addView(row);
            }
            row.addView(cellView(cells.get(i), i));
        }
    }

    /**
     * Builds one cell: an image when the cell has an image source, otherwise its text rendered as
     * HTML.
     */
    private View cellView(MatrixCell cell, final int index) {
        View view;
        if (Common.isNonEmpty(cell.getImgSrc())) {
            ImageView image = new ImageView(getActivity());
            supportManager.loadImage(getActivity(), cell.getImgSrc(), cell.getImgSrc(), image, R.drawable.loading);
            view = image;
        } else {
            TextView text = new TextView(getActivity());
            text.setGravity(Gravity.CENTER);
            text.setText(cell.getCellText() == null ? "" : Html.fromHtml(cell.getCellText()));
            view = text;
        }
        int bg = Color.LTGRAY;
        // parseColor throws IllegalArgumentException on an unknown colour string; the error is
        // only logged and the cell stays light grey.
        try {
            if (Common.isNonEmpty(cell.getBgColor())) {
                bg = Color.parseColor(cell.getBgColor());
            }
        } catch (IllegalArgumentException e) {
            Common.putDebugLog("bad cell colour " + cell.getBgColor());
        }
        // The waiting cell is drawn in the highlight colour instead of its own background.
        view.setBackgroundColor(index == selected ? getResources().getColor(R.color.batch_green) : bg);
        // A width of 0 with weight 1 makes the cells share the row width equally; the height is a
        // fixed 160 pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 160, 1f);
        params.setMargins(4, 4, 4, 4);
        view.setLayoutParams(params);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCellTapped(index);
            }
        });
        return view;
    }

    /**
     * The first tap selects a cell; the second tap swaps the two unless either is pinned. Tapping
     * the same cell twice just clears the selection. For example, tapping 2 and then 5 calls
     * swapItem(2, 5) and resets selected to -1.
     */
    private void onCellTapped(int index) {
        if (locked) {
            return;
        }
        if (selected == -1) {
            selected = index;
        } else {
            if (holder.getItems().get(selected).isPinPosition() || holder.getItems().get(index).isPinPosition()) {
                Common.showToast(getActivity(), "This cell cannot be moved");
            } else if (selected != index) {
                holder.swapItem(selected, index);
            }
            selected = -1;
        }
        // Redrawing is what shows or clears the highlight.
        drawGrid();
    }

    /**
     * Lists the answer index of each cell in grid order, for example [2, 0, 1] when the cell that
     * belongs third sits first.
     */
    private ArrayList<Integer> currentOrder() {
        ArrayList<Integer> order = new ArrayList<>();
        for (MatrixCell cell : holder.getItems()) {
            order.add(cell.getAnsIndex());
        }
        return order;
    }

    private void submit() {
        // The arrangement 0, 1, ..., count-1 is the solved grid, passed in as the base for the
        // accepted solutions.
        ArrayList<Integer> solved = new ArrayList<>();
        for (int i = 0; i < holder.getCount(); i++) {
            solved.add(i);
        }
        // The answer is right when the current order equals any value in the returned map of
        // solutions.
        boolean correct = supportManager.getAllSolutionsForMatrix(solved, rowCount(), slide.isRotatable())
                .containsValue(currentOrder());
        SlideResponse r = new SlideResponse();
        r.setMultimixAns(LessonCommon.convertIntArrayListToString(currentOrder()));
        r.setAttemptCount(1);
        r.setUserScore(correct ? 1 : 0);
        r.setCoinsEarned(coinsFor(correct, 1));
        // The response is stored before showState, which reads the response field to decide
        // whether to lock and what result to show.
        storeResponse(r, true);
        showState();
        completeSlide();
    }

    @Override
    protected void showState() {
        // Before any attempt the grid stays shuffled and can still be played.
        if (holder == null || response == null || response.getAttemptCount() == 0) {
            return;
        }
        ArrayList<Integer> order = LessonCommon.convertStringToIntArrayList(response.getMultimixAns());
        // A saved order is only applied when it has exactly one entry per cell.
        if (order != null && order.size() == holder.getCount()) {
            ArrayList<MatrixCell> arranged = new ArrayList<>();
            // For each saved answer index, the first cell with that index that is not yet placed
            // is taken. For example, "2,0,1" puts the cell with index 2 first, then 0, then 1.
            for (int ansIndex : order) {
                for (MatrixCell cell : holder.getItems()) {
                    if (cell.getAnsIndex() == ansIndex && !arranged.contains(cell)) {
                        arranged.add(cell);
                        break;
                    }
                }
            }
            // If some saved index matched no cell, the shuffled order is kept instead.
            if (arranged.size() == holder.getCount()) {
                holder.setItems(arranged);
            }
        }
        locked = true;
        selected = -1;
        drawGrid();
        showResult(response.getUserScore() > 0);
    }

    /** Back from this slide leaves the slide player. */
    public void onBackPressed() {
        getActivity().finish();
    }
}
