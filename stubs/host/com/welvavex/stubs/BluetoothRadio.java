/*
 * Plays Bluetooth events synchronously. A real adapter reports a scan's finds over the seconds it
 * runs, but here pump cancels the scan and broadcasts its start, each online unit and its end all
 * at once.
 */
package com.welvavex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.welvavex.fsm.installer.services.BTService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Stand-in for the host's Bluetooth radio and service runner: the parts Robolectric's shadows do
 * not play. pump() (called from a run's wait loop on the main thread) answers a started discovery
 * with DISCOVERY_STARTED, one ACTION_FOUND per unit in range and DISCOVERY_FINISHED; announces a
 * bond that createBond made (ACTION_BOND_STATE_CHANGED, BONDED); and runs BTService, which
 * startService only records, destroying it on stopService.
 */
public class BluetoothRadio {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<LmuUnit> units = new ArrayList<>();
    private final List<BluetoothDevice> announcedBonds = new ArrayList<>();
    private ServiceController<BTService> service;
    private int startId = 0;

    public BluetoothRadio() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    public LmuUnit add(LmuUnit unit) {
        units.add(unit);
        return unit;
    }

    public void pump() {
        idle();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
            send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
            for (LmuUnit unit : units) {
                if (unit.isOnline()) {
                    send(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, unit.device)
                            .putExtra(BluetoothDevice.EXTRA_NAME, unit.name));
                }
            }
            send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        }
        Set<BluetoothDevice> bondedDevices = new HashSet<>();
        for (LmuUnit unit : units) {
            boolean bonded = unit.device.getBondState() == BluetoothDevice.BOND_BONDED;
            if (bonded) {
                bondedDevices.add(unit.device);
            }
            if (bonded && !announcedBonds.contains(unit.device)) {
                announcedBonds.add(unit.device);
                // Android moves through BOND_BONDING first, so its BONDED broadcast gives
                // BOND_BONDING as the previous state. Here the bond jumps straight from BOND_NONE,
                // and a lost bond sends no broadcast, unlike Android.
                send(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, unit.device)
                        .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE)
                        .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
            } else if (!bonded) {
                announcedBonds.remove(unit.device);
            }
        }
        shadowOf(adapter).setBondedDevices(bondedDevices);
        while (shadowOf(app).getNextStoppedService() != null) {
            if (service != null) {
                service.destroy();
                service = null;
            }
        }
        Intent start;
        while ((start = shadowOf(app).getNextStartedService()) != null) {
            BluetoothDevice device = start.getParcelableExtra("btDevice");
            for (LmuUnit unit : units) {
                unit.called = unit.device.equals(device);
            }
            if (service == null) {
                service = Robolectric.buildService(BTService.class, start).create();
            }
            service.withIntent(start).startCommand(0, ++startId);
            idle();
        }
    }

    /** Stops the service and the units (end of a run). */
    public void shutdown() {
        if (service != null) {
            service.destroy();
        }
        for (LmuUnit unit : units) {
            unit.powerOff();
        }
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
