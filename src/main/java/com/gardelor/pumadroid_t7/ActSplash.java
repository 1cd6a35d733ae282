/*
 * Copies every Parametre row whose Kod starts with "pda." or "ytk." into a Bundle, loads the
 * shared FirmaBilgi and SevkiyatPrm, runs EIrsaliye.Guncelle and closes the database. A worker
 * thread then selects the USB printer, waits three seconds and starts the next screen.
 */
package com.gardelor.pumadroid_t7;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.gardelor.pumadroid_t7.lib.DBLocal;
import com.gardelor.pumadroid_t7.lib.EIrsaliye;
import com.gardelor.pumadroid_t7.lib.FirmaBilgi;
import com.gardelor.pumadroid_t7.lib.Parametre;
import com.gardelor.pumadroid_t7.lib.ParametreList;
import com.gardelor.pumadroid_t7.lib.SevkiyatPrm;
import com.gardelor.pumadroid_t7.lib.USBPrinter;

public class ActSplash extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_splash);

		final Bundle bndPrm = new Bundle();

		DBLocal db = new DBLocal(this);
		SQLiteDatabase pmdDB = db.getReadableDatabase();

		// Load Parameters
		ParametreList list1 = new ParametreList(pmdDB, "Kod like 'pda.%' or Kod like 'ytk.%'", "");
		for (Parametre prm : list1.getList()) {
			bndPrm.putString(prm.getKod(), prm.getDeger());
		}

		FirmaBilgi.common = new FirmaBilgi(pmdDB);
		SevkiyatPrm.common = new SevkiyatPrm(pmdDB);

		EIrsaliye.Guncelle(pmdDB);

		pmdDB.close();

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					USBPrinter.Select(ActSplash.this);

					sleep(3000);

					Intent startNewActivity = null;
					// An empty bundle means no matching parameter rows exist, so the DB_ENTEGRE
					// action starts; otherwise KULLANICI_GIRIS starts and receives the parameters
					// as extras.
					if (bndPrm.isEmpty()) {
						startNewActivity = new Intent("com.gardelor.pumadroid_t7.DB_ENTEGRE");
						startActivity(startNewActivity);
					} else {
						startNewActivity = new Intent("com.gardelor.pumadroid_t7.KULLANICI_GIRIS");
						startNewActivity.putExtras(bndPrm);
						startActivity(startNewActivity);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// finish runs in finally, so the splash closes even when the sleep is
					// interrupted.
					finish();
				}
			}
		};
		thread.start();
	}
}
