/*
 * Stand-in for the QuickBlox chat SDK (not served by any registry): the answer of a request made
 * with performAsync, delivered on the main thread.
 */
package com.quickblox.core;

import android.os.Bundle;

import com.quickblox.core.exception.QBResponseException;

public interface QBEntityCallback<T> {

    void onSuccess(T result, Bundle params);

    void onError(QBResponseException e);
}
