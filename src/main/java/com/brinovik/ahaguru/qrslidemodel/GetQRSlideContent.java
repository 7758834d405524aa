package com.brinovik.ahaguru.qrslidemodel;

import com.google.gson.annotations.SerializedName;

public class GetQRSlideContent {

    @SerializedName("qr_slides")
    private QRSlides qrSlides;

    public QRSlides getQrSlides() {
        return qrSlides;
    }
}
