/*
 * Runs the main menu: it fixes a working date, fills a shipment-number spinner and a route spinner
 * from the local database, and turns menu buttons on or off from stored parameters. init_activity
 * must run after onCreate has found and listed the buttons, since it reads lstMenuBtn,
 * btnTopluTahsilat and btnSevkiyatSorgu. When pda.ent_havuz is "2", a timer keeps dateIslem on
 * today and the date cannot be picked; otherwise the user picks it in a date dialog. Menu clicks
 * add the date, shipment number and route id to the incoming extras and start another screen by
 * intent action, while three buttons open dialogs or a stock list here.
 */
package com.gardelor.pumadroid_t7;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.gardelor.pumadroid_t7.lib.DBLocal;
import com.gardelor.pumadroid_t7.lib.Parametre;
import com.gardelor.pumadroid_t7.lib.ParametreList;
import com.gardelor.pumadroid_t7.lib.SevkiyatPrm;
import com.gardelor.pumadroid_t7.lib.Stok;
import com.gardelor.pumadroid_t7.lib.StokList;
import com.gardelor.pumadroid_t7.lib.etc_tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ActMenu extends Activity {
	/**
	 * Extras this screen was started with; menu clicks add keys to this same bundle and pass it
	 * on.
	 */
	private Bundle bndPrm = null;
	private ArrayList<String> lstGuzergahID = new ArrayList<>();
	private ArrayList<String> lstGuzergahIsim = new ArrayList<>();
	private ArrayList<String> lstSevkNo = new ArrayList<>();
	private EditText txtTarih = null;
	private Spinner spnSevkNo = null;
	private Spinner spnGuzergah = null;
	/**
	 * Buttons whose enabled state comes from mnu.* parameters, in the order onCreate adds them;
	 * index 0 is btnMI1010, whose state the two extra Sevkiyat buttons copy.
	 */
	private ArrayList<Button> lstMenuBtn = new ArrayList<>();
	private Button btnTopluTahsilat = null;
	private Button btnSevkiyatSorgu = null;
	private Button btnAracKilometre = null;
	private Button btnStokDurum = null;
	private Button btnBayiFisToplu = null;
	/**
	 * True when parameter pda.ent_havuz is "2"; then the date follows the clock and the date
	 * picker does not open.
	 */
	private boolean blnCevrimIci = false;
	/**
	 * Working date handed to the menu targets and dialogs; while it is null, the date-based
	 * buttons do nothing.
	 */
	private Date dateIslem = null;
	private SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
	private Timer tmrTarihKontrol = null;
	/**
	 * Created with the activity, so handleMessage runs on the UI thread; tarih_al posts here from
	 * the timer thread, so that thread never writes the text field itself.
	 */
	private Handler hndTarihKontrol = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dateIslem == null)
				return;

			String tarih = df.format(dateIslem);

			// setText is skipped when the text already matches, so repeated posts leave the field
			// alone.
			if (!(txtTarih.getText().toString().equals(tarih)))
				txtTarih.setText(tarih);
		}
	};
	private View.OnClickListener MenuBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (dateIslem == null)
				return;

			Intent intMenu = null;
			// Buttons are told apart by their resource entry name, such as "btnMI1010", not by the
			// View object.
			String res_name = getResources().getResourceEntryName(v.getId());

			// @formatter:off

			// Sevkiyat
			if (res_name.equals("btnMI1010"))
				intMenu = new Intent("com.gardelor.pumadroid_t7.SEVKIYAT");

			// Masraf
			if (res_name.equals("btnMI1020"))
				intMenu = new Intent("com.gardelor.pumadroid_t7.SEVKIYAT_MASRAF");

			// Sevkiyata aktar
			if (res_name.equals("btnMI1030"))
				intMenu = new Intent("com.gardelor.pumadroid_t7.ARAC_SEVK");

			// Depodan depoya sevkiyat
			if (res_name.equals("btnMI1031"))
				intMenu = new Intent("com.gardelor.pumadroid_t7.STOK_TRANSFER");

			// Araç Siparis
			if (res_name.equals("btnMI1040")) {
				// SIPARIS is opened by two buttons, and siparis.tip tells them apart. The key
				// stays in bndPrm, so later intents carry it too.
				bndPrm.putString("siparis.tip", "Siparis260");
				intMenu = new Intent("com.gardelor.pumadroid_t7.SIPARIS");
			}

			// Bayi Siparis
			if (res_name.equals("btnMI1050")) {
				bndPrm.putString("siparis.tip", "Siparis250");
				intMenu = new Intent("com.gardelor.pumadroid_t7.SIPARIS");
			}

			// DB entegre
			if (res_name.equals("btnMI9010"))
				intMenu = new Intent("com.gardelor.pumadroid_t7.DB_ENTEGRE");

			// Toplu tahsilat
			if (res_name.equals("btnTopluTahsilat"))
				intMenu = new Intent("com.gardelor.pumadroid_t7.SEVKIYAT_TAHSILAT");

			// Sevkiyat sorgu
			if (res_name.equals("btnSevkiyatSorgu"))
				intMenu = new Intent("com.gardelor.pumadroid_t7.RPR_SEVKIYAT");

			// @formatter:on

			if (intMenu == null)
				return;

			// Every target gets the date, plus the spinner position as the shipment number:
			// position 0 is "Toplu", and position 3 is shipment 3.
			bndPrm.putLong("sevkiyat.tarih", etc_tools.DateToLong(dateIslem));
			bndPrm.putInt("sevkiyat.sevkno", spnSevkNo.getSelectedItemPosition());
			// lstGuzergahID and lstGuzergahIsim are filled in the same loop, so the spinner
			// position indexes both. With no routes the position is -1 and no route is passed.
			if (spnGuzergah.getSelectedItemPosition() >= 0)
				bndPrm.putLong("sevkiyat.guzergahid", Long.parseLong(lstGuzergahID.get(spnGuzergah.getSelectedItemPosition())));

			// Each click adds its keys to the same bundle, so a key from an earlier click, such as
			// siparis.tip or sevkiyat.guzergahid, is still there on the next.
			intMenu.putExtras(bndPrm);

			startActivity(intMenu);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_menu);

		bndPrm = getIntent().getExtras();

		txtTarih = findViewById(R.id.txtTarih);
		spnSevkNo = findViewById(R.id.spnSevkNo);
		spnGuzergah = findViewById(R.id.spnGuzergah);

		// Menü butonları
		lstMenuBtn.clear();
		Button btn = findViewById(R.id.btnMI1010);
		btn.setOnClickListener(MenuBtnListener);
		lstMenuBtn.add(btn);

		btn = findViewById(R.id.btnMI1020);
		btn.setOnClickListener(MenuBtnListener);
		lstMenuBtn.add(btn);

		btn = findViewById(R.id.btnMI1030);
		btn.setOnClickListener(MenuBtnListener);
		lstMenuBtn.add(btn);

		btn = findViewById(R.id.btnMI1031);
		btn.setOnClickListener(MenuBtnListener);
		lstMenuBtn.add(btn);

		btn = findViewById(R.id.btnMI1040);
		btn.setOnClickListener(MenuBtnListener);
		lstMenuBtn.add(btn);

		btn = findViewById(R.id.btnMI1050);
		btn.setOnClickListener(MenuBtnListener);
		lstMenuBtn.add(btn);

		btn = findViewById(R.id.btnMI9010);
		btn.setOnClickListener(MenuBtnListener);
		lstMenuBtn.add(btn);

		// These two buttons are not in lstMenuBtn, so the parameter loop skips them; init_activity
		// enables them together with the Sevkiyat button.
		btnTopluTahsilat = findViewById(R.id.btnTopluTahsilat);
		btnTopluTahsilat.setOnClickListener(MenuBtnListener);

		btnSevkiyatSorgu = findViewById(R.id.btnSevkiyatSorgu);
		btnSevkiyatSorgu.setOnClickListener(MenuBtnListener);

		btnAracKilometre = findViewById(R.id.btnAracKilometre);
		btnAracKilometre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dateIslem == null)
					return;

				// The dialog gets the shipment spinner position, the same number that menu targets
				// get as sevkiyat.sevkno.
				DlgAracKilometre dlg = new DlgAracKilometre(ActMenu.this, dateIslem, spnSevkNo.getSelectedItemPosition());
				dlg.show();
			}
		});

		btnStokDurum = findViewById(R.id.btnStokDurum);
		btnStokDurum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StokDurumGoster();
			}
		});

		btnBayiFisToplu = findViewById(R.id.btnBayiFisToplu);
		btnBayiFisToplu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dateIslem == null)
					return;

				// With no routes loaded the position is -1, so the dialog is not opened.
				if (spnGuzergah.getSelectedItemPosition() < 0)
					return;

				long g_id = Long.parseLong(lstGuzergahID.get(spnGuzergah.getSelectedItemPosition()));
				DlgBayiFisToplu dlg = new DlgBayiFisToplu(ActMenu.this, dateIslem, g_id);
				dlg.show();
			}
		});

		init_activity();

		txtTarih.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In pda.ent_havuz mode the timer drives the date, so picking is refused.
				if (blnCevrimIci)
					return;

				Calendar cal = Calendar.getInstance();
				cal.setTime(dateIslem);

				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH);
				int day = cal.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog datepickerdialog = new DatePickerDialog(ActMenu.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
						Calendar cal = Calendar.getInstance();
						// The time is set to 00:00:00, so the picked date starts at midnight like
						// the one from tarih_al.
						cal.set(year, month, dayOfMonth, 0, 0, 0);
						dateIslem = cal.getTime();

						SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
						txtTarih.setText(df.format(dateIslem));
					}
				}, year, month, day);

				datepickerdialog.show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The date timer runs only in the pda.ent_havuz mode; it ends with the screen.
		if (tmrTarihKontrol != null)
			tmrTarihKontrol.cancel();
		super.onDestroy();
	}

	/**
	 * Sets dateIslem to today at 00:00:00 and, when it differs from the stored date, posts to
	 * hndTarihKontrol so the field is refreshed on the UI thread. init_activity calls it once, or
	 * the timer calls it every second.
	 */
	private void tarih_al() {
		Calendar cal = Calendar.getInstance();
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

		// İşlem tarihini güncelle.
		Date d = cal.getTime();

		if (!d.equals(dateIslem)) {
			dateIslem = d;

			if (hndTarihKontrol != null)
				hndTarihKontrol.obtainMessage().sendToTarget();
		}
	}

	private void init_activity() {
		// Çevrimi içinde miyiz?
		SQLiteDatabase db = new DBLocal(this).getReadableDatabase();
		// Opens and closes a connection just for this one parameter; the route and menu-parameter
		// reads below use a second connection.
		blnCevrimIci = new Parametre(db, "pda.ent_havuz").getDeger().equals("2");
		db.close();

		// Tarih seçici için. Değiştirme :p
		txtTarih.setInputType(0);

		// Tarih yenileme
		if (tmrTarihKontrol == null && blnCevrimIci) {
			// Zamanı güncelleyen thread
			tmrTarihKontrol = new Timer();
			// The first run has no delay, then it repeats every 1000 ms, so the date moves to the
			// new day about a second after midnight.
			tmrTarihKontrol.schedule(new TimerTask() {
				@Override
				public void run() {
					tarih_al();
				}
			}, 0, 1000);
		} else
			tarih_al();

		// Sevk no
		lstSevkNo.clear();
		lstSevkNo.add("Toplu");
		// One entry per shipment: with SevkSayi 3 the list is Toplu, 1, 2, 3, so each position
		// equals its shipment number.
		for (int i = 1; i <= SevkiyatPrm.common.SevkSayi(); i++)
			lstSevkNo.add(Integer.toString(i));

		ArrayAdapter<String> dataSevkNo = new ArrayAdapter<>(this, R.layout.spn_layout, lstSevkNo);

		spnSevkNo.setAdapter(dataSevkNo);
		// Starts on shipment 1 instead of Toplu.
		spnSevkNo.setSelection(1);

		// Güzergahlar
		lstGuzergahID.clear();
		lstGuzergahIsim.clear();

		String[] katkolonlar = {"ID", "Isim"};
		db = new DBLocal(this).getReadableDatabase();

		// Distinct ID and Isim rows sorted by Isim; both lists are appended in the same pass, so
		// their indexes stay paired.
		Cursor cur = db.query(true, "Guzergah", katkolonlar, "", null, "", "", "Isim", "");

		while (cur.moveToNext()) {
			lstGuzergahID.add(cur.getString(0));
			lstGuzergahIsim.add(cur.getString(1));
		}

		cur.close();

		// Menü parametreleri (varsayılan false açar)
		ParametreList lstPrm = new ParametreList(db, "Kod like 'mnu.%'", "Kod");

		// Each button starts disabled and is enabled only by a matching parameter whose value is
		// "1"; with no match it stays off.
		for (Button item : lstMenuBtn) {
			item.setEnabled(false);
			String s = getResources().getResourceEntryName(item.getId());

			for (Parametre prm : lstPrm.getList()) {
				// Drops the "mnu." and "btnMI" prefixes, so parameter mnu.1040 matches button
				// btnMI1040.
				if (prm.getKod().substring(4).equals(s.substring(5)))
					if (prm.getDeger().equals("1"))
						item.setEnabled(true);
			}
		}

		// Index 0 is btnMI1010, so Toplu tahsilat and Sevkiyat sorgu follow the Sevkiyat button.
		btnTopluTahsilat.setEnabled(lstMenuBtn.get(0).isEnabled()); // Sevkiyat

		btnSevkiyatSorgu.setEnabled(lstMenuBtn.get(0).isEnabled()); // Sevkiyat

		db.close();

		ArrayAdapter<String> dataGuzergah = new ArrayAdapter<>(this, R.layout.spn_layout, lstGuzergahIsim);

		spnGuzergah.setAdapter(dataGuzergah);

		// The first route is selected only when one exists; an empty list leaves the position at
		// -1, which the click handlers check.
		if (!lstGuzergahIsim.isEmpty())
			spnGuzergah.setSelection(0);
	}

	/**
	 * Builds a list of shipped stock items of Tip 30 or 50 whose stock amount, after RoundDouble
	 * to the unit's decimal count, is not zero, and shows it in an alert dialog.
	 */
	private void StokDurumGoster() {
		ArrayList<DatStokMevcut> lst = new ArrayList<>();

		SQLiteDatabase db = new DBLocal(this).getReadableDatabase();
		StokList stklst = new StokList(db, "(Tip=30 or Tip=50) and StokSevk=1", "Kod");

		// Listeyi tara, durumu sıfır olmayanları ekle
		for (Stok s : stklst.getList()) {
			int dokondalik = etc_tools.PrmStk_MiktarOndalikGetir(db, s.getBirim(), 2);
			double m = etc_tools.stok_durum_hesapla(db, s, "");
			m = etc_tools.RoundDouble(m, dokondalik);

			// The check uses the value after RoundDouble, so an item drops out only when that
			// value is exactly zero.
			if (m == 0)
				continue;

			lst.add(new DatStokMevcut(s, dokondalik, m));
		}

		db.close();

		// The list view is built in code and becomes the dialog's whole content; the dialog has no
		// buttons of its own.
		ListView lst_stok = new ListView(this);
		lst_stok.setAdapter(new AdpStokMevcut(this, lst));

		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("Stok Durum Listesi");
		ad.setView(lst_stok);
		ad.show();
	}
}
