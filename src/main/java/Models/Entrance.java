/*
 * Describes an entrance unit and starts a call to it. MakeCall sets the caller type in
 * VideoChatManager, records the call length in App, and broadcasts a start-call intent carrying
 * the QBId, password, seconds and name.
 */
package Models;

import Enums.EnumCallerType;

import Interfaces.IDevice;

import DormeVel.VideoChatManager;

import android.content.Intent;

import com.seldelio.intercomclient.App;

public class Entrance implements IDevice {
	public int PK;
	public int serial;
	public String QBId;
	public String Name;
	public String DeviceToken;
	public int BuldingNumber;
	public int isSecurity;
	public String QBPassword;
	public int appartment;
	public int androidOS;
	public String QBIdReal;

	@Override
	public String getQBIdReal() {
		return QBIdReal;
	}

	@Override
	public int GetPK() {
		return PK;
	}

	@Override
	public String GetName() {
		return Name;
	}

	@Override
	public void MakeCall() {
		Intent intent = new Intent("ACTION_START_CALL");
		int seconds = 0;
		// isSecurity 0 gives an ENTRANCE call lasting 20 seconds; any other value, for example 1,
		// gives a DOORMAN call lasting 60.
		if (isSecurity == 0) {
			VideoChatManager.SetTypeCaller(EnumCallerType.ENTRANCE);
			seconds = 20;
		} else {
			VideoChatManager.SetTypeCaller(EnumCallerType.DOORMAN);
			seconds = 60;
		}
		intent.putExtra("QBID", QBId);
		intent.putExtra("QBPASSWORD", QBPassword);
		intent.putExtra("sec", seconds);
		intent.putExtra("name", Name);
		// setPackage limits delivery of the broadcast to receivers inside this app's own package.
		intent.setPackage(App.GetContext().getPackageName());
		App.SetSecound(seconds);
		App.GetContext().sendBroadcast(intent);

	}
}
