/*
 * Covers the delivery screen's daily work through the SevkiyatEkran helpers: stepping between
 * dealers and filtering them, writing sevk, iade and bayat lines, the credit limit, collections
 * with receipt serials, turning integrated orders into sevk lines, the report buttons' intents,
 * saving and sending a dealer location, and showing downloaded lines with no price. Each test
 * opens the screen with sevkiyatAc and picks a dealer with a click that enters a modal wait, so
 * tiklaBekle or gonder plus Modal.bitir carry it. Results are checked both on the screen's labels
 * and in the Islem, IslemBilgi and Konum tables through Ekran.sorgu. Setup and teardown match the
 * delivery note tests: a reset Sunucu per test, then closing it, cancelling the idle timers and
 * ending modal state.
 */
package com.gardelor.pumadroid_t7;

import static com.gardelor.pumadroid_t7.Ekran.sorgu;
import static com.gardelor.pumadroid_t7.SevkiyatEkran.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** ActSevkiyat: J17 choose a dealer, J18 quantities, J19 collection, J20 receipt serial, J21 orders, J24 location, J25 reports. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class SevkiyatTest {
    /**
     * A fresh server per test; the location test reads back what the app posted to it.
     */
    private Sunucu sunucu;

    @Before
    public void hazirla() throws Throwable {
        // Exceptions that escape main-looper tasks are ignored, so each test stands on its
        // assertions.
        ShadowPausedLooper.setIgnoreUncaughtExceptions(true);
        sunucu = new Sunucu().sifirla();
    }

    @After
    public void kapat() throws Exception {
        // Closed in the same order as in the delivery note tests: server, then idle timers, then
        // modal state.
        sunucu.close();
        SevkiyatEkran.kapat();
        Modal.kapat();
    }

    @Test
    public void bayiGeriIleriVeAramaIleSecilirFiyatliStoklarYuklenir() throws Exception {
        Activity act = sevkiyatAc();
        // Geri with no dealer chosen lands on the first dealer, B001.
        tiklaBekle(act.findViewById(R.id.btnBayiGeri));
        assertEquals("Yıldız Market", metin(act.findViewById(R.id.txtBayi)));
        // S001 and S005 hold their base unit ADET in StokBirim too: each unit once
        assertEquals(Arrays.asList("S001 ADET 0.0/0.0/0.0", "S001 KOLI 0.0/0.0/0.0", "S002 ADET 0.0/0.0/0.0",
                "S003 ADET 0.0/0.0/0.0", "S004 ADET 0.0/0.0/0.0", "S005 ADET 0.0/0.0/0.0"), satirlar(act));
        // The balance is printed with a (B) suffix; the later tests trace it as sevk and
        // collections change it.
        assertEquals("Bakiye : 250.00 (B)", metin(act.findViewById(R.id.lblBakiye)));

        // İleri moves from B001 to the next dealer.
        tiklaBekle(act.findViewById(R.id.btnBayiIleri));
        assertEquals("Güneş Bakkal", metin(act.findViewById(R.id.txtBayi)));

        // A plain click opens the dealer search dialog, which enters no modal wait.
        tikla(act.findViewById(R.id.txtBayi));
        Dialog dlg = yeniDialog(null);
        ListView lsv = dlg.findViewById(R.id.lsvCari);
        // Typing the filter narrows the list to one dealer.
        ana(() -> ((android.widget.EditText) dlg.findViewById(R.id.txtFiltre)).setText("büfe"));
        assertEquals(1, (int) ana(() -> lsv.getAdapter().getCount()));
        // Posted, because choosing a dealer loads its stocks inside a modal wait that Modal.bitir
        // ends.
        gonder(() -> lsv.performItemClick(null, 0, 0));
        Modal.bitir();
        bosta();
        assertEquals("Ay Büfe", metin(act.findViewById(R.id.txtBayi)));
        // The chosen dealer gets six rows as well.
        assertEquals(6, satirlar(act).size());
    }

    @Test
    public void kapananEkraninBoslukSayaciDurur() throws Exception {
        Activity act = sevkiyatAc();
        // The private idle timer is read before destruction, so the very same Timer object is
        // checked afterwards.
        java.lang.reflect.Field f = ActSevkiyat.class.getDeclaredField("tmrSureKontrol");
        f.setAccessible(true);
        java.util.Timer t = (java.util.Timer) f.get(act);
        // Destroys the screen on the main thread, where the app cancels its timer.
        ana(() -> androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(act));
        // a cancelled timer refuses new work; a running one takes it
        assertThrows(IllegalStateException.class, () -> t.schedule(new java.util.TimerTask() { public void run() {} }, 0));
    }

    @Test
    public void sevkIadeBayatSatirYazarToplamlarIzlerSifirSiler() throws Exception {
        Activity act = sevkiyatAc();
        tiklaBekle(act.findViewById(R.id.btnBayiGeri));

        // Sevk 10 at 10.00 gives a Tutar of 100.00.
        miktar(act, 0, R.id.lblSevk, "10", R.id.btnEkle);
        bekleMetin(tutar(act), "Tutar : 100.00");
        // Iade 2 at 10.00 takes 20.00 off, leaving 80.00.
        miktar(act, 0, R.id.lblIade, "2", R.id.btnEkle);
        bekleMetin(tutar(act), "Tutar : 80.00");
        // Bayat 4 adds 20.00 back, to 100.00, so a bayat unit here is priced at 5.00.
        miktar(act, 0, R.id.lblBayatSevk, "4", R.id.btnEkle);
        bekleMetin(tutar(act), "Tutar : 100.00");
        // Each kind of amount is its own Islem row under its own Kod, all marked Sevkiyat1.
        assertEquals("StkHrk410|S001|ADET|10.00|100.00|Sevkiyat1,StkHrk420|S001|ADET|2.00|20.00|Sevkiyat1,"
                + "StkHrk430|S001|ADET|4.00|20.00|Sevkiyat1", islemler("CariKod='B001'"));
        assertEquals("Toplam Tutar : 100.00", metin(act.findViewById(R.id.lblToplamTutar)));
        // The balance moves from 250.00 by the net 100.00 to 350.00.
        assertEquals("Bakiye : 350.00 (B)", metin(act.findViewById(R.id.lblBakiye)));

        // Çıkar takes the typed amount off the current one: 10 - 10 = 0 deletes the line
        miktar(act, 0, R.id.lblSevk, "10", R.id.btnCikar);
        bekleMetin(tutar(act), "Tutar : 0.00");
        // Only the sevk row is deleted; the iade and bayat rows stay.
        assertEquals("StkHrk420|S001|ADET|2.00|20.00|Sevkiyat1,StkHrk430|S001|ADET|4.00|20.00|Sevkiyat1",
                islemler("CariKod='B001'"));
        // The grid row keeps its iade and bayat amounts with the sevk at zero.
        assertEquals("S001 ADET 0.0/2.0/4.0", satirlar(act).get(0));
    }

    @Test
    public void ayniStokunIkiBirimiAyriSatirlardir() throws Exception {
        Activity act = sevkiyatAc();
        tiklaBekle(act.findViewById(R.id.btnBayiGeri));
        miktar(act, 0, R.id.lblSevk, "10", R.id.btnEkle);
        bekleMetin(tutar(act), "Tutar : 100.00");
        // One KOLI of S001 adds 114.00, taking the Tutar from 100.00 to 214.00.
        miktar(act, 1, R.id.lblSevk, "1", R.id.btnEkle); // S001 KOLI
        bekleMetin(tutar(act), "Tutar : 214.00");
        // The two units are separate StkHrk410 rows told apart by Birim1.
        assertEquals(Arrays.asList("ADET|10", "KOLI|1"),
                sorgu("select Birim1,Miktar1 from Islem where CariKod='B001' and Kod='StkHrk410' order by Birim1"));
    }

    @Test
    public void krediLimitiAsilanSevkYazilmaz() throws Exception {
        Activity act = sevkiyatAc();
        // İleri with no dealer chosen lands on B003, the dealer that meets its limit here.
        tiklaBekle(act.findViewById(R.id.btnBayiIleri));
        assertEquals("Ay Büfe", metin(act.findViewById(R.id.txtBayi)));
        // Six units come to 60.00 and are refused; five, at 50.00, are written, so the limit lies
        // between the two totals.
        miktar(act, 0, R.id.lblSevk, "6", R.id.btnEkle);
        // Polled, because the refusal shows up as a toast once the check finishes.
        bekle(() -> "Kredi limiti yetersiz!..".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", islemler("CariKod='B003'"));
        miktar(act, 0, R.id.lblSevk, "5", R.id.btnEkle);
        // Waits until the row appears, then checks its amounts.
        bekle(() -> !islemler("CariKod='B003'").isEmpty());
        assertEquals("StkHrk410|S001|ADET|5.00|50.00|Sevkiyat1", islemler("CariKod='B003'"));
    }

    /** Tahsilat Girişi: click txtTahsilat, type on DlgNumeric, OK; saving reloads the dealer (a modal wait). */
    private static void tahsilat(Activity act, String sayi) throws Exception {
        // Taken before the click, so yeniDialog waits for the numeric dialog this click opens.
        Dialog onceki = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        tikla(act.findViewById(R.id.txtTahsilat));
        sayiGir(yeniDialog(onceki), sayi, R.id.btnOK);
        // Releases the modal wait of the dealer reload that saving starts.
        Modal.bitir();
        bosta();
    }

    /** Makbuz serial through DlgEvrakSNo: series and number, then Tamam. */
    private static void makbuz(Activity act, String seri, String no) throws Exception {
        // Taken before the click, so the serial dialog opened by this click is the one awaited.
        Dialog onceki = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        tikla(act.findViewById(R.id.txtMakbuzSNo));
        Dialog dlg = yeniDialog(onceki);
        ana(() -> {
            ((android.widget.EditText) dlg.findViewById(R.id.txtSeri)).setText(seri);
            ((android.widget.EditText) dlg.findViewById(R.id.txtNo)).setText(no);
            dlg.findViewById(R.id.btnTamam).performClick();
        });
        // Lets the screen take in the formatted serial before the collection is saved.
        bosta();
    }

    /**
     * All collection rows (CarHrk210) across dealers, with amount, side, document type, serial and
     * record kind.
     */
    private static String tahsilatlar() {
        return String.join(",", sorgu("select CariKod,printf('%.2f',Tutar),BA,EvrakTip,EvrakSeriNo,KayitTip from Islem where Kod='CarHrk210' order by CariKod"));
    }

    @Test
    public void tahsilatCarHrk210YazarSifirSiler() throws Exception {
        Activity act = sevkiyatAc();
        tiklaBekle(act.findViewById(R.id.btnBayiGeri));
        // Collecting 50.00 brings the balance down from 250.00 to 200.00.
        tahsilat(act, "50");
        assertEquals("B001|50.00|Alacak|||Sevkiyat1", tahsilatlar());
        assertEquals("50.00", metin(act.findViewById(R.id.txtTahsilat)));
        assertEquals("Toplam Tahsilat : 50.00", metin(act.findViewById(R.id.lblToplamTahsilat)));
        assertEquals("Bakiye : 200.00 (B)", metin(act.findViewById(R.id.lblBakiye)));
        // C presses btnKeyC before OK; the cleared amount deletes the collection row and the total
        // drops to 0.00.
        tahsilat(act, "C");
        assertEquals("", tahsilatlar());
        assertEquals("Toplam Tahsilat : 0.00", metin(act.findViewById(R.id.lblToplamTahsilat)));
    }

    @Test
    public void makbuzSeriNoBicimiVeTekrariDenetlenir() throws Exception {
        Activity act = sevkiyatAc();
        tiklaBekle(act.findViewById(R.id.btnBayiGeri));
        // Ç is kept by the formatting but fails [A-Z ]{2}[0-9]{6}: saved without a serial
        makbuz(act, "ÇA", "123456");
        assertEquals("ÇA123456", metin(act.findViewById(R.id.txtMakbuzSNo)));
        tahsilat(act, "40");
        // The collection is saved with neither the Makbuz type nor the serial.
        assertEquals("B001|40.00|Alacak|||Sevkiyat1", tahsilatlar());

        // Lowercase letters are upper-cased and the number is padded to six digits, giving
        // AB000123, which passes the check.
        makbuz(act, "ab", "123");
        assertEquals("AB000123", metin(act.findViewById(R.id.txtMakbuzSNo)));
        tahsilat(act, "50");
        assertEquals("B001|50.00|Alacak|Makbuz|AB000123|Sevkiyat1", tahsilatlar());
        // The serial stays in the field after saving.
        assertEquals("AB000123", metin(act.findViewById(R.id.txtMakbuzSNo)));

        // The same serial on the next dealer is refused with a toast, yet the 30.00 collection is
        // still saved without it.
        tiklaBekle(act.findViewById(R.id.btnBayiIleri));
        makbuz(act, "AB", "123");
        tahsilat(act, "30");
        assertTrue(ShadowToast.showedToast("Seri numarası kullanılıyor!.."));
        assertEquals("B001|50.00|Alacak|Makbuz|AB000123|Sevkiyat1,B002|30.00|Alacak|||Sevkiyat1", tahsilatlar());
    }

    @Test
    public void entegreSiparislerSevkSatiriOlur() throws Exception {
        // first the paper waybill screen for another dealer, B002, whose line carries a document
        Ekran.prm("pda.eirs_aktif", "0");
        // The paper waybill mode lets the test read the serial passed to the paper screen.
        Activity act = sevkiyatAc();
        tiklaBekle(act.findViewById(R.id.btnBayiGeri));
        // Back and forth leaves B002 chosen, where one line is written.
        tiklaBekle(act.findViewById(R.id.btnBayiIleri));
        miktar(act, 0, R.id.lblSevk, "1", R.id.btnEkle);
        bekleMetin(tutar(act), "Tutar : 10.00");
        android.database.sqlite.SQLiteDatabase db = new com.gardelor.pumadroid_t7.lib.DBLocal(Ekran.ctx()).getWritableDatabase();
        // Gives B002's line a document directly in the database.
        db.execSQL("update Islem set EvrakTip='Irsaliye620', EvrakSeriNo='IRA2024000000042' where CariKod='B002'");
        com.gardelor.pumadroid_t7.lib.Islem sip = new com.gardelor.pumadroid_t7.lib.Islem("SIP1");
        sip.setKod("Siparis250");
        sip.setIsim("Sipariş");
        sip.setKayitTip("Siparis1");
        // Dated eight hours after today's midnight, so the order carries the screen's date.
        sip.setTarih(new java.util.Date(com.gardelor.pumadroid_t7.lib.etc_tools.LongToDate(bugun()).getTime() + 8 * 3600000L));
        sip.setCariID(101L);
        sip.setCariKod("B001");
        sip.setStokID(502L);
        sip.setStokKod("S002");
        sip.setStokIsim("Tam Buğday Ekmeği");
        sip.setMiktar1(6.0);
        sip.setBirim1("ADET");
        sip.setMiktar2(6.0);
        sip.setBirim2("ADET");
        sip.setFiyat(15.0);
        sip.setTutar(90.0);
        sip.setBA("Borc");
        sip.setEvrakTip("Siparis");
        sip.setEvrakSeriNo("SP0000001");
        // The order is marked integrated, as the test name requires for it to turn into a sevk
        // line.
        sip.setEntegrasyon(true);
        sip.Save(db);
        db.close();
        // Going back and forth reloads both dealers from the changed tables.
        tiklaBekle(act.findViewById(R.id.btnBayiGeri));
        tiklaBekle(act.findViewById(R.id.btnBayiIleri));
        tikla(act.findViewById(R.id.btnIrsFatKes));
        // B002's stored serial reaches the paper screen through sevkiyat.evraksno.
        assertEquals("IRA000000042", shadowOf(act).getNextStartedActivityForResult().intent.getStringExtra("sevkiyat.evraksno"));

        tiklaBekle(act.findViewById(R.id.btnBayiGeri));
        // B001 now has an order, so the delivery button is enabled.
        assertTrue(ana(() -> act.findViewById(R.id.btnSiparisTeslim).isEnabled()));
        // Delivery runs in a modal wait; afterwards a StkHrk410 row for 6 × S002 at 15.00, 90.00,
        // stands beside the order.
        tiklaBekle(act.findViewById(R.id.btnSiparisTeslim));
        assertEquals("Siparişlerin teslim kaydı oluşturuldu!..", ShadowToast.getTextOfLatestToast());
        assertEquals("Siparis250|S002|ADET|6.00|90.00|Siparis1,StkHrk410|S002|ADET|6.00|90.00|Sevkiyat1",
                islemler("CariKod='B001'"));
        // The new sevk line takes none of B002's document fields.
        assertEquals(Arrays.asList("||"), sorgu("select EvrakTip,EvrakSeriNo,KarsiEvrakSeriNo from Islem where CariKod='B001' and Kod='StkHrk410'"));
        // The order gets two TeslimMiktar rows, numbered 1 and 2, both 6.
        assertEquals(Arrays.asList("TeslimMiktar|1|6", "TeslimMiktar|2|6"),
                sorgu("select BilgiTip,BilgiNo,BilgiDeger from IslemBilgi where IslemReferans='SIP1' order by BilgiNo"));
        // Row index 2 is S002 ADET in the grid's stock order.
        assertEquals("S002 ADET 6.0/0.0/0.0", satirlar(act).get(2));
        assertEquals("Tutar : 90.00", metin(tutar(act)));
        // Once delivered, the button is disabled again.
        assertTrue(!ana(() -> act.findViewById(R.id.btnSiparisTeslim).isEnabled()));
    }

    @Test
    public void bayiRaporDugmeleriRaporlariEkstralariylaAcar() throws Exception {
        Activity act = sevkiyatAc();
        // With no dealer chosen, the click starts nothing.
        tikla(act.findViewById(R.id.btnIslemlerBayi)); // no dealer yet: nothing opens
        assertEquals(null, shadowOf(act).getNextStartedActivity());
        tiklaBekle(act.findViewById(R.id.btnBayiGeri));

        tikla(act.findViewById(R.id.btnIslemlerBayi));
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals("com.gardelor.pumadroid_t7.RPR_BAYISEVKIYAT", i.getAction());
        assertEquals("B001", i.getStringExtra("rpr.bayi_kod"));
        assertEquals(bugun(), i.getLongExtra("rpr.tarih", 0));

        tikla(act.findViewById(R.id.btnSevkiyatSorgu));
        i = shadowOf(act).getNextStartedActivity();
        assertEquals("com.gardelor.pumadroid_t7.RPR_SEVKIYAT", i.getAction());
        // The query report receives exactly the route, dealer code and date.
        assertEquals(3, i.getExtras().size());
        assertEquals(1L, i.getLongExtra("sevkiyat.guzergahid", 0));
        assertEquals("B001", i.getStringExtra("sevkiyat.bayi_kod"));
        assertEquals(bugun(), i.getLongExtra("sevkiyat.tarih", 0));

        tikla(act.findViewById(R.id.btnBayiAnaliz));
        i = shadowOf(act).getNextStartedActivity();
        assertEquals("com.gardelor.pumadroid_t7.RPR_BAYIANALIZ", i.getAction());
        assertEquals("B001", i.getStringExtra("rpr.bayi_kod"));
        // Each of the three actions must resolve to an activity in the manifest.
        for (Intent r : new Intent[] {new Intent("com.gardelor.pumadroid_t7.RPR_BAYISEVKIYAT"),
                new Intent("com.gardelor.pumadroid_t7.RPR_SEVKIYAT"), new Intent("com.gardelor.pumadroid_t7.RPR_BAYIANALIZ")})
            assertTrue(r.getAction(), Ekran.ctx().getPackageManager().resolveActivity(r, 0) != null);
    }

    @Test
    public void bayiKonumuKaydedilirVeriEntegreEtGonderir() throws Exception {
        // Permission and both providers are granted first, so the screen can ask for a fix.
        shadowOf((android.app.Application) Ekran.ctx()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) Ekran.ctx().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Activity act = sevkiyatAc();
        tiklaBekle(act.findViewById(R.id.btnBayiIleri));
        tikla(act.findViewById(R.id.btnBayiKonum));
        Dialog dlg = yeniDialog(null);
        assertTrue(!ana(() -> dlg.findViewById(R.id.btnKonumGit).isEnabled())); // B003 has no stored location
        // Posted, because saving enters a modal wait for a location fix.
        gonder(dlg.findViewById(R.id.btnKonumKayit)::performClick);
        bosta();
        // The same coordinates are sent through both providers, each posted to the main thread.
        for (String saglayici : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location yer = new Location(saglayici);
            yer.setLatitude(40.99);
            yer.setLongitude(29.03);
            yer.setAccuracy(1);
            yer.setTime(System.currentTimeMillis());
            yer.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            gonder(() -> shadowOf(lm).simulateLocation(yer));
        }
        // Releases the wait once a location is taken; the dialog closes.
        Modal.bitir();
        bosta();
        assertTrue(!dlg.isShowing());
        // The location is stored for dealer 103 with integration 0, pending sending.
        assertEquals(Arrays.asList("GoogleMaps|CariKart|103|40.99|29.03|0"),
                sorgu("select Kaynak,NesneTip,NesneID,Enlem,Boylam,Entegrasyon from Konum where NesneID=103"));

        // Veri Entegre Et (the menu's btnMI9010 opens DB_ENTEGRE with the login bundle)
        Intent ent = new Intent("com.gardelor.pumadroid_t7.DB_ENTEGRE");
        // The login extras come from the delivery screen's intent.
        ent.putExtras(act.getIntent().getExtras());
        Activity dbe = ac(ent);
        tikla(dbe.findViewById(R.id.btnVeriEntegreEt));
        // Waits for the result dialog, skipping the progress dialog that has the same title.
        bekle(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && "Veri Entegrasyon".equals(String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle()))
                && !(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        java.util.List<String> konum = sunucu.sunucu.kayitlar("Konum");
        // Exactly one Konum record reached the server, carrying both coordinates.
        assertEquals(konum.toString(), 1, konum.size());
        assertTrue(konum.get(0), konum.get(0).contains("40.99") && konum.get(0).contains("29.03"));
        // After sending, the local row is marked integrated.
        assertEquals(Arrays.asList("1"), sorgu("select Entegrasyon from Konum where NesneID=103"));
    }

    /** An integrated (downloaded) line of the dealer, as SevkiyatGuncelle stores it. */
    private static void indirilmisSatir(String ref, long stokId, String stokKod, String birim, double miktar, double fiyat) {
        // Each call opens its own writable database and closes it after saving.
        android.database.sqlite.SQLiteDatabase db = new com.gardelor.pumadroid_t7.lib.DBLocal(Ekran.ctx()).getWritableDatabase();
        com.gardelor.pumadroid_t7.lib.Islem is = new com.gardelor.pumadroid_t7.lib.Islem(ref);
        is.setKod("StkHrk410");
        is.setIsim("Sevk");
        is.setKayitTip("Sevkiyat1");
        is.setTarih(com.gardelor.pumadroid_t7.lib.etc_tools.LongToDate(bugun()));
        is.setGuzergahID(1L);
        is.setCariID(101L);
        is.setCariKod("B001");
        is.setStokID(stokId);
        is.setStokKod(stokKod);
        is.setMiktar1(miktar);
        is.setBirim1(birim);
        is.setFiyat(fiyat);
        // Tutar is quantity times price, so the free S003 line stores 2 × 0.0 = 0.
        is.setTutar(miktar * fiyat);
        is.setBA("Borc");
        is.setEntegrasyon(true);
        is.Save(db);
        db.close();
    }

    @Test
    public void fiyatiOlmayanKayitliSatirDaGosterilir() throws Exception {
        // S003 has no KOLI price for B001 and its line is free of charge; another stock's line follows it
        indirilmisSatir("IND1", 503L, "S003", "KOLI", 2.0, 0.0);
        // A priced S001 ADET line, so the grid must show both downloaded lines.
        indirilmisSatir("IND2", 501L, "S001", "ADET", 5.0, 10.0);
        Activity act = sevkiyatAc();
        tiklaBekle(act.findViewById(R.id.btnBayiGeri));
        // The S003 KOLI row appears after S003 ADET even with no price for that unit, and S001
        // ADET shows the downloaded 5.
        assertEquals(Arrays.asList("S001 ADET 5.0/0.0/0.0", "S001 KOLI 0.0/0.0/0.0", "S002 ADET 0.0/0.0/0.0",
                "S003 ADET 0.0/0.0/0.0", "S003 KOLI 2.0/0.0/0.0", "S004 ADET 0.0/0.0/0.0", "S005 ADET 0.0/0.0/0.0"), satirlar(act));
    }
}
