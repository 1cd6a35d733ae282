/*
 * Finds USB printers attached to the Android device and sends raw print bytes to one. Select calls
 * FindPrinters and stores the first entry of the returned table in the shared static fields
 * selectedKey and selectedDevice, which a caller can then pass to Print. Print opens the device,
 * claims its first interface, and bulk-writes the same buffer once per requested copy over that
 * interface's first endpoint. It then releases the interface and closes the connection.
 */
package com.gardelor.pumadroid_t7.lib;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class USBPrinter {

    /**
     * An empty string and null mean no printer is selected; Select resets both at its start, and
     * they stay that way if the search finds nothing or throws.
     */
    public static String selectedKey = "";
    public static UsbDevice selectedDevice = null;

    public static void Select (Context context) {
        selectedKey = "";
        selectedDevice = null;
        try {
            Hashtable<String,UsbDevice> usbDevices = FindPrinters(context);
            if (usbDevices.size() <= 0) return;
            // Hashtable iteration order follows neither insertion nor device order, so the
            // selected printer is whichever entry the table yields first; the loop breaks after
            // one.
            for(Map.Entry<String,UsbDevice> entry : usbDevices.entrySet()) {
                selectedKey = entry.getKey();
                selectedDevice = entry.getValue();
                break;
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Returns an empty table instead of null when the USB service or its device list is
     * unavailable, so callers only need to test size(); keys are the device-name keys from
     * UsbManager.getDeviceList.
     */
    public static Hashtable<String,UsbDevice> FindPrinters (Context context) throws Exception {
        Hashtable<String, UsbDevice> result = new Hashtable<>();
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null) return result;
        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        if (deviceList == null) return result;
        if (deviceList.size() <= 0) return result;
        for (Map.Entry<String, UsbDevice> entry : deviceList.entrySet()) {
            UsbDevice usbDevice = entry.getValue();
            // USB class 7 = printer, given by the device or, as printer-class devices do, by its first interface
            if (usbDevice.getDeviceClass() == UsbConstants.USB_CLASS_PRINTER || (usbDevice.getInterfaceCount() > 0 && usbDevice.getInterface(0).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER))
                result.put(entry.getKey(),usbDevice);
        }
        return result;
    }

    public static boolean Print (Context context, UsbDevice usbDevice, byte[] data, int quantity) throws Exception {
        if (context == null) return false;
        if (usbDevice == null) return false;
        if (data == null) return false;
        if (quantity <= 0) return false;
        UsbInterface usbInterface = null;
        UsbDeviceConnection usbDeviceConnection = null;
        try {
            UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            if (manager == null) return  false;
            // Only interface 0 and its endpoint 0 are used; the endpoint's direction is not
            // checked, so the code relies on the device exposing its output endpoint there.
            usbInterface = usbDevice.getInterface(0);
            if (usbInterface == null) return false;
            UsbEndpoint usbEndpoint = usbInterface.getEndpoint(0);
            if (usbEndpoint == null) return false;
            // openDevice returns null when the device cannot be opened, for example when the app
            // lacks USB permission for it.
            usbDeviceConnection = manager.openDevice(usbDevice);
            if (usbDeviceConnection == null) return false;
            // Passing force=true detaches any kernel driver bound to the interface so the app can
            // write to it.
            if (!usbDeviceConnection.claimInterface(usbInterface, true)) return false;
            for (int i = 1; i <= quantity; i++) {
                // Timeout 0 waits with no time limit. Any result other than data.length, including
                // -1 on error, returns false and leaves the remaining copies unsent: with quantity
                // 3 and a failure on copy 2, only one copy has been sent.
                if (usbDeviceConnection.bulkTransfer(usbEndpoint, data, data.length, 0) != data.length) return false;
            }
        } finally {
            // The finally block runs on every exit, including the early returns inside try.
            // usbInterface can be set while the connection is still null, which is why the release
            // is nested under the connection check.
            if (usbDeviceConnection != null) {
                if (usbInterface != null) {
                    usbDeviceConnection.releaseInterface(usbInterface);
                }
                usbDeviceConnection.close();
            }
        }
        return true;
    }


}
