/*
 * Who sent a reminder and when, as a user id and a long timestamp.
 */
package com.brinovik.group.groupmodel;

public class SendReminderAPIResponseData {
    private int reminderSentBy;
    private long reminderSentOn;

    public int getReminderSentBy() { return reminderSentBy; }
    public long getReminderSentOn() { return reminderSentOn; }
}
