/*
 * Stand-in for the QuickBlox chat SDK (not served by any registry): a request the chat service
 * refused (unknown user, wrong password, not signed in...).
 */
package com.quickblox.core.exception;

public class QBResponseException extends Exception {

    public QBResponseException(String message) {
        super(message);
    }
}
