/*
 * Login screen that checks the typed credentials against values passed in the intent extras, not
 * against a database table. If the remember flag in the extras is "1", the saved name and password
 * are filled in. On the button, the click does nothing unless all expected extras are present and
 * the user, depot and account IDs are positive. The "log.pwd" parameter gets a default value if it
 * is empty. An empty name with a password equal to "log.pwd" opens the KONTROL screen. A matching
 * name and password saves the remember flag and opens SIPARIS or MENU, passing the extras on.
 */
package com.gardelor.pumadroid_t7;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.gardelor.pumadroid_t7.lib.DBLocal;
import com.gardelor.pumadroid_t7.lib.Parametre;

public class ActKullaniciGiris extends Activity {

	// Activity parametreleri alacak
	private Bundle bndPrm = null;

	// Layout alanlarına bağlanıyoruz.
	private EditText txtKullaniciAdi = null;
	private EditText txtKullaniciSifre = null;
	private Button btnKullaniciGiris = null;
	private CheckBox chkKullaniciHatirla = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Bu Activty mizin ana kabuğunu yaratıyoruz.
		super.onCreate(savedInstanceState);

		// Activty mizin görünümünü yüklüyoruz.
		setContentView(R.layout.act_kullanici_giris);
		// The screen expects to be started with extras, because containsKey is called on this
		// bundle directly below.
		bndPrm = getIntent().getExtras();

		// Layout objelerimizi bağlıyoruz.
		txtKullaniciAdi = (EditText) findViewById(R.id.txtKullaniciAdi);
		txtKullaniciSifre = (EditText) findViewById(R.id.txtKullaniciSifre);
		btnKullaniciGiris = (Button) findViewById(R.id.btnKullaniciGiris);
		chkKullaniciHatirla = (CheckBox) findViewById(R.id.chkKullaniciHatirla);

		// Varsayılan olarak işaretsiz.
		chkKullaniciHatirla.setChecked(false);
		
		// Kullanıcı hatırla seçilmişse kayıtlı kullanıcı bilgileri doldurulur.
		if(bndPrm.containsKey("pda.kullanici_hatirla") && bndPrm.getString("pda.kullanici_hatirla").equals("1")){
			// The box is ticked only when the stored flag is exactly "1".
			chkKullaniciHatirla.setChecked(true);
			if(bndPrm.containsKey("pda.kullanici_adi")) txtKullaniciAdi.setText(bndPrm.getString("pda.kullanici_adi"));
			if(bndPrm.containsKey("pda.kullanici_sifre")) txtKullaniciSifre.setText(bndPrm.getString("pda.kullanici_sifre"));
		}

		btnKullaniciGiris.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String KullaniciAdi = txtKullaniciAdi.getText().toString();
				String KullaniciSifre = txtKullaniciSifre.getText().toString();

				// If any required key is missing, the click returns silently with no message.
				if(!bndPrm.containsKey("pda.kullanici_id")) return;
				if(!bndPrm.containsKey("pda.kullanici_adi")) return;
				if(!bndPrm.containsKey("pda.kullanici_sifre")) return;
				if(!bndPrm.containsKey("pda.depo_id")) return;
				if(!bndPrm.containsKey("pda.depo_kod")) return;
				if(!bndPrm.containsKey("pda.depo_isim")) return;
				if(!bndPrm.containsKey("pda.cari_id")) return;
				if(!bndPrm.containsKey("pda.cari_kod")) return;
				if(!bndPrm.containsKey("pda.cari_kisaunvan")) return;

				// The IDs arrive as strings. A non-numeric value throws NumberFormatException, and
				// zero or a negative value stops the login.
				if(Long.parseLong(bndPrm.getString("pda.kullanici_id")) <= 0) return;
				if(Long.parseLong(bndPrm.getString("pda.depo_id")) <= 0) return;
				if(Long.parseLong(bndPrm.getString("pda.cari_id")) <= 0) return;

				// Database nesnemizi yaratalım.
				SQLiteDatabase dbLocal = (new DBLocal(ActKullaniciGiris.this)).getWritableDatabase();
				
				// Şifremiz nedir ? - Parametreyi yoksa yaratalım...
				Parametre prmLogKullanici = new Parametre(dbLocal, "log.pwd");
				// A default password is stored when the value is empty, so the hidden control
				// entry always has a value to compare against.
				if(prmLogKullanici.getDeger().isEmpty()){
					prmLogKullanici.setDeger("kontrol");
					prmLogKullanici.Save(dbLocal);
				}

				// Database işini bitirdik.
				dbLocal.close();
				
				// Gizli kontrol şifresi ile giriş
				if(KullaniciAdi.equals("") && KullaniciSifre.equals(prmLogKullanici.getDeger())){
					// The control screen is opened with a custom action and receives no extras.
					Intent intMenu = new Intent("com.gardelor.pumadroid_t7.KONTROL");
					startActivity(intMenu);
					// Execution goes on after finish(), but the normal branch needs a non-empty
					// name, so it cannot also run.
					ActKullaniciGiris.this.finish();
				}
				
				// Normal giriş durumu
				if(!KullaniciAdi.equals("") && !KullaniciSifre.equals("")){
					// Kullanıcı bilgileri geçerli mi...
					if(KullaniciAdi.equals(bndPrm.getString("pda.kullanici_adi")) && 
							KullaniciSifre.equals(bndPrm.getString("pda.kullanici_sifre"))) {
	
						// Database nesnemizi yaratalım.
						SQLiteDatabase dbLocal2 = (new DBLocal(ActKullaniciGiris.this)).getWritableDatabase();
						
						// parametreyi yaratalım...
						Parametre prmPdaKullaniciHatirla = new Parametre(dbLocal2, "pda.kullanici_hatirla");
						// The flag is saved as "1" or "0", the same "1" that is checked on the
						// extras above.
						prmPdaKullaniciHatirla.setBaslik("Kullanıcı Hatırla");
						if(ActKullaniciGiris.this.chkKullaniciHatirla.isChecked())
							prmPdaKullaniciHatirla.setDeger("1");
						else prmPdaKullaniciHatirla.setDeger("0");
						prmPdaKullaniciHatirla.Save(dbLocal2);
	
						// Database işini bitirdik.
						dbLocal2.close();

						// Bilgiler uygun, ilk ekranımızı çağırıp bu ekranı kapatalım.
						Intent intMenu;
						// When mod_tzgsip is "1", siparis.tip is written into the shared bundle
						// before the order screen is opened.
						if(bndPrm.containsKey("pda.mod_tzgsip") && bndPrm.getString("pda.mod_tzgsip").equals("1")){
							bndPrm.putString("siparis.tip", "Siparis270");
							intMenu = new Intent("com.gardelor.pumadroid_t7.SIPARIS");
						} else intMenu = new Intent("com.gardelor.pumadroid_t7.MENU");
						// All login extras, together with any siparis.tip added above, are passed
						// on to the next screen.
						intMenu.putExtras(bndPrm);
						startActivity(intMenu);
						ActKullaniciGiris.this.finish();
					}
				}
			}
		});
	}

}
