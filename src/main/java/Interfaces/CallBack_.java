/*
 * Reports an operation's result: a path on success, otherwise an error text.
 */
package Interfaces;

public interface CallBack_ {
    void onSuccess(String path);

    void onError(String err);
}
