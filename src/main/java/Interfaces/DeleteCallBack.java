/*
 * Callback invoked with a pk and a list index when delete is pressed.
 */
package Interfaces;

public interface DeleteCallBack {
    public void onDeletePressed(int pk , int index);
}
