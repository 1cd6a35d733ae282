package com.gardelor.pumadroid_t7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.gardelor.pumadroid_t7.lib.etc_tools;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Test helper for the delivery screen under @LooperMode(INSTRUMENTATION_TEST): the test thread
 * drives, app code runs on the main thread; modal waits are left with {@link Modal#bitir()}.
 */
final class SevkiyatEkran {
    private SevkiyatEkran() {}

    /** Runs on the main thread and waits for it (for code that opens no modal wait). */
    static void ana(Runnable r) {
        InstrumentationRegistry.getInstrumentation().runOnMainSync(r);
    }

    static <T> T ana(Callable<T> c) {
        AtomicReference<T> sonuc = new AtomicReference<>();
        ana(() -> {
            try {
                sonuc.set(c.call());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return sonuc.get();
    }

    /** Posts to the main thread without waiting (for code that enters a modal wait). */
    static void gonder(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void bosta() {
        InstrumentationRegistry.getInstrumentation().waitForIdleSync();
    }

    /** Polls until the condition holds (an app thread must finish), main thread idle in between. */
    static void bekle(BooleanSupplier kosul) throws InterruptedException {
        long son = System.currentTimeMillis() + 10000;
        while (true) {
            bosta();
            if (ana(() -> kosul.getAsBoolean())) return;
            if (System.currentTimeMillis() > son) throw new AssertionError("beklenen durum oluşmadı");
            Thread.sleep(20);
        }
    }

    /** Waits until the view shows the text. */
    static void bekleMetin(View v, String beklenen) throws InterruptedException {
        try {
            bekle(() -> metin(v).equals(beklenen));
        } catch (AssertionError e) {
            assertEquals(beklenen, metin(v));
        }
    }

    static void tikla(View v) {
        ana(() -> { v.performClick(); });
        bosta();
    }

    /** A click whose handler enters a modal wait that an app thread ends (e.g. AdpSevkiyat.LoadData). */
    static void tiklaBekle(View v) throws Exception {
        gonder(v::performClick);
        Modal.bitir();
        bosta();
    }

    static String metin(View v) {
        return ana(() -> ((TextView) v).getText().toString());
    }

    /** The dialog shown last, once it differs from the one given. */
    static Dialog yeniDialog(Dialog onceki) throws InterruptedException {
        bekle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != onceki
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Types a number on the open DlgNumeric and presses the given key (btnEkle, btnCikar or btnOK). */
    static void sayiGir(Dialog dlg, String sayi, int tus) {
        ana(() -> {
            for (char c : sayi.toCharArray()) {
                int id = c == '.' ? R.id.btnKeyDP : dlg.getContext().getResources()
                        .getIdentifier("btnKey" + c, "id", dlg.getContext().getPackageName());
                dlg.findViewById(id).performClick();
            }
            dlg.findViewById(tus).performClick();
        });
    }

    static long bugun() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return etc_tools.DateToLong(cal.getTime());
    }

    /** Start, log in as surucu/1234, then open SEVKIYAT with the extras ActMenu's MenuBtnListener puts. */
    static Activity sevkiyatAc() throws Exception {
        // a device always has an ANDROID_ID (etc_tools.CihazID); Robolectric leaves it null
        android.provider.Settings.Secure.putString(Ekran.ctx().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "cihaz5");
        Intent launcher = Ekran.ctx().getPackageManager().getLaunchIntentForPackage(Ekran.ctx().getPackageName());
        Activity splash = ac(launcher);
        // Splash's own thread starts the next screen and then finishes; the main looper is left
        // alone meanwhile, as that start drives it from that thread.
        for (long son = System.currentTimeMillis() + 10000; !splash.isFinishing(); Thread.sleep(20))
            if (System.currentTimeMillis() > son) throw new AssertionError("splash did not finish");
        Activity giris = ac(shadowOf(splash).getNextStartedActivity());
        ana(() -> {
            ((TextView) giris.findViewById(R.id.txtKullaniciAdi)).setText("surucu");
            ((TextView) giris.findViewById(R.id.txtKullaniciSifre)).setText("1234");
            giris.findViewById(R.id.btnKullaniciGiris).performClick();
        });
        bosta();
        Intent menu = shadowOf(giris).getNextStartedActivity();
        assertNotNull(menu);
        assertEquals("com.gardelor.pumadroid_t7.MENU", menu.getAction());
        Intent sevkiyat = new Intent("com.gardelor.pumadroid_t7.SEVKIYAT");
        sevkiyat.putExtras(menu.getExtras());
        sevkiyat.putExtra("sevkiyat.tarih", bugun());
        sevkiyat.putExtra("sevkiyat.sevkno", 1);
        sevkiyat.putExtra("sevkiyat.guzergahid", 1L);
        Activity act = ac(sevkiyat);
        acilanlar.add(act);
        return act;
    }

    private static final List<Activity> acilanlar = new ArrayList<>();

    /**
     * For @After: the host's part of ending the process. The screens' idle timers (cancelled by the
     * app only when a screen is destroyed) would otherwise call finish() into a later test's main thread.
     */
    static void kapat() throws Exception {
        java.lang.reflect.Field f = ActSevkiyat.class.getDeclaredField("tmrSureKontrol");
        f.setAccessible(true);
        for (Activity act : acilanlar) {
            java.util.Timer t = (java.util.Timer) f.get(act);
            if (t != null) t.cancel();
        }
        acilanlar.clear();
    }

    /** Opens the screen on the first dealer (B001) with a sevk of 10 × S001. */
    static Activity sevkli() throws Exception {
        Activity act = sevkiyatAc();
        tiklaBekle(act.findViewById(R.id.btnBayiGeri));
        miktar(act, 0, R.id.lblSevk, "10", R.id.btnEkle);
        bekleMetin(tutar(act), "Tutar : 100.00");
        return act;
    }

    /** Builds the activity the manifest resolves for the intent, on the main thread. */
    static Activity ac(Intent intent) {
        return ana(() -> Ekran.ac(intent));
    }

    /** The grid row view of data position i (the header is list position 0). */
    static View satir(Activity act, int i) throws InterruptedException {
        ListView lst = act.findViewById(R.id.lstSevkiyat);
        ana(() -> lst.setSelection(i + 1)); // scrolls the row into view as the user does
        bekle(() -> lst.getFirstVisiblePosition() <= i + 1 && lst.getLastVisiblePosition() >= i + 1);
        return ana(() -> lst.getChildAt(i + 1 - lst.getFirstVisiblePosition()));
    }

    /** Rows of the grid as "KOD BIRIM sevk/iade/bayat". */
    static List<String> satirlar(Activity act) {
        return ana(() -> {
            AdpSevkiyat adp = (AdpSevkiyat) ((android.widget.HeaderViewListAdapter)
                    ((ListView) act.findViewById(R.id.lstSevkiyat)).getAdapter()).getWrappedAdapter();
            List<String> l = new ArrayList<>();
            for (DatSevkiyat d : adp.getData())
                l.add(d.getStok().getKod() + " " + d.getStokBirim().getBirim() + " " + d.getSevk() + "/" + d.getIade() + "/" + d.getBayatSevk());
            return l;
        });
    }

    /** Clicks a grid label of data row i, types the amount on DlgNumeric and presses Ekle or Çıkar. */
    static void miktar(Activity act, int i, int lbl, String sayi, int tus) throws Exception {
        Dialog onceki = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        tikla(satir(act, i).findViewById(lbl));
        sayiGir(yeniDialog(onceki), sayi, tus);
    }

    /** The screen's Tutar label (the grid rows hold a lblTutar too). */
    static View tutar(Activity act) {
        return ((View) act.findViewById(R.id.lblBakiye).getParent()).findViewById(R.id.lblTutar);
    }

    static String islemler(String kosul) {
        return String.join(",", Ekran.sorgu("select Kod,StokKod,Birim1,printf('%.2f',Miktar1),printf('%.2f',Tutar),KayitTip from Islem where " + kosul + " order by Kod,StokKod"));
    }


    /** Waits for the AlertDialog with that title (DlgModal.EvetHayir and the like). */
    static AlertDialog uyari(String baslik) throws InterruptedException {
        try {
            bekle(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                    && baslik.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        } catch (AssertionError e) {
            AlertDialog son = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(baslik, son == null ? null : String.valueOf(shadowOf(son).getTitle()));
            throw e;
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of a modal AlertDialog (DlgModal), then lets its nested loop return. */
    static void dugme(AlertDialog dlg, int hangi) throws Exception {
        ana(() -> { dlg.getButton(hangi).performClick(); });
        Modal.bitir();
    }
}
