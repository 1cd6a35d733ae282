/*
 * Tests the integration screen's send when the server address ends in "$(Tekrar)": only records
 * dated on or after the chosen date are sent again. Instrumentation looper mode lets the test
 * thread wait while the main thread shows modal dialogs. The click is posted to the main looper,
 * bekle polls for the date dialog, the date is set and confirmed on the main thread, and then the
 * result alert is awaited. Two deliveries already marked as integrated are seeded, one three days
 * old and one from today. Picking yesterday as the date splits them.
 */
package com.gardelor.pumadroid_t7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.gardelor.pumadroid_t7.lib.DBLocal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** J15 with "$(Tekrar)": the start date asked in a modal date dialog, then the rows from that date sent again. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class DBEntegreTekrarTest {

    @Before
    public void cihaz() {
        // The same fixed device id as DBEntegreTest is set before each test.
        Settings.Secure.putString(Ekran.ctx().getContentResolver(), Settings.Secure.ANDROID_ID, DBEntegreTest.CIHAZ);
        // This keeps an exception thrown on the main looper from failing the test by itself. The
        // test decides through its own assertions.
        ShadowPausedLooper.setIgnoreUncaughtExceptions(true);
    }

    /**
     * Polls every 20 ms, for up to 30 seconds, for the latest dialog. It returns the dialog only
     * if it is of the wanted type, is not the dialog passed as once, and is showing.
     * DatePickerDialog and ProgressDialog are both AlertDialog subclasses. A progress window is
     * therefore always skipped, and a date picker is accepted only when the caller asked for one.
     */
    private static Dialog bekle(Class<? extends Dialog> tur, Dialog once) throws Exception {
        long son = System.currentTimeMillis() + 30000;
        while (true) {
            AtomicReference<Dialog> d = new AtomicReference<>();
            // The latest dialog is read on the main thread and handed back to the test thread
            // through the AtomicReference.
            InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> d.set(ShadowDialog.getLatestDialog()));
            Dialog g = d.get();
            if (g != once && tur.isInstance(g) && !(g instanceof ProgressDialog)
                    && (tur == DatePickerDialog.class || !(g instanceof DatePickerDialog)) && g.isShowing()) return g;
            if (System.currentTimeMillis() > son) throw new AssertionError("pencere gelmedi: " + tur.getSimpleName());
            Thread.sleep(20);
        }
    }

    @Test
    public void tekrarSecilenTarihtenSonrakiKayitlariYenidenGonderir() throws Throwable {
        try (Sunucu s = new Sunucu().sifirla()) {
            SQLiteDatabase db = new DBLocal(Ekran.ctx()).getWritableDatabase();
            // Both rows are already marked integrated, so a normal send would send neither of
            // them. Only a resend from a chosen date can reach them.
            DBEntegreTest.sevk("eski", DBEntegreTest.bugun(-3), true).Save(db);
            DBEntegreTest.sevk("yeni", DBEntegreTest.bugun(0), true).Save(db);
            db.close();
            AtomicReference<Activity> ekran = new AtomicReference<>();
            InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
                try {
                    ekran.set(DBEntegreTest.ekran("pda.kullanici_id", "1"));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            Activity act = ekran.get();
            // The "$(Tekrar)" suffix on the address selects the resend. At the end of the test the
            // field must show the bare host again.
            InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> DBEntegreTest.adres(act, Sunucu.HOST + "$(Tekrar)"));

            // The click opens a modal dialog, so it is posted instead of run synchronously, and
            // the test thread goes on to wait for the dialog.
            new Handler(Looper.getMainLooper()).post(() -> act.findViewById(R.id.btnVeriEntegreEt).performClick());
            DatePickerDialog tarih = (DatePickerDialog) bekle(DatePickerDialog.class, null);
            Calendar dun = Calendar.getInstance();
            dun.setTime(DBEntegreTest.bugun(-1));
            InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
                tarih.updateDate(dun.get(Calendar.YEAR), dun.get(Calendar.MONTH), dun.get(Calendar.DAY_OF_MONTH));
                tarih.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            });
            Modal.bitir();

            // The date dialog is passed as once so that bekle does not return it again as the
            // result.
            AlertDialog sonuc = (AlertDialog) bekle(AlertDialog.class, tarih);
            assertEquals("İşlem başarıyla tamamlandı.", String.valueOf(((ShadowAlertDialog) Shadow.extract(sonuc)).getMessage()));
            List<String> gelen = s.sunucu.kayitlar("Sevkiyat");
            // With yesterday as the start date, the three-day-old row is left out and only today's
            // delivery reaches the server.
            assertEquals(1, gelen.size());
            String gun = new SimpleDateFormat("yyyy-MM-dd").format(DBEntegreTest.bugun(0));
            assertTrue(gelen.get(0), gelen.get(0).startsWith("{Sevkiyat .Tarih=" + gun + ";"));
            // The resent row stays marked as integrated, so no unsent Islem rows remain.
            assertEquals("0", DBEntegreTest.sorgu("select count(*) from Islem where Entegrasyon=0"));
            assertEquals(Sunucu.HOST, ((TextView) act.findViewById(R.id.txtSunucu)).getText().toString());
        }
    }
}
