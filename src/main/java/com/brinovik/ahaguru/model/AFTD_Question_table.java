package com.brinovik.ahaguru.model;

/** The row of AG_AFTD_QUESTION: the date of the questions of the day and their ForTheDay JSON. */
public class AFTD_Question_table {

    private int id;
    private String aftd_date;
    private String aftd_questions;

    public AFTD_Question_table() {
    }

    public AFTD_Question_table(int id, String aftd_date, String aftd_questions) {
        this.id = id;
        this.aftd_date = aftd_date;
        this.aftd_questions = aftd_questions;
    }

    public String getAftd_date() {
        return aftd_date;
    }

    public String getAftd_questions() {
        return aftd_questions;
    }

    @Override
    public String toString() {
        return id + ":" + aftd_date + ":" + aftd_questions;
    }
}
