/*
 * Contract shared by Entrance, Monitor and Tenant: key, display name, call start, real id.
 */
package Interfaces;

public interface IDevice {
	public int GetPK();
	public String GetName();
	public void MakeCall();

	public String getQBIdReal();
}
