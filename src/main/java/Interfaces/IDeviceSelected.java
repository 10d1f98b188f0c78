/*
 * Callback invoked when a device is chosen, with its row view and caller type.
 */
package Interfaces;

import Enums.EnumCallerType;

import android.view.View;

public interface IDeviceSelected {
	public void OnSelect(IDevice device,View convertView,EnumCallerType type);
}
