/*
 * Lets the user pick a Depo and a time for StokTransfer records on the shipment date.
 * init_activity fills the depot spinner, and saat_listele fills the time spinner with "Yeni" plus
 * the distinct HH:mm times of that depot's StokTransfer rows for the day. A change in either
 * spinner reloads the adapter with the plain date and a null depot. The button builds a timestamp
 * from the chosen time, or from the current time, and loads with the selected depot. The adapter's
 * onKayit sets blnKayitVar, so the next touch on the time spinner rebuilds its list.
 */
package com.gardelor.pumadroid_t7;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.gardelor.pumadroid_t7.lib.DBLocal;
import com.gardelor.pumadroid_t7.lib.Depo;
import com.gardelor.pumadroid_t7.lib.DepoList;
import com.gardelor.pumadroid_t7.lib.Islem;
import com.gardelor.pumadroid_t7.lib.IslemList;
import com.gardelor.pumadroid_t7.lib.etc_tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ActStokTransfer extends Activity {
	//region Variables
	// Parameters
	private Bundle bndPrm = null;
	// Class Variables
	private DepoList Depolar = new DepoList();
	private Depo SeciliDepo = new Depo();
	private Long lngKullaniciID = 0L;
	private ArrayList<String> lstDepoIsim = new ArrayList<>();
	private ArrayList<String> lstSaat = new ArrayList<>();
	/**
	 * Used as a day value: the button adds HHmm00 to its long form, and saat_listele searches the
	 * range from stamp to stamp + 1000000.
	 */
	private Date dateTarih;
	private AdpStokTransfer adp = null;
	// View Variables
	private Spinner spnDepo = null;
	private Spinner spnSaat = null;
	private Button btnYukle = null;
	private ExpandableListView lstKalem = null;
	// Flags
	private boolean blnKayitVar = false;
	//endregion
	//region Activity Event Handlers
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_stok_transfer);

		this.bndPrm = getIntent().getExtras();

		this.spnDepo = (Spinner) findViewById(R.id.spnDepo);
		this.spnSaat = (Spinner) findViewById(R.id.spnSaat);
		this.btnYukle = (Button) findViewById(R.id.btnYukle);
		this.lstKalem = (ExpandableListView) findViewById(R.id.lstKalem);

		this.lstKalem.addHeaderView(getLayoutInflater().inflate(R.layout.hdr_stok_transfer, this.lstKalem, false));

		this.adp = new AdpStokTransfer(this);
		this.lstKalem.setAdapter(this.adp);

		this.init_activity();

		// The listener is attached after init_activity, so the first time listing always starts
		// with blnKayitVar false.
		this.adp.setAdpStokTransferListener(new AdpStokTransfer.AdpStokTransferListener() {
			@Override
			public void onKayit() {
				blnKayitVar = true;
			}
		});

		this.spnDepo.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// The spinner position indexes Depolar directly, because lstDepoIsim was filled
				// from Depolar in the same order.
				SeciliDepo = Depolar.get(spnDepo.getSelectedItemPosition());
				saat_listele();
				adp.LoadData(dateTarih, null, lngKullaniciID);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				SeciliDepo = new Depo();
				saat_listele();
				adp.LoadData(dateTarih, null, lngKullaniciID);
			}
		});
		// Returning false lets the spinner handle the touch as usual; the rebuild first adds times
		// saved since the last listing.
		this.spnSaat.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (blnKayitVar) {
					saat_listele();
				}

				return false;
			}
		});
		this.spnSaat.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				adp.LoadData(dateTarih, null, lngKullaniciID);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				adp.LoadData(dateTarih, null, lngKullaniciID);
			}
		});
		this.btnYukle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long datetime = etc_tools.DateToLong(dateTarih);

				// Yeni secilirse timestamp gonderilsin
				String saat = "";
				// Position 0 is "Yeni", which leaves saat empty so that the current time is used
				// instead.
				if (spnSaat.getSelectedItemPosition() > 0) {
					saat = spnSaat.getSelectedItem().toString();
				}

				if (saat.equals("")) {
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
					saat = sdf.format(Calendar.getInstance(Locale.getDefault()).getTime());
				}

				// For example, "14:30" becomes "143000", which is added to the day value below.
				saat = saat.replaceAll(":", "") + "00";

				datetime = datetime + Long.parseLong(saat);

				adp.LoadData(etc_tools.LongToDate(datetime), SeciliDepo, lngKullaniciID);
			}
		});
	}
	//endregion
	//region Private Methods
	private void init_activity() {
		dateTarih = etc_tools.LongToDate(bndPrm.getLong("sevkiyat.tarih"));
		lngKullaniciID = Long.parseLong(bndPrm.getString("pda.kullanici_id"));

		// Reset Variables
		this.Depolar.clear();
		this.lstDepoIsim.clear();

		DBLocal db = new DBLocal(this);
		SQLiteDatabase pmdDB = db.getReadableDatabase();

		// Keeps depots of Tip 15 or 20 whose ID appears as a Deger in a parameter whose Kod
		// matches 'str.depo%id'; sorted by Isim.
		String strWhere = "(Tip=15 or Tip=20) and ID in (select Deger from Parametre where Kod like 'str.depo%id')";
		this.Depolar.Load(pmdDB, strWhere, "Isim");

		for (Depo depo : this.Depolar.getList()) {
			this.lstDepoIsim.add(depo.getIsim());
		}

		pmdDB.close();

		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spn_layout2, this.lstDepoIsim);
		this.spnDepo.setAdapter(adapter);

		this.saat_listele();
	}

	private void saat_listele() {
		// Clears the flag because the list is rebuilt from current data here.
		this.blnKayitVar = false;
		this.lstSaat.clear();
		this.lstSaat.add("Yeni");

		// An ID of 0, the state before any selection or after nothing is selected, gives a list
		// with only "Yeni".
		if (this.SeciliDepo.getID() > 0L) {
			DBLocal db = new DBLocal(this);
			SQLiteDatabase pmdDB = db.getReadableDatabase();

			long stamp = etc_tools.DateToLong(this.dateTarih);
			// The one-day window is [stamp, stamp + 1000000).
			String strWhere = "KayitTip='StokTransfer' and Tarih>=" + stamp + " and " +
					"Tarih<" + (stamp + 1000000L) + " and " +
					"DepoID=" + this.SeciliDepo.getID();
			IslemList list = new IslemList(pmdDB, strWhere, "Tarih desc");

			pmdDB.close();

			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
			for (Islem islem : list.getList()) {
				String strSaat = sdf.format(islem.getTarih());

				// Rows saved in the same minute give a single entry; because the rows are sorted
				// newest first, times appear newest first after "Yeni".
				if (this.lstSaat.indexOf(strSaat) < 0) {
					this.lstSaat.add(strSaat);
				}
			}
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spn_layout2, this.lstSaat);
		this.spnSaat.setAdapter(adapter);
	}
	//endregion
}
