/*
 * Stand-in for the QuickBlox chat SDK (not served by any registry): an error the chat reports
 * about a message.
 */
package com.quickblox.chat.exception;

public class QBChatException extends Exception {

    public QBChatException(String message) {
        super(message);
    }
}
