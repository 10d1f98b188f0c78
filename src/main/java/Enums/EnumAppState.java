/*
 * States passed to App.SetState; CallFragment resets it to UNKNOWN.
 */
package Enums;

public enum EnumAppState
{
	UNKNOWN,
	appState,
	BUSY
}
