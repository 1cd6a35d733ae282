/*
 * Tests the control screen, which is opened directly by its action. One test changes the control
 * password through a dialog. The other tests save stock and payment records in the local database
 * and read the change list the screen builds from them. Records come from islem with a fixed
 * route, account, stock, quantity 5 and amount 62.5, so each expected row can be written out in
 * full.
 */
package com.gardelor.pumadroid_t7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.gardelor.pumadroid_t7.lib.DBLocal;
import com.gardelor.pumadroid_t7.lib.Islem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.Date;

/** ActKontrol: J9 the change log and J10 the control password. */
@RunWith(RobolectricTestRunner.class)
public class KontrolTest {

    private Activity kontrol() throws Exception {
        // Ekran.ac resolves the action through the manifest and builds the matching activity, so
        // the login screen is skipped.
        return Ekran.ac(new Intent("com.gardelor.pumadroid_t7.KONTROL"));
    }

    private void sifre(Activity act, String sifre) {
        // The button opens an AlertDialog whose view is the text field; the typed value only takes
        // effect after the positive button is pressed and the main looper is idled.
        Ekran.tikla(act, R.id.btnKontrolSifre);
        AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dlg).getView()).setText(sifre);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sifreDegisirBosSifreYokSayilir() throws Exception {
        Ekran.prm("log.pwd", "kontrol");
        Activity act = kontrol();
        sifre(act, "yeni");
        assertEquals("yeni", Ekran.prm("log.pwd"));
        // Input made only of spaces is ignored, so log.pwd keeps its previous value, yeni.
        sifre(act, "  ");
        assertEquals("yeni", Ekran.prm("log.pwd"));
    }

    private static Islem islem(String kod, String kayitTip, Date tarih) {
        // The reference joins the code and the record type, e.g. StkHrk410Sevkiyat1, so records
        // that differ in either one stay separate.
        Islem i = new Islem(kod + kayitTip);
        i.setKod(kod);
        // Codes starting with Car are payments, named Tahsilat and given no unit; all other codes
        // are shipments, named Sevk with unit ADET.
        i.setIsim(kod.startsWith("Car") ? "Tahsilat" : "Sevk");
        i.setKayitTip(kayitTip);
        i.setTarih(tarih);
        i.setGuzergahKod("G01");
        i.setCariKod("B001");
        i.setStokKod("ST01");
        i.setBirim1(kod.startsWith("Car") ? "" : "ADET");
        i.setMiktar1(5.0);
        i.setTutar(62.5);
        i.setEntegrasyon(false);
        i.setKayitZamani(new Date());
        return i;
    }

    @Test
    public void degisiklikKayitlariTarihGuzergahVeSevkNoIleListelenir() throws Exception {
        Calendar cal = Calendar.getInstance();
        // The time of day is cleared, so every record carries today's date at midnight and is
        // grouped under one date in the list.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        SQLiteDatabase db = new DBLocal(Ekran.ctx()).getWritableDatabase();
        islem("StkHrk410", "Sevkiyat1", cal.getTime()).Save(db);
        Islem tahsilat = islem("CarHrk210", "Sevkiyat1", cal.getTime());
        tahsilat.Save(db);
        // A payment that is saved and then deleted is expected to appear only once, as a Silme
        // entry.
        tahsilat.Delete(db);
        islem("StkHrk420", "Sevkiyat2", cal.getTime()).Save(db);
        db.close();

        Activity act = kontrol();
        ListView lst = act.findViewById(R.id.lstKontrol);
        // All three records are expected in a single list row, which shows the account as " *
        // B001".
        assertEquals(1, lst.getAdapter().getCount());
        String satir = (String) lst.getAdapter().getItem(0);
        assertTrue(satir, satir.contains(" * B001"));
        // (?s) lets . match line breaks, since the row holds one line per change; amounts print
        // with two decimals, so 5.0 shows as 5.00 and 62.5 as 62.50.
        assertTrue(satir, satir.matches("(?s).*> Sevk 5.00 ADET ST01 62.50 TL \\(Yeni\\).*"));
        assertTrue(satir, satir.matches("(?s).*> Tahsilat 62.50 TL \\(Silme\\).*"));
        // Counts the "> " markers: a row such as "h> a> b> c" splits into four parts, which gives
        // three entries, one for each saved record.
        assertEquals(satir, 3, satir.split("> ").length - 1);
    }

    @Test
    public void birimiBosStokHareketiIkiOndalikliListelenir() throws Exception {
        Calendar cal = Calendar.getInstance();
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Islem sevk = islem("StkHrk410", "Sevkiyat1", cal.getTime());
        sevk.setBirim1("");
        SQLiteDatabase db = new DBLocal(Ekran.ctx()).getWritableDatabase();
        sevk.Save(db);
        db.close();

        String satir = (String) ((ListView) kontrol().findViewById(R.id.lstKontrol)).getAdapter().getItem(0);
        // With an empty unit, the spaces on both sides of it remain, so 5.00 is followed by two
        // spaces before ST01.
        assertTrue(satir, satir.contains("> Sevk 5.00  ST01 62.50 TL (Yeni)"));
    }
}
