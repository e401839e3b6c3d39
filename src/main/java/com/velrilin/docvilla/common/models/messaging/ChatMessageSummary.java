/*
 * Summary of one conversation as listed. The summary adapter shows the new marker when isUnread is
 * 1 and formats receivedOn as epoch milliseconds.
 */
package com.velrilin.docvilla.common.models.messaging;

public class ChatMessageSummary {
    public int isProvider;
    public String recipientID;
    public String recipientName;
    public String excerpt;
    public long receivedOn;
    public int isUnread;
    public String threadID;
    public int canMsg;
}
