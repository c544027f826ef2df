/*
 * Thin static wrappers over the device's default Bluetooth adapter, plus a static slot that holds
 * the device the app treats as connected, shared by every caller.
 */
package com.elnora.ydp.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.elnora.ydp.MyApplication;

public class BluetoothHelper {
    /**
     * Null until setConnectedDevice is called; the helper only stores the device and opens no
     * connection.
     */
    private static BluetoothDevice connectDevice;

    public static BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Turns the adapter on directly, without a user prompt, and only when it is off.
     */
    public static void enable(BluetoothAdapter adapter) {
        /*若当前为未开启*/
        if (!adapter.isEnabled()) {
            // 直接打开蓝牙设备
            adapter.enable();
        }
    }

    /**
     * Asks the system to make the device discoverable for 30 seconds unless it is already
     * connectable and discoverable.
     */
    public static void visible(BluetoothAdapter blueadapter) {
        //判断蓝牙设备是否是可见的
        if (blueadapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            /*使本地蓝牙设备在指定的时间内可以被其他蓝牙设备查找*/
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            /*设置可见时长*/
            intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 30);
            // Started from the application context, so it needs a task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getContext().startActivity(intent);
        }
    }

    public static void startDiscover(BluetoothAdapter blueadapter) {
        // Works as a toggle: a running discovery is cancelled, otherwise a new one starts.
        if (blueadapter.isDiscovering()) {
            blueadapter.cancelDiscovery();
        } else {
            blueadapter.startDiscovery();
        }
    }

    public static void setConnectedDevice(BluetoothDevice device){
        connectDevice = device;
    }

    public static BluetoothDevice getConnectedDevice() {
        return connectDevice;
    }
}
