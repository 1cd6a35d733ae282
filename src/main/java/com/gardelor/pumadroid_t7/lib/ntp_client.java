/*
 * Fetches the current time over NTP while the calling thread waits behind a non-cancelable
 * progress dialog. now() starts a worker thread that tries the servers in order and stores the
 * first transmit timestamp in the static m_dtmSimdi. It then runs a nested Looper.loop() so the UI
 * keeps handling events. When the worker dismisses the dialog, the dismiss listener throws, which
 * unwinds out of the loop, and the stored time is returned, or null if every server failed.
 */
package com.gardelor.pumadroid_t7.lib;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

public class ntp_client {

    private static Date m_dtmSimdi;
    private static String[] m_lstServer = new String[]{"0.tr.pool.ntp.org", "1.tr.pool.ntp.org", "2.tr.pool.ntp.org", "3.tr.pool.ntp.org"};

    /**
     * Needs a thread with a Looper, normally the UI thread, for both the dialog and Looper.loop();
     * overlapping calls share m_dtmSimdi.
     */
    public static Date now (Context context) {
        m_dtmSimdi = null;
        final ProgressDialog progressDialog = ProgressDialog.show(context, "Tarih Kontrol", "G\u00fcncelleniyor..");
        progressDialog.setCancelable(false);
        // dismissing the dialog throws to leave the Looper.loop() below
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                throw new RuntimeException();
            }
        });
        (new Thread() {
            @Override
            public void run() {
                for (String s : m_lstServer) {
                    NTPUDPClient ntpUDPClient = new NTPUDPClient();
                    // a lost request or reply ends the receive after 5 s, then the next server is tried
                    ntpUDPClient.setDefaultTimeout(5000);
                    try {
                        TimeInfo timeInfo = ntpUDPClient.getTime(InetAddress.getByName(s));
                        // The server's transmit timestamp is used as received, with no round-trip
                        // delay correction.
                        m_dtmSimdi = new Date(timeInfo.getMessage().getTransmitTimeStamp().getTime());
                        ntpUDPClient.close();
                        break;
                    } catch (IOException e) {
                        ntpUDPClient.close();
                    } catch (Exception e) {
                        ntpUDPClient.close();
                    }
                }
                // Runs whether or not a server answered. Dialog.dismiss posts to the dialog's own
                // thread, so the listener's exception is raised inside the loop below.
                progressDialog.dismiss();
            }
        }).start();
        try {
            Looper.loop();
        }
        catch(java.lang.RuntimeException e){
            ;
        }
        return m_dtmSimdi;
    }

}
