/*
 * Reply to sending a reminder, with who sent it and when.
 */
package com.brinovik.group.groupmodel;

public class SendReminderAPIResponse extends BaseAPIResponse {
    private SendReminderAPIResponseData reminder;

    public SendReminderAPIResponseData getReminder() { return reminder; }
}
