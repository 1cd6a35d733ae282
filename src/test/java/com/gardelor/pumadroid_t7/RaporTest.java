/*
 * Robolectric tests for the report screens. Each test writes Islem rows through satir and
 * tahsilat, in the shape the app saves them, then opens a report activity by intent with a Bundle
 * of extras. It sets dates, spinners and the detail checkbox, then waits for the screen's progress
 * dialog. Finally it reads either the WebView's HTML, flattened to text by rapor, or the rows a
 * laid-out ListView shows, and checks totals and breakdowns. Rows are written before the screen
 * queries them, whether that is before the activity opens or before the report button is clicked.
 */
package com.gardelor.pumadroid_t7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gardelor.pumadroid_t7.lib.Cari;
import com.gardelor.pumadroid_t7.lib.DBLocal;
import com.gardelor.pumadroid_t7.lib.Guzergah;
import com.gardelor.pumadroid_t7.lib.Islem;
import com.gardelor.pumadroid_t7.lib.Parametre;
import com.gardelor.pumadroid_t7.lib.ParametreList;
import com.gardelor.pumadroid_t7.lib.Stok;
import com.gardelor.pumadroid_t7.lib.StokBirim;
import com.gardelor.pumadroid_t7.lib.etc_tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reports: J42 shipment query, J43 document check, the dealer's day movements, J44 dealer analysis, J45 daily breakdown. */
@RunWith(RobolectricTestRunner.class)
public class RaporTest {

    /**
     * Rebuilt in seed before every test and closed in kapat after it, so each test starts from
     * what sifirla sets up.
     */
    private Sunucu sunucu;
    /**
     * Both days are taken at local midnight when the test instance is created, so they compare as
     * whole days against the dates the reports filter on.
     */
    private final Date bugun = gun(0);
    private final Date dun = gun(-1);

    /**
     * Runs before each test, so rows a test writes never carry over into the next one.
     */
    @Before
    public void seed() throws Throwable {
        sunucu = new Sunucu().sifirla();
    }

    @After
    public void kapat() {
        sunucu.close();
    }

    // <editor-fold desc="kayıtlar, uygulamanın kaydettiği gibi">

    private static Date gun(int fark) {
        // The date and clock are cleared in place and the day shifted afterwards; Calendar.add
        // carries into month and year, so gun(-1) on the 1st gives the last day of the previous
        // month at 00:00.
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // set(y, m, d, h, min, s) leaves milliseconds alone; without this step two calls on the
        // same day could give Dates that are not equal.
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, fark);
        return c.getTime();
    }

    /** A sevk (410), iade (420) or bayat sevk (430) line as AdpSevkiyat.SevkiyatKaydet writes it. */
    private static void satir(String kod, Date tarih, int sevkNo, String cariKod, String stokKod, String birimAdi,
                              double miktar, double fiyat, String evrakSeriNo) {
        // Each helper opens and closes its own connection per row, so no connection stays open
        // while the screen reads.
        SQLiteDatabase db = new DBLocal(Ekran.ctx()).getWritableDatabase();
        Cari cari = new Cari(db, cariKod);
        Stok stok = new Stok(db, stokKod);
        Guzergah guzergah = new Guzergah();
        // The route is found through the dealer's CariID, so every row carries that dealer's route
        // id, code and name.
        guzergah.Load(db, "CariID=" + cari.getID());
        StokBirim birim = null;
        // The unit is matched by its name among the stock's units, and the last match wins; if no
        // name matches, birim stays null and birim.getBirim() below throws NullPointerException.
        for (StokBirim b : etc_tools.stok_birimler(db, stok).getList())
            if (b.getBirim().equals(birimAdi)) birim = b;
        // Any code other than 410 counts as incoming, so both 420 (iade) and 430 (bayat sevk)
        // become Alacak/Giris lines below.
        boolean bayat = !kod.equals("StkHrk410");

        Islem islem = new Islem(db, etc_tools.GenerateReferans(db, "Islem", "Referans"));
        islem.setKod(kod);
        islem.setIsim(kod.endsWith("410") ? "Sevk" : kod.endsWith("420") ? "İade" : "Bayat Sevk");
        islem.setTarih(tarih);
        islem.setGuzergahID(guzergah.getID());
        islem.setGuzergahKod(guzergah.getKod());
        islem.setGuzergahIsim(guzergah.getIsim());
        islem.setCariID(cari.getID());
        islem.setCariKod(cari.getKod());
        islem.setCariKisaUnvan(cari.getKisaUnvan());
        islem.setStokGurupID(stok.getGurupID());
        islem.setStokGurupKod(stok.getGurupKod());
        islem.setStokGurupIsim(stok.getGurupIsim());
        islem.setStokID(stok.getID());
        islem.setStokKod(stok.getKod());
        islem.setStokIsim(stok.getIsim());
        islem.setBayatStok(bayat);
        islem.setMiktar1(miktar);
        islem.setBirim1(birim.getBirim());
        // Miktar2 is the quantity converted to the stock's own unit, rounded to the decimal count
        // PrmStk_MiktarOndalikGetir returns for that unit, with 2 passed as the fallback.
        islem.setMiktar2(etc_tools.RoundDouble(etc_tools.islem_miktar2_hesapla(miktar, birim),
                etc_tools.PrmStk_MiktarOndalikGetir(db, stok.getBirim(), 2)));
        islem.setBirim2(stok.getBirim());
        islem.setKDVDahil(etc_tools.islem_kdvdahil(cari, stok, false));
        islem.setKDVYuzde(etc_tools.islem_kdvyuzde(cari, stok));
        islem.setFiyat(fiyat);
        islem.setDFiyat(fiyat);
        // One computed amount fills both Tutar and DTutar; with the seed's stocks the tests expect
        // plain miktar × fiyat, e.g. 10 × 10 = 100.
        double tutar = etc_tools.islem_tutar_hesapla(miktar, fiyat, islem.getKDVDahil(), islem.getKDVYuzde(), false, 0.0);
        islem.setTutar(tutar);
        islem.setDTutar(tutar);
        // The document type is set only when a serial is given; an empty serial leaves both fields
        // blank, which J43 shows as an empty "Evrak :".
        islem.setEvrakTip(evrakSeriNo.isEmpty() ? "" : "Irsaliye620");
        islem.setEvrakSeriNo(evrakSeriNo);
        islem.setETTN("");
        islem.setKarsiEvrakSeriNo("");
        islem.setBA(bayat ? "Alacak" : "Borc");
        islem.setGC(bayat ? "Giris" : "Cikis");
        // The due date is derived from the line's date and the dealer's VadeGun.
        islem.setVadeTarihi(etc_tools.islem_vade_tarihi(tarih, cari.getVadeGun()));
        // The sevk number is stored as the KayitTip text, e.g. sevkNo 2 gives "Sevkiyat2".
        islem.setKayitTip("Sevkiyat" + sevkNo);
        islem.setKullaniciID(1L);
        islem.Save(db);
        db.close();
    }

    /** A collection as ActSevkiyat.TahsilatKaydet writes a new one, with a makbuz serial. */
    private static void tahsilat(Date tarih, int sevkNo, String cariKod, double tutar, String makbuz) {
        // Unlike satir, the Islem is built with the referans-only constructor and carries no
        // stock, unit or quantity, so reports show a collection with empty stock cells.
        SQLiteDatabase db = new DBLocal(Ekran.ctx()).getWritableDatabase();
        Cari cari = new Cari(db, cariKod);
        Guzergah guzergah = new Guzergah();
        guzergah.Load(db, "CariID=" + cari.getID());
        Islem islem = new Islem(etc_tools.GenerateReferans(db, "Islem", "Referans"));
        islem.setKod("CarHrk210");
        islem.setIsim("Tahsilat");
        islem.setTarih(tarih);
        islem.setGuzergahID(guzergah.getID());
        islem.setGuzergahKod(guzergah.getKod());
        islem.setGuzergahIsim(guzergah.getIsim());
        islem.setCariID(cari.getID());
        islem.setCariKod(cari.getKod());
        islem.setCariKisaUnvan(cari.getKisaUnvan());
        islem.setBA("Alacak");
        islem.setTutar(tutar);
        islem.setDTutar(tutar);
        islem.setKayitTip("Sevkiyat" + sevkNo);
        islem.setKullaniciID(1L);
        islem.setEvrakTarih(tarih);
        islem.setEvrakTip("Makbuz");
        islem.setEvrakSeriNo(makbuz);
        islem.Save(db);
        db.close();
    }

    /** Two days of route G01: Yıldız Market (sevk 1, yesterday and today) and Güneş Bakkal (sevk 2, today). */
    private void sevkiyatlar() {
        // Yıldız Market, sevk 1: yesterday 4 × 10 = 40; today 10 × 10 = 100 shipped, 2 × 10 = 20
        // returned and 3 × 5 = 15 bayat, all on one irsaliye serial, plus a 50 TL collection.
        // Güneş Bakkal, sevk 2: 5 × 15 = 75 with no document.
        satir("StkHrk410", dun, 1, "B001", "S001", "ADET", 4, 10, "");
        satir("StkHrk410", bugun, 1, "B001", "S001", "ADET", 10, 10, "ABC2026000000001");
        satir("StkHrk420", bugun, 1, "B001", "S001", "ADET", 2, 10, "ABC2026000000001");
        satir("StkHrk430", bugun, 1, "B001", "S001", "ADET", 3, 5, "ABC2026000000001");
        tahsilat(bugun, 1, "B001", 50, "AB000123");
        satir("StkHrk410", bugun, 2, "B002", "S002", "ADET", 5, 15, "");
    }

    // </editor-fold>

    // <editor-fold desc="ekran">

    private static void bekle() {
        // Runs every task queued on the paused main looper right away, so posted UI work has
        // finished before the next step or assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The login bundle: every pda.* and ytk.* Parametre as a string, as ActSplash passes it on. */
    private static Bundle girisBundle() {
        // Every pda.* and ytk.* parameter is copied as a string, keyed by its code, so screens
        // read settings from extras just as after a login.
        Bundle b = new Bundle();
        SQLiteDatabase db = new DBLocal(Ekran.ctx()).getReadableDatabase();
        for (Parametre p : new ParametreList(db, "Kod like 'pda.%' or Kod like 'ytk.%'", "").getList())
            b.putString(p.getKod(), p.getDeger());
        db.close();
        return b;
    }

    /** RPR_SEVKIYAT as the menu's Sevkiyat Sorgu starts it (today, sevk 1, route G01). */
    private Activity sorguMenuden() throws Exception {
        Bundle b = girisBundle();
        // The date travels as the long form from DateToLong, and the sevk number and route id as
        // plain numbers.
        b.putLong("sevkiyat.tarih", etc_tools.DateToLong(bugun));
        b.putInt("sevkiyat.sevkno", 1);
        b.putLong("sevkiyat.guzergahid", 1L);
        return Ekran.ac(new Intent("com.gardelor.pumadroid_t7.RPR_SEVKIYAT").putExtras(b));
    }

    /**
     * Assumes the click opens a DatePickerDialog as the latest dialog; any other dialog makes the
     * cast fail. Calendar's 0-based month is passed through unchanged, which matches DatePicker's
     * own numbering.
     */
    private static void tarihSec(Activity act, int id, Date tarih) {
        Ekran.tikla(act, id);
        DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.setTime(tarih);
        dlg.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        bekle();
    }

    /** Picks the spinner item with this text. */
    private static void sec(Activity act, int id, String oge) {
        // Items are compared with equals against a String, so this only finds entries in adapters
        // that hold plain strings; after setSelection, bekle lets any posted selection callback
        // run.
        Spinner spn = act.findViewById(id);
        Adapter adp = spn.getAdapter();
        for (int i = 0; i < adp.getCount(); i++)
            if (adp.getItem(i).equals(oge)) {
                spn.setSelection(i);
                bekle();
                return;
            }
        fail("no item " + oge);
    }

    /** Waits for the screen's ProgressDialog job to end. */
    private static void isBitsin(Dialog pd) throws Exception {
        // Polls until the dialog is dismissed. The 20 ms sleeps give background work time to post
        // its result, idling the looper runs that result, and after 30 s the test fails instead of
        // hanging.
        long son = System.currentTimeMillis() + 30000;
        while (pd.isShowing()) {
            if (System.currentTimeMillis() > son) fail("the report did not finish");
            Thread.sleep(20);
            bekle();
        }
    }

    /** Clicks a report button, waits for it and gives the WebView's page as text: cells end in ';', rows and line breaks in one newline. */
    private static String rapor(Activity act, int buton) throws Exception {
        // The latest dialog after the click is taken to be that report's progress dialog, and the
        // page text is read only once it has closed.
        Ekran.tikla(act, buton);
        isBitsin(ShadowDialog.getLatestDialog());
        WebView web = act.findViewById(R.id.webData);
        String s = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // Cell ends become ';' and row ends or breaks become newlines before the remaining tags
        // are dropped, e.g. "<tr><td>A</td><td>B</td></tr>" gives "A;B;\n".
        s = s.replace("</td>", ";").replace("</th>", ";").replace("</tr>", "\n").replace("<br>", "\n").replace("<br/>", "\n");
        s = s.replaceAll("<[^>]*>", "");
        // Only decimal numeric entities such as "&#305;" are turned back into characters; named
        // entities stay as they are.
        Matcher m = Pattern.compile("&#(\\d+);").matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) m.appendReplacement(sb, String.valueOf((char) Integer.parseInt(m.group(1))));
        m.appendTail(sb);
        // Blank lines left by removed tags collapse into one newline, and trim drops the edges, so
        // assertions can match "\n"-joined blocks exactly.
        return sb.toString().replaceAll("\\n+", "\n").trim();
    }

    /**
     * Grouping and two decimals in the default locale, so expected amounts are formatted the same
     * way the report formats them; e.g. -50 gives "-50.00".
     */
    private static String tl(double d) {
        return new DecimalFormat("#,##0.00").format(d);
    }

    private static String tarih(Date d) {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(d);
    }

    /** The texts of a list row's TextViews, joined with ';'. */
    private static String satirMetin(View v) {
        // Texts are collected depth-first in view order, each followed by ';', so a row reads like
        // a flattened report line.
        StringBuilder sb = new StringBuilder();
        metin(v, sb);
        return sb.toString();
    }

    private static void metin(View v, StringBuilder sb) {
        // TextView subclasses such as CheckBox and Button add their text too.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append(';');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) metin(((ViewGroup) v).getChildAt(i), sb);
    }

    /** The rows a list shows, laid out at the screen's size. */
    private static String[] satirlar(ListView lst) {
        // A ListView creates child views only during layout, so it is measured and laid out at
        // 1080 × 4000 px first; only rows that fit in that height become children, header rows
        // included.
        lst.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lst.layout(0, 0, 1080, 4000);
        String[] s = new String[lst.getChildCount()];
        for (int i = 0; i < s.length; i++) s[i] = satirMetin(lst.getChildAt(i));
        return s;
    }

    // </editor-fold>

    @Test
    public void sevkiyatSorguTarihSevkVeBayiSecilerekToplamVeDetayGosterir() throws Exception {
        // Range yesterday–today, sevk 1 and Yıldız Market: sevk 14 = 4 + 10 and tutar 135 = 40 +
        // 100 − 20 + 15, the bayat 15 counted with the shipments in this column.
        sevkiyatlar();
        Activity act = sorguMenuden();
        tarihSec(act, R.id.txtBaslangic, dun);
        tarihSec(act, R.id.txtBitis, bugun);
        assertEquals(tarih(dun), ((TextView) act.findViewById(R.id.txtBaslangic)).getText().toString());
        sec(act, R.id.spnSevkNo, "1");
        sec(act, R.id.spnBayi, "Yıldız Market");

        String s = rapor(act, R.id.btnSorgu);
        assertTrue(s, s.contains("Toplam Tutar : " + tl(135) + " TL"));
        assertTrue(s, s.contains("Toplam Tahsilat : " + tl(50) + " TL"));
        assertTrue(s, s.contains("Stok;Birim;Sevk;İade;Bayat;Bedelsiz;Tutar (TL);\nEkmek 250 g;ADET;14;2;3;0;" + tl(135) + ";"));
        // The dealer filter leaves out Güneş Bakkal's Tam Buğday line, and without the detail box
        // no balance block is printed.
        assertFalse(s, s.contains("Tam Buğday"));
        assertFalse(s, s.contains("Devir"));

        ((CheckBox) act.findViewById(R.id.chkDetay)).setChecked(true);
        bekle();
        s = rapor(act, R.id.btnSorgu);
        // Balance 250 TL in the seed: yesterday's 40 TL up to the start, then today's 100 - 20 - 15 - 50.
        assertTrue(s, s.contains("Yıldız Market\nDevir Bakiye    : " + tl(290) + " (B) - " + tl(305) + " (B)\nToplam Tutar : "
                + tl(135) + " TL\nToplam Tahsilat : " + tl(50) + " TL\n"));
        // Detail rows run by date and carry the sevk number; the collection shows empty stock
        // cells and −50, and today's row gives 95 = 100 − 20 + 15.
        assertTrue(s, s.contains("Tarih;S.No;Stok;Birim;Sevk;İade;Bayat;Bedelsiz;Tutar (TL);\n"
                + tarih(dun) + ";1;Ekmek 250 g;ADET;4;0;0;0;" + tl(40) + ";\n"
                + tarih(bugun) + ";1;Tahsilat;;;;;;" + tl(-50) + ";\n"
                + tarih(bugun) + ";1;Ekmek 250 g;ADET;10;2;3;0;" + tl(95) + ";"));
        assertFalse(s, s.contains("Güneş Bakkal"));
    }

    @Test
    public void sevkiyatEkranindanBayiSeciliGelirSevkNoVeBayiSuzer() throws Exception {
        // Opened as the shipment screen opens it: route, dealer code and date, with no login
        // parameters and no sevk number.
        sevkiyatlar();
        SQLiteDatabase db = new DBLocal(Ekran.ctx()).getWritableDatabase();
        // Gives Güneş Bakkal a credit balance for the (A) check at the end of the test.
        db.execSQL("update Cari set Bakiye=-500 where Kod='B002'");
        db.close();
        Bundle b = new Bundle();
        b.putLong("sevkiyat.guzergahid", 1L);
        b.putString("sevkiyat.bayi_kod", "B002");
        b.putLong("sevkiyat.tarih", etc_tools.DateToLong(bugun));
        Activity act = Ekran.ac(new Intent("com.gardelor.pumadroid_t7.RPR_SEVKIYAT").putExtras(b));
        assertEquals("Güneş Bakkal", ((Spinner) act.findViewById(R.id.spnBayi)).getSelectedItem());
        assertEquals(tarih(bugun), ((TextView) act.findViewById(R.id.txtBitis)).getText().toString());

        // With the preselected dealer and no sevk number given, Güneş Bakkal's sevk-2 line shows,
        // 5 × 15 = 75.
        String s = rapor(act, R.id.btnSorgu);
        assertTrue(s, s.contains("\nTam Buğday Ekmeği;ADET;5;0;0;0;" + tl(75) + ";"));
        assertTrue(s, s.contains("Toplam Tahsilat : " + tl(0) + " TL"));
        assertFalse(s, s.contains("Ekmek 250 g"));

        sec(act, R.id.spnSevkNo, "1");
        // Changing a filter resets the page to an empty document until the query runs again.
        assertEquals("<html></html>", shadowOf((WebView) act.findViewById(R.id.webData)).getLastLoadDataWithBaseURL().data);
        s = rapor(act, R.id.btnSorgu);
        // Güneş Bakkal has no sevk-1 lines, so the total is 0.
        assertTrue(s, s.contains("Toplam Tutar : " + tl(0) + " TL"));
        assertFalse(s, s.contains("Tam Buğday"));

        // Blank dealer, all sevk numbers: both dealers' lines of today.
        sec(act, R.id.spnBayi, "");
        sec(act, R.id.spnSevkNo, "Hepsi");
        s = rapor(act, R.id.btnSorgu);
        // Both dealers today: 95 + 75 = 170, with one row per stock.
        assertTrue(s, s.contains("Toplam Tutar : " + tl(170) + " TL"));
        assertTrue(s, s.contains("\nEkmek 250 g;ADET;10;2;3;0;" + tl(95) + ";\nTam Buğday Ekmeği;ADET;5;0;0;0;" + tl(75) + ";"));

        // A credit balance (negative) is marked (A): -500, with today's 75 TL at both ends.
        ((CheckBox) act.findViewById(R.id.chkDetay)).setChecked(true);
        bekle();
        s = rapor(act, R.id.btnSorgu);
        assertTrue(s, s.contains("Güneş Bakkal\nDevir Bakiye    : " + tl(425) + " (A) - " + tl(425) + " (A)\n"));
    }

    @Test
    public void irsFatKontrolBayiGunVeSevkBasinaEvrakVeTahsilatGosterir() throws Exception {
        sevkiyatlar();
        // A return with no matching shipment, on Güneş Bakkal's sevk 2, to check the net floor.
        satir("StkHrk420", bugun, 2, "B002", "S001", "ADET", 3, 10, "");
        Activity act = sorguMenuden();
        tarihSec(act, R.id.txtBaslangic, dun);

        String s = rapor(act, R.id.btnIrsFatKontrol);
        // Slices Yıldız Market's block out of the page; it ends where the next dealer's name
        // begins.
        String b001 = s.substring(s.indexOf("Yıldız Market"), s.indexOf("Güneş Bakkal"));
        assertEquals(b001, "Yıldız Market"
                + "\nTarih : " + tarih(dun) + "   Sevk : 1   Evrak : \nTahsilat : " + tl(0) + " TL"
                + "\nStok;Birim;Sevk;İade;Net;\nEkmek 250 g;ADET;4;0;4;\n"
                + "Tarih : " + tarih(bugun) + "   Sevk : 1   Evrak : ABC2026000000001 (İrsaliye)\nTahsilat : " + tl(50) + " TL"
                + "\nStok;Birim;Sevk;İade;Net;\nEkmek 250 g;ADET;10;2;8;\n", b001);
        // More returned than shipped: the net stays at 0.
        assertTrue(s, s.contains("Güneş Bakkal\nTarih : " + tarih(bugun) + "   Sevk : 2   Evrak : \nTahsilat : " + tl(0) + " TL"
                + "\nStok;Birim;Sevk;İade;Net;\nEkmek 250 g;ADET;0;3;0;\nTam Buğday Ekmeği;ADET;5;0;5;\n"));
        // Nothing follows Ay Büfe's name, so a dealer with no lines in the range still gets its
        // heading, here as the last one.
        assertTrue(s, s.endsWith("Ay Büfe"));
    }

    @Test
    public void bayiSevkiyatGununHareketleriniBirimBirimListeler() throws Exception {
        sevkiyatlar();
        // A KOLI shipment on sevk 2 of the same day, listed under its own unit row.
        satir("StkHrk410", bugun, 2, "B001", "S001", "KOLI", 1, 114, "");
        Bundle b = new Bundle();
        b.putString("rpr.bayi_kod", "B001");
        b.putLong("rpr.tarih", etc_tools.DateToLong(bugun));
        ListActivity act = (ListActivity) Ekran.ac(new Intent("com.gardelor.pumadroid_t7.RPR_BAYISEVKIYAT").putExtras(b));
        isBitsin(ShadowDialog.getLatestDialog());

        ListView lst = act.getListView();
        assertNotNull(lst.getAdapter());
        String[] s = satirlar(lst);
        // A header row plus one row per unit. Sevk 1 and 2 merge into each row, and yesterday's 4
        // is left out because only rpr.tarih's day counts.
        assertEquals(3, s.length);
        assertEquals("Ürün;Birim;Sevk;İade;Bayat Sevk;Sipariş;Tutar;", s[0]);
        assertEquals("S001;ADET;10;2;3;0;" + tl(95) + ";", s[1]);
        assertEquals("S001;KOLI;1;0;0;0;" + tl(114) + ";", s[2]);
    }

    /** Yıldız Market: Ekmek shipped 20 (2 returned) two weeks ago and 10 (2 returned) today, Simit 5 today; the sevk and return day picked: today's. */
    private Activity analiz() throws Exception {
        // gun(-14) falls on the same weekday as today, so it counts toward the day average; B002's
        // 7 must not appear in B001's analysis.
        satir("StkHrk410", gun(-14), 1, "B001", "S001", "ADET", 20, 10, "");
        satir("StkHrk420", gun(-14), 1, "B001", "S001", "ADET", 2, 10, "");
        satir("StkHrk410", bugun, 1, "B001", "S001", "ADET", 10, 10, "");
        satir("StkHrk420", bugun, 1, "B001", "S001", "ADET", 2, 10, "");
        satir("StkHrk410", bugun, 1, "B001", "S003", "ADET", 5, 12.5, "");
        satir("StkHrk410", bugun, 1, "B002", "S001", "ADET", 7, 10, "");
        Bundle b = new Bundle();
        b.putString("rpr.bayi_kod", "B001");
        Activity act = Ekran.ac(new Intent("com.gardelor.pumadroid_t7.RPR_BAYIANALIZ").putExtras(b));
        assertEquals("Yıldız Market", ((TextView) act.findViewById(R.id.lblBayi)).getText().toString());
        String[] gunler = {"Pazar", "Pazartesi", "Salı", "Çarşamba", "Perşembe", "Cuma", "Cumartesi"};
        // DAY_OF_WEEK runs from 1 for Sunday, hence the −1 into a list that starts with Pazar.
        String bugunAdi = gunler[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
        sec(act, R.id.spnSevkGun, bugunAdi);
        sec(act, R.id.spnIadeGun, bugunAdi);
        return act;
    }

    @Test
    public void bayiAnaliziHaftaGunVeAyOrtalamalariniIadeYuzdesiyleGosterir() throws Exception {
        Activity act = analiz();
        Ekran.tikla(act, R.id.btnAnaliz);
        ListView lst = act.findViewById(R.id.lstAnaliz);
        String[] s = satirlar(lst);
        assertEquals(2, s.length);
        // The week number comes from the default-locale Calendar and has to match the numbering
        // the screen prints.
        int hafta = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
        // Row: stock; then the column captions; 4 weeks, day and month each as label;sevk;iade;net;%.
        assertTrue(s[0], s[0].startsWith("Ekmek 250 g (ADET);"));
        // This week, then the day and the month: 2 days of the same weekday, (20+10)/2 shipped and (2+2)/2 returned.
        assertTrue(s[0], s[0].endsWith(";Hafta " + hafta + ";10;2;8;%20;Günlük Ort.;15;2;13;%13;Aylık Ort.;15;2;13;%13;"));
        assertTrue(s[1], s[1].startsWith("Simit (ADET);"));
        assertTrue(s[1], s[1].endsWith(";Hafta " + hafta + ";5;0;5;%0;Günlük Ort.;5;0;5;%0;Aylık Ort.;5;0;5;%0;"));

        // Changing a day clears the result until Analiz is pressed again.
        sec(act, R.id.spnIadeGun, ((Spinner) act.findViewById(R.id.spnIadeGun)).getSelectedItemPosition() == 0 ? "Salı" : "Pazartesi");
        // The adapter is still set but now empty.
        assertEquals(0, lst.getAdapter().getCount());
    }

    @Test
    public void bayiAnaliziOnceAylikSonraGunlukIadeYuzdesineGoreSiralar() throws Exception {
        Activity act = analiz();
        // Ekmek: month 46 % (14 of 30 returned), day 13 %; Simit: month and day 20 %
        satir("StkHrk420", dun, 1, "B001", "S001", "ADET", 10, 10, "");
        satir("StkHrk420", bugun, 1, "B001", "S003", "ADET", 1, 12.5, "");
        Ekran.tikla(act, R.id.btnAnaliz);
        String[] s = satirlar(act.findViewById(R.id.lstAnaliz));
        // Ekmek's monthly 46 is above Simit's 20, so Ekmek is listed first.
        assertTrue(s[0], s[0].startsWith("Ekmek 250 g (ADET);") && s[0].endsWith(";%13;Aylık Ort.;10;5;5;%46;"));
        assertTrue(s[1], s[1].startsWith("Simit (ADET);") && s[1].endsWith(";%20;Aylık Ort.;5;1;4;%20;"));
    }

    @Test
    public void stokAdinaDokunmaSecilenHaftaKadarGunlukDokumGosterir() throws Exception {
        Activity act = analiz();
        // Three weeks is 21 days back, which still takes in gun(-14).
        sec(act, R.id.spnDokumHaftaSayi, "3");
        Ekran.tikla(act, R.id.btnAnaliz);
        ListView lst = act.findViewById(R.id.lstAnaliz);
        // Called only for layout, so getChildAt(0) below has a row view to click.
        satirlar(lst);
        // Same pattern and locale as the breakdown's day labels.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM EEE", Locale.getDefault());

        lst.getChildAt(0).findViewById(R.id.lblStok).performClick();
        bekle();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ekmek 250 g (ADET)", shadowOf(dlg).getTitle().toString());
        String[] s = satirlar((ListView) shadowOf(dlg).getView());
        assertEquals(2, s.length);
        // Two weeks ago: 20 shipped and 2 returned, net 18, %10 = 2 / 20; the day without lines in
        // between is not listed.
        assertEquals(sdf.format(gun(-14)) + ";20;2;18;%10;", s[0]);
        assertEquals(sdf.format(bugun) + ";10;2;8;%20;", s[1]);

        // One week: only the last 7 days.
        sec(act, R.id.spnDokumHaftaSayi, "1");
        lst.getChildAt(0).findViewById(R.id.lblStok).performClick();
        bekle();
        dlg = ShadowAlertDialog.getLatestAlertDialog();
        s = satirlar((ListView) shadowOf(dlg).getView());
        // With one week only today's row is left, because gun(-14) is past 7 days.
        assertEquals(1, s.length);
        assertEquals(sdf.format(bugun) + ";10;2;8;%20;", s[0]);

        // "Yok": nothing opens.
        sec(act, R.id.spnDokumHaftaSayi, "Yok");
        lst.getChildAt(0).findViewById(R.id.lblStok).performClick();
        bekle();
        // The latest dialog is still the previous one, so the tap opened no new dialog.
        assertSame(dlg, ShadowAlertDialog.getLatestAlertDialog());
    }
}
