/*
 * One chat message; a sentByRequester value of 1 makes the thread adapter draw it with the sent
 * layout.
 */
package com.velrilin.docvilla.common.models.messaging;

public class ClientChatMessage {
    public String msgID;
    public int sentByRequester;
    public String message;
}
