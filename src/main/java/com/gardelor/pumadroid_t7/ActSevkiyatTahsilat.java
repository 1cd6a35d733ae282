/*
 * Shows each customer on the Guzergah whose ID arrives in the extras, with its balance and the
 * amount already collected for this shipment, and writes edits back as Islem rows. onCreate builds
 * the views and calls init_activity, which reads the extras, shows a blocking progress dialog and
 * fills Tahsilatlar on a worker thread. When the worker dismisses the dialog, the dismiss listener
 * builds the adapter over that list, shows the total and hooks the change callback. Each change
 * then runs TahsilatKaydet, which updates, deletes or inserts matching CarHrk210 rows in the local
 * database and refreshes the total.
 */
package com.gardelor.pumadroid_t7;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.gardelor.pumadroid_t7.lib.Cari;
import com.gardelor.pumadroid_t7.lib.DBLocal;
import com.gardelor.pumadroid_t7.lib.Guzergah;
import com.gardelor.pumadroid_t7.lib.GuzergahList;
import com.gardelor.pumadroid_t7.lib.Islem;
import com.gardelor.pumadroid_t7.lib.IslemList;
import com.gardelor.pumadroid_t7.lib.etc_tools;

import java.util.ArrayList;
import java.util.Date;

public class ActSevkiyatTahsilat extends Activity {
	//region Variables
	// Parameters
	private Bundle bndPrm = null;
	// Class Variables
	private ArrayList<DatSevkiyatTahsilat> Tahsilatlar = new ArrayList<>();
	/**
	 * Created only in the dismiss listener, so it exists only after loading has finished;
	 * TahsilatKaydet is reached through this adapter's callback and reads its total.
	 */
	private AdpSevkiyatTahsilat adp = null;
	private ProgressDialog dlgPD = null;
	/**
	 * Parsed from the "pda.kullanici_id" string extra and stamped on every Islem saved here.
	 */
	private Long lngKullaniciID = 0L;
	private java.util.Date dateSevkiyat = new java.util.Date();
	private Integer intSevkNo = 0;
	/**
	 * True only when the extra "ytk.sevkiyat_makbuz" equals "1"; the adapter receives it through
	 * setMakbuzSNo.
	 */
	private boolean blnMakbuzSNo = false;
	// View objects
	private TextView lblTahsilatToplam = null;
	private ListView lstTahsilatlar = null;
	//endregion
	//region Activity Event Handlers
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sevkiyat_tahsilat);

		this.bndPrm = getIntent().getExtras();

		this.lblTahsilatToplam = (TextView) findViewById(R.id.lblTahsilatToplam);
		this.lstTahsilatlar = (ListView) findViewById(R.id.lstTahsilatlar);

		// The header is added before any adapter is set, which ListView requires on older platform
		// versions.
		this.lstTahsilatlar.addHeaderView(getLayoutInflater().inflate(R.layout.hdr_sevkiyat_tahsilat, this.lstTahsilatlar, false));

		this.init_activity();
	}
	//endregion
	//region Private Methods
	private void init_activity() {
		Tahsilatlar.clear();
		lblTahsilatToplam.setText("Toplam Tahsilat : " + etc_tools.FormatDouble(0D, 2) + " TL");

		// Long.parseLong throws NumberFormatException if this extra is missing or not numeric.
		lngKullaniciID = Long.parseLong(bndPrm.getString("pda.kullanici_id"));
		dateSevkiyat = etc_tools.LongToDate(bndPrm.getLong("sevkiyat.tarih"));
		intSevkNo = bndPrm.getInt("sevkiyat.sevkno");

		blnMakbuzSNo = false;
		// containsKey runs first so that equals is never called on a null string.
		if (bndPrm.containsKey("ytk.sevkiyat_makbuz") && bndPrm.getString("ytk.sevkiyat_makbuz").equals("1")) {
			blnMakbuzSNo = true;
		}

		// The dialog is indeterminate and cannot be cancelled, so the list cannot be used until
		// loading ends.
		dlgPD = ProgressDialog.show(this, "Sevkiyat Tahsilat", "Lütfen bekleyiniz!..", true);
		dlgPD.setCancelable(false);
		// The worker calls dismiss(), and the dialog runs this listener on the UI thread, so the
		// views and the adapter are touched only after Tahsilatlar is complete.
		dlgPD.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				adp = new AdpSevkiyatTahsilat(ActSevkiyatTahsilat.this, Tahsilatlar);
				adp.setMakbuzSNo(blnMakbuzSNo);
				lblTahsilatToplam.setText("Toplam Tahsilat : " + etc_tools.FormatDouble(adp.getToplamTutar(), 2) + " TL");
				lstTahsilatlar.setAdapter(adp);

				adp.setAdpSevkiyatTahsilatListener(new AdpSevkiyatTahsilat.AdpSevkiyatTahsilatListener() {
					@Override
					public void onDataChanged(int position) {
						// A negative position has no item and is ignored.
						if (position < 0) {
							return;
						}

						TahsilatKaydet(adp.getItem(position));
					}
				});
			}
		});
		Thread thread = new Thread() {
			@Override
			public void run() {
				String strWhere = "";
				DBLocal db = new DBLocal(ActSevkiyatTahsilat.this);
				SQLiteDatabase pmdDB = db.getReadableDatabase();

				strWhere = "ID=" + Long.toString(bndPrm.getLong("sevkiyat.guzergahid"));
				GuzergahList lstGzrgh = new GuzergahList(pmdDB, strWhere, "SiraNo");
				for (Guzergah gzrgh : lstGzrgh.getList()) {
					Cari cari = new Cari(pmdDB, gzrgh.getCariKod());

					Double dblTahsilat = 0D;
					String strMakbuzSNo = "", strKayitTip = "";

					// Picks this customer's rows for this shipment: for example, with intSevkNo 3
					// the filter needs KayitTip 'Sevkiyat3', Kod CarHrk210 and Tarih equal to the
					// shipment date's long value.
					strWhere = "Kod='CarHrk210' and KayitTip='Sevkiyat" + String.valueOf(intSevkNo) + "' and " +
					           "Tarih=" + Long.toString(etc_tools.DateToLong(dateSevkiyat)) + " and " +
					           "CariID=" + gzrgh.getCariID();

					IslemList lstIslm = new IslemList(pmdDB, strWhere, "");
					for (Islem islm : lstIslm.getList()) {
						// Adds one "*" for each integrated row, so a non-empty strKayitTip marks
						// the entry as integrated at construction.
						strKayitTip = (islm.getEntegrasyon() ? strKayitTip + "*" : strKayitTip);

						dblTahsilat = dblTahsilat + islm.getTutar();
						// When several rows carry a serial number, the last non-empty one wins.
						if (!islm.getEvrakSeriNo().equals("")) {
							strMakbuzSNo = islm.getEvrakSeriNo();
						}
					}

					Double dblBakiye = etc_tools.cari_durum_hesapla(pmdDB, cari, dateSevkiyat, "");
					Tahsilatlar.add(new DatSevkiyatTahsilat(cari, dblBakiye, dblTahsilat, strMakbuzSNo, !strKayitTip.equals("")));
				}

				// The database is closed before dismiss, so the listener starts only after all
				// reads are done.
				pmdDB.close();

				dlgPD.dismiss();
			}
		};
		thread.start();
	}

	private void TahsilatKaydet(DatSevkiyatTahsilat tahsilat) {
		// Integrated entries and entries without a customer ID are never written.
		if (tahsilat.getEntegre() || tahsilat.getCariID() == 0L) {
			return;
		}

		SQLiteDatabase dbPmd = new DBLocal(ActSevkiyatTahsilat.this).getWritableDatabase();

		Cari cari = new Cari();
		cari.Load(dbPmd, "ID=" + tahsilat.getCariID());

		Guzergah gzrgh = new Guzergah();
		gzrgh.Load(dbPmd, "ID=" + Long.toString(bndPrm.getLong("sevkiyat.guzergahid")));

		// Uses the same filter as the loader, so it finds the rows the list was built from.
		String strWhere = "Kod='CarHrk210' and KayitTip='Sevkiyat" + intSevkNo + "' and " +
		                  "Tarih=" + Long.toString(etc_tools.DateToLong(dateSevkiyat)) + " and " +
		                  "CariID=" + cari.getID();

		boolean blnFound = false;
		IslemList lstIslm = new IslemList(dbPmd, strWhere, "");
		for (Islem islm : lstIslm.getList()) {
			// Only rows named "Tahsilat" are edited; other rows matching the filter are left as
			// they are.
			if (!islm.getIsim().equals("Tahsilat")) {
				continue;
			}

			// Set even for an integrated row, so an integrated row also prevents a new row from
			// being inserted below.
			blnFound = true;

			// Do not update Entegre
			if (islm.getEntegrasyon()) {
				continue;
			}

			// A zero or negative amount deletes the row instead of saving it.
			if (tahsilat.getTutar() <= 0) {
				islm.Delete(dbPmd);
				continue;
			}

			// An empty serial clears both EvrakTip and EvrakSeriNo; otherwise the row becomes a
			// Makbuz with that serial.
			if (tahsilat.getMakbuzSeriNo().equals("")) {
				islm.setEvrakTip("");
				islm.setEvrakSeriNo("");
			} else {
				islm.setEvrakTip("Makbuz");
				islm.setEvrakSeriNo(tahsilat.getMakbuzSeriNo());
			}

			islm.setTutar(tahsilat.getTutar());
			islm.setDTutar(tahsilat.getTutar());
			islm.setKayitZamani(new Date());
			islm.setKullaniciID(lngKullaniciID);
			islm.Save(dbPmd);
		}

		// Inserts only when no Tahsilat row exists and the amount is positive; for example, a
		// first entry of 150 creates one Alacak row of 150.
		if (!blnFound && tahsilat.getTutar() > 0) {
			String strRef = etc_tools.GenerateReferans(dbPmd,"Islem", "Referans");

			// If no reference is generated, nothing is saved.
			if(!strRef.equals("")) {
				Islem islem = new Islem(strRef);
				islem.setKod("CarHrk210");
				islem.setIsim("Tahsilat");
				islem.setTarih(dateSevkiyat);
				islem.setGuzergahID(gzrgh.getID());
				islem.setGuzergahKod(gzrgh.getKod());
				islem.setGuzergahIsim(gzrgh.getIsim());
				islem.setCariID(cari.getID());
				islem.setCariKod(cari.getKod());
				islem.setCariKisaUnvan(cari.getKisaUnvan());
				islem.setBA("Alacak");

				if (tahsilat.getMakbuzSeriNo().equals("")) {
					islem.setEvrakTip("");
					islem.setEvrakSeriNo("");
				} else {
					islem.setEvrakTip("Makbuz");
					islem.setEvrakSeriNo(tahsilat.getMakbuzSeriNo());
				}

				islem.setTutar(tahsilat.getTutar());
				islem.setDTutar(tahsilat.getTutar());
				islem.setKayitTip("Sevkiyat" + intSevkNo);
				islem.setKullaniciID(lngKullaniciID);
				islem.Save(dbPmd);
			}
		}

		dbPmd.close();

		// The total is recomputed from the adapter's data, not read back from the database.
		lblTahsilatToplam.setText("Toplam Tahsilat : " + etc_tools.FormatDouble(adp.getToplamTutar(), 2) + " TL");
	}
	//endregion
}
