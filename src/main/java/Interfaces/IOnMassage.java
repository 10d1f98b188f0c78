/*
 * Callback that receives one MyMessage object through OnMessage.
 */
package Interfaces;

import Utils.MyMessage;

public interface IOnMassage {

    public void OnMessage(MyMessage msg);
}
