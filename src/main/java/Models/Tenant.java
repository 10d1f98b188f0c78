/*
 * Tenant record that exposes its key and full name through IDevice; getQBIdReal always returns
 * null.
 */
package Models;

import Interfaces.IDevice;

public class Tenant implements IDevice{
	public int PK;
	public int serial;
	public String QBId;
	public String Name;
	public String LastName;
	public String DeviceToken;
	public String Cellolar;
	public int BuldingNumber;
	public int ApparmentNumber;
	public String QBPassword;


	@Override
	public int GetPK() {
		return PK;
	}

	@Override
	public String GetName() {
		// Name and LastName joined by a single space, as in Monitor.
		return Name+" "+LastName;
	}

	@Override
	public String getQBIdReal() {
		return null;
	}


	@Override
	public void MakeCall() {

	}
}
