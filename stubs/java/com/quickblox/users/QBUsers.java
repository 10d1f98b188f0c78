/*
 * Stand-in for the QuickBlox chat SDK (not served by any registry): the users of the chat
 * service. They come from the data file through backend.BackendData: every record with the
 * fields qbid (the login), qbpassword and qblogin (the numeric user id) is a user.
 */
package com.quickblox.users;

import android.util.Log;

import com.quickblox.core.QBPerformer;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendData;

public class QBUsers {

    public static QBPerformer<QBUser> getUserByLogin(final String login) {
        return new QBPerformer<QBUser>() {
            @Override
            protected QBUser execute() throws QBResponseException {
                QBUser known = findByLogin(login);
                if (known == null) {
                    Log.d("QBUsers", "getUserByLogin not found: " + login);
                    throw new QBResponseException("Entity you are looking for was not found: user " + login);
                }
                // what the service tells about another user: login and id, never the password
                QBUser user = new QBUser(known.getLogin(), null);
                user.setId(known.getId());
                return user;
            }
        };
    }

    /** Stand-in internal (auth, chat and video use it): the user with this login, or null. */
    public static QBUser findByLogin(String login) {
        if (login == null)
            return null;
        for (QBUser user : all()) {
            if (login.equals(user.getLogin()))
                return user;
        }
        return null;
    }

    /** Stand-in internal (auth, chat and video use it): the user with this numeric id, or null. */
    public static QBUser findById(int id) {
        for (QBUser user : all()) {
            if (user.getId() == id)
                return user;
        }
        return null;
    }

    private static List<QBUser> all() {
        List<QBUser> users = new ArrayList<QBUser>();
        for (Map<String, String> record : BackendData.all()) {
            String login = record.get("qbid");
            String password = record.get("qbpassword");
            String id = record.get("qblogin");
            if (login == null || password == null || id == null)
                continue;
            try {
                QBUser user = new QBUser(login.trim(), password);
                user.setId(Integer.parseInt(id.trim()));
                users.add(user);
            } catch (NumberFormatException e) {
                Log.w("QBUsers", "record with a non-numeric qblogin skipped: " + id);
            }
        }
        return users;
    }
}
