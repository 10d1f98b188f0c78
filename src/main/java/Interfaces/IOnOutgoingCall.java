/*
 * Callback that receives one Entrance object through OnInvoke.
 */
package Interfaces;

import Models.Entrance;

public interface IOnOutgoingCall {
	public void OnInvoke(Entrance entrance);
}
