package com.welvavex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.welvavex.fsm.installer.services.BTService;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the telematics unit (LMU), a device: a plain stand-in, not the unit's firmware. It
 * is named as the installer expects (model prefix, "-", the last 11 characters of its serial
 * number), reports its serial number as IMEI, keeps its MAC, and answers BTService's frames from
 * its own state over the socket Robolectric's ShadowBluetoothSocket gives (getInputStreamFeeder /
 * getOutputStreamSink): ignition, rpm (varying while the engine runs), engine data, odometers,
 * engine hours, VIN and bus VIN, bus type, PTO switches, peripherals, ECU mode, VSP parameters,
 * GPS and cell. The commands change that state. While linked it streams its readings about once
 * a second. A reboot (asked, or after a bus type or peripheral change) drops the link and brings
 * the unit back under the same name and MAC a second later. Tests set the public fields (ignition,
 * idleRpm, switches, ...) and may cut the link with loseLink().
 */
public class LmuUnit {
    private static final long REBOOT_MS = 1000;

    public final String serial;
    public final String name;
    public final BluetoothDevice device;

    public volatile boolean ignition = false;
    /** Engine data on the bus (ECU); without it the unit measures speed and derives engine hours. */
    public volatile boolean engineData = true;
    /** Rpm at idle while the ignition is on; 0 = engine not running. */
    public volatile int idleRpm = 750;
    public volatile long busOdometer = 152340000L;
    public volatile long speedOdometer = 152338000L;
    public volatile long gpsOdometer = 152337500L;
    /** Engine hours on the bus, in the unit's raw counts. */
    public volatile long busEngineHours;
    public volatile long derivedEngineMinutes = 0;
    public volatile long fuel = 84500;
    /** The VIN the vehicle's bus carries. */
    public volatile String vehicleVin = "1FUJGLDR5CLBP8834";
    public volatile String vin = vehicleVin;
    public volatile boolean busVinRead = false;
    public volatile String busType = "VPOD2";
    public volatile short switches = 0;
    /** The peripheral plugged in (2 TDI100, 3 TDI150, 5 satellite modem, 0 none) and its serial number. */
    public volatile byte attachedPeripheral = 0;
    public volatile String peripheralSerial = "";
    public volatile boolean modemNetwork = true;
    public volatile boolean ecuModeSupported = true;
    public volatile byte ecuMode = 0;
    public final int[] vsp = {2000, 0, 100, 0, 0};
    public volatile boolean gpsFix = true;
    public volatile double latitude = 51.5007292;
    public volatile double longitude = -0.1246254;
    public volatile boolean cellNetwork = true;
    public volatile int rssi = -71;

    private volatile byte peripheral = 0;
    private volatile boolean ptoTest = false;
    private volatile long offlineUntil = 0;
    private volatile boolean powered = true;
    /** Set by the radio while the app connects to this unit. */
    volatile boolean called = false;
    private volatile BluetoothSocket socket;
    private volatile OutputStream out;
    private BluetoothSocket lastSocket;
    private final LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();
    private int tick = 0;

    /** A unit of the model ("670", "675", "680" or "685") carrying the serial number (IMEI). */
    public LmuUnit(String model, String serial) {
        this.serial = serial;
        this.name = model + "-" + serial.substring(serial.length() - 11);
        busEngineHours = 1234 * ("670".equals(model) ? 24000L : 60L);
        int h = serial.hashCode();
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(String.format("00:1C:%02X:%02X:%02X:%02X",
                (h >> 24) & 0xFF, (h >> 16) & 0xFF, (h >> 8) & 0xFF, h & 0xFF));
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        shadow.setBondState(BluetoothDevice.BOND_NONE);
        shadow.setCreatedBond(true);
        shadow.setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class, ClassParameter.from(int.class, 0x1F00)));
        Thread writer = new Thread(this::run, "LmuUnit-" + name);
        writer.setDaemon(true);
        writer.start();
    }

    /** Discoverable: powered and not rebooting. */
    public boolean isOnline() {
        return powered && System.currentTimeMillis() >= offlineUntil;
    }

    public boolean isLinked() {
        return socket != null;
    }

    /** Cuts the link without notice, as a unit out of range would. */
    public void loseLink() {
        replies.add(new byte[0]);
    }

    public void powerOff() {
        powered = false;
    }

    /** The one writer: replies as they come, the readings about once a second. */
    private void run() {
        long nextReadings = 0;
        while (powered) {
            try {
                byte[] reply = replies.poll(100, TimeUnit.MILLISECONDS);
                if (socket == null) {
                    replies.clear();
                    attach();
                } else if (!socket.isConnected() || (reply != null && reply.length == 0)) {
                    drop();
                } else if (reply != null) {
                    out.write(reply);
                    if (reply[1] == BTService.MSG_REBOOT) {
                        drop();
                        offlineUntil = System.currentTimeMillis() + REBOOT_MS;
                    }
                } else if (System.currentTimeMillis() >= nextReadings) {
                    nextReadings = System.currentTimeMillis() + 1000;
                    tick++;
                    out.write(vdParams());
                    out.write(vdStatic());
                    out.write(gps());
                    out.write(BTService.frame(BTService.MSG_CELL, 1, (byte) (cellNetwork ? 1 : 0), (byte) rssi));
                    if (ptoTest) {
                        out.write(BTService.frame(BTService.MSG_SWITCHES, 1, le(2).putShort(switches).array()));
                    }
                }
            } catch (Exception e) {
                drop();
            }
        }
        drop();
    }

    /** Takes the link the app opened to this unit. */
    private void attach() throws IOException {
        if (!called || !isOnline()) {
            return;
        }
        BluetoothSocket s = ShadowHostRfcomm.latest(device);
        if (s != null && s != lastSocket && s.isConnected()) {
            lastSocket = s;
            out = shadowOf(s).getInputStreamFeeder();
            final DataInputStream in = new DataInputStream(shadowOf(s).getOutputStreamSink());
            socket = s;
            Thread reader = new Thread(() -> read(in), "LmuUnit-reader-" + name);
            reader.setDaemon(true);
            reader.start();
        }
    }

    private void drop() {
        if (socket != null) {
            socket = null;
            called = false;
            ptoTest = false;
            try {
                out.close();
            } catch (IOException e) {
                // already gone
            }
        }
    }

    private void read(DataInputStream in) {
        try {
            while (true) {
                byte[] body = BTService.readFrame(in);
                if (body != null) {
                    command(body[0] & 0xFF, body[1] & 0xFF, ByteBuffer.wrap(body, 2, body.length - 2).order(ByteOrder.LITTLE_ENDIAN));
                }
            }
        } catch (Exception e) {
            // the link ended
        }
    }

    private void command(int type, int subtype, ByteBuffer data) {
        switch (type) {
            case BTService.CMD_IDENTITY:
                reply(BTService.MSG_IDENTITY, 1, BTService.string(serial));
                break;
            case BTService.CMD_REBOOT:
                reboot();
                break;
            case BTService.CMD_BUS_TYPE:
                String wanted = data.get() == 1 ? "JPOD2" : "VPOD2";
                if (wanted.equals(busType)) {
                    ack(type, subtype, true);
                } else {
                    busType = wanted;
                    reboot();
                }
                break;
            case BTService.CMD_ECU_MODE:
                if (subtype == 1) {
                    ecuMode = data.get();
                } else {
                    reply(BTService.MSG_FEATURE, 1, (byte) 3, (byte) 0, ecuModeSupported ? ecuMode : (byte) 2);
                }
                break;
            case BTService.CMD_VD_RESET:
                busVinRead = false;
                if (subtype == 0) {
                    vin = "";
                }
                break;
            case BTService.CMD_IGNITION:
                replies.add(vdParams());
                break;
            case BTService.CMD_ODOMETER:
                if (subtype == 1) {
                    speedOdometer = gpsOdometer = data.getInt() & 0xFFFFFFFFL;
                    ack(type, subtype, true);
                } else {
                    reply(BTService.MSG_VD_PARAMS, 2, le(8).putInt((int) speedOdometer).putInt((int) gpsOdometer).array());
                }
                break;
            case BTService.CMD_ENGINE_HOURS:
                derivedEngineMinutes = data.getInt() & 0xFFFFFFFFL;
                ack(type, subtype, true);
                break;
            case BTService.CMD_VSP:
                if (subtype == 1) {
                    for (int i = 0; i < vsp.length; i++) {
                        vsp[i] = data.getShort() & 0xFFFF;
                    }
                } else {
                    ByteBuffer values = le(2 * vsp.length);
                    for (int value : vsp) {
                        values.putShort((short) value);
                    }
                    reply(BTService.MSG_VSP, 1, values.array());
                }
                break;
            case BTService.CMD_VIN:
                if (subtype == 1) {
                    vin = BTService.readString(data);
                    ack(type, subtype, vin.length() == 17);
                } else {
                    busVinRead = ignition;
                }
                break;
            case BTService.CMD_PTO_TEST:
                ptoTest = subtype == 1;
                break;
            case BTService.CMD_PERIPHERAL:
                byte kind = data.hasRemaining() ? data.get() : peripheral;
                if (subtype == 1 && kind != peripheral) {
                    peripheral = kind;
                    reboot();
                } else if (subtype == 2) {
                    boolean connected = peripheral != 0 && peripheral == attachedPeripheral;
                    byte[] text = BTService.string(connected ? peripheralSerial : "");
                    byte[] payload = new byte[text.length + 1];
                    payload[0] = (byte) (connected ? 1 : 0);
                    System.arraycopy(text, 0, payload, 1, text.length);
                    reply(BTService.MSG_PERIPHERAL, 1, payload);
                } else if (subtype == 3) {
                    reply(BTService.MSG_PERIPHERAL, 2, (byte) (attachedPeripheral == 5 && modemNetwork ? 1 : 0));
                }
                break;
            case BTService.CMD_VERSION:
                reply(BTService.MSG_VERSION, 1, BTService.string("stand-in 1.0"));
                break;
        }
    }

    private void reply(int type, int subtype, byte... payload) {
        replies.add(BTService.frame(type, subtype, payload));
    }

    private void ack(int type, int subtype, boolean done) {
        reply(BTService.MSG_ACK, done ? 1 : 0, (byte) type, (byte) subtype);
    }

    private void reboot() {
        ptoTest = false;
        busVinRead = false;
        reply(BTService.MSG_REBOOT, 1);
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private byte[] vdParams() {
        int rpm = ignition && idleRpm > 0 ? idleRpm + (tick % 4) * 25 : 0;
        return BTService.frame(BTService.MSG_VD_PARAMS, 1, le(28).put((byte) (ignition ? 1 : 0))
                .put((byte) (engineData ? 1 : 0)).putShort((short) rpm).putInt((int) busOdometer)
                .putInt((int) speedOdometer).putInt((int) gpsOdometer).putInt((int) busEngineHours)
                .putInt((int) derivedEngineMinutes).putInt((int) fuel).array());
    }

    private byte[] vdStatic() {
        String odoSource = engineData ? "BUS" : "SPEED";
        String ehSource = engineData ? "BUS" : "DERIVED";
        String[] values = {busType, odoSource, ehSource, vin, busVinRead ? vehicleVin : "",
                "JPOD2".equals(busType) ? "J1939" : "J1708", odoSource, ehSource};
        ByteBuffer payload = ByteBuffer.allocate(255);
        for (String value : values) {
            payload.put(BTService.string(value));
        }
        byte[] bytes = new byte[payload.position()];
        payload.rewind();
        payload.get(bytes);
        return BTService.frame(BTService.MSG_VD_STATIC, 1, bytes);
    }

    private byte[] gps() {
        return BTService.frame(BTService.MSG_GPS, 1, le(24).putInt((int) Math.round(latitude * 1e7))
                .putInt((int) Math.round(longitude * 1e7)).putInt(3520).putShort((short) 0).putShort((short) 280)
                .putInt((int) (System.currentTimeMillis() / 1000)).putShort((short) 95)
                .put((byte) (gpsFix ? 1 : 0)).put((byte) (gpsFix ? 9 : 0)).array());
    }
}
