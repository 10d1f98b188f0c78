/*
 * Callback that reports a selected index through onSuccess.
 */
package Interfaces;

public interface SelctedCallBack {
    void onSuccess(int index);
}
