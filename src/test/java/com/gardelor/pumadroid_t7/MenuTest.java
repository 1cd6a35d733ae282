package com.gardelor.pumadroid_t7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gardelor.pumadroid_t7.lib.AracKilometre;
import com.gardelor.pumadroid_t7.lib.DBLocal;
import com.gardelor.pumadroid_t7.lib.Islem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** ActMenu after login: J3 date, J4 modules, J5 vehicle km, J6 stock status, J7/J8 bulk dealer receipts. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private Sunucu sunucu;

    @Before
    public void veri() throws Throwable {
        // the device's ANDROID_ID (etc_tools.CihazID), which Robolectric leaves unset
        Settings.Secure.putString(Ekran.ctx().getContentResolver(), Settings.Secure.ANDROID_ID, "cihaz-menu");
        sunucu = new Sunucu().sifirla();
    }

    @After
    public void kapat() {
        sunucu.close();
    }

    private static void bosta() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void bekle(BooleanSupplier kosul) throws Exception {
        long son = System.currentTimeMillis() + 15000;
        while (!kosul.getAsBoolean()) {
            if (System.currentTimeMillis() > son) throw new AssertionError("zaman aşımı");
            Thread.sleep(20);
            bosta();
        }
    }

    private static Activity menu() throws Exception {
        Activity giris = Ekran.baslat();
        Ekran.yaz(giris, R.id.txtKullaniciAdi, "surucu");
        Ekran.yaz(giris, R.id.txtKullaniciSifre, "1234");
        Ekran.tikla(giris, R.id.btnKullaniciGiris);
        Activity menu = Ekran.izle(giris, 1000);
        assertEquals(ActMenu.class, menu.getClass());
        return menu;
    }

    private static Date bugun() {
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private static String metin(View v) {
        return ((TextView) v).getText().toString();
    }

    // ---- J3 tarih

    @Test
    public void tarihSecilenGunIslemTarihiOlur() throws Exception {
        Activity menu = menu();
        Ekran.tikla(menu, R.id.txtTarih);
        DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dlg.updateDate(2025, Calendar.MARCH, 14);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        bosta();
        assertEquals("14.03.2025", metin(menu.findViewById(R.id.txtTarih)));

        Ekran.tikla(menu, R.id.btnMI1010);
        assertEquals(20250314000000L, shadowOf(menu).getNextStartedActivity().getLongExtra("sevkiyat.tarih", 0));
    }

    @Test
    public void havuzModundaTarihBugundeKalir() throws Exception {
        Ekran.prm("pda.ent_havuz", "2");
        final Activity menu = menu();
        final String bugun = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date());
        bekle(() -> metin(menu.findViewById(R.id.txtTarih)).equals(bugun));

        Ekran.tikla(menu, R.id.txtTarih);
        assertFalse(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        Ekran.tikla(menu, R.id.btnMI1020);
        assertEquals(bugunSayi(), shadowOf(menu).getNextStartedActivity().getLongExtra("sevkiyat.tarih", 0));

        // The timer ends with the screen: a cancelled Timer takes no new task.
        java.lang.reflect.Field f = ActMenu.class.getDeclaredField("tmrTarihKontrol");
        f.setAccessible(true);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(menu);
        assertThrows(IllegalStateException.class, () -> ((java.util.Timer) f.get(menu)).schedule(new java.util.TimerTask() {
            public void run() {}
        }, 0));
    }

    private static long bugunSayi() {
        return Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()) + "000000");
    }

    // ---- J4 modüller

    @Test
    public void menuDugmeleriEkranlariTarihSevkVeGuzergahIleAcar() throws Exception {
        Activity menu = menu();
        assertEquals("Araç Siparişi", metin(menu.findViewById(R.id.btnMI1040)));
        assertEquals("Bayi Siparişi", metin(menu.findViewById(R.id.btnMI1050)));
        ((Spinner) menu.findViewById(R.id.spnSevkNo)).setSelection(2);
        ((Spinner) menu.findViewById(R.id.spnGuzergah)).setSelection(1); // Sahil Hattı, ID 2
        bosta();

        Object[][] dugmeler = {
                {R.id.btnMI1010, "SEVKIYAT", null}, {R.id.btnMI1020, "SEVKIYAT_MASRAF", null},
                {R.id.btnMI1030, "ARAC_SEVK", null}, {R.id.btnMI1031, "STOK_TRANSFER", null},
                {R.id.btnMI1040, "SIPARIS", "Siparis260"}, {R.id.btnMI1050, "SIPARIS", "Siparis250"},
                {R.id.btnMI9010, "DB_ENTEGRE", null}, {R.id.btnTopluTahsilat, "SEVKIYAT_TAHSILAT", null},
                {R.id.btnSevkiyatSorgu, "RPR_SEVKIYAT", null}};
        for (Object[] d : dugmeler) {
            assertTrue(menu.findViewById((Integer) d[0]).isEnabled());
            Ekran.tikla(menu, (Integer) d[0]);
            Intent i = shadowOf(menu).getNextStartedActivity();
            assertEquals("com.gardelor.pumadroid_t7." + d[1], i.getAction());
            assertNotNull(Ekran.ctx().getPackageManager().resolveActivity(i, 0));
            assertEquals(bugunSayi(), i.getLongExtra("sevkiyat.tarih", 0));
            assertEquals(2, i.getIntExtra("sevkiyat.sevkno", -1));
            assertEquals(2L, i.getLongExtra("sevkiyat.guzergahid", 0));
            assertEquals("surucu", i.getStringExtra("pda.kullanici_adi"));
            if (d[2] != null) assertEquals(d[2], i.getStringExtra("siparis.tip"));
        }
    }

    @Test
    public void guzergahYokkenDugmeEkraniGuzergahsizAcar() throws Exception {
        SQLiteDatabase db = new DBLocal(Ekran.ctx()).getWritableDatabase();
        db.delete("Guzergah", null, null);
        db.close();
        Activity menu = menu();
        Ekran.tikla(menu, R.id.btnMI9010);
        Intent i = shadowOf(menu).getNextStartedActivity();
        assertEquals("com.gardelor.pumadroid_t7.DB_ENTEGRE", i.getAction());
        assertFalse(i.hasExtra("sevkiyat.guzergahid"));
    }

    @Test
    public void menuParametresiAcikDegilseDugmeKapalidir() throws Exception {
        Ekran.prm("mnu.1010", "0");
        Ekran.prm("mnu.1050", "");
        Activity menu = menu();
        for (int id : new int[] {R.id.btnMI1010, R.id.btnTopluTahsilat, R.id.btnSevkiyatSorgu, R.id.btnMI1050})
            assertFalse(menu.findViewById(id).isEnabled());
        assertTrue(menu.findViewById(R.id.btnMI1040).isEnabled());
    }

    // ---- J5 araç kilometre

    private static Dialog kmDialog(Activity menu) {
        Ekran.tikla(menu, R.id.btnAracKilometre);
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the field, types the digits on DlgNumeric's keys and presses OK. */
    private static void sayiGir(View alan, String rakamlar) {
        alan.performClick();
        bosta();
        Dialog num = ShadowDialog.getLatestDialog();
        for (char c : rakamlar.toCharArray())
            num.findViewById(num.getContext().getResources().getIdentifier("btnKey" + c, "id", Ekran.ctx().getPackageName())).performClick();
        num.findViewById(R.id.btnOK).performClick();
        bosta();
    }

    @Test
    public void kilometreKaydedilirVeEntegrasyonlaGonderilir() throws Exception {
        Activity menu = menu();
        Dialog dlg = kmDialog(menu);
        assertEquals("0", metin(dlg.findViewById(R.id.txtGidis)));
        sayiGir(dlg.findViewById(R.id.txtGidis), "12345");
        sayiGir(dlg.findViewById(R.id.txtDonus), "12410");
        assertEquals("12,345", metin(dlg.findViewById(R.id.txtGidis)));
        ((EditText) dlg.findViewById(R.id.txtAciklama)).setText("Lastik");
        dlg.findViewById(R.id.btnKaydet).performClick();
        bosta();
        assertFalse(dlg.isShowing());

        SQLiteDatabase db = new DBLocal(Ekran.ctx()).getReadableDatabase();
        AracKilometre km = new AracKilometre(db, bugun(), 1);
        db.close();
        assertEquals(12345.0, km.getGidis(), 0);
        assertEquals(12410.0, km.getDonus(), 0);
        assertEquals("Lastik", km.getAciklama());
        assertFalse(km.getEntegrasyon());

        dlg = kmDialog(menu);
        assertEquals("12,410", metin(dlg.findViewById(R.id.txtDonus)));
        assertEquals("Lastik", metin(dlg.findViewById(R.id.txtAciklama)));
        dlg.findViewById(R.id.btnKapat).performClick();
        bosta();

        // Veri Entegre Et, opened from the menu
        Ekran.tikla(menu, R.id.btnMI9010);
        final Activity ent = Ekran.ac(shadowOf(menu).getNextStartedActivity());
        Ekran.tikla(ent, R.id.btnVeriEntegreEt);
        bekle(() -> !sunucu.sunucu.kayitlar("AracKilometre").isEmpty() && ShadowAlertDialog.getLatestAlertDialog() != null);
        String ham = sunucu.sunucu.kayitlar("AracKilometre").get(0);
        assertTrue(ham, ham.contains(".SevkNo=1;") && ham.contains(".Gidis=12345.0;") && ham.contains(".Donus=12410.0;") && ham.contains(".Aciklama=Lastik;"));
    }

    @Test
    public void gonderilmisKilometreDegistirilemez() throws Exception {
        SQLiteDatabase db = new DBLocal(Ekran.ctx()).getWritableDatabase();
        AracKilometre km = new AracKilometre(db, bugun(), 1);
        km.setGidis(500.0);
        km.setEntegrasyon(true);
        km.Save(db);
        db.close();

        Dialog dlg = kmDialog(menu());
        assertEquals("500", metin(dlg.findViewById(R.id.txtGidis)));
        for (int id : new int[] {R.id.txtGidis, R.id.txtDonus, R.id.txtAciklama, R.id.btnKaydet})
            assertFalse(dlg.findViewById(id).isEnabled());
        assertTrue(dlg.findViewById(R.id.btnKapat).isEnabled());
    }

    // ---- J6 stok durum

    private static Islem islem(String ref, String kod, long cariID, String cariKod, long stokID, String stokKod, double miktar, double tutar) {
        Islem i = new Islem(ref);
        i.setKod(kod);
        i.setIsim(kod);
        i.setTarih(bugun());
        i.setKayitTip("Sevkiyat1");
        i.setGuzergahID(1L);
        i.setGuzergahKod("G01");
        i.setCariID(cariID);
        i.setCariKod(cariKod);
        i.setStokID(stokID);
        i.setStokKod(stokKod);
        i.setMiktar1(miktar);
        i.setBirim1("ADET");
        i.setMiktar2(miktar);
        i.setBirim2("ADET");
        i.setFiyat(tutar / miktar);
        i.setTutar(tutar);
        i.setGC(kod.equals("StkHrk420") ? "Giris" : "Cikis");
        i.setBA(kod.equals("StkHrk420") ? "Alacak" : "Borc");
        i.setKayitZamani(new Date());
        return i;
    }

    @Test
    public void stokDurumSifirOlmayanStoklariBirimVeMiktarlaListeler() throws Exception {
        SQLiteDatabase db = new DBLocal(Ekran.ctx()).getWritableDatabase();
        islem("R1", "StkHrk410", 101, "B001", 501, "S001", 20, 200).Save(db);   // 200 -> 180
        islem("R2", "StkHrk410", 101, "B001", 503, "S003", 150, 1875).Save(db); // 150 -> 0
        db.close();

        Activity menu = menu();
        Ekran.tikla(menu, R.id.btnStokDurum);
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Stok Durum Listesi", shadowOf(dlg).getTitle().toString());
        ListView lst = (ListView) shadowOf(dlg).getView();
        ListAdapter adp = lst.getAdapter();
        List<String> satirlar = new ArrayList<>();
        for (int i = 0; i < adp.getCount(); i++) {
            View v = adp.getView(i, null, lst);
            satirlar.add(metin(v.findViewById(R.id.txtStokIsim)) + "|" + metin(v.findViewById(R.id.txtStokBirim)) + "|" + metin(v.findViewById(R.id.txtMevcut)));
        }
        assertEquals(List.of("Ekmek 250 g|ADET|180", "Tam Buğday Ekmeği|ADET|100", "Kek 200 g|ADET|60"), satirlar);
    }

    // ---- J7/J8 toplu bayi fişi

    private static void bayiIslemleri() {
        SQLiteDatabase db = new DBLocal(Ekran.ctx()).getWritableDatabase();
        islem("R1", "StkHrk410", 101, "B001", 501, "S001", 10, 100).Save(db);
        islem("R2", "StkHrk410", 102, "B002", 502, "S002", 4, 60).Save(db);
        islem("R3", "StkHrk420", 102, "B002", 502, "S002", 1, 15).Save(db);
        Islem diger = islem("R4", "StkHrk410", 104, "B004", 501, "S001", 3, 30); // other route
        diger.setGuzergahID(2L);
        diger.Save(db);
        db.close();
    }

    private static Dialog fisDialog(Activity menu) {
        Ekran.tikla(menu, R.id.btnBayiFisToplu);
        return ShadowDialog.getLatestDialog();
    }

    private static List<CheckBox> bayilar(Dialog dlg) {
        ListView lsv = dlg.findViewById(R.id.lsvCari);
        List<CheckBox> l = new ArrayList<>();
        for (int i = 0; i < lsv.getAdapter().getCount(); i++)
            l.add((CheckBox) lsv.getAdapter().getView(i, null, lsv));
        return l;
    }

    /** Presses Fiş Bas and waits until the progress dialog, if any, is gone. */
    private static void fisBas(Dialog dlg) throws Exception {
        Dialog once = ShadowDialog.getLatestDialog();
        dlg.findViewById(R.id.btnFisBas).performClick();
        bosta();
        final Dialog pd = ShadowDialog.getLatestDialog();
        if (pd != once) bekle(() -> !pd.isShowing());
    }

    /** Waits until the printer stand-in holds n receipts, each written to its final cut. */
    private void fisleriBekle(final int n) throws Exception {
        bekle(() -> {
            try {
                byte[][] f = sunucu.fisler();
                if (f.length != n) return false;
                for (byte[] b : f)
                    if (!new String(b, StandardCharsets.ISO_8859_1).endsWith("\u001dV\u0000")) return false;
                return true;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    private static int say(String metin, String parca) {
        int n = 0;
        for (int i = metin.indexOf(parca); i >= 0; i = metin.indexOf(parca, i + 1)) n++;
        return n;
    }

    @Test
    public void bayiFisleriSeciliBayilerIcinYaziciyaGider() throws Exception {
        bayiIslemleri();
        Activity menu = menu();
        Dialog dlg = fisDialog(menu);
        List<CheckBox> bayi = bayilar(dlg);
        List<String> isim = new ArrayList<>();
        for (CheckBox c : bayi) {
            isim.add(c.getText().toString());
            assertTrue(c.isChecked());
        }
        isim.sort(null);
        assertEquals(List.of("B001", "B002"), isim);

        // one copy each
        ((EditText) dlg.findViewById(R.id.txtYaziciIP)).setText(Sunucu.HOST);
        ((CheckBox) dlg.findViewById(R.id.chkDetay)).setChecked(true);
        fisBas(dlg);
        fisleriBekle(2);
        String fisler = new String(sunucu.fisler()[0], StandardCharsets.ISO_8859_1) + new String(sunucu.fisler()[1], StandardCharsets.ISO_8859_1);
        assertEquals(1, say(fisler, "YILDIZ MARKET"));
        assertEquals(1, say(fisler, "GUNES BAKKAL"));
        assertTrue(fisler, fisler.contains("Ekmek 250 g (ADET)"));
        assertEquals(2, say(fisler, "\u001dV\u0000"));
        assertEquals(Sunucu.HOST, Ekran.prm("fis.yazici_ip"));
        dlg.findViewById(R.id.btnKapat).performClick();
        bosta();

        // two copies of the one still ticked; the address comes back from fis.yazici_ip
        dlg = fisDialog(menu);
        assertEquals(Sunucu.HOST, metin(dlg.findViewById(R.id.txtYaziciIP)));
        for (CheckBox c : bayilar(dlg))
            if (c.getText().toString().equals("B002")) c.performClick();
        ((CheckBox) dlg.findViewById(R.id.chkCiftNusha)).setChecked(true);
        fisBas(dlg);
        fisleriBekle(3);
        String fis = new String(sunucu.fisler()[2], StandardCharsets.ISO_8859_1);
        assertEquals(2, say(fis, "YILDIZ MARKET"));
        assertEquals(2, say(fis, "\u001dV\u0000"));
        assertEquals(0, say(fis, "GUNES BAKKAL"));
    }

    @Test
    public void seciliBayiYoksaVeyaAdresBossaFisGitmez() throws Exception {
        bayiIslemleri();
        Dialog dlg = fisDialog(menu());
        ((EditText) dlg.findViewById(R.id.txtYaziciIP)).setText("");
        fisBas(dlg);
        assertEquals("", Ekran.prm("fis.yazici_ip"));

        ((EditText) dlg.findViewById(R.id.txtYaziciIP)).setText(Sunucu.HOST);
        for (CheckBox c : bayilar(dlg)) c.performClick();
        fisBas(dlg);
        assertEquals(0, sunucu.fisler().length);
        assertEquals("", Ekran.prm("fis.yazici_ip"));
    }
}
