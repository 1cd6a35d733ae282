/*
 * Robolectric tests that press the shipment screen's print buttons and check the raw bytes that
 * reach a printer: a paired Bluetooth printer for the dealer receipt, and a shadowed USB
 * connection for the e-İrsaliye slip. hazirla resets the server data, registers one bonded
 * Bluetooth device and starts a thread that copies everything the app writes to that device's
 * socket into yazilan, which fis() then reads back. The USB test installs UsbBaglanti through
 * @Config, and its static GIDEN buffer gathers each bulk transfer. kapat closes the server and
 * both screens after each test, so every test starts from the seed data.
 */
package com.gardelor.pumadroid_t7;

import static com.gardelor.pumadroid_t7.SevkiyatEkran.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.widget.ListView;

import com.gardelor.pumadroid_t7.lib.SevkiyatEntegrasyon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

/** ActSevkiyat J23 the dealer receipt (paired Bluetooth printer) and DlgSevkiyatIrsFatGoster J27 the e-İrsaliye slip (USB printer). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class SevkiyatYaziciTest {
    /**
     * Rebuilt for each test; its sunucu field records what the app uploads (kayitlar) and can be
     * made to reject uploads (setHata).
     */
    private Sunucu sunucu;
    /**
     * Filled by the reader thread while the test reads it, so every access locks on the stream
     * itself.
     */
    private final ByteArrayOutputStream yazilan = new ByteArrayOutputStream();
    /**
     * Ends only when the sink's read returns end of stream or throws, which is what lets fis()
     * join it.
     */
    private Thread okuyucu;

    @Before
    public void hazirla() throws Throwable {
        // Keeps an uncaught exception from a task run on the paused main looper from failing the
        // test on its own, so the assertions decide the outcome.
        ShadowPausedLooper.setIgnoreUncaughtExceptions(true);
        sunucu = new Sunucu().sifirla();
        // The app needs this runtime permission before it may list bonded devices or read their
        // names on newer API levels.
        shadowOf((android.app.Application) Ekran.ctx()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice yazici = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        UUID spp = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        // The name is set so the paired printer has a readable entry; the USB test adds a second
        // device that has none.
        shadowOf(yazici).setName("BT-YAZICI");
        // The app can only pick the device out by this service UUID, so it is the same one used
        // for the socket below.
        shadowOf(yazici).setUuids(new ParcelUuid[] {new ParcelUuid(spp)});
        // Exactly one bonded device here, so the dealer receipt has a single Bluetooth target.
        shadowOf(adapter).setBondedDevices(Collections.singleton(yazici));
        // the shadow hands out one socket; drain what the app writes to it
        BluetoothSocket soket = yazici.createRfcommSocketToServiceRecord(spp);
        // The sink is the far end of the socket's output stream: the bytes the app writes come out
        // of it.
        InputStream sink = shadowOf(soket).getOutputStreamSink();
        okuyucu = new Thread(() -> {
            byte[] b = new byte[4096];
            int n;
            try {
                // read returns -1 once the app closes its stream, which ends the loop; each chunk
                // is appended under the lock so fis() never sees half a chunk.
                while ((n = sink.read(b)) > 0) synchronized (yazilan) { yazilan.write(b, 0, n); }
            } catch (Exception e) {
                // write end closed
            }
        });
        okuyucu.start();
    }

    @After
    public void kapat() throws Exception {
        sunucu.close();
        SevkiyatEkran.kapat();
        Modal.kapat();
    }

    /**
     * Waits up to 10 s for the reader thread to end; if the app never closes the socket, it
     * returns whatever was drained by then. ISO-8859-1 maps each byte to one char, so raw printer
     * bytes can be searched without decode errors.
     */
    private String fis() throws InterruptedException {
        okuyucu.join(10000);
        synchronized (yazilan) {
            return new String(yazilan.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }

    /**
     * Counts occurrences through a split on the quoted text; limit -1 keeps trailing empty pieces.
     * Example: "aXbX" split on "X" gives ["a","b",""], length 3, so 2; without -1 the trailing ""
     * would be dropped and the count would be 1.
     */
    private static int adet(String metin, String parca) {
        return metin.split(java.util.regex.Pattern.quote(parca), -1).length - 1;
    }

    /** Picks an item of a DlgModal.SecimListe list. */
    private static void sec(String baslik, String oge) throws Exception {
        // The list is read from the dialog whose title is baslik; its items are compared as
        // strings with oge.
        AlertDialog dlg = uyari(baslik);
        ListView lv = (ListView) shadowOf(dlg).getView();
        // The click runs through ana, and every matching item is clicked, with its position used
        // as both position and id.
        ana(() -> {
            for (int i = 0; i < lv.getAdapter().getCount(); i++)
                if (oge.equals(lv.getAdapter().getItem(i))) lv.performItemClick(null, i, i);
        });
        Modal.bitir();
    }

    /**
     * Detail type, two copies and amounts: the shop name and the total line must each appear
     * twice, once per copy.
     */
    @Test
    public void bayiFisiDetayCiftNushaTutarliYaziciyaGider() throws Exception {
        Activity act = sevkli();
        gonder(act.findViewById(R.id.btnBayiFis)::performClick);
        sec("Fiş Tipi", "Detay");
        dugme(uyari("Çift nüsha?"), DialogInterface.BUTTON_POSITIVE);
        dugme(uyari("Tutarlar yazdırılsın mı?"), DialogInterface.BUTTON_POSITIVE);
        String fis = fis();
        assertEquals(fis, 2, adet(fis, "YILDIZ MARKET"));
        assertEquals(fis, 2, adet(fis, "Toplam Tutar    : "));
        assertTrue(fis, fis.contains("100.00 TL"));
    }

    @Test
    public void fisEntegreAciksaOnceSatirlarSunucuyaGiderTekNushaTutarsiz() throws Exception {
        // With fis_entegre on, the button first asks to send the shipment, and the type prompt
        // appears only after the upload.
        Ekran.prm("pda.fis_entegre", "1");
        Activity act = sevkli();
        gonder(act.findViewById(R.id.btnBayiFis)::performClick);
        dugme(uyari("Entegrasyon yapılacak. Onaylıyor musunuz?"), DialogInterface.BUTTON_POSITIVE);
        Modal.bitir(); // EntegreEt
        // Exactly one shipment record has reached the server before anything is printed.
        assertEquals(1, sunucu.sunucu.kayitlar("Sevkiyat").size());
        sec("Fiş Tipi", "Aktif");
        // Both prompts answered no: one copy, and no total line anywhere.
        dugme(uyari("Çift nüsha?"), DialogInterface.BUTTON_NEGATIVE);
        dugme(uyari("Tutarlar yazdırılsın mı?"), DialogInterface.BUTTON_NEGATIVE);
        String fis = fis();
        assertEquals(fis, 1, adet(fis, "YILDIZ MARKET"));
        assertTrue(fis, fis.contains("Ekmek 250 g (ADET)"));
        assertTrue(fis, !fis.contains("Toplam Tutar"));
    }

    @Test
    public void fisEntegreSunucuReddederseHataGosterilirFisBasilmaz() throws Exception {
        Ekran.prm("pda.fis_entegre", "1");
        Activity act = sevkli();
        // The server is set to reject before the button is pressed, so the upload step fails.
        sunucu.sunucu.setHata(true);
        gonder(act.findViewById(R.id.btnBayiFis)::performClick);
        dugme(uyari("Entegrasyon yapılacak. Onaylıyor musunuz?"), DialogInterface.BUTTON_POSITIVE);
        Modal.bitir(); // EntegreEt
        AlertDialog d = uyari("Sevkiyat Entegrasyon");
        // The server's rejection is shown as the dialog's text.
        assertEquals("-Hata: test", metin(shadowOf(d).getView()));
        dugme(d, DialogInterface.BUTTON_POSITIVE);
        // No byte reached the Bluetooth socket, and the record stays queued locally, so
        // BekleyenKayit still counts it.
        synchronized (yazilan) { assertEquals(0, yazilan.size()); }
        assertEquals(1, new SevkiyatEntegrasyon(Ekran.ctx()).BekleyenKayit()); // still to send
    }

    /** Host side of a USB printer: the bytes each bulk transfer sends; a transfer on an unclaimed interface fails. */
    @Implements(UsbDeviceConnection.class)
    public static class UsbBaglanti extends ShadowUsbDeviceConnection {
        /**
         * Static because Robolectric builds a shadow for each connection; the test reads it after
         * the app's connection is gone, and clears it at the start of the test.
         */
        static final ByteArrayOutputStream GIDEN = new ByteArrayOutputStream();
        /**
         * Kept per connection: a transfer on a connection that was never claimed is refused.
         */
        private boolean alindi;

        @Implementation
        @Override
        protected boolean claimInterface(UsbInterface intf, boolean force) {
            // The assignment's value is returned, so a claim always reports success and marks the
            // connection.
            return alindi = true;
        }

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            // -1 is the failure value bulkTransfer returns, so an app that skips claimInterface
            // writes nothing to GIDEN.
            if (!alindi) return -1;
            synchronized (GIDEN) { GIDEN.write(buffer, 0, length); }
            return length;
        }

        @Implementation
        @Override
        protected boolean releaseInterface(UsbInterface intf) {
            // Release reports success but leaves alindi set; later transfers on the same
            // connection still go through.
            return true;
        }
    }

    /** A USB printer (class 7 on its one interface, with one endpoint), attached before the app starts. */
    private static String usbYazici() {
        // Address 0x01 has the direction bit clear (host to device) and attribute 2 makes it a
        // bulk endpoint, with 64-byte packets.
        UsbEndpoint uc = new UsbEndpoint(0x01, 2, 64, 0);
        UsbInterface arayuz = new UsbInterface(0, 0, "yazici", 7, 1, 2);
        arayuz.setEndpoints(new Parcelable[] {uc});
        UsbConfiguration ayar = new UsbConfiguration(1, "ayar", 0, 0);
        ayar.setInterfaces(new Parcelable[] {arayuz});
        // The builder needs a serial-number reader, so a proxy is passed that returns null for
        // every call.
        UsbDevice cihaz = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0416, 0x5011, 0, 0, 0, "Yazici", "POS-58", "1.0",
                new UsbConfiguration[] {ayar}, "1", false, false, false, false, false)
                .build((android.hardware.usb.IUsbSerialReader) java.lang.reflect.Proxy.newProxyInstance(SevkiyatYaziciTest.class.getClassLoader(),
                        new Class<?>[] {android.hardware.usb.IUsbSerialReader.class}, (o, m, a) -> null));
        // Added with permission already granted, so the app can open the device without a
        // permission request. The device name is returned because that is the entry the printer
        // list offers for it.
        shadowOf((UsbManager) Ekran.ctx().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(cihaz, true);
        return cihaz.getDeviceName();
    }

    @Test
    @Config(shadows = UsbBaglanti.class)
    public void eIrsaliyeFisiUsbYaziciyaFirmaCariSatirVeImzaIleGider() throws Exception {
        // GIDEN is static and would otherwise still hold bytes from an earlier run of this test.
        synchronized (UsbBaglanti.GIDEN) { UsbBaglanti.GIDEN.reset(); }
        String usb = usbYazici();
        // The bonded set is copied into a new HashSet before the second device is added.
        java.util.Set<BluetoothDevice> eslesik = new java.util.HashSet<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        eslesik.add(ShadowBluetoothDevice.newInstance("00:11:22:33:44:66")); // paired, its name not known yet
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(eslesik);
        // Two entries even though one device has no name yet, which the app has to handle.
        assertEquals(2, com.gardelor.pumadroid_t7.lib.BluetoothPrinter.Liste().size()); // listed by its address
        Activity act = sevkli();
        gonder(act.findViewById(R.id.btnIrsFatKes)::performClick);
        Modal.bitir();
        Modal.bitir();
        bosta();
        tikla(act.findViewById(R.id.btnIrsFatKes));
        Dialog dlg = yeniDialog(null);
        gonder(dlg.findViewById(R.id.btnYazdir)::performClick);
        sec("Yazıcılar", usb); // the USB printer and the two paired Bluetooth ones
        // Polls until the signature line appears, and treats that line as the end of the slip.
        bekle(() -> { synchronized (UsbBaglanti.GIDEN) { return new String(UsbBaglanti.GIDEN.toByteArray(), StandardCharsets.ISO_8859_1).contains("TESLIM ALAN"); } });
        String fis;
        synchronized (UsbBaglanti.GIDEN) { fis = new String(UsbBaglanti.GIDEN.toByteArray(), StandardCharsets.ISO_8859_1); }
        // The document number is expected to start with IRS and the current calendar year, so the
        // check follows the clock.
        String yil = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));
        assertTrue(fis, fis.contains("DUZENLEYEN FIRMA"));
        assertTrue(fis, fis.contains("Ali Surucu"));
        assertTrue(fis, fis.contains("YILDIZ GIDA MARKET LTD. STI."));
        assertTrue(fis, fis.contains("IRS" + yil + "000000001"));
        assertTrue(fis, fis.contains("YM-001 - Somun Ekm")); // B001's own code and name for S001, cut to 18
        assertEquals(fis, 1, adet(fis, "TESLIM EDEN"));
        // The slip went only to USB; the Bluetooth sink stayed empty.
        synchronized (yazilan) { assertEquals(0, yazilan.size()); }
    }
}
