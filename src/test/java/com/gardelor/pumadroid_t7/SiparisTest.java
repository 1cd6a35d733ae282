/*
 * Robolectric tests for the order screen. Each test opens SIPARIS with the extras the menu would
 * pass, loads the stock lines, edits them through the views of the rendered list, then checks what
 * the screen shows, what the local Islem and IslemBilgi tables hold, and what the server received
 * after integration. The app runs loading and saving behind a ProgressDialog off the main thread,
 * so the helpers poll that dialog and idle the main looper before they look at the views. The tall
 * screen qualifier lets every line be laid out at once, which satir and satirlar depend on,
 * because they read the list's child views.
 */
package com.gardelor.pumadroid_t7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.gardelor.pumadroid_t7.Ekran.sorgu;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gardelor.pumadroid_t7.lib.DBLocal;
import com.gardelor.pumadroid_t7.lib.Parametre;
import com.gardelor.pumadroid_t7.lib.ParametreList;
import com.gardelor.pumadroid_t7.lib.etc_tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** ActSiparis: J37 load, J38 edit a line, J39 save and upload, J40 listing, J41 counter mode. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class SiparisTest {
    private Sunucu sunucu;

    @Before
    public void hazirla() throws Throwable {
        // The device's identity, which a device always has (host's part).
        Settings.Secure.putString(Ekran.ctx().getContentResolver(), Settings.Secure.ANDROID_ID, "cihaz08");
        // Comes after ANDROID_ID is set, because the reset request sends etc_tools.CihazID along
        // with it.
        sunucu = new Sunucu().sifirla();
    }

    @After
    public void kapat() {
        sunucu.close();
    }

    /** SIPARIS with the extras ActMenu's MenuBtnListener puts: the login bundle and the menu's keys. */
    private static Activity siparis(String tip) throws Exception {
        // Every pda.% and ytk.% parameter stored locally goes into the bundle as a string.
        Bundle b = new Bundle();
        SQLiteDatabase db = new DBLocal(Ekran.ctx()).getReadableDatabase();
        for (Parametre p : new ParametreList(db, "Kod like 'pda.%' or Kod like 'ytk.%'", "").getList())
            b.putString(p.getKod(), p.getDeger());
        // Closed before the activity starts, so this helper's handle is not left open during the
        // test.
        db.close();
        b.putString("siparis.tip", tip);
        // The order date is today at midnight as a long; the sequence number is 0 and the route id
        // is 1.
        b.putLong("sevkiyat.tarih", etc_tools.DateToLong(bugun().getTime()));
        b.putInt("sevkiyat.sevkno", 0);
        b.putLong("sevkiyat.guzergahid", 1L);
        return Ekran.ac(new Intent("com.gardelor.pumadroid_t7.SIPARIS").putExtras(b));
    }

    private static Calendar bugun() {
        Calendar c = Calendar.getInstance();
        // The six-argument set does not touch milliseconds, so they are cleared on the next line
        // to get an exact midnight.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the app's ProgressDialog job has closed its dialog, then lets the listeners run. */
    private static void bekle(Dialog d) throws Exception {
        // Gives the background job 30 s; polling every 20 ms lets it make progress, and idling
        // runs whatever it posts.
        long son = System.currentTimeMillis() + 30000;
        while (d.isShowing()) {
            if (System.currentTimeMillis() > son) throw new IllegalStateException("dialog did not close");
            Thread.sleep(20);
            idle();
        }
        // One last idle after the dialog closes runs the listeners queued by its dismissal.
        idle();
    }

    private static void yukle(Activity act) throws Exception {
        Ekran.tikla(act, R.id.btnYukle);
        // The latest dialog right after the click is taken to be the load's progress dialog.
        bekle(ShadowDialog.getLatestDialog());
    }

    /** Kaydet: the save job, then the reload its dialog starts. */
    private static void kaydet(Activity act) throws Exception {
        Ekran.tikla(act, R.id.btnKaydet);
        // Saving shows its own dialog, and on closing it may start a reload with a new one. The
        // test waits for the second only if it is a different object, which means a reload really
        // started.
        Dialog kayit = ShadowDialog.getLatestDialog();
        bekle(kayit);
        Dialog yukleme = ShadowDialog.getLatestDialog();
        if (yukleme != kayit) bekle(yukleme);
    }

    private static void sec(Activity act, int spinner, String metin) {
        Spinner spn = act.findViewById(spinner);
        for (int i = 0; i < spn.getAdapter().getCount(); i++)
            if (spn.getAdapter().getItem(i).equals(metin)) {
                // Idling lets the spinner's selection listener run before the caller reads the
                // screen.
                spn.setSelection(i);
                idle();
                return;
            }
        // The failure message lists what the spinner does offer.
        throw new AssertionError(metin + " not in " + liste(spn));
    }

    private static List<String> liste(Spinner spn) {
        List<String> l = new ArrayList<>();
        // The cast requires the spinner adapters to hold Strings.
        for (int i = 0; i < spn.getAdapter().getCount(); i++) l.add((String) spn.getAdapter().getItem(i));
        return l;
    }

    private static View satir(Activity act, int i) {
        ListView lst = act.findViewById(R.id.lstSiparis);
        // The index is turned into a child position relative to the first visible row; a row that
        // is not laid out comes back null.
        return lst.getChildAt(i - lst.getFirstVisiblePosition());
    }

    private static String yazi(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Each shown line as "name | quantity | [criteria, ticked with +]". */
    private static List<String> satirlar(Activity act) {
        ListView lst = act.findViewById(R.id.lstSiparis);
        List<String> l = new ArrayList<>();
        // Walks the adapter count but reads child views, so every line must be on screen; the tall
        // qualifier makes sure of that.
        for (int i = 0; i < lst.getAdapter().getCount(); i++) {
            View s = satir(act, i);
            StringBuilder k = new StringBuilder();
            GridView grd = s.findViewById(R.id.grdKriter);
            for (int j = 0; j < grd.getChildCount(); j++) {
                CheckBox chk = (CheckBox) grd.getChildAt(j);
                // Example: the criteria Az pişmiş, Çok pişmiş and Dilimli with only the last one
                // ticked give "Az pişmiş,Çok pişmiş,+Dilimli".
                k.append(j > 0 ? "," : "").append(chk.isChecked() ? "+" : "").append(chk.getText());
            }
            l.add(yazi(s, R.id.lblStok) + " | " + yazi(s, R.id.lblMiktar) + " | [" + k + "]");
        }
        return l;
    }

    /** Clicks the quantity, presses the keypad's keys and OK. */
    private static void miktar(Activity act, int i, String tuslar) {
        satir(act, i).findViewById(R.id.lblMiktar).performClick();
        idle();
        Dialog dlg = ShadowDialog.getLatestDialog();
        int[] rakam = {R.id.btnKey0, R.id.btnKey1, R.id.btnKey2, R.id.btnKey3, R.id.btnKey4,
                R.id.btnKey5, R.id.btnKey6, R.id.btnKey7, R.id.btnKey8, R.id.btnKey9};
        // Each char picks a key: 'C' is clear, and a digit indexes rakam by its value, so "12"
        // presses 1, then 2. Any other char throws ArrayIndexOutOfBoundsException.
        for (char c : tuslar.toCharArray())
            dlg.findViewById(c == 'C' ? R.id.btnKeyC : rakam[c - '0']).performClick();
        dlg.findViewById(R.id.btnOK).performClick();
        idle();
    }

    private static void kriter(Activity act, int i, String kriter) {
        GridView grd = satir(act, i).findViewById(R.id.grdKriter);
        for (int j = 0; j < grd.getChildCount(); j++)
            if (((CheckBox) grd.getChildAt(j)).getText().toString().equals(kriter)) {
                // A click toggles the box, so calling this twice for the same criterion unticks
                // it.
                grd.getChildAt(j).performClick();
                idle();
                return;
            }
        throw new AssertionError(kriter);
    }

    private static void dugme(Activity act, int i, int id) {
        satir(act, i).findViewById(id).performClick();
        idle();
    }

    private static void saat(Activity act, int i, int saat, int dakika) {
        satir(act, i).findViewById(R.id.lblTeslimZamani).performClick();
        idle();
        // The quantity's time label opens a TimePickerDialog; it is set in 24-hour values and
        // confirmed.
        TimePickerDialog dlg = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dlg.updateTime(saat, dakika);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void cariVeDepolarSiparisTipineGoreListelenir() throws Exception {
        // The customer list depends on the order type; the integration button stays hidden for 250
        // and shows for 270.
        Activity act = siparis("Siparis250");
        assertEquals(Arrays.asList("Ay Büfe", "Deniz Market", "Güneş Bakkal", "Liman Kafe", "Veli Bakkal", "Yıldız Market"),
                liste(act.findViewById(R.id.spnCari)));
        assertEquals(Arrays.asList("Merkez Depo", "Şube Depo"), liste(act.findViewById(R.id.spnDepo)));
        assertEquals(View.INVISIBLE, act.findViewById(R.id.btnEntegrasyon).getVisibility());

        act = siparis("Siparis260");
        assertEquals(Arrays.asList("Ali Sürücü"), liste(act.findViewById(R.id.spnCari)));
        assertEquals(Arrays.asList("Merkez Depo", "Şube Depo"), liste(act.findViewById(R.id.spnDepo)));

        act = siparis("Siparis270");
        assertEquals(Arrays.asList("Tezgah Satış"), liste(act.findViewById(R.id.spnCari)));
        assertEquals(View.VISIBLE, act.findViewById(R.id.btnEntegrasyon).getVisibility());
    }

    @Test
    public void yukleFiyatliStoklariGurupBirimVeKriterleriyleListeler() throws Exception {
        // Ay Büfe's price of Poğaça ends today: it covers the order date, not the delivery date.
        Calendar gece = bugun();
        // Ends at 23:00 today, after the midnight order date, so the price still applies.
        gece.set(Calendar.HOUR_OF_DAY, 23);
        SQLiteDatabase db = new DBLocal(Ekran.ctx()).getWritableDatabase();
        db.execSQL("update Fiyat set Bitis=? where StokKod='S004' and CariKod='B003'", new Object[]{etc_tools.DateToLong(gece.getTime())});
        db.close();

        Activity act = siparis("Siparis250");
        yukle(act);
        // The groups come in alphabetical order, and the first group is shown after loading.
        assertEquals(Arrays.asList("Ekmek", "Paketli Ürün", "Unlu Mamul"), liste(act.findViewById(R.id.spnStokGurup)));
        assertEquals(Arrays.asList("Ekmek 250 g | 0 ADET | [Az pişmiş,Çok pişmiş,Dilimli]",
                "Ekmek 250 g | 0 KOLI | [Az pişmiş,Çok pişmiş,Dilimli]",
                "Tam Buğday Ekmeği | 0 ADET | []"), satirlar(act));
        // The criteria grid is one 60 px row per three criteria (fixed numColumns).
        assertEquals(60, satir(act, 0).findViewById(R.id.grdKriter).getHeight());
        // A stock with no criteria gets a grid of height 0.
        assertEquals(0, satir(act, 2).findViewById(R.id.grdKriter).getHeight());
        // Switching the group reloads the list with that group's lines only.
        sec(act, R.id.spnStokGurup, "Unlu Mamul");
        assertEquals(Arrays.asList("Simit | 0 KOLI | [Bol susamlı]"), satirlar(act));

        // The vehicle's own order needs no price.
        act = siparis("Siparis260");
        // Type 260 also lists Poğaça, which has no price for the chosen customer.
        yukle(act);
        sec(act, R.id.spnStokGurup, "Unlu Mamul");
        assertEquals(Arrays.asList("Simit | 0 KOLI | [Bol susamlı]", "Poğaça | 0 ADET | []"), satirlar(act));
        // Simit's grid, laid out again, still shows its own criteria after Poğaça's grid was made.
        satir(act, 0).findViewById(R.id.grdKriter).requestLayout();
        idle();
        assertEquals("Simit | 0 KOLI | [Bol susamlı]", satirlar(act).get(0));
    }

    @Test
    public void satirMiktarSaatAciklamaKriterEkleCikar() throws Exception {
        Activity act = siparis("Siparis250");
        yukle(act);
        miktar(act, 0, "12");
        saat(act, 0, 9, 30);
        satir(act, 0).findViewById(R.id.lblAciklama).performClick();
        idle();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dlg).getView()).setText("1234567890123456789012345678901234567890123456789012345");
        // The 55-char note is shown cut to its first 50 chars after "Açıklama : ".
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        kriter(act, 0, "Dilimli");
        assertEquals("Ekmek 250 g | 12 ADET | [Az pişmiş,Çok pişmiş,+Dilimli]", satirlar(act).get(0));
        assertEquals("Saat 09:30", yazi(satir(act, 0), R.id.lblTeslimZamani));
        assertEquals("Açıklama : 12345678901234567890123456789012345678901234567890", yazi(satir(act, 0), R.id.lblAciklama));

        // Ekle inserts a copy below, marked "> ", with quantity 0 and no ticks but the same
        // delivery time.
        dugme(act, 0, R.id.btnEkle);
        assertEquals(Arrays.asList("Ekmek 250 g | 12 ADET | [Az pişmiş,Çok pişmiş,+Dilimli]",
                "> Ekmek 250 g | 0 ADET | [Az pişmiş,Çok pişmiş,Dilimli]",
                "Ekmek 250 g | 0 KOLI | [Az pişmiş,Çok pişmiş,Dilimli]",
                "Tam Buğday Ekmeği | 0 ADET | []"), satirlar(act));
        assertEquals("Saat 09:30", yazi(satir(act, 1), R.id.lblTeslimZamani));
        miktar(act, 1, "5");
        // Cikar deletes row 0, so the copy with 5 moves up and loses its "> " mark.
        dugme(act, 0, R.id.btnCikar);
        assertEquals(Arrays.asList("Ekmek 250 g | 5 ADET | [Az pişmiş,Çok pişmiş,Dilimli]",
                "Ekmek 250 g | 0 KOLI | [Az pişmiş,Çok pişmiş,Dilimli]",
                "Tam Buğday Ekmeği | 0 ADET | []"), satirlar(act));
        // The last line of a stock and unit stays, with its quantity zeroed.
        dugme(act, 0, R.id.btnCikar);
        assertEquals("Ekmek 250 g | 0 ADET | [Az pişmiş,Çok pişmiş,Dilimli]", satirlar(act).get(0));
        // The line is cleared, not deleted, so the count stays at three.
        assertEquals(3, satirlar(act).size());
    }

    @Test
    public void kaydetSiparisYazarSilinenVeSifirSatirlariAtarVeEntegreEder() throws Exception {
        Ekran.baslat();
        Activity act = siparis("Siparis250");
        // Şube Depo is DepoID 3 and sequence 2 in the stored lines below.
        sec(act, R.id.spnDepo, "Şube Depo");
        sec(act, R.id.spnSevkNo, "2");
        yukle(act);
        // Row 0 gets 12 ADET and two ticks, clicked in the reverse of their list order; its copy
        // gets 3 ADET at 10:00; the KOLI line gets 2.
        miktar(act, 0, "12");
        kriter(act, 0, "Çok pişmiş");
        kriter(act, 0, "Az pişmiş");
        dugme(act, 0, R.id.btnEkle);
        miktar(act, 1, "3");
        saat(act, 1, 10, 0);
        miktar(act, 2, "2");
        kaydet(act);

        // Miktar2 holds the quantity in the base unit: 2 KOLI is stored as 24.
        assertEquals(Arrays.asList("S001|ADET|12|12|120", "S001|ADET|3|3|30", "S001|KOLI|2|24|228"),
                sorgu("select StokKod,Birim1,Miktar1,Miktar2,Tutar from Islem where Kod='Siparis250' and KayitTip='Siparis2'"
                        + " and CariID=103 and DepoID=3 and EvrakTip='Siparis' order by Birim1,Miktar1 desc"));
        // BilgiNo follows the order of the criteria list, not the click order: Az pişmiş is 1 even
        // though it was ticked second.
        assertEquals(Arrays.asList("1|Az pişmiş", "2|Çok pişmiş"), sorgu("select BilgiNo,BilgiDeger from IslemBilgi"
                + " where BilgiTip='StokKriter' order by BilgiNo"));
        // The reload shows the stored lines.
        assertEquals(Arrays.asList("Ekmek 250 g | 12 ADET | [+Az pişmiş,+Çok pişmiş,Dilimli]",
                "> Ekmek 250 g | 3 ADET | [Az pişmiş,Çok pişmiş,Dilimli]",
                "Ekmek 250 g | 2 KOLI | [Az pişmiş,Çok pişmiş,Dilimli]",
                "Tam Buğday Ekmeği | 0 ADET | []"), satirlar(act));
        // The copy's delivery time survives the save and the reload.
        assertEquals("Saat 10:00", yazi(satir(act, 1), R.id.lblTeslimZamani));

        // Drops the 3 ADET copy, clears the KOLI line with 'C' and unticks Az pişmiş; on saving,
        // the zero line is not stored.
        dugme(act, 1, R.id.btnCikar);
        miktar(act, 1, "C");
        kriter(act, 0, "Az pişmiş");
        kaydet(act);
        assertEquals(Arrays.asList("S001|ADET|12"), sorgu("select StokKod,Birim1,Miktar1 from Islem where Kod like 'Siparis%'"));
        // The remaining criterion is renumbered to 1.
        assertEquals(Arrays.asList("1|Çok pişmiş"), sorgu("select BilgiNo,BilgiDeger from IslemBilgi"));

        Activity ent = Ekran.ac(new Intent("com.gardelor.pumadroid_t7.DB_ENTEGRE"));
        AlertDialog sonuc = DBEntegreTest.calistir(ent, R.id.btnVeriEntegreEt);
        assertEquals("İşlem başarıyla tamamlandı.", shadowOf(sonuc).getMessage().toString());
        List<String> kayit = sunucu.sunucu.kayitlar("Siparis");
        assertEquals(1, kayit.size());
        // The server record carries type 250, the chosen depot and sequence, and an empty second
        // criterion slot.
        for (String alan : new String[]{".Tip=250;", ".SevkNo=2;", ".CariID=103;", ".DepoID=3;", ".StokID=501;",
                ".Miktar=12.0;", ".Birim=ADET;", ".StokKriter1=Çok pişmiş;", ".StokKriter2=;"})
            assertTrue(kayit.get(0), kayit.get(0).contains(alan));
    }

    @Test
    public void entegreSatirDegistirilemez() throws Exception {
        Activity act = siparis("Siparis250");
        yukle(act);
        miktar(act, 0, "4");
        kaydet(act);
        SQLiteDatabase db = new DBLocal(Ekran.ctx()).getWritableDatabase();
        // Marks every stored line as already integrated; the reload then has to lock those lines.
        db.execSQL("update Islem set Entegrasyon=1");
        db.close();
        yukle(act);

        View s = satir(act, 0);
        // Every edit control of the locked line is disabled, including its criteria boxes.
        for (int id : new int[]{R.id.lblMiktar, R.id.lblTeslimZamani, R.id.lblAciklama, R.id.btnEkle, R.id.btnCikar})
            assertFalse(act.getResources().getResourceEntryName(id), s.findViewById(id).isEnabled());
        assertFalse(((GridView) s.findViewById(R.id.grdKriter)).getChildAt(0).isEnabled());
        // Row 1 was never saved, so it stays editable.
        assertTrue(satir(act, 1).findViewById(R.id.lblMiktar).isEnabled());
        Dialog once = ShadowDialog.getLatestDialog();
        s.findViewById(R.id.lblMiktar).performClick();
        idle();
        // Clicking the disabled quantity opens no keypad: the latest dialog is still the one from
        // before.
        assertSame(once, ShadowDialog.getLatestDialog());
        assertEquals("Ekmek 250 g | 4 ADET | [Az pişmiş,Çok pişmiş,Dilimli]", satirlar(act).get(0));
    }

    @Test
    public void dokumKayitliSatirlariGurupVeKriterleriyleGosterir() throws Exception {
        Activity act = siparis("Siparis250");
        yukle(act);
        miktar(act, 0, "12");
        kriter(act, 0, "Dilimli");
        kriter(act, 0, "Az pişmiş");
        sec(act, R.id.spnStokGurup, "Unlu Mamul");
        miktar(act, 0, "1");
        kriter(act, 0, "Bol susamlı");
        // Two groups are saved: Ekmek with 12 ADET and two ticks, and Unlu Mamul with 1 KOLI of
        // Simit.
        kaydet(act);
        // Simit has no KOLI price: the base unit's price applies to Miktar2 (20 ADET a KOLI).
        assertEquals(Arrays.asList("20|1|250"), sorgu("select Miktar2,HesapBirim2,Tutar from Islem where StokKod='S003'"));

        // The listing is built by hand from the intent the click started, so the test can see its
        // progress dialog before it starts.
        Ekran.tikla(act, R.id.btnDokum);
        // The listing loads behind its progress dialog, off the main thread.
        org.robolectric.android.controller.ActivityController<ActSiparisDokum> ctl =
                org.robolectric.Robolectric.buildActivity(ActSiparisDokum.class, shadowOf(act).getNextStartedActivity()).create();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Activity dokum = ctl.start().postCreate(null).resume().visible().get();
        bekle(ShadowDialog.getLatestDialog());
        ExpandableListView elv = ((ActSiparisDokum) dokum).getExpandableListView();
        // One group per stock group that has saved lines.
        assertEquals(2, elv.getExpandableListAdapter().getGroupCount());
        elv.expandGroup(0);
        elv.expandGroup(1);
        idle();
        // The expected text has time 00:00 because no delivery time was set, and the ticked
        // criteria joined by ", " in list order.
        String metin = Ekran.metin(dokum);
        assertTrue(metin, metin.contains("lblStokGurup: Ekmek\nlblStok: Ekmek 250 g\nlblMiktar: 12 ADET\n"
                + "lblTeslimZamani: Saat 00:00\nlblAciklama: Açıklama : \nlblKriter: Kriterler : Az pişmiş, Dilimli\n"
                + "lblStokGurup: Unlu Mamul\nlblStok: Simit\nlblMiktar: 1 KOLI\n"));
        assertTrue(metin, metin.contains("lblKriter: Kriterler : Bol susamlı\n"));
    }

    @Test
    public void tezgahModuGiristeSiparis270AcarVeEntegrasyonaGider() throws Exception {
        // With counter mode on, logging in goes straight to the order screen with the counter
        // customer.
        Ekran.prm("pda.mod_tzgsip", "1");
        Activity giris = Ekran.baslat();
        Ekran.yaz(giris, R.id.txtKullaniciAdi, "surucu");
        Ekran.yaz(giris, R.id.txtKullaniciSifre, "1234");
        Ekran.tikla(giris, R.id.btnKullaniciGiris);
        Activity act = Ekran.izle(giris, 2000);
        assertTrue(act instanceof ActSiparis);
        assertEquals(Arrays.asList("Tezgah Satış"), liste(act.findViewById(R.id.spnCari)));
        yukle(act);
        miktar(act, 0, "7");
        kaydet(act);

        Ekran.tikla(act, R.id.btnEntegrasyon);
        Activity ent = Ekran.izle(act, 2000);
        assertTrue(ent instanceof ActDBEntegre);
        // From the counter order screen, the integration screen's shipment-update button is
        // disabled.
        assertFalse(ent.findViewById(R.id.btnSevkiyatGuncelle).isEnabled());
        DBEntegreTest.calistir(ent, R.id.btnVeriEntegreEt);
        List<String> kayit = sunucu.sunucu.kayitlar("Siparis");
        assertEquals(1, kayit.size());
        // The upload is a type 270 order for customer 201.
        assertTrue(kayit.get(0), kayit.get(0).contains(".Tip=270;") && kayit.get(0).contains(".CariID=201;"));
    }
}
