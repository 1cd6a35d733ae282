/*
 * Drives the delivery screen through the SevkiyatEkran helpers to check how a dealer's sevk lines
 * become a delivery document. The cases are an offline serial numbered on the device, an online
 * serial fetched from the local Sunucu and confirmed, a server that drops the connection, the
 * delete prompt when the only line is emptied, and the paper waybill screen opened for a result
 * when e-İrsaliye is off. Every click that enters a modal wait is posted with gonder, and each
 * wait is then released with one Modal.bitir in the order the app enters them. Results are read
 * back from Islem, mostly through belge, with the current year spliced into the expected serials.
 */
package com.gardelor.pumadroid_t7;

import static com.gardelor.pumadroid_t7.Ekran.sorgu;
import static com.gardelor.pumadroid_t7.SevkiyatEkran.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.gardelor.pumadroid_t7.lib.DBLocal;
import com.gardelor.pumadroid_t7.lib.Islem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Calendar;
import java.util.List;

/** ActSevkiyat J22 delivery note (e-İrsaliye offline/online, paper waybill J28/J29), J26 QR, the delete prompt. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class SevkiyatIrsaliyeTest {
    /**
     * A fresh server for each test; its inner sunucu records what the app posts and can be stopped
     * to free the port for a bare socket.
     */
    private Sunucu sunucu;
    /**
     * The current year as text: stored serials put it between the prefix and the nine-digit
     * counter (IRS + year + 000000001), while the toast and the screen show only prefix and
     * counter.
     */
    private final String yil = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

    @Before
    public void hazirla() throws Throwable {
        // Exceptions that escape tasks on the main looper are ignored, so a test passes or fails
        // on its own assertions.
        ShadowPausedLooper.setIgnoreUncaughtExceptions(true);
        sunucu = new Sunucu().sifirla();
    }

    @After
    public void kapat() throws Exception {
        // The server is closed first, then the helper cancels the idle timers of the screens it
        // opened and forgets them, then any modal state is ended.
        sunucu.close();
        SevkiyatEkran.kapat();
        Modal.kapat();
    }

    /**
     * Each B001 row of Islem as Kod|EvrakTip|EvrakSeriNo|Entegrasyon|ETTN length, comma-joined in
     * Kod order; an empty string means the dealer has no row at all.
     */
    private static String belge() {
        return String.join(",", sorgu("select Kod,EvrakTip,EvrakSeriNo,Entegrasyon,length(ETTN) from Islem where CariKod='B001' order by Kod"));
    }

    @Test
    public void cevrimDisiNumaraSatirlaraBasilirBelgeVeKareKodGosterilir() throws Exception {
        // B001 with 10 × S001 and a Tutar of 100.00.
        Activity act = sevkli();
        // Posted without waiting because the handler enters modal waits; running it through ana
        // would block the test thread.
        gonder(act.findViewById(R.id.btnIrsFatKes)::performClick);
        Modal.bitir(); // EvrakKaydet
        Modal.bitir(); // dealer reload
        bosta();
        // The toast names the serial without the year, though the stored serial carries it.
        assertTrue(ShadowToast.showedToast("IRS000000001 oluşturuldu."));
        // Integration 0 marks an offline document; the ETTN is checked only by its length of 36
        // characters, not by its value.
        assertEquals("StkHrk410|Irsaliye620|IRS" + yil + "000000001|0|36", belge());
        // With a document in place the button switches to the show text, so the next click
        // displays the document instead of creating one.
        assertEquals(act.getString(R.string.svk_irsfat_goster), metin(act.findViewById(R.id.btnIrsFatKes)));

        tikla(act.findViewById(R.id.btnIrsFatKes));
        // Passing null accepts any dialog that is showing, since no earlier dialog matters here.
        Dialog dlg = yeniDialog(null);
        assertEquals("IRS" + yil + "000000001", metin(dlg.findViewById(R.id.txtSeriNo)));
        assertEquals(36, metin(dlg.findViewById(R.id.txtETTN)).length());
        ListView kalem = dlg.findViewById(R.id.lstKalem);
        // The item list holds a header row plus one row per line, so the single S001 line gives a
        // count of two.
        assertEquals(2, (int) ana(() -> kalem.getAdapter().getCount())); // header + S001
        assertNotNull(((ImageView) dlg.findViewById(R.id.imgQRCode)).getDrawable());

        // J26: the serial as a 240-px QR code
        tikla(dlg.findViewById(R.id.btnSeriNoQR));
        // The QR dialog is told apart from the document dialog, which stays open beneath it.
        Dialog qr = yeniDialog(dlg);
        BitmapDrawable bmp = (BitmapDrawable) ((ImageView) qr.findViewById(R.id.imgQRCode)).getDrawable();
        assertEquals(240, bmp.getBitmap().getWidth());
        tikla(qr.findViewById(R.id.btnKapat));
        assertTrue(!qr.isShowing());
    }

    @Test
    public void cevrimDisiNumaraBaskaSerininBelgesindenDevamEtmez() throws Exception {
        // a paper waybill (J28) of a later series is an Irsaliye620 too
        Islem kagit = new Islem("KAGIT1");
        kagit.setEvrakTip("Irsaliye620");
        // A higher counter under another prefix: the offline IRS numbering still starts at 1, as
        // the later assertion shows.
        kagit.setEvrakSeriNo("KAG" + yil + "000000042");
        SQLiteDatabase db = new DBLocal(Ekran.ctx()).getWritableDatabase();
        kagit.Save(db);
        db.close();
        Activity act = sevkli();
        gonder(act.findViewById(R.id.btnIrsFatKes)::performClick);
        Modal.bitir(); // EvrakKaydet
        Modal.bitir(); // dealer reload
        bosta();
        assertEquals("StkHrk410|Irsaliye620|IRS" + yil + "000000001|0|36", belge());
    }

    @Test
    public void cevrimIciSeriNoSunucudanSatirlarSunucuyaGider() throws Exception {
        // These two parameters send the serial request to the test server instead of numbering it
        // on the device.
        Ekran.prm("pda.ent_havuz", "2");
        Ekran.prm("pda.ip_internet", Sunucu.HOST);
        Activity act = sevkli();
        gonder(act.findViewById(R.id.btnIrsFatKes)::performClick);
        Modal.bitir(); // serial from the server
        // The confirmation prompt appears after the serial arrives; its positive button lets
        // integration go on.
        dugme(uyari("Entegrasyon yapılacak. Onaylıyor musunuz?"), DialogInterface.BUTTON_POSITIVE);
        Modal.bitir(); // EntegreEt
        Modal.bitir(); // EvrakKaydet
        Modal.bitir(); // dealer reload
        bosta();
        assertTrue(ShadowToast.showedToast("IRS000000001 oluşturuldu."));
        // Integration 1 marks the document as sent, unlike the offline case.
        assertEquals("StkHrk410|Irsaliye620|IRS" + yil + "000000001|1|36", belge());
        // Exactly one Sevkiyat record reached the server, and it carries the full serial with the
        // year.
        List<String> gonderilen = sunucu.sunucu.kayitlar("Sevkiyat");
        assertEquals(1, gonderilen.size());
        assertTrue(gonderilen.get(0), gonderilen.get(0).contains("IRS" + yil + "000000001"));
        // integrated online: the grid is locked, the document can still be shown
        assertTrue(!ana(() -> satir(act, 0).findViewById(R.id.lblSevk).isEnabled()));
        // The show text stays, so only editing is closed off, not viewing.
        assertEquals(act.getString(R.string.svk_irsfat_goster), metin(act.findViewById(R.id.btnIrsFatKes)));
    }

    @Test
    public void cevrimIciSunucuCevapsizKapatirsaHataGosterilir() throws Exception {
        Ekran.prm("pda.ent_havuz", "2");
        Ekran.prm("pda.ip_internet", Sunucu.HOST);
        Activity act = sevkli();
        // a server that closes the connection without a reply: the failure carries no message
        sunucu.sunucu.stop();
        ServerSocket bos = null; // the port just closed may be refused for a moment
        // Retries the bind every 200 ms; only a BindException is retried, and it is rethrown once
        // ten seconds have passed.
        for (long son = System.currentTimeMillis() + 10000; bos == null; Thread.sleep(200))
            try { bos = new ServerSocket(6302, 1, InetAddress.getByName(Sunucu.HOST)); } catch (BindException e) { if (System.currentTimeMillis() > son) throw e; }
        // Try-with-resources closes the bare socket even when an assertion inside fails.
        try (ServerSocket ss = bos) {
            // Accepts one connection and closes it at once, so the app's request gets no reply;
            // any exception on that thread is swallowed.
            new Thread(() -> { try { ss.accept().close(); } catch (Exception e) { } }).start();
            gonder(act.findViewById(R.id.btnIrsFatKes)::performClick);
            // Releases the modal wait of the serial request; the progress dialog then stays until
            // the failure arrives.
            Modal.bitir();
            // polled off the main thread: a throw there would leave it parked
            for (long son = System.currentTimeMillis() + 10000; ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog; Thread.sleep(20))
                assertTrue("no error shown", System.currentTimeMillis() < son);
            AlertDialog hata = uyari("Servis Kontrol");
            // The message is read from the dialog's view, as the shadow exposes it.
            assertEquals("E-İrsaliye seri numarası güncellenemedi.", metin(shadowOf(hata).getView()));
            // Pressing OK releases the error's modal wait.
            dugme(hata, DialogInterface.BUTTON_POSITIVE);
        }
        bosta();
        // The line survives with no document type, no serial, integration 0 and no ETTN.
        assertEquals("StkHrk410|||0|0", belge());
    }

    @Test
    public void tekKalemliBelgedeSevkSifirlaninceIrsaliyeSilinsinMiSorulur() throws Exception {
        // Creates the offline IRS document first, as in the first test.
        Activity act = sevkli();
        gonder(act.findViewById(R.id.btnIrsFatKes)::performClick);
        Modal.bitir();
        Modal.bitir();
        bosta();

        // iade 10 against sevk 10 empties the only line: asked, "Hayır" keeps everything
        Dialog onceki = ShadowDialog.getLatestDialog();
        tikla(satir(act, 0).findViewById(R.id.lblIade));
        sayiGir(yeniDialog(onceki), "10", R.id.btnEkle);
        // The negative button ends the prompt's wait and leaves the line and its document
        // untouched.
        dugme(uyari("İrsaliye silinsin mi?"), DialogInterface.BUTTON_NEGATIVE);
        bosta();
        assertEquals("StkHrk410|Irsaliye620|IRS" + yil + "000000001|0|36", belge());

        // sevk down to 0: asked, "Evet" deletes the line and the document fields
        miktar(act, 0, R.id.lblSevk, "10", R.id.btnCikar);
        // This time the positive button deletes the line and its document fields together.
        dugme(uyari("İrsaliye silinsin mi?"), DialogInterface.BUTTON_POSITIVE);
        // Waited on, because the deletion reloads the grid before the label updates.
        bekleMetin(tutar(act), "Tutar : 0.00");
        // An empty result means B001 has no Islem row left.
        assertEquals("", belge());
        assertEquals(act.getString(R.string.svk_irsfat), metin(act.findViewById(R.id.btnIrsFatKes)));
        // a new line then carries no part of the deleted document, its ETTN neither
        miktar(act, 0, R.id.lblSevk, "5", R.id.btnEkle);
        bekleMetin(tutar(act), "Tutar : 50.00");
        // A fresh line: no document type or serial, integration 0, ETTN length 0.
        assertEquals("StkHrk410|||0|0", belge());
    }

    @Test
    public void eIrsaliyeKapaliykenKagitIrsaliyeSeriKaydedilirVeSilinir() throws Exception {
        // With e-İrsaliye off, the button opens the paper waybill screen for a result instead of
        // issuing a document.
        Ekran.prm("pda.eirs_aktif", "0");
        Activity act = sevkli();
        tikla(act.findViewById(R.id.btnIrsFatKes));
        org.robolectric.shadows.ShadowActivity.IntentForResult istek = shadowOf(act).getNextStartedActivityForResult();
        assertEquals("com.gardelor.pumadroid_t7.SEVKIYAT_IRSFATKES", istek.intent.getAction());
        // Request code 1 and the dealer id 101 of B001 travel with the intent; the result is
        // checked later through receiveResult.
        assertEquals(1, istek.requestCode);
        assertEquals(101L, istek.intent.getLongExtra("sevkiyat.bayiid", 0));

        // J28: the serial dialog opens on entry; a wrong form is refused silently
        Activity kes = ac(istek.intent);
        // The serial dialog opens by itself when the screen is created, so it is waited for
        // without a click.
        Dialog dlg = yeniDialog(null);
        ana(() -> {
            ((android.widget.EditText) dlg.findViewById(R.id.txtSeri)).setText("İRA");
            ((android.widget.EditText) dlg.findViewById(R.id.txtNo)).setText("42");
            dlg.findViewById(R.id.btnTamam).performClick();
        });
        // The number is padded to nine digits, and the field shows the text even though the dotted
        // capital İ later fails at saving.
        assertEquals("İRA000000042", metin(kes.findViewById(R.id.txtEvrakSeriNo)));
        tikla(kes.findViewById(R.id.btnEvrakKaydet));
        // Saving with that form is refused without a message: the screen stays open and B001's row
        // has no serial yet.
        assertTrue(!kes.isFinishing());
        assertEquals("StkHrk410||0|0", String.join(",", sorgu("select Kod,EvrakSeriNo,Entegrasyon,length(ETTN) from Islem where CariKod='B001'")));

        tikla(kes.findViewById(R.id.txtEvrakSeriNo));
        Dialog dlg2 = yeniDialog(dlg);
        ana(() -> {
            ((android.widget.EditText) dlg2.findViewById(R.id.txtSeri)).setText("ira");
            ((android.widget.EditText) dlg2.findViewById(R.id.txtNo)).setText("42");
            dlg2.findViewById(R.id.btnTamam).performClick();
        });
        // Lowercase ira is upper-cased to IRA and passes the check that İRA failed.
        assertEquals("IRA000000042", metin(kes.findViewById(R.id.txtEvrakSeriNo)));
        ana(() -> ((android.widget.EditText) kes.findViewById(R.id.txtKarsiEvrakSeriNo)).setText("K-7"));
        tikla(kes.findViewById(R.id.btnEvrakKaydet));
        assertTrue(kes.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(kes).getResultCode());
        // The stored serial gains the year, and the counter-document number typed into
        // txtKarsiEvrakSeriNo is saved with it.
        assertEquals("StkHrk410|Irsaliye620|IRA" + yil + "000000042|K-7",
                String.join(",", sorgu("select Kod,EvrakTip,EvrakSeriNo,KarsiEvrakSeriNo from Islem where CariKod='B001'")));

        // back on the screen: RESULT_OK reloads the dealer
        gonder(() -> shadowOf(act).receiveResult(istek.intent, Activity.RESULT_OK, new Intent()));
        Modal.bitir();
        bosta();

        // the same serial on another dealer's shipment is refused
        tiklaBekle(act.findViewById(R.id.btnBayiIleri));
        // One unit at 10.00 gives the next dealer a line to attach a document to.
        miktar(act, 0, R.id.lblSevk, "1", R.id.btnEkle);
        bekleMetin(tutar(act), "Tutar : 10.00");
        tikla(act.findViewById(R.id.btnIrsFatKes));
        Intent ikinci = shadowOf(act).getNextStartedActivityForResult().intent;
        Activity kes2 = ac(ikinci);
        Dialog dlg3 = yeniDialog(dlg2);
        ana(() -> {
            ((android.widget.EditText) dlg3.findViewById(R.id.txtSeri)).setText("IRA");
            ((android.widget.EditText) dlg3.findViewById(R.id.txtNo)).setText("42");
            dlg3.findViewById(R.id.btnTamam).performClick();
        });
        tikla(kes2.findViewById(R.id.btnEvrakKaydet));
        // The same serial already used on B001's document is refused with a toast, and the screen
        // stays open.
        assertEquals("Seri numarası kullanılıyor!..", ShadowToast.getTextOfLatestToast());
        assertTrue(!kes2.isFinishing());

        // J29: the first dealer's document is cleared
        tiklaBekle(act.findViewById(R.id.btnBayiGeri));
        tikla(act.findViewById(R.id.btnIrsFatKes));
        Intent ucuncu = shadowOf(act).getNextStartedActivityForResult().intent;
        // An existing document's serial travels in sevkiyat.evraksno, so the screen opens on it.
        assertEquals("IRA000000042", ucuncu.getStringExtra("sevkiyat.evraksno"));
        Activity kes3 = ac(ucuncu);
        // Deleting clears the document and finishes the screen.
        tikla(kes3.findViewById(R.id.btnEvrakSil));
        assertTrue(kes3.isFinishing());
        // The line is kept while its document type, serial and counter-document number are
        // emptied.
        assertEquals("StkHrk410|||", String.join(",", sorgu("select Kod,EvrakTip,EvrakSeriNo,KarsiEvrakSeriNo from Islem where CariKod='B001'")));
    }
}
