/*
 * Drives the integration screen end to end against the Sunucu server opened in each test, then
 * checks the local database, the parameters and what the server received. The helpers open the
 * screen with intent extras, type the server address, click a button, and idle the main looper
 * until a new result AlertDialog shows. Another helper reads single values from the local
 * database. The tests cover saving the address, resetting data, applying server updates, sending
 * unsent records, downloading loaded shipments, renewing the e-waybill serial number, and one raw
 * socket round trip.
 */
package com.gardelor.pumadroid_t7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;

import com.gardelor.pumadroid_t7.lib.AracKilometre;
import com.gardelor.pumadroid_t7.lib.DBLocal;
import com.gardelor.pumadroid_t7.lib.EIrsaliye;
import com.gardelor.pumadroid_t7.lib.Islem;
import com.gardelor.pumadroid_t7.lib.Konum;
import com.gardelor.pumadroid_t7.lib.etc_nettools;
import com.gardelor.pumadroid_t7.lib.etc_tools;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;

/** ActDBEntegre against the stand-in back-end: J11-J16, their error paths, and the wire framing. */
@RunWith(RobolectricTestRunner.class)
public class DBEntegreTest {

    /** A device has an ANDROID_ID (the app's device id); Robolectric's is unset until the host gives one. */
    @Before
    public void cihaz() {
        // Every test runs under this same id. The wire test sends the device id as the prefix of
        // its request.
        Settings.Secure.putString(Ekran.ctx().getContentResolver(), Settings.Secure.ANDROID_ID, CIHAZ);
    }

    /**
     * This value is shared with DBEntegreTekrarTest, so both test classes run as the same device.
     */
    static final String CIHAZ = "5a1f00c0ffee0013";

    /** The screen as the menu opens it; EIrsaliye.common is what ActSplash sets at the app's start. */
    static Activity ekran(String... ekstra) throws Exception {
        // The database is opened only for the EIrsaliye.Guncelle call and is closed before the
        // screen starts.
        SQLiteDatabase db = new DBLocal(Ekran.ctx()).getReadableDatabase();
        EIrsaliye.Guncelle(db);
        db.close();
        Intent intent = new Intent("com.gardelor.pumadroid_t7.DB_ENTEGRE");
        // The extras are read as key/value pairs, so ekran("pda.kullanici_id", "1") adds one
        // extra. An odd count makes the last key read past the end of the array and throw.
        for (int i = 0; i < ekstra.length; i += 2) intent.putExtra(ekstra[i], ekstra[i + 1]);
        return Ekran.ac(intent);
    }

    /** Long-press on the address field makes it typeable; then the address is typed. */
    static void adres(Activity act, String adres) {
        act.findViewById(R.id.txtSunucu).performLongClick();
        Ekran.yaz(act, R.id.txtSunucu, adres);
    }

    /** Clicks the button and waits for the result dialog that the worker's cancel brings up. */
    static AlertDialog calistir(Activity act, int dugme) throws Exception {
        // The dialog that is already showing is remembered, so that an earlier result dialog is
        // not taken for the new one.
        Dialog once = ShadowDialog.getLatestDialog();
        Ekran.tikla(act, dugme);
        long son = System.currentTimeMillis() + 30000;
        while (true) {
            // Each pass runs the queued main-thread work, which is where the result dialog gets
            // shown.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            // A ProgressDialog is also an AlertDialog, so it is excluded here. Otherwise the
            // progress window shown during the work would be returned too early.
            if (d != once && d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) return (AlertDialog) d;
            if (System.currentTimeMillis() > son) throw new AssertionError("sonuç penceresi gelmedi");
            Thread.sleep(20);
        }
    }

    private static String mesaj(AlertDialog d) {
        return String.valueOf(shadowOf(d).getMessage());
    }

    private static void kapat(AlertDialog d) {
        // Idling after dismiss runs the dismiss handling, which can finish the activity. The tests
        // check isFinishing right after kapat.
        d.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first column of the first row as a string. A query that returns no rows throws
     * instead of returning null.
     */
    static String sorgu(String sql, String... arg) {
        SQLiteDatabase db = new DBLocal(Ekran.ctx()).getReadableDatabase();
        try {
            return DatabaseUtils.stringForQuery(db, sql, arg);
        } finally {
            db.close();
        }
    }

    /**
     * Returns midnight of today shifted by gun days in local time, so bugun(-1) is yesterday at
     * 00:00:00.000. Milliseconds are cleared on their own line because the six-field set leaves
     * them unchanged.
     */
    static Date bugun(int gun) {
        Calendar cal = Calendar.getInstance();
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DATE, gun);
        return cal.getTime();
    }

    /** A delivery (StkHrk410, 10 x 5.0 to B001 on route G01, sevk 1) as the delivery screen keeps it. */
    static Islem sevk(String ref, Date tarih, boolean entegre) {
        // The amount is 10 × 5.0 = 50.0, posted as Borc to customer 101. The entegre argument
        // decides whether a send picks the row up.
        Islem i = new Islem(ref);
        i.setKod("StkHrk410"); i.setIsim("Sevk"); i.setKayitTip("Sevkiyat1"); i.setTarih(tarih);
        i.setGuzergahID(1L); i.setCariID(101L); i.setStokID(501L); i.setStokGurupID(10L);
        i.setMiktar1(10.0); i.setBirim1("ADET"); i.setMiktar2(10.0); i.setBirim2("ADET");
        i.setFiyat(5.0); i.setTutar(50.0); i.setBA("Borc"); i.setGC("Cikis"); i.setEntegrasyon(entegre);
        return i;
    }

    /** Unsent records of every kind Veri Entegre Et sends, one each. */
    private static void gonderilmemisKayitlar() {
        // Writes eight unsent records: one vehicle km, one location and six Islem rows. The error
        // test expects exactly those six Islem rows to stay unsent.
        SQLiteDatabase db = new DBLocal(Ekran.ctx()).getWritableDatabase();
        Date bugun = bugun(0);
        AracKilometre km = new AracKilometre(bugun, 1);
        // The note contains the "; .Name=" pattern of the record text. The send test expects it to
        // pass through unchanged into the AracKilometre record.
        km.setGidis(100.0); km.setDonus(180.0); km.setAciklama("Lastik; .Not=değişti");
        km.Save(db);
        Konum konum = new Konum("GoogleMaps", "CariKart", 102L);
        konum.setEnlem(41.05); konum.setBoylam(29.01); konum.setEntegrasyon(false);
        konum.Save(db);

        Islem yukleme = new Islem("aracsevk");
        yukleme.setKod("StkHrk310"); yukleme.setKayitTip("AracSevk1"); yukleme.setTarih(bugun);
        yukleme.setDepoID(2L); yukleme.setStokID(502L); yukleme.setMiktar2(20.0);
        yukleme.Save(db);
        Islem transfer = new Islem("transfer");
        transfer.setKod("StkHrk690"); transfer.setKayitTip("StokTransfer"); transfer.setTarih(bugun);
        transfer.setGC("Cikis"); transfer.setDepoID(3L); transfer.setStokID(503L); transfer.setMiktar2(5.0);
        transfer.Save(db);
        sevk("sevk", bugun, false).Save(db);
        Islem tahsilat = new Islem("tahsilat");
        tahsilat.setKod("CarHrk210"); tahsilat.setKayitTip("Sevkiyat1"); tahsilat.setTarih(bugun);
        tahsilat.setGuzergahID(1L); tahsilat.setCariID(101L); tahsilat.setEvrakSeriNo("M-7");
        tahsilat.setTutar(20.0); tahsilat.setBA("Alacak");
        tahsilat.Save(db);
        Islem masraf = new Islem("masraf");
        masraf.setKod("CarHrk220"); masraf.setKayitTip("Sevkiyat1"); masraf.setTarih(bugun);
        masraf.setGuzergahID(1L); masraf.setMasrafMerkeziID(1L); masraf.setMasrafID(11L);
        masraf.setTutar(30.0); masraf.setAciklama("Yakıt");
        masraf.Save(db);
        Islem siparis = new Islem("siparis");
        // The order is dated tomorrow and its document date is today, so order rows with a future
        // date are sent as well.
        siparis.setKod("Siparis260"); siparis.setKayitTip("Siparis1"); siparis.setTarih(bugun(1));
        siparis.setEvrakTarih(bugun); siparis.setCariID(102L); siparis.setDepoID(2L); siparis.setStokID(501L);
        siparis.setMiktar1(2.0); siparis.setBirim1("KOLI"); siparis.setMiktar2(24.0);
        siparis.Save(db);
        db.close();
    }

    // ------------------------------------------------------------------ J11

    @Test
    public void ipKaydetSunucuyuVeyaInternetAdresiniSaklar() throws Exception {
        // A different internet address is preset so the test can show that it is overwritten only
        // after the checkbox is ticked.
        Ekran.prm("pda.ip_internet", "10.0.0.9");
        Activity act = ekran();
        // The spaces around the address are trimmed before it is stored in prm.Sunucu.
        adres(act, " 192.168.1.20 ");
        Ekran.tikla(act, R.id.btnIPKaydet);
        assertEquals("192.168.1.20", Ekran.prm("prm.Sunucu"));

        ((CheckBox) act.findViewById(R.id.chkInternetIP)).performClick();
        adres(act, "puma.example.com");
        Ekran.tikla(act, R.id.btnIPKaydet);
        assertEquals("puma.example.com", Ekran.prm("pda.ip_internet"));
        assertEquals("192.168.1.20", Ekran.prm("prm.Sunucu"));

        // Saving a blank address leaves the stored value unchanged.
        adres(act, "  ");
        Ekran.tikla(act, R.id.btnIPKaydet);
        assertEquals("puma.example.com", Ekran.prm("pda.ip_internet"));
    }

    // ------------------------------------------------------------------ J13

    @Test
    public void veriSifirlaTohumuYuklerUygulamayiKapatirSonrakiAcilistaGirisMenuyuAcar() throws Exception {
        try (Sunucu s = new Sunucu()) {
            // With an empty server parameter, the start opens the integration screen instead of
            // the login screen.
            Ekran.prm("prm.Sunucu", "");
            Activity act = Ekran.baslat();
            assertEquals(ActDBEntegre.class, act.getClass());
            adres(act, Sunucu.HOST);
            AlertDialog d = calistir(act, R.id.btnVeriSifirla);
            assertEquals("İşlem başarıyla tamamlandı.", mesaj(d));
            // The seed data is loaded: five stocks and route G01 with its first stop.
            assertEquals("5", sorgu("select count(*) from Stok"));
            assertEquals("Merkez Hattı", sorgu("select Isim from Guzergah where Kod='G01' and SiraNo=1"));
            assertEquals(Sunucu.HOST, Ekran.prm("prm.Sunucu"));
            // The screen finishes only when the result dialog is dismissed, not as soon as the
            // work is done.
            assertFalse(act.isFinishing());
            kapat(d);
            assertTrue(act.isFinishing());

            // On the next start there is a server parameter, so the login screen opens. The user
            // name and password come from the seed data.
            Activity giris = Ekran.baslat();
            assertEquals(ActKullaniciGiris.class, giris.getClass());
            Ekran.yaz(giris, R.id.txtKullaniciAdi, "surucu");
            Ekran.yaz(giris, R.id.txtKullaniciSifre, "1234");
            Ekran.tikla(giris, R.id.btnKullaniciGiris);
            assertEquals("com.gardelor.pumadroid_t7.MENU", shadowOf(giris).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void imeiVermeyenTelefondaAndroidIdIleSifirlar() throws Exception {
        // With the phone-state permission granted, the reset must still succeed.
        shadowOf((android.app.Application) Ekran.ctx()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        try (Sunucu s = new Sunucu()) {
            Activity act = Ekran.baslat();
            adres(act, Sunucu.HOST);
            assertEquals("İşlem başarıyla tamamlandı.", mesaj(calistir(act, R.id.btnVeriSifirla)));
        }
    }

    @Test
    public void veriSifirlaSunucuHatasindaVeUlasilamayanSunucudaHataGosterirDegistirmez() throws Exception {
        Activity act;
        try (Sunucu s = new Sunucu()) {
            // In error mode the reset writes nothing: there are no stocks and no user name, and
            // the screen stays open after the dialog.
            s.sunucu.setHata(true);
            act = Ekran.baslat();
            adres(act, Sunucu.HOST);
            AlertDialog d = calistir(act, R.id.btnVeriSifirla);
            assertEquals("Hata : Hata oluştu.", mesaj(d));
            assertEquals("0", sorgu("select count(*) from Stok"));
            assertEquals("", Ekran.prm("pda.kullanici_adi"));
            kapat(d);
            assertFalse(act.isFinishing());
        }
        // The server was closed when the try block ended, so this attempt fails to connect. Its
        // message starts with "Hata : " and no pda.* parameters are written.
        AlertDialog d = calistir(act, R.id.btnVeriSifirla);
        assertTrue(mesaj(d), mesaj(d).startsWith("Hata : "));
        assertEquals("0", sorgu("select count(*) from Parametre where Kod like 'pda.%'"));
    }

    @Test
    public void sifirlamaStokGurupAdiniStokunGurubundanAlir() throws Throwable {
        // Both rows are for stock 501 but carry group ids 20 and 501. After the reset, the first
        // must read UNL/Unlu Mamul and the second must keep G501/Grup 501.
        SQLiteDatabase db = new DBLocal(Ekran.ctx()).getWritableDatabase();
        Islem grup = sevk("grup", bugun(0), true);
        grup.setStokGurupID(20L); grup.setStokGurupKod("ESKI"); grup.setStokGurupIsim("Eski");
        grup.Save(db);
        Islem baskaGrup = sevk("baska", bugun(0), true);
        baskaGrup.setStokGurupID(501L); baskaGrup.setStokGurupKod("G501"); baskaGrup.setStokGurupIsim("Grup 501");
        baskaGrup.Save(db);
        db.close();
        try (Sunucu s = new Sunucu().sifirla()) {
            assertEquals("UNL|Unlu Mamul", sorgu("select StokGurupKod||'|'||StokGurupIsim from Islem where Referans='grup'"));
            assertEquals("G501|Grup 501", sorgu("select StokGurupKod||'|'||StokGurupIsim from Islem where Referans='baska'"));
        }
    }

    // ------------------------------------------------------------------ J14

    @Test
    public void veriGuncelleYalnizSunucudaDegisenKayitlariUygular() throws Throwable {
        try (Sunucu s = new Sunucu().sifirla()) {
            // The seed's B002 is renamed and added on the server as a changed record, while B001
            // is renamed only in the local database. After the update, B002 and its route copy
            // carry the server's name and B001 keeps its local one.
            JSONObject cari = tohumCari("B002");
            cari.put("KisaUnvan", "Güneş Market");
            s.sunucu.kayitEkle("Cari", cari);
            SQLiteDatabase db = new DBLocal(Ekran.ctx()).getWritableDatabase();
            db.execSQL("update Cari set KisaUnvan='Yerel' where Kod='B001'");
            db.close();

            Activity act = ekran("pda.kullanici_id", "1");
            adres(act, Sunucu.HOST);
            AlertDialog d = calistir(act, R.id.btnVeriGuncelle);
            assertEquals("İşlem başarıyla tamamlandı.", mesaj(d));
            assertEquals("Güneş Market", sorgu("select KisaUnvan from Cari where Kod='B002'"));
            assertEquals("Güneş Market", sorgu("select CariKisaUnvan from Guzergah where CariKod='B002'"));
            assertEquals("Yerel", sorgu("select KisaUnvan from Cari where Kod='B001'"));
            kapat(d);
            assertTrue(act.isFinishing());
        }
    }

    @Test
    public void veriGuncelleGonderilmemisKayitVarkenReddedilir() throws Throwable {
        try (Sunucu s = new Sunucu().sifirla()) {
            JSONObject cari = tohumCari("B002");
            cari.put("KisaUnvan", "Güneş Market");
            s.sunucu.kayitEkle("Cari", cari);
            SQLiteDatabase db = new DBLocal(Ekran.ctx()).getWritableDatabase();
            // One unsent delivery makes the update refuse to run, so B002 keeps its seed name and
            // the screen stays open.
            sevk("sevk", bugun(0), false).Save(db);
            db.close();

            Activity act = ekran("pda.kullanici_id", "1");
            adres(act, Sunucu.HOST);
            AlertDialog d = calistir(act, R.id.btnVeriGuncelle);
            assertEquals("Hata : Entegre edilmemiş kayıtlar var!..", mesaj(d));
            assertEquals("Güneş Bakkal", sorgu("select KisaUnvan from Cari where Kod='B002'"));
            kapat(d);
            assertFalse(act.isFinishing());
        }
    }

    /**
     * Reads stubs/seed.json relative to the working directory and returns the Cari entry with the
     * given code. It throws IllegalArgumentException when no entry has that code.
     */
    private static JSONObject tohumCari(String kod) throws Exception {
        JSONArray a = new JSONObject(new String(Files.readAllBytes(new File("stubs/seed.json").toPath()),
                StandardCharsets.UTF_8)).getJSONArray("Cari");
        for (int i = 0; i < a.length(); i++)
            if (a.getJSONObject(i).getString("Kod").equals(kod)) return a.getJSONObject(i);
        throw new IllegalArgumentException(kod);
    }

    // ------------------------------------------------------------------ J15

    @Test
    public void veriEntegreEtKayitlariGonderirEntegreIsaretlerBakiyeleriGunceller() throws Throwable {
        try (Sunucu s = new Sunucu().sifirla()) {
            gonderilmemisKayitlar();
            Activity act = ekran("pda.kullanici_id", "1");
            adres(act, Sunucu.HOST);
            AlertDialog d = calistir(act, R.id.btnVeriEntegreEt);
            assertEquals("İşlem başarıyla tamamlandı.", mesaj(d));

            // The eight record types written by gonderilmemisKayitlar must each arrive exactly
            // once.
            String[] tipler = {"AracKilometre", "Konum", "AracSevk", "StokTransfer", "Sevkiyat", "SevkiyatTahsilat",
                    "SevkiyatMasraf", "Siparis"};
            for (String tip : tipler) assertEquals(tip, 1, s.sunucu.kayitlar(tip).size());
            String gun = new java.text.SimpleDateFormat("yyyy-MM-dd").format(bugun(0));
            assertEquals("{AracKilometre .Tarih=" + gun + "; .SevkNo=1; .Gidis=100.0; .Donus=180.0; .Aciklama=Lastik; .Not=değişti;}",
                    s.sunucu.kayitlar("AracKilometre").get(0));
            assertTrue(s.sunucu.kayitlar("Sevkiyat").get(0).contains(" .IslemTipi=StkHrk410; .CariID=101; .StokID=501; .Miktar=10.0;"));

            assertEquals("0", sorgu("select count(*) from Islem where Entegrasyon=0"));
            assertEquals("0", sorgu("select count(*) from AracKilometre where Entegrasyon=0"));
            assertEquals("0", sorgu("select count(*) from Konum where Entegrasyon=0"));
            // Customer 101 starts with a balance of 250.0, as the error test shows. The 50.0
            // delivery is added as debt and the 20.0 collection as credit, giving totals of 300.0
            // and 20.0 and a balance of 300.0 - 20.0 = 280.0.
            assertEquals("280.0|300.0|20.0", sorgu("select Bakiye||'|'||ToplamBorc||'|'||ToplamAlacak from Cari where ID=101"));
        }
    }

    @Test
    public void veriEntegreEtSunucuHatasindaVeBosSureAlanindaKayitlarGonderilmemisKalir() throws Throwable {
        try (Sunucu s = new Sunucu().sifirla()) {
            gonderilmemisKayitlar();
            // In error mode nothing is marked as sent. All six Islem rows stay unsent, the balance
            // stays 250.0 and the server receives no Sevkiyat record.
            s.sunucu.setHata(true);
            Activity act = ekran("pda.kullanici_id", "1");
            adres(act, Sunucu.HOST);
            AlertDialog d = calistir(act, R.id.btnVeriEntegreEt);
            assertEquals("Hata : Veri entegre edilemedi.", mesaj(d));
            assertEquals("6", sorgu("select count(*) from Islem where Entegrasyon=0"));
            assertEquals("250.0", sorgu("select Bakiye from Cari where ID=101"));
            assertEquals(0, s.sunucu.kayitlar("Sevkiyat").size());

            // an empty retention field stops step 3 and leaves the database usable
            kapat(d);
            s.sunucu.setHata(false);
            // An empty retention-days field fails the number parse. The parse message is shown and
            // the six rows remain unsent.
            Ekran.yaz(act, R.id.txtVeriTutGun, "");
            assertEquals("Hata : For input string: \"\"", mesaj(calistir(act, R.id.btnVeriEntegreEt)));
            assertEquals("6", sorgu("select count(*) from Islem where Entegrasyon=0"));
        }
    }

    // ------------------------------------------------------------------ J12

    @Test
    public void sevkiyatGuncelleYuklenmisSevkiyatlariIndirir() throws Throwable {
        try (Sunucu s = new Sunucu().sifirla()) {
            gonderilmemisKayitlar();
            Activity act = ekran("pda.kullanici_id", "1");
            adres(act, Sunucu.HOST);
            // Everything is sent first and then every local Islem row is deleted. The shipment
            // update must then bring back only the delivery and the collection, both marked as
            // integrated.
            kapat(calistir(act, R.id.btnVeriEntegreEt));
            SQLiteDatabase db = new DBLocal(Ekran.ctx()).getWritableDatabase();
            db.execSQL("delete from Islem");
            db.close();

            AlertDialog d = calistir(act, R.id.btnSevkiyatGuncelle);
            assertEquals("İşlem başarıyla tamamlandı.", mesaj(d));
            assertEquals("StkHrk410|Sevkiyat1|1|101|501|10.0|ADET|Borc|Cikis|1",
                    sorgu("select Kod||'|'||KayitTip||'|'||GuzergahID||'|'||CariID||'|'||StokID||'|'||Miktar1||'|'||Birim1"
                            + "||'|'||BA||'|'||GC||'|'||Entegrasyon from Islem where Kod='StkHrk410'"));
            assertEquals("20.0|Alacak|1", sorgu("select Tutar||'|'||BA||'|'||Entegrasyon from Islem where Kod='CarHrk210'"));
            assertEquals("2", sorgu("select count(*) from Islem"));
        }
    }

    @Test
    public void sevkiyatGuncelleKullanicisizVeTezgahModundaKapali() throws Exception {
        // The button stays disabled without a user id and also when pda.mod_tzgsip is 1.
        assertFalse(ekran().findViewById(R.id.btnSevkiyatGuncelle).isEnabled());
        assertFalse(ekran("pda.kullanici_id", "1", "pda.mod_tzgsip", "1").findViewById(R.id.btnSevkiyatGuncelle).isEnabled());
        assertTrue(ekran("pda.kullanici_id", "1").findViewById(R.id.btnSevkiyatGuncelle).isEnabled());
    }

    // ------------------------------------------------------------------ J16

    @Test
    public void eIrsaliyeSeriNoSunucudanYeniNumaraAlir() throws Throwable {
        try (Sunucu s = new Sunucu().sifirla()) {
            // The preset serial number belongs to an older year. The server's number is "IRS",
            // then the current year, then nine digits starting from 000000001, and each call goes
            // one higher.
            Ekran.prm("pda.eirs_sno", "IRS2020000000050");
            Activity act = ekran("pda.kullanici_id", "1");
            assertTrue(act.findViewById(R.id.btnEIrsSNoGuncelle).isEnabled());
            adres(act, Sunucu.HOST);
            String yil = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
            AlertDialog d = calistir(act, R.id.btnEIrsSNoGuncelle);
            assertEquals("İşlem başarıyla tamamlandı.", mesaj(d));
            assertEquals("IRS" + yil + "000000001", Ekran.prm("pda.eirs_sno"));
            kapat(d);
            calistir(act, R.id.btnEIrsSNoGuncelle);
            assertEquals("IRS" + yil + "000000002", Ekran.prm("pda.eirs_sno"));
            // Resetting the server changes only the server, so the local serial number keeps its
            // last value.
            s.sifirla();
            assertEquals("IRS" + yil + "000000002", Ekran.prm("pda.eirs_sno"));

            // With pda.eirs_aktif set to 0, the renewal button is disabled.
            Ekran.prm("pda.eirs_aktif", "0");
            assertFalse(ekran("pda.kullanici_id", "1").findViewById(R.id.btnEIrsSNoGuncelle).isEnabled());
        }
    }

    // ------------------------------------------------------------------ wire

    @Test
    public void etcNettoolsIleBirGidisDonus() throws Throwable {
        try (Sunucu s = new Sunucu()) {
            // The record text contains non-ASCII letters, so the round trip also checks that they
            // are encoded and decoded unchanged.
            String kayit = "{Konum .CariID=101; .KonumID=Çarşı şubesi; .Enlem=41.0; .Boylam=29.0;}";
            Socket soc = new Socket();
            // Connects on port 6302 with a three-second connect timeout.
            soc.connect(new InetSocketAddress(Sunucu.HOST, 6302), 3000);
            // The request is the device id, ">", the command name and a JSON array of record
            // strings.
            etc_nettools.sendString(soc, etc_tools.CihazID(Ekran.ctx()) + ">pumaMOC_SaveData " + new JSONArray().put(kayit));
            assertEquals("+Tamam:1", etc_nettools.receiveString(soc));
            soc.close();
            // The server must have stored exactly the record text that was sent.
            assertEquals(kayit, s.sunucu.kayitlar("Konum").get(0));
        }
    }
}
