/*
 * Plain holder of three strings, Data, From and Date, each starting empty.
 */
package Models;

public class Call {
	public String Data = "";
	public String From = "";
	public String Date = "";
}
