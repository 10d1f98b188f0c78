/*
 * Stand-in for the QuickBlox chat SDK (not served by any registry): a chat message (body,
 * properties, sender id, recipient id, delayed flag). The service fills in the sender and, for a
 * private chat, the recipient.
 */
package com.quickblox.chat.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class QBChatMessage {

    private String body;
    private final Map<String, String> properties = new LinkedHashMap<String, String>();
    private Integer senderId;
    private Integer recipientId;
    private boolean delayed;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public Integer getSenderId() {
        return senderId;
    }

    public void setSenderId(Integer senderId) {
        this.senderId = senderId;
    }

    public Integer getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(Integer recipientId) {
        this.recipientId = recipientId;
    }

    /** True for a message the service kept while the user was away and hands over later. */
    public boolean isDelayed() {
        return delayed;
    }

    public void setDelayed(boolean delayed) {
        this.delayed = delayed;
    }

    @Override
    public String toString() {
        return "QBChatMessage{senderId=" + senderId + ", recipientId=" + recipientId
                + ", body=" + body + ", properties=" + properties + ", delayed=" + delayed + "}";
    }
}
