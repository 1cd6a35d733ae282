package com.gardelor.pumadroid_t7;

import android.database.sqlite.SQLiteDatabase;

import com.gardelor.pumadroid_t7.lib.DBLocal;
import com.gardelor.pumadroid_t7.lib.ImportJSON;
import com.gardelor.pumadroid_t7.lib.etc_nettools;
import com.gardelor.pumadroid_t7.lib.etc_tools;

import java.io.File;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;

import stubs.SunucuStandIn;
import stubs.YaziciStandIn;

/**
 * Test helper: the stand-in back-end (6302) and printer sink (9100) on this machine, with a fresh
 * store, and the seed loaded as Veri Sıfırla loads it. The address is the system property
 * standin.host (127.0.0.1 unless set).
 */
final class Sunucu implements AutoCloseable {
    static final String HOST = System.getProperty("standin.host", "127.0.0.1");

    final SunucuStandIn sunucu;
    final YaziciStandIn yazici;
    final File yaziciDir;

    Sunucu() throws Exception {
        File dir = Files.createTempDirectory("standin").toFile();
        yaziciDir = new File(dir, "yazici");
        sunucu = new SunucuStandIn(new File("stubs/seed.json"), new File(dir, "store.json"));
        yazici = new YaziciStandIn(yaziciDir);
        // A port the previous test's stand-in just closed may be refused for a moment.
        for (long son = System.currentTimeMillis() + 10000; ; Thread.sleep(200)) {
            try {
                sunucu.start(HOST);
                try {
                    yazici.start(HOST);
                } catch (BindException e) {
                    sunucu.stop();
                    throw e;
                }
                break;
            } catch (BindException e) {
                if (System.currentTimeMillis() > son) throw e;
            }
        }
        Ekran.prm("prm.Sunucu", HOST);
    }

    /** The seed imported in one transaction, as ActDBEntegre's Veri Sıfırla does it. */
    Sunucu sifirla() throws Throwable {
        Socket soc = new Socket();
        soc.connect(new InetSocketAddress(HOST, 6302), 3000);
        etc_nettools.sendString(soc, etc_tools.CihazID(Ekran.ctx()) + ">pumaMOC_ResetData");
        String json = etc_nettools.receiveString(soc);
        soc.close();
        SQLiteDatabase db = new DBLocal(Ekran.ctx()).getWritableDatabase();
        db.beginTransaction();
        String sonuc = ImportJSON.Save(db, json);
        if (!sonuc.isEmpty()) throw new IllegalStateException(sonuc);
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        return this;
    }

    /** What the printer sink received, one entry a connection. */
    byte[][] fisler() throws Exception {
        File[] f = yaziciDir.listFiles();
        if (f == null) return new byte[0][];
        java.util.Arrays.sort(f);
        byte[][] b = new byte[f.length][];
        for (int i = 0; i < f.length; i++) b[i] = Files.readAllBytes(f[i].toPath());
        return b;
    }

    @Override
    public void close() {
        sunucu.stop();
        yazici.stop();
    }
}
