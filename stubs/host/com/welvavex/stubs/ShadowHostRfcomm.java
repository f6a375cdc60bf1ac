package com.welvavex.stubs;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Stand-in for the host's RFCOMM sockets, where Robolectric plays them otherwise: as on a device,
 * each createRfcommSocketToServiceRecord call gives a socket of its own, so closing one connect
 * attempt's socket leaves another attempt's open. Robolectric alone hands every call one shared
 * socket. A unit takes the socket made last to its device.
 */
@Implements(BluetoothDevice.class)
public class ShadowHostRfcomm extends ShadowBluetoothDevice {
    private static final Map<String, BluetoothSocket> LATEST = new ConcurrentHashMap<>();

    @RealObject
    private BluetoothDevice device;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        LATEST.put(device.getAddress(), socket);
        return socket;
    }

    /** The socket made last to the device, or null. */
    public static BluetoothSocket latest(BluetoothDevice device) {
        return LATEST.get(device.getAddress());
    }
}
