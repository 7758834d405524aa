/*
 * Wraps the slides a QR code leads to, converted to and from JSON with Gson.
 */
package com.brinovik.ahaguru.qrslidemodel;

import com.brinovik.lesson.lessonmodel.Slide;
import com.google.gson.Gson;
import java.util.ArrayList;

public class QRSlides {

    private ArrayList<Slide> slides;

    /**
     * FeaturedHomeActivity passes this string to SlideActivity as the "data" extra.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    public static QRSlides fromJson(String json) {
        return new Gson().fromJson(json, QRSlides.class);
    }

    public ArrayList<Slide> getSlides() {
        return slides;
    }
}
