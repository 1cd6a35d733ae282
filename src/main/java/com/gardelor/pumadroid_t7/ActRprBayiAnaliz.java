/*
 * Shows a dealer analysis for a chosen shipment weekday, return weekday and dump period in weeks.
 * The dealer comes from the rpr.bayi_kod extra; without it, objBayi stays null and the label stays
 * empty. Changing either weekday swaps in a fresh adapter with no dealer, so the old results go
 * until Analiz is pressed again. Changing the week count instead passes the new day count to the
 * adapter already shown.
 */
package com.gardelor.pumadroid_t7;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gardelor.pumadroid_t7.lib.Cari;
import com.gardelor.pumadroid_t7.lib.DBLocal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class ActRprBayiAnaliz extends Activity {
	private Cari objBayi = null;
	/**
	 * Weekday names start on Monday, so position p is weekday p+1, with Monday 1 and Sunday 7.
	 */
	private ArrayList<String> lstHaftaGun = new ArrayList<>(Arrays.asList("Pazartesi", "Salı", "Çarşamba", "Perşembe", "Cuma", "Cumartesi", "Pazar"));
	/**
	 * Position times 7 gives the day count: "2" at position 2 gives 14, and "Yok" gives 0.
	 */
	private ArrayList<String> lstDokumHaftaSayi = new ArrayList<String>(Arrays.asList("Yok", "1", "2", "3", "4"));

	private TextView lblBayi = null;
	private Spinner spnSevkGun = null;
	private Spinner spnIadeGun = null;
	private Spinner spnDokumHaftaSayi = null;
	private Button btnAnaliz = null;
	private ListView lstAnaliz = null;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_rpr_bayi_analiz);

		lblBayi = findViewById(R.id.lblBayi);
		spnSevkGun = findViewById(R.id.spnSevkGun);
		spnIadeGun = findViewById(R.id.spnIadeGun);
		spnDokumHaftaSayi = findViewById(R.id.spnDokumHaftaSayi);
		btnAnaliz = findViewById(R.id.btnAnaliz);
		lstAnaliz = findViewById(R.id.lstAnaliz);

		Init();

		spnSevkGun.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Temizle();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Temizle();
			}
		});

		spnIadeGun.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Temizle();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Temizle();
			}
		});

		spnDokumHaftaSayi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// When no adapter is set yet, there is nothing to update.
				if (lstAnaliz.getAdapter() == null)
					return;

				((AdpRprBayiAnaliz) lstAnaliz.getAdapter()).DokumGun(position * 7);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		btnAnaliz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analiz();
			}
		});
	}

	private void Init() {
		lblBayi.setText("");

		Bundle bndle = getIntent().getExtras();
		if (bndle != null)
			if (bndle.containsKey("rpr.bayi_kod")) {
				SQLiteDatabase db = new DBLocal(this).getReadableDatabase();
				objBayi = new Cari(db, bndle.getString("rpr.bayi_kod"));
				lblBayi.setText(objBayi.getKisaUnvan());
				db.close();
			}

		ArrayAdapter<String> dataGun = new ArrayAdapter<>(this, R.layout.spn_layout2, lstHaftaGun);
		spnSevkGun.setAdapter(dataGun);

		dataGun = new ArrayAdapter<>(this, R.layout.spn_layout2, lstHaftaGun);
		spnIadeGun.setAdapter(dataGun);

		ArrayAdapter<String> dataDokumHafta = new ArrayAdapter<>(this, R.layout.spn_layout2, lstDokumHaftaSayi);
		spnDokumHaftaSayi.setAdapter(dataDokumHafta);

		// Sevk günü bugün, iade günü dün
		int intGun = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;

		if (intGun <= 0)
			intGun = 7;

		spnSevkGun.setSelection(intGun - 1);

		// The return day is the day before: Tuesday's 2 becomes 1 (Pazartesi), and Monday's 1
		// becomes 0, which wraps to 7 (Pazar).
		intGun--;

		if (intGun <= 0)
			intGun = 7;

		spnIadeGun.setSelection(intGun - 1);
	}

	private void Temizle() {
		// Replaces the last analysis with an adapter given no dealer and zero days.
		AdpRprBayiAnaliz adp = new AdpRprBayiAnaliz(this, null, 0, 0, 0);
		lstAnaliz.setAdapter(adp);
	}

	private void Analiz() {
		// Adding 1 turns positions back into weekday numbers 1 to 7, the numbering Init uses.
		int sevkGun = spnSevkGun.getSelectedItemPosition() + 1;
		int iadeGun = spnIadeGun.getSelectedItemPosition() + 1;
		int DokumGun = spnDokumHaftaSayi.getSelectedItemPosition() * 7;

		AdpRprBayiAnaliz adp = new AdpRprBayiAnaliz(this, objBayi, sevkGun, iadeGun, DokumGun);
		lstAnaliz.setAdapter(adp);
	}
}
