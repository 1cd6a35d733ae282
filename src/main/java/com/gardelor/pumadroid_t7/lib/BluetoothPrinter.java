package com.gardelor.pumadroid_t7.lib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;

import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Set;

public class BluetoothPrinter {
    /**
     * Returns null when there is no adapter or Bluetooth is off, and an empty table when nothing
     * is paired. Keys are device names (the address while a name is not known yet), so paired
     * devices with equal names keep only the last one.
     */
    public static Hashtable<String, BluetoothDevice> Liste() {
        BluetoothAdapter mBLuetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBLuetoothAdapter == null) return null;
        if (!mBLuetoothAdapter.isEnabled()) return null;

        Hashtable<String, BluetoothDevice> dt = new Hashtable<String, BluetoothDevice>();

        Set<BluetoothDevice> pairedDevices = mBLuetoothAdapter.getBondedDevices();
        if (pairedDevices.size() <= 0) return dt;

        for (BluetoothDevice device : pairedDevices) dt.put(device.getName() != null ? device.getName() : device.getAddress(), device);

        return dt;
    }

    /**
     * Sends the whole buffer m_intRepeat times over one connection. Any exception ends the call
     * without reporting it.
     */
    public static void Yaz(BluetoothDevice selectedDevice, byte[] m_baBuffer, int m_intRepeat) {
        if (selectedDevice == null) return;
        if (m_baBuffer == null) return;
        if (m_intRepeat <= 0) return;

        BluetoothSocket m_btSocket = null;
        try {
            ParcelUuid[] puuid = selectedDevice.getUuids();
            if (puuid == null) return;
            // Always uses the first UUID the device reports.
            m_btSocket = selectedDevice.createRfcommSocketToServiceRecord(puuid[0].getUuid());
            m_btSocket.connect();
            OutputStream m_btOutputStream = m_btSocket.getOutputStream();

            for (int i = 1; i <= m_intRepeat; i++) {
                m_btOutputStream.write(m_baBuffer);
                m_btOutputStream.flush();
                // Waits 100 ms after each copy, so 3 copies add about 300 ms.
                Thread.sleep(100);
            }

            m_btOutputStream.close();
            m_btSocket.close();
        } catch (Exception e) {
            try { if (m_btSocket != null) m_btSocket.close(); } catch (Exception ignore) { }
            return;
        }
    }

}
