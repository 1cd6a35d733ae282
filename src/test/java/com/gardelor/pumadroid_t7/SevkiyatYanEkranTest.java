/*
 * Exercises the route side screens end to end under Robolectric. Each test opens a screen with the
 * same bundle the menu builds, drives it by tapping views and typing on the numeric keypad dialog,
 * and then checks the widgets and the Islem rows the screen wrote to the local database. Screens
 * and edits show progress dialogs that worker threads dismiss, so most actions are followed by
 * bekle, which polls until the latest dialog closes while idling the main looper. The state shared
 * across steps is the local database and the Sunucu reset in seed. The last test uploads through
 * the integration screen, then checks what Sunucu received and that uploaded rows no longer accept
 * edits.
 */
package com.gardelor.pumadroid_t7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gardelor.pumadroid_t7.lib.DBLocal;
import com.gardelor.pumadroid_t7.lib.Islem;
import com.gardelor.pumadroid_t7.lib.IslemList;
import com.gardelor.pumadroid_t7.lib.Parametre;
import com.gardelor.pumadroid_t7.lib.ParametreList;
import com.gardelor.pumadroid_t7.lib.etc_tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Route side screens opened from the menu with the seed data: J30 bulk collection, J31/J32
 * expenses, J33/J34 vehicle load, J35/J36 depot transfer, and the upload of their records.
 */
@RunWith(RobolectricTestRunner.class)
public class SevkiyatYanEkranTest {

    /**
     * Keypad button ids indexed by digit value, so sayi can pick a key with c - '0'.
     */
    private static final int[] TUS = {R.id.btnKey0, R.id.btnKey1, R.id.btnKey2, R.id.btnKey3, R.id.btnKey4,
            R.id.btnKey5, R.id.btnKey6, R.id.btnKey7, R.id.btnKey8, R.id.btnKey9};

    /**
     * Reset in seed and closed in kapat; the upload test reads the records it received through its
     * sunucu field.
     */
    private Sunucu sunucu;
    /**
     * Midnight of the current day in the default time zone; passed as the route day and compared
     * with stored Tarih values through DateToLong.
     */
    private Date bugun;

    @Before
    public void seed() throws Throwable {
        // a device has an id; the host's part
        Settings.Secure.putString(Ekran.ctx().getContentResolver(), Settings.Secure.ANDROID_ID, "cihaz7");
        // Keeps the object sifirla returns, so that kapat closes that same object.
        sunucu = new Sunucu().sifirla();
        Calendar cal = Calendar.getInstance();
        // set(y, m, d, h, m, s) leaves MILLISECOND as it was, so the next line clears it
        // separately; without that, bugun would carry the milliseconds of the current time.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        bugun = cal.getTime();
    }

    @After
    public void kapat() {
        // Runs after every test, whether it passed or failed.
        sunucu.close();
    }

    // ---- helpers ----

    /** The screen opened as ActMenu's MenuBtnListener opens it: login bundle, day, sevk 1, route G01. */
    private Activity ekran(String action) throws Exception {
        // Copies each parameter whose Kod starts with pda. or ytk. into the bundle, keyed by its
        // Kod. In SQLite LIKE, % is the only wildcard here, so the dot matches literally.
        Bundle b = new Bundle();
        SQLiteDatabase db = new DBLocal(Ekran.ctx()).getReadableDatabase();
        for (Parametre p : new ParametreList(db, "Kod like 'pda.%' or Kod like 'ytk.%'", "").getList())
            b.putString(p.getKod(), p.getDeger());
        // Closed before the screen opens, so the screen's own database access is not competing
        // with this handle.
        db.close();
        // The tests expect these values back on stored rows: GuzergahID 1, route code G01 and
        // bugun's DateToLong value.
        b.putLong("sevkiyat.tarih", etc_tools.DateToLong(bugun));
        b.putInt("sevkiyat.sevkno", 1);
        b.putLong("sevkiyat.guzergahid", 1L);
        Activity act = Ekran.ac(new Intent("com.gardelor.pumadroid_t7." + action).putExtras(b));
        // Waits for the screen's initial loading dialog, so the lists are filled when the activity
        // is returned.
        bekle();
        return act;
    }

    private static void idle() {
        // Runs every task queued on the main looper, including UI updates that worker threads
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the last progress dialog was dismissed by its worker thread. */
    private static void bekle() throws Exception {
        // Only the newest dialog is watched. If none has been shown, d is null and the loop is
        // skipped.
        Dialog d = ShadowDialog.getLatestDialog();
        // A 10 second deadline, checked every 10 ms. Idling between checks lets a dismiss that a
        // worker posted to the main thread actually run.
        long son = System.currentTimeMillis() + 10000;
        while (d != null && d.isShowing()) {
            if (System.currentTimeMillis() > son) fail("progress dialog still showing");
            Thread.sleep(10);
            idle();
        }
        // A final idle flushes whatever the dismissal posted, such as adapter refreshes.
        idle();
    }

    /** Taps the field and types the number on DlgNumeric's keys, then OK. */
    private static void sayi(View alan, String deger) throws Exception {
        // The tap must open the keypad as the newest dialog, which the assertion checks before any
        // key is pressed.
        alan.performClick();
        idle();
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        for (char c : deger.toCharArray())
            dlg.findViewById(c == '.' ? R.id.btnKeyDP : TUS[c - '0']).performClick();
        dlg.findViewById(R.id.btnOK).performClick();
        idle();
        // Confirming can start a save behind a progress dialog, so bekle waits for it before the
        // caller reads the database.
        bekle();
    }

    /** The visible list row whose view id shows the given text. */
    private static View satir(ViewGroup lst, int id, String metin) {
        // Idles first so that pending adapter changes are laid out. Only the visible children are
        // searched, and the text must match in full.
        idle();
        for (int i = 0; i < lst.getChildCount(); i++) {
            View v = lst.getChildAt(i).findViewById(id);
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(metin)) return lst.getChildAt(i);
        }
        // fail throws, so the return below is never reached.
        fail("no row " + metin);
        return null;
    }

    private static String yazi(View satir, int id) {
        return ((TextView) satir.findViewById(id)).getText().toString();
    }

    private static void sec(Spinner spn, int pos) throws Exception {
        // setSelection reaches the selection listener through the looper, so idle runs it, and
        // bekle waits for any load it starts.
        spn.setSelection(pos);
        idle();
        bekle();
    }

    /** Opens a stock group of the grid as a tap on its row does. */
    private static void grupAc(ExpandableListView lst, String grup) {
        View v = satir(lst, R.id.lblStokGurup, grup);
        // The row's flat position is converted below to a packed expandable position and then to
        // its group index.
        int pos = lst.getPositionForView(v);
        // Returns early when the group is already open, because a second click would collapse it.
        if (lst.isGroupExpanded(ExpandableListView.getPackedPositionGroup(lst.getExpandableListPosition(pos)))) return;
        lst.performItemClick(v, pos, lst.getItemIdAtPosition(pos));
        idle();
    }

    private static List<Islem> islemler(String where) {
        SQLiteDatabase db = new DBLocal(Ekran.ctx()).getReadableDatabase();
        // Rows are ordered by Kod. Tests rely on this when they read get(0) and get(1), for
        // example StkHrk310 before StkHrk340.
        List<Islem> l = new IslemList(db, where, "Kod").getList();
        db.close();
        return l;
    }

    private static String tl(double d) {
        // Two decimals, the form the screens show amounts in, so expected texts follow
        // FormatDouble's locale formatting.
        return etc_tools.FormatDouble(d, 2);
    }

    /** Whether tapping the view opened a new dialog. */
    private static boolean dialogAcar(View v) {
        // Compares dialog identity before and after the click. Only a different dialog that is
        // showing counts as opened, and it is dismissed at once so that it does not stay open over
        // later steps.
        Dialog once = ShadowDialog.getLatestDialog();
        v.performClick();
        idle();
        Dialog son = ShadowDialog.getLatestDialog();
        if (son != once && son.isShowing()) {
            son.dismiss();
            idle();
            return true;
        }
        return false;
    }

    // ---- J30 bulk collection ----

    @Test
    public void topluTahsilatKaydederGunceller0Siler() throws Exception {
        Activity act = ekran("SEVKIYAT_TAHSILAT");
        ListView lst = act.findViewById(R.id.lstTahsilatlar);
        TextView toplam = act.findViewById(R.id.lblTahsilatToplam);
        View b001 = satir(lst, R.id.lblSTCariKisaUnvan, "Yıldız Market");
        satir(lst, R.id.lblSTCariKisaUnvan, "Güneş Bakkal");
        // The adapter holds one row more than the route's three dealers.
        assertEquals(3, lst.getAdapter().getCount() - 1);
        // The dealer with CariID 101 shows a balance of 250 through CariBakiyeYazi.
        assertEquals(etc_tools.CariBakiyeYazi(250.0, "TL"), yazi(b001, R.id.lblSTCariBakiye));

        // Typing 25 creates one CarHrk210 row for dealer 101, on the credit side, tagged Sevkiyat1
        // with route id 1 and today's date.
        sayi(b001.findViewById(R.id.lblSTTahsilat), "25");
        List<Islem> l = islemler("Kod='CarHrk210' and CariID=101");
        assertEquals(1, l.size());
        assertEquals(25.0, l.get(0).getTutar(), 0.001);
        assertEquals("Alacak", l.get(0).getBA());
        assertEquals("Sevkiyat1", l.get(0).getKayitTip());
        assertEquals(1L, (long) l.get(0).getGuzergahID());
        assertEquals(etc_tools.DateToLong(bugun), etc_tools.DateToLong(l.get(0).getTarih()));
        // The footer sums the collections entered so far.
        assertEquals("Toplam Tahsilat : " + tl(25) + " TL", toplam.getText().toString());

        // receipt serial (ytk.sevkiyat_makbuz = "1")
        b001 = satir(lst, R.id.lblSTCariKisaUnvan, "Yıldız Market");
        // With ytk.sevkiyat_makbuz at "1", the serial cell opens a dialog with series and number
        // fields.
        b001.findViewById(R.id.lblSTMakbuzSNo).performClick();
        idle();
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((TextView) dlg.findViewById(R.id.txtSeri)).setText("AB");
        ((TextView) dlg.findViewById(R.id.txtNo)).setText("123");
        // Series AB and number 123 are stored as AB000123, with the number padded to six digits.
        // Evrak type becomes Makbuz on the same single row, and the cell shows the joined value.
        dlg.findViewById(R.id.btnTamam).performClick();
        idle();
        l = islemler("Kod='CarHrk210' and CariID=101");
        assertEquals(1, l.size());
        assertEquals("Makbuz", l.get(0).getEvrakTip());
        assertEquals("AB000123", l.get(0).getEvrakSeriNo());
        assertEquals("AB000123", yazi(satir(lst, R.id.lblSTCariKisaUnvan, "Yıldız Market"), R.id.lblSTMakbuzSNo));

        // update, a second dealer, then 0 deletes
        sayi(satir(lst, R.id.lblSTCariKisaUnvan, "Yıldız Market").findViewById(R.id.lblSTTahsilat), "30");
        // Typing 30 over 25 updates dealer 101's existing row instead of adding one. With 10.5 for
        // dealer 102, the total is 30 + 10.5 = 40.5.
        sayi(satir(lst, R.id.lblSTCariKisaUnvan, "Güneş Bakkal").findViewById(R.id.lblSTTahsilat), "10.5");
        l = islemler("Kod='CarHrk210' and CariID=101");
        assertEquals(1, l.size());
        assertEquals(30.0, l.get(0).getTutar(), 0.001);
        assertEquals("Toplam Tahsilat : " + tl(40.5) + " TL", toplam.getText().toString());

        // Typing 0 deletes dealer 101's row, which also empties its serial cell. Only dealer 102's
        // 10.5 is left in the total.
        sayi(satir(lst, R.id.lblSTCariKisaUnvan, "Yıldız Market").findViewById(R.id.lblSTTahsilat), "0");
        assertEquals(0, islemler("Kod='CarHrk210' and CariID=101").size());
        assertEquals(1, islemler("Kod='CarHrk210' and CariID=102").size());
        assertEquals("Toplam Tahsilat : " + tl(10.5) + " TL", toplam.getText().toString());
        assertEquals("", yazi(satir(lst, R.id.lblSTCariKisaUnvan, "Yıldız Market"), R.id.lblSTMakbuzSNo));

        // reopened: the saved collection is read back
        act = ekran("SEVKIYAT_TAHSILAT");
        // A fresh screen reads the stored amount and total back from the database.
        lst = act.findViewById(R.id.lstTahsilatlar);
        assertEquals(tl(10.5), yazi(satir(lst, R.id.lblSTCariKisaUnvan, "Güneş Bakkal"), R.id.lblSTTahsilat));
        assertEquals("Toplam Tahsilat : " + tl(10.5) + " TL",
                ((TextView) act.findViewById(R.id.lblTahsilatToplam)).getText().toString());
    }

    @Test
    public void makbuzSeriNoYalnizParametre1IseSorulur() throws Exception {
        // With the parameter at "0", tapping the serial cell opens no dialog.
        Ekran.prm("ytk.sevkiyat_makbuz", "0");
        Activity act = ekran("SEVKIYAT_TAHSILAT");
        ListView lst = act.findViewById(R.id.lstTahsilatlar);
        assertFalse(dialogAcar(satir(lst, R.id.lblSTCariKisaUnvan, "Yıldız Market").findViewById(R.id.lblSTMakbuzSNo)));

        Ekran.prm("ytk.sevkiyat_makbuz", "1");
        act = ekran("SEVKIYAT_TAHSILAT");
        lst = act.findViewById(R.id.lstTahsilatlar);
        assertTrue(dialogAcar(satir(lst, R.id.lblSTCariKisaUnvan, "Yıldız Market").findViewById(R.id.lblSTMakbuzSNo)));
        // Opening and dismissing the serial dialog writes no collection row.
        assertEquals(0, islemler("Kod='CarHrk210'").size());
    }

    // ---- J31/J32 expenses ----

    @Test
    public void masrafKaydedilirGosterilirSilinir() throws Exception {
        Activity act = ekran("SEVKIYAT_MASRAF");
        Spinner merkez = act.findViewById(R.id.spnMasMer);
        Spinner masraf = act.findViewById(R.id.spnMasraf);
        ListView lst = act.findViewById(R.id.lstMasrafIslem);
        // Position 1 in each spinner is stored by code: the centre as MM02 and the type as MS01.
        sec(merkez, 1);
        sec(masraf, 1);
        assertEquals("Dağıtım", merkez.getSelectedItem());
        assertEquals("Yakıt", masraf.getSelectedItem());
        sayi(act.findViewById(R.id.txtTutar), "45.5");
        // The amount field shows the typed value formatted to two decimals.
        assertEquals(tl(45.5), ((TextView) act.findViewById(R.id.txtTutar)).getText().toString());
        Ekran.yaz(act, R.id.txtAciklama, "Mazot");
        Ekran.tikla(act, R.id.btnMasrafKaydet);
        bekle();

        List<Islem> l = islemler("Kod='CarHrk220'");
        assertEquals(1, l.size());
        Islem m = l.get(0);
        assertEquals("MM02", m.getMasrafMerkeziKod());
        assertEquals("MS01", m.getMasrafKod());
        assertEquals(45.5, m.getTutar(), 0.001);
        assertEquals("Alacak", m.getBA());
        assertEquals("Mazot", m.getAciklama());
        assertEquals("Sevkiyat1", m.getKayitTip());
        assertEquals("G01", m.getGuzergahKod());
        assertEquals(etc_tools.DateToLong(bugun), etc_tools.DateToLong(m.getTarih()));
        View row = satir(lst, R.id.lblSMMasraf, "Yakıt");
        assertEquals("Dağıtım", yazi(row, R.id.lblSMMasMer));
        assertEquals(tl(45.5), yazi(row, R.id.lblSMTutar));
        // Delete stays disabled until a row has been chosen from the list.
        assertFalse(act.findViewById(R.id.btnMasrafSil).isEnabled());

        // tapping the row shows it, with its centre and type; Yeni clears the form
        sec(merkez, 0);
        // Both spinners are moved back to position 0, so the row tap must restore them from the
        // record.
        sec(masraf, 0);
        int pos = lst.getPositionForView(row);
        // Tapping the row loads its centre, type, description and amount into the form and enables
        // delete.
        lst.performItemClick(row, pos, lst.getItemIdAtPosition(pos));
        idle();
        assertEquals("Dağıtım", merkez.getSelectedItem());
        assertEquals("Yakıt", masraf.getSelectedItem());
        assertEquals("Mazot", ((TextView) act.findViewById(R.id.txtAciklama)).getText().toString());
        assertEquals(tl(45.5), ((TextView) act.findViewById(R.id.txtTutar)).getText().toString());
        assertTrue(act.findViewById(R.id.btnMasrafSil).isEnabled());
        // Yeni clears the description, resets the amount to 0 and disables delete again.
        Ekran.tikla(act, R.id.btnMasrafYeni);
        assertEquals("", ((TextView) act.findViewById(R.id.txtAciklama)).getText().toString());
        assertEquals(tl(0), ((TextView) act.findViewById(R.id.txtTutar)).getText().toString());
        assertFalse(act.findViewById(R.id.btnMasrafSil).isEnabled());

        // the cleared form saves nothing
        Ekran.tikla(act, R.id.btnMasrafKaydet);
        // The cleared form has a 0 amount, so saving adds no row.
        bekle();
        assertEquals(1, islemler("Kod='CarHrk220'").size());

        // J32: select and delete
        row = satir(lst, R.id.lblSMMasraf, "Yakıt");
        // Reuses the earlier pos, because the list still holds the same single row.
        lst.performItemClick(row, pos, lst.getItemIdAtPosition(pos));
        idle();
        Ekran.tikla(act, R.id.btnMasrafSil);
        bekle();
        assertEquals(0, islemler("Kod='CarHrk220'").size());
        // After the delete, only the list's extra row remains.
        assertEquals(0, lst.getAdapter().getCount() - 1);
    }

    @Test
    public void masrafTutarsizVeyaTursuzKaydedilmez() throws Exception {
        Activity act = ekran("SEVKIYAT_MASRAF");
        // Saving before any amount is entered writes nothing, and neither does an amount of 0
        // below.
        Ekran.tikla(act, R.id.btnMasrafKaydet);
        bekle();
        sayi(act.findViewById(R.id.txtTutar), "0");
        Ekran.tikla(act, R.id.btnMasrafKaydet);
        bekle();
        assertEquals(0, islemler("Kod='CarHrk220'").size());

        // without expense types there is no choice: the screen closes
        SQLiteDatabase db = new DBLocal(Ekran.ctx()).getWritableDatabase();
        // Removing the Masraf rows with Merkez=0 leaves the screen without expense types, so it
        // finishes itself as it opens.
        db.delete("Masraf", "Merkez=0", null);
        db.close();
        act = ekran("SEVKIYAT_MASRAF");
        assertTrue(act.isFinishing());
    }

    // ---- J33/J34 vehicle load ----

    @Test
    public void aracSevkMiktarlariYenidenYazilir() throws Exception {
        Activity act = ekran("ARAC_SEVK");
        Spinner depo = act.findViewById(R.id.spnDepo);
        ExpandableListView lst = act.findViewById(R.id.lstKalem);
        // Two depots are listed; position 1 is stored as DepoID 3.
        assertEquals(2, depo.getCount());
        sec(depo, 1);
        assertEquals("Şube Depo", depo.getSelectedItem());
        Ekran.tikla(act, R.id.btnYukle);
        bekle();
        // Loading fills the grid with three stock groups, which start collapsed until grupAc opens
        // one.
        assertEquals(3, lst.getExpandableListAdapter().getGroupCount());
        grupAc(lst, "Ekmek");

        // TG 5 writes StkHrk310, an incoming row (Giris) that is not stale. BC 3 writes StkHrk340,
        // an outgoing row (Cikis) that is stale. Both are tagged AracSevk1.
        sayi(satir(lst, R.id.lblSTUrunKod, "S001").findViewById(R.id.lblSTTG), "5");
        sayi(satir(lst, R.id.lblSTUrunKod, "S001").findViewById(R.id.lblSTBC), "3");
        List<Islem> l = islemler("StokID=501");
        assertEquals(2, l.size());
        assertEquals("StkHrk310", l.get(0).getKod());
        assertEquals(5.0, l.get(0).getMiktar2(), 0.001);
        assertEquals("Giris", l.get(0).getGC());
        assertFalse(l.get(0).getBayatStok());
        assertEquals("StkHrk340", l.get(1).getKod());
        assertEquals(3.0, l.get(1).getMiktar2(), 0.001);
        assertEquals("Cikis", l.get(1).getGC());
        assertTrue(l.get(1).getBayatStok());
        for (Islem i : l) {
            assertEquals("AracSevk1", i.getKayitTip());
            assertEquals(3L, (long) i.getDepoID());
            assertEquals(etc_tools.DateToLong(bugun), etc_tools.DateToLong(i.getTarih()));
        }

        // TC writes StkHrk320 and BG writes StkHrk330, while TG 0 deletes the StkHrk310 row. That
        // leaves three rows sorted by Kod.
        sayi(satir(lst, R.id.lblSTUrunKod, "S001").findViewById(R.id.lblSTTC), "2");
        sayi(satir(lst, R.id.lblSTUrunKod, "S001").findViewById(R.id.lblSTBG), "1");
        sayi(satir(lst, R.id.lblSTUrunKod, "S001").findViewById(R.id.lblSTTG), "0");
        l = islemler("StokID=501");
        assertEquals(3, l.size());
        assertEquals("StkHrk320", l.get(0).getKod());
        assertEquals("StkHrk330", l.get(1).getKod());
        assertEquals("StkHrk340", l.get(2).getKod());

        // reloaded: the grid shows the stored amounts; the other depot holds nothing
        Ekran.tikla(act, R.id.btnYukle);
        // Reloading shows the stored amounts, with TG back at 0 after its row was deleted.
        bekle();
        grupAc(lst, "Ekmek");
        View s001 = satir(lst, R.id.lblSTUrunKod, "S001");
        assertEquals("0", yazi(s001, R.id.lblSTTG));
        assertEquals("2", yazi(s001, R.id.lblSTTC));
        assertEquals("1", yazi(s001, R.id.lblSTBG));
        assertEquals("3", yazi(s001, R.id.lblSTBC));
        // Records belong to depot 3, so the other depot shows 0 for the same product.
        sec(depo, 0);
        Ekran.tikla(act, R.id.btnYukle);
        bekle();
        grupAc(lst, "Ekmek");
        assertEquals("0", yazi(satir(lst, R.id.lblSTUrunKod, "S001"), R.id.lblSTBC));
    }

    // ---- J35/J36 depot transfer ----

    @Test
    public void stokTransferKaydedilirSaatListesindeGorunur() throws Exception {
        Activity act = ekran("STOK_TRANSFER");
        Spinner depo = act.findViewById(R.id.spnDepo);
        Spinner saat = act.findViewById(R.id.spnSaat);
        ExpandableListView lst = act.findViewById(R.id.lstKalem);
        // Position 0 is stored as DepoID 2.
        sec(depo, 0);
        assertEquals("Merkez Depo", depo.getSelectedItem());
        // With no saved transfer, the time list holds only Yeni.
        assertEquals(1, saat.getCount());
        assertEquals("Yeni", saat.getSelectedItem());
        Ekran.tikla(act, R.id.btnYukle);
        bekle();
        grupAc(lst, "Unlu Mamul");

        // On S003 (StokID 503), TG 7 and BC 2 give two StkHrk690 rows named Transfer.
        sayi(satir(lst, R.id.lblSTUrunKod, "S003").findViewById(R.id.lblSTTG), "7");
        sayi(satir(lst, R.id.lblSTUrunKod, "S003").findViewById(R.id.lblSTBC), "2");
        List<Islem> l = islemler("KayitTip='StokTransfer'");
        assertEquals(2, l.size());
        for (Islem i : l) {
            assertEquals("StkHrk690", i.getKod());
            assertEquals("Transfer", i.getIsim());
            assertEquals(2L, (long) i.getDepoID());
            assertEquals(503L, (long) i.getStokID());
        }
        // Both rows share the Kod, so the order from islemler does not separate them; they are
        // told apart by GC instead.
        Islem taze = l.get(0).getGC().equals("Giris") ? l.get(0) : l.get(1);
        Islem bayat = taze == l.get(0) ? l.get(1) : l.get(0);
        assertEquals(7.0, taze.getMiktar2(), 0.001);
        assertFalse(taze.getBayatStok());
        assertEquals("Cikis", bayat.getGC());
        assertTrue(bayat.getBayatStok());
        // Formats the saved time as the time list shows it, so it can be matched at position 1
        // later.
        String hhmm = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(taze.getTarih());
        // Dropping the six lowest decimal digits of both DateToLong values requires the saved
        // Tarih to agree with today's midnight above those digits.
        assertEquals(etc_tools.DateToLong(bugun) / 1000000, etc_tools.DateToLong(taze.getTarih()) / 1000000);

        // touching the time list after a save rebuilds it with the new transfer
        long t = SystemClock.uptimeMillis();
        // A touch-down on the spinner makes it rebuild its list, which now holds Yeni plus the new
        // transfer's time.
        saat.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle();
        assertEquals(2, saat.getCount());
        assertEquals(hhmm, saat.getItemAtPosition(1));

        // that transfer loads back; "Yeni" starts an empty one
        sec(saat, 1);
        // Loading the chosen time shows its stored TG 7 and BC 2.
        Ekran.tikla(act, R.id.btnYukle);
        bekle();
        grupAc(lst, "Unlu Mamul");
        assertEquals("7", yazi(satir(lst, R.id.lblSTUrunKod, "S003"), R.id.lblSTTG));
        assertEquals("2", yazi(satir(lst, R.id.lblSTUrunKod, "S003"), R.id.lblSTBC));
        // BC 0 deletes the stale row, leaving only the incoming one.
        sayi(satir(lst, R.id.lblSTUrunKod, "S003").findViewById(R.id.lblSTBC), "0");
        assertEquals(1, islemler("KayitTip='StokTransfer'").size());
    }

    // ---- upload of all four, then the rows are read-only ----

    @Test
    public void kayitlarEntegreEdilirVeSaltOkunurOlur() throws Exception {
        Ekran.baslat(); // the app's start loads the shared settings ActDBEntegre reads
        Activity tahsilat = ekran("SEVKIYAT_TAHSILAT");
        // 12 for dealer 102, later expected in the upload as CariID=102 with Tutar=12.0.
        sayi(satir(tahsilat.findViewById(R.id.lstTahsilatlar), R.id.lblSTCariKisaUnvan, "Güneş Bakkal")
                .findViewById(R.id.lblSTTahsilat), "12");
        Activity masraf = ekran("SEVKIYAT_MASRAF");
        // The spinners keep their first positions; the upload expects MasrafMerkeziID=1.
        sayi(masraf.findViewById(R.id.txtTutar), "20");
        Ekran.tikla(masraf, R.id.btnMasrafKaydet);
        bekle();
        Activity arac = ekran("ARAC_SEVK");
        Ekran.tikla(arac, R.id.btnYukle);
        bekle();
        grupAc(arac.findViewById(R.id.lstKalem), "Ekmek");
        // At the default depot, S002's TG 4 is later expected as StkHrk310 with DepoID=2.
        sayi(satir(arac.findViewById(R.id.lstKalem), R.id.lblSTUrunKod, "S002").findViewById(R.id.lblSTTG), "4");
        Activity transfer = ekran("STOK_TRANSFER");
        Ekran.tikla(transfer, R.id.btnYukle);
        bekle();
        grupAc(transfer.findViewById(R.id.lstKalem), "Paketli Ürün");
        // A TC entry on a transfer is uploaded with GC=Cikis for StokID 505.
        sayi(satir(transfer.findViewById(R.id.lstKalem), R.id.lblSTUrunKod, "S005").findViewById(R.id.lblSTTC), "6");

        Activity ent = Ekran.ac(new Intent("com.gardelor.pumadroid_t7.DB_ENTEGRE"));
        Ekran.tikla(ent, R.id.btnVeriEntegreEt);
        // A 15 second deadline for the upload and its result dialog.
        long son = System.currentTimeMillis() + 15000;
        Dialog d;
        // ProgressDialog extends AlertDialog, so the first test is needed to keep waiting until a
        // showing AlertDialog that is not a ProgressDialog appears.
        while ((d = ShadowDialog.getLatestDialog()) instanceof ProgressDialog || !(d instanceof AlertDialog) || !d.isShowing()) {
            if (System.currentTimeMillis() > son) fail("no result dialog");
            Thread.sleep(20);
            idle();
        }
        AlertDialog sonuc = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("İşlem başarıyla tamamlandı.", shadowOf(sonuc).getMessage().toString());

        // Sunucu's records for a table. Each record holds .Field=value; pairs, which the contains
        // checks look for.
        List<String> k = sunucu.sunucu.kayitlar("SevkiyatTahsilat");
        assertEquals(1, k.size());
        assertTrue(k.get(0), k.get(0).contains(".CariID=102;") && k.get(0).contains(".Tutar=12.0;"));
        k = sunucu.sunucu.kayitlar("SevkiyatMasraf");
        assertEquals(1, k.size());
        assertTrue(k.get(0), k.get(0).contains(".MasrafMerkeziID=1;") && k.get(0).contains(".Tutar=20.0;"));
        k = sunucu.sunucu.kayitlar("AracSevk");
        assertEquals(1, k.size());
        assertTrue(k.get(0), k.get(0).contains(".IslemTipi=StkHrk310;") && k.get(0).contains(".StokID=502;")
                && k.get(0).contains(".DepoID=2;") && k.get(0).contains(".Miktar=4.0;"));
        k = sunucu.sunucu.kayitlar("StokTransfer");
        assertEquals(1, k.size());
        assertTrue(k.get(0), k.get(0).contains(".IslemTipi=StkHrk690;") && k.get(0).contains(".GC=Cikis;")
                && k.get(0).contains(".StokID=505;") && k.get(0).contains(".Miktar=6.0;"));
        // Every local row is marked as integrated after the upload.
        assertEquals(0, islemler("Entegrasyon=0").size());

        // integrated rows no longer open the keypad; the others still do, but for an integrated
        // vehicle load or transfer, which locks all its rows
        tahsilat = ekran("SEVKIYAT_TAHSILAT");
        ListView lt = tahsilat.findViewById(R.id.lstTahsilatlar);
        View gunes = satir(lt, R.id.lblSTCariKisaUnvan, "Güneş Bakkal");
        assertEquals(tl(12), yazi(gunes, R.id.lblSTTahsilat));
        // Dealer 102's row is integrated, so neither its amount nor its serial cell opens a
        // dialog. Dealer 101 had no row and still opens the keypad.
        assertFalse(dialogAcar(gunes.findViewById(R.id.lblSTTahsilat)));
        assertFalse(dialogAcar(gunes.findViewById(R.id.lblSTMakbuzSNo)));
        assertTrue(dialogAcar(satir(lt, R.id.lblSTCariKisaUnvan, "Yıldız Market").findViewById(R.id.lblSTTahsilat)));

        arac = ekran("ARAC_SEVK");
        ExpandableListView la = arac.findViewById(R.id.lstKalem);
        Ekran.tikla(arac, R.id.btnYukle);
        bekle();
        grupAc(la, "Ekmek");
        assertEquals("4", yazi(satir(la, R.id.lblSTUrunKod, "S002"), R.id.lblSTTG));
        assertFalse(dialogAcar(satir(la, R.id.lblSTUrunKod, "S002").findViewById(R.id.lblSTTG)));
        // S001 was never entered, yet it is locked too, because this vehicle load holds an
        // integrated row.
        assertFalse(dialogAcar(satir(la, R.id.lblSTUrunKod, "S001").findViewById(R.id.lblSTTG)));

        transfer = ekran("STOK_TRANSFER");
        Spinner saat = transfer.findViewById(R.id.spnSaat);
        // Today's uploaded transfer is listed as a time at position 1.
        assertEquals(2, saat.getCount());
        sec(saat, 1);
        ExpandableListView ls = transfer.findViewById(R.id.lstKalem);
        Ekran.tikla(transfer, R.id.btnYukle);
        bekle();
        grupAc(ls, "Paketli Ürün");
        assertEquals("6", yazi(satir(ls, R.id.lblSTUrunKod, "S005"), R.id.lblSTTC));
        assertFalse(dialogAcar(satir(ls, R.id.lblSTUrunKod, "S005").findViewById(R.id.lblSTTC)));
        grupAc(ls, "Ekmek");
        // A product in another group, never entered, is locked as well, because the transfer is
        // integrated.
        assertFalse(dialogAcar(satir(ls, R.id.lblSTUrunKod, "S001").findViewById(R.id.lblSTTG)));
    }
}
