/*
 * Read-only Gson model of a lesson element. It carries the element's type and test duration, its
 * instructions and slides, and a flash pack. toJson and fromJson let it be kept as one JSON
 * string.
 */
package com.brinovik.lesson.lessonmodel;

import com.brinovik.ahaguru.model.ContentElement;
import com.brinovik.modules.model.FlashPack;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * One element of a lesson (content, questions, timed test = type 4, flash pack = type 5). Stored as JSON in LSN_ELEMENT.
 */
public class Element {
    @SerializedName("element_id")
    private int elementId;
    @SerializedName("element_name")
    private String elementName;
    @SerializedName("element_thumbnail")
    private String elementThumbnail;
    @SerializedName("element_size")
    private int elementSize;
    /**
     * This type number decides which of the optional parts below are filled.
     */
    @SerializedName("element_type")
    private int elementType;
    @SerializedName("test_duration")
    private int testDuration;
    @SerializedName("instructions")
    private ArrayList<ContentElement> instructions;
    /**
     * Null when the key is absent; SlidePagerAdapter turns a null list into an empty one.
     */
    @SerializedName("slides")
    private ArrayList<Slide> slides;
    /**
     * Null unless the JSON has a "flash_pack" object.
     */
    @SerializedName("flash_pack")
    private FlashPack flashPack;

    public int getElementId() {
        return elementId;
    }

    public String getElementName() {
        return elementName;
    }

    public String getElementThumbnail() {
        return elementThumbnail;
    }

    public int getElementSize() {
        return elementSize;
    }

    public int getElementType() {
        return elementType;
    }

    public int getTestDuration() {
        return testDuration;
    }

    public ArrayList<ContentElement> getInstructions() {
        return instructions;
    }

    public ArrayList<Slide> getSlides() {
        return slides;
    }

    public FlashPack getFlashPack() {
        return flashPack;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    /** Gson returns null for null or empty input. */
    public static Element fromJson(String json) {
        // Malformed JSON makes Gson throw JsonSyntaxException instead of returning null.
        return new Gson().fromJson(json, Element.class);
    }

}
