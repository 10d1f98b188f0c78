/*
 * Supplies a Fragment along with two integer values, GetTag and GetIndexack.
 */
package Interfaces;

import android.app.Fragment;

public interface IBackFragment {

    public Fragment GetFragment();

    public int GetTag();

    public int GetIndexack();

}
