/*
 * Pairs a Bluetooth device with a flag for whether it is connected. BluePrintConnectActivity reads
 * the device from a static instance of this class to show the selected printer's name.
 */
package com.elnora.ydp.print;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

public class BluetoothDeviceVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private BluetoothDevice device;

	private boolean isConneted;

	public BluetoothDeviceVo(BluetoothDevice device, boolean isConneted) {
		this.device = device;
		this.isConneted = isConneted;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}

	public boolean isConneted() {
		return isConneted;
	}

	public void setConneted(boolean conneted) {
		isConneted = conneted;
	}

}
