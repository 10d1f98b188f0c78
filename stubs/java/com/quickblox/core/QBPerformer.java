/*
 * Stand-in for the QuickBlox chat SDK (not served by any registry): a request to the chat
 * service, run in this process. perform() runs it in the caller's thread and returns its result
 * or throws; performAsync() hands the result to the callback on the main thread.
 */
package com.quickblox.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.core.exception.QBResponseException;

public abstract class QBPerformer<T> {

    protected abstract T execute() throws QBResponseException;

    public T perform() throws QBResponseException {
        return execute();
    }

    public void performAsync(final QBEntityCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    result = execute();
                } catch (QBResponseException e) {
                    if (callback != null)
                        callback.onError(e);
                    return;
                }
                if (callback != null)
                    callback.onSuccess(result, new Bundle());
            }
        });
    }
}
