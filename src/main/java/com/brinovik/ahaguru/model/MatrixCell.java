/*
 * Cell data read by Gson and handed to drag-and-drop code through the AbstractDataProvider.Data
 * accessors it overrides. ans_angle, is_correct and the two pins have setters, so use can change
 * them on the same object. Text, colour, image and ans_index are fixed once parsed.
 */
package com.brinovik.ahaguru.model;

import com.brinovik.lesson.dragndrop.AbstractDataProvider;
import com.google.gson.annotations.SerializedName;

/** A cell of a matrix puzzle: its text or image, the rotation and slot of the answer, and what is pinned. */
public class MatrixCell extends AbstractDataProvider.Data {

    @SerializedName("cell_text")
    private String cellText;
    @SerializedName("bg_color")
    private String bgColor;
    @SerializedName("img_src")
    private String imgSrc;
    /**
     * The rotation is an int, and this class does not check or wrap its range.
     */
    @SerializedName("ans_angle")
    private int ansAngle;
    /**
     * Has no setter here, and is 0 when ans_index is missing.
     */
    @SerializedName("ans_index")
    private int ansIndex;
    /**
     * Gson fills this field from is_correct, and setCorrect may later overwrite it.
     */
    @SerializedName("is_correct")
    private boolean correct;
    @SerializedName("pin_rotation")
    private boolean pinRotation;
    /**
     * pin_rotation and pin_position are separate flags, each false when its key is absent.
     */
    @SerializedName("pin_position")
    private boolean pinPosition;

    @Override
    public String getCellText() {
        return cellText;
    }

    @Override
    public String getBgColor() {
        return bgColor;
    }

    @Override
    public String getImgSrc() {
        return imgSrc;
    }

    @Override
    public int getAnsAngle() {
        return ansAngle;
    }

    @Override
    public void setAnsAngle(int ansAngle) {
        this.ansAngle = ansAngle;
    }

    @Override
    public int getAnsIndex() {
        return ansIndex;
    }

    @Override
    public boolean isCorrect() {
        return correct;
    }

    @Override
    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    @Override
    public boolean isPinRotation() {
        return pinRotation;
    }

    @Override
    public void setPinRotation(boolean pinRotation) {
        this.pinRotation = pinRotation;
    }

    @Override
    public boolean isPinPosition() {
        return pinPosition;
    }

    @Override
    public void setPinPosition(boolean pinPosition) {
        this.pinPosition = pinPosition;
    }
}
