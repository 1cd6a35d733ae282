package com.gardelor.pumadroid_t7;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.gardelor.pumadroid_t7.lib.DBLocal;
import com.gardelor.pumadroid_t7.lib.Parametre;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Test helper: starts screens as the app does and does the host's part between them. */
final class Ekran {
    private Ekran() {}

    /** The application context, on a device whose ANDROID_ID is set as a real device's is. */
    static Context ctx() {
        Context ctx = RuntimeEnvironment.getApplication();
        if (Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID) == null)
            Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        return ctx;
    }

    /** Launches the manifest's launcher activity, lets its delay run and opens the screen it starts. */
    static Activity baslat() throws Exception {
        Intent launcher = ctx().getPackageManager().getLaunchIntentForPackage(ctx().getPackageName());
        Activity splash = ac(launcher);
        return izle(splash, 10000);
    }

    /** Opens the activity that the given one started last, as the framework would. */
    static Activity izle(Activity kaynak, long beklemeMs) throws Exception {
        long son = System.currentTimeMillis() + beklemeMs;
        Intent intent;
        while ((intent = shadowOf(kaynak).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > son) return null;
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ac(intent);
    }

    static Activity ac(Intent intent) throws Exception {
        ctx();
        String sinif = ctx().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Activity act = Robolectric.buildActivity(Class.forName(sinif).asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    static void tikla(Activity act, int id) {
        act.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void yaz(Activity act, int id, String metin) {
        ((TextView) act.findViewById(id)).setText(metin);
    }

    static void prm(String kod, String deger) {
        SQLiteDatabase db = new DBLocal(ctx()).getWritableDatabase();
        Parametre p = new Parametre(db, kod);
        p.setDeger(deger);
        p.Save(db);
        db.close();
    }

    static String prm(String kod) {
        SQLiteDatabase db = new DBLocal(ctx()).getReadableDatabase();
        String deger = new Parametre(db, kod).getDeger();
        db.close();
        return deger;
    }

    /** One query on the app database, each row as its columns joined with '|'. */
    static List<String> sorgu(String sql, String... args) {
        SQLiteDatabase db = new DBLocal(Ekran.ctx()).getReadableDatabase();
        Cursor c = db.rawQuery(sql, args);
        List<String> l = new ArrayList<>();
        while (c.moveToNext()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) sb.append(i > 0 ? "|" : "").append(c.getString(i));
            l.add(sb.toString());
        }
        c.close();
        db.close();
        return l;
    }

    /** The screen's title and the texts of its views, one a line. */
    static String metin(Activity act) {
        StringBuilder sb = new StringBuilder(String.valueOf(act.getTitle())).append('\n');
        metin(act.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void metin(View v, StringBuilder sb) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            sb.append(viewAdi(v)).append(": ").append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) metin(((ViewGroup) v).getChildAt(i), sb);
    }

    private static String viewAdi(View v) {
        return v.getId() == View.NO_ID ? v.getClass().getSimpleName() : v.getResources().getResourceEntryName(v.getId());
    }
}
