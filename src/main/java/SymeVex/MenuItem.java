/*
 * Plain holder for one menu entry's title text and icon drawable.
 */
package SymeVex;

import android.graphics.drawable.Drawable;

public class MenuItem {

	public String Title;
	public Drawable Icon;
}
