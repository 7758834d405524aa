/*
 * The server's reply to a scanned QR code: a status checked against SERVER_RESPONSE_SUCCESS, a
 * message shown otherwise, and the slides under "qr_slides".
 */
package com.brinovik.ahaguru.qrslidemodel;

import com.google.gson.annotations.SerializedName;

public class GetQRSlideContent {

    private int status;
    private String message;

    @SerializedName("qr_slides")
    private QRSlides qrSlides;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public QRSlides getQrSlides() {
        return qrSlides;
    }
}
