/*
 * Stand-in for the QuickBlox chat SDK (not served by any registry): opens sessions. A user's
 * session needs the user's login and password as the data file (backend.BackendData) holds them.
 */
package com.quickblox.auth;

import android.util.Log;

import com.quickblox.auth.session.QBSession;
import com.quickblox.core.QBPerformer;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

/**
 * Checks the login and password against users that QBUsers reads in this process. The QuickBlox
 * SDK instead sends the credentials to its server.
 */
public class QBAuth {

    public static QBPerformer<QBSession> createSession() {
        return new QBPerformer<QBSession>() {
            @Override
            protected QBSession execute() {
                Log.d("QBAuth", "createSession application session");
                return new QBSession(null);
            }
        };
    }

    public static QBPerformer<QBSession> createSession(final QBUser user) {
        return new QBPerformer<QBSession>() {
            @Override
            protected QBSession execute() throws QBResponseException {
                String login = user == null ? null : user.getLogin();
                QBUser known = QBUsers.findByLogin(login);
                if (known == null || user.getPassword() == null || !user.getPassword().equals(known.getPassword())) {
                    Log.d("QBAuth", "createSession refused for login " + login);
                    throw new QBResponseException("Unauthorized: login or password incorrect");
                }
                Log.d("QBAuth", "createSession login " + login + " userId " + known.getId());
                return new QBSession(known.getId());
            }
        };
    }
}
