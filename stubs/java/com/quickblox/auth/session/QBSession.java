/*
 * Stand-in for the QuickBlox chat SDK (not served by any registry): a session opened by
 * QBAuth.createSession; a user's session carries that user's id, an application session none.
 */
package com.quickblox.auth.session;

public class QBSession {

    private final Integer userId;

    public QBSession(Integer userId) {
        this.userId = userId;
    }

    public Integer getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "QBSession{userId=" + userId + "}";
    }
}
