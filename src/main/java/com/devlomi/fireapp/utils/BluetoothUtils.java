package com.devlomi.fireapp.utils;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

public class BluetoothUtils {

    //a bluetooth headset is connected for calls
    public static boolean isBluetoothAvailable(AudioManager audioManager) {
        // only SCO outputs count; an A2DP output alone is not reported as available
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) return true;
        }
        return false;
    }

    //call audio goes through bluetooth now
    @SuppressWarnings("deprecation")
    public static boolean isBluetoothActive(AudioManager audioManager) {
        // true only while SCO is on, not merely while a headset is connected
        return audioManager.isBluetoothScoOn();
    }
}
