package com.gardelor.pumadroid_t7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the manifest's launcher (ActSplash), lets its delay run, follows the screen it
 * opens and prints that screen. README's start command runs {@link #ekran()}.
 */
@RunWith(RobolectricTestRunner.class)
public class BaslatTest {

    @Test
    public void ekran() throws Exception {
        Activity act = Ekran.baslat();
        System.out.println(Ekran.metin(act));
    }

    @Test
    public void bosVeritabaniEntegrasyonEkraniniAcar() throws Exception {
        Activity act = Ekran.baslat();
        assertEquals(ActDBEntegre.class, act.getClass());
    }

    @Test
    public void parametrelerleGirisEkraniniParametrelerleAcar() throws Exception {
        Ekran.prm("pda.kullanici_adi", "surucu");
        Ekran.prm("ytk.sevkiyat_makbuz", "1");
        Ekran.prm("mnu.1010", "1");
        Activity act = Ekran.baslat();
        assertEquals(ActKullaniciGiris.class, act.getClass());
        assertEquals("surucu", act.getIntent().getStringExtra("pda.kullanici_adi"));
        assertEquals("1", act.getIntent().getStringExtra("ytk.sevkiyat_makbuz"));
        assertTrue(!act.getIntent().hasExtra("mnu.1010"));
    }
}
