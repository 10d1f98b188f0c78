/*
 * Describes a monitor unit and starts a call to it. MakeCall sets caller type TENANT, broadcasts
 * the start-call intent with zero seconds inside the app's package, then asks ApiNetwork to push a
 * notification of type "1" to this QBId.
 */
package Models;

import Enums.EnumCallerType;

import Interfaces.IDevice;

import DormeVel.VideoChatManager;

import Net.ApiNetwork;

import android.content.Intent;

import com.seldelio.intercomclient.App;

public class Monitor implements IDevice {
	public int PK;
	public int serial;
	public String QBId;
	public String Name;
	public String LastName;
	public String DeviceToken;
	public int BuldingNumber;
	public int ApparmentNumber;
	public String QBPassword;

	
	@Override
	public String GetName() {
		// The display name is Name and LastName joined by one space.
		return Name+" "+LastName;
	}

	@Override
	public int GetPK() {
		return PK;
	}

	@Override
	public String getQBIdReal() {
		// No real id is kept for a monitor, so this always returns null.
		return null;
	}

	@Override
	public void MakeCall() {
		VideoChatManager.SetTypeCaller(EnumCallerType.TENANT);
		Intent intent = new Intent("ACTION_START_CALL");
		intent.putExtra("QBID", QBId);
		intent.putExtra("QBPASSWORD", QBPassword);
		intent.putExtra("sec", 0);
		intent.putExtra("name", Name+" "+LastName);
		intent.setPackage(App.GetContext().getPackageName());
		App.SetSecound(0);
		App.GetContext().sendBroadcast(intent);
		ApiNetwork.SendPushNotification(QBId, "1");

	}
}
