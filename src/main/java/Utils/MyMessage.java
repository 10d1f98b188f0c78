/*
 * Plain holder for one chat message: direction, sender and text.
 */
package Utils;

public class MyMessage {

    public boolean isIncoming;
    public String From;
    public String Message;
}
