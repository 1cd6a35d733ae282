/*
 * Drives the login screen end to end under Robolectric: before each test the parameter table is
 * filled, then giris starts the app from its launcher intent through Ekran, fills the name,
 * password and remember-me fields and presses login. The tests check the intent the login screen
 * starts next. Its action tells whether the menu, the order screen or the control screen opens,
 * and a null intent means the login was refused.
 */
package com.gardelor.pumadroid_t7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1 login and J2 the hidden control login, from the start screen on. */
@RunWith(RobolectricTestRunner.class)
public class GirisTest {

    @Before
    public void parametreler() {
        // These are the signed-in user, warehouse and account values; in the tests, the correct
        // login is surucu with password 1234.
        String[][] prm = {{"pda.kullanici_id", "1"}, {"pda.kullanici_adi", "surucu"}, {"pda.kullanici_sifre", "1234"},
                {"pda.depo_id", "3"}, {"pda.depo_kod", "ARAC01"}, {"pda.depo_isim", "34 ABC 12"},
                {"pda.cari_id", "9"}, {"pda.cari_kod", "S001"}, {"pda.cari_kisaunvan", "Sürücü"}};
        // Runs before every test, so each test starts with a full parameter set that it may then
        // override, as eksikParametreGirisYaptirmaz does with pda.cari_id.
        for (String[] p : prm) Ekran.prm(p[0], p[1]);
    }

    private Intent giris(String ad, String sifre, boolean hatirla) throws Exception {
        // Each call launches the app fresh, so repeated calls in one test pick up the remember-me
        // values stored by the previous login.
        Activity act = Ekran.baslat();
        Ekran.yaz(act, R.id.txtKullaniciAdi, ad);
        Ekran.yaz(act, R.id.txtKullaniciSifre, sifre);
        ((CheckBox) act.findViewById(R.id.chkKullaniciHatirla)).setChecked(hatirla);
        Ekran.tikla(act, R.id.btnKullaniciGiris);
        // This is null when the click started no screen, which the tests read as a refused login.
        Intent sonraki = shadowOf(act).getNextStartedActivity();
        // The login screen is expected to finish exactly when it opens another screen, and to stay
        // open when it does not.
        assertEquals(sonraki != null, act.isFinishing());
        return sonraki;
    }

    @Test
    public void dogruSifreMenuyuAcar() throws Exception {
        Intent menu = giris("surucu", "1234", false);
        assertEquals("com.gardelor.pumadroid_t7.MENU", menu.getAction());
        // The warehouse id from the parameters is passed to the menu as a string extra.
        assertEquals("3", menu.getStringExtra("pda.depo_id"));
    }

    @Test
    public void tezgahModuSiparisAcar() throws Exception {
        // With this mode set to 1, a correct login skips the menu and opens the order screen with
        // order type Siparis270.
        Ekran.prm("pda.mod_tzgsip", "1");
        Intent siparis = giris("surucu", "1234", false);
        assertEquals("com.gardelor.pumadroid_t7.SIPARIS", siparis.getAction());
        assertEquals("Siparis270", siparis.getStringExtra("siparis.tip"));
    }

    @Test
    public void yanlisSifreEkrandaKalir() throws Exception {
        assertNull(giris("surucu", "9999", false));
        assertNull(giris("", "", false));
    }

    @Test
    public void eksikParametreGirisYaptirmaz() throws Exception {
        // An account id of zero counts as a missing parameter, so even the correct password is
        // refused.
        Ekran.prm("pda.cari_id", "0");
        assertNull(giris("surucu", "1234", false));
    }

    @Test
    public void beniHatirlaSonrakiAcilistaAlanlariDoldurur() throws Exception {
        giris("surucu", "1234", true);
        // Ticking remember-me stores 1 in pda.kullanici_hatirla, and the next launch finds the
        // name, password and tick filled in.
        assertEquals("1", Ekran.prm("pda.kullanici_hatirla"));
        Activity act = Ekran.baslat();
        assertEquals("surucu", ((EditText) act.findViewById(R.id.txtKullaniciAdi)).getText().toString());
        assertEquals("1234", ((EditText) act.findViewById(R.id.txtKullaniciSifre)).getText().toString());
        assertTrue(((CheckBox) act.findViewById(R.id.chkKullaniciHatirla)).isChecked());

        // Logging in again with the box unticked clears these values, so the next launch shows an
        // empty name and an unticked box.
        giris("surucu", "1234", false);
        act = Ekran.baslat();
        assertEquals("", ((EditText) act.findViewById(R.id.txtKullaniciAdi)).getText().toString());
        assertFalse(((CheckBox) act.findViewById(R.id.chkKullaniciHatirla)).isChecked());
    }

    @Test
    public void bosAdVeKontrolSifresiKontrolEkraniniAcar() throws Exception {
        // An empty name with password kontrol opens the control screen and leaves log.pwd at
        // kontrol; once log.pwd is changed, only the new value opens it.
        Intent kontrol = giris("", "kontrol", false);
        assertEquals("com.gardelor.pumadroid_t7.KONTROL", kontrol.getAction());
        assertEquals("kontrol", Ekran.prm("log.pwd"));
        Ekran.prm("log.pwd", "gizli");
        assertNull(giris("", "kontrol", false));
        assertEquals("com.gardelor.pumadroid_t7.KONTROL", giris("", "gizli", false).getAction());
    }
}
