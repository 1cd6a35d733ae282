/*
 * Lets the user enter orders for a chosen customer, warehouse, shipment number and pair of dates,
 * then saves them to the local SQLite database. init reads the launching Intent's extras and fills
 * the customer, warehouse and shipment spinners. yukle loads on a worker thread the stock items,
 * units, prices and saved orders into mapKalem, grouped by stock group name. AdpSiparis edits
 * mapKalem and lstSilinenRef in place because both lists are passed to it by reference. kaydet
 * writes those lists back, and when its progress dialog is dismissed it calls yukle again, so the
 * screen always shows what was stored.
 */
package com.gardelor.pumadroid_t7;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.gardelor.pumadroid_t7.lib.Cari;
import com.gardelor.pumadroid_t7.lib.CariList;
import com.gardelor.pumadroid_t7.lib.DBLocal;
import com.gardelor.pumadroid_t7.lib.Depo;
import com.gardelor.pumadroid_t7.lib.DepoList;
import com.gardelor.pumadroid_t7.lib.FiyatList;
import com.gardelor.pumadroid_t7.lib.Islem;
import com.gardelor.pumadroid_t7.lib.IslemBilgi;
import com.gardelor.pumadroid_t7.lib.IslemBilgiList;
import com.gardelor.pumadroid_t7.lib.IslemList;
import com.gardelor.pumadroid_t7.lib.Stok;
import com.gardelor.pumadroid_t7.lib.StokBirim;
import com.gardelor.pumadroid_t7.lib.StokBirimList;
import com.gardelor.pumadroid_t7.lib.StokKriter;
import com.gardelor.pumadroid_t7.lib.StokKriterList;
import com.gardelor.pumadroid_t7.lib.StokList;
import com.gardelor.pumadroid_t7.lib.etc_tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ActSiparis  extends Activity {
	/**
	 * Extras from the launching Intent; the report button also writes its own keys into this same
	 * bundle before passing it on.
	 */
	private Bundle bndPrm = null;

	/**
	 * One of "Siparis250", "Siparis260" or "Siparis270"; init sets exactly one of the three flags
	 * below from this value, and it is also stored as the Kod of each saved order record.
	 */
	private String strSiparisTip = ""; // Hangi tip olduğu
	private long lngSeciliCariID = 0;
	private long lngSeciliDepoID = 0;
	private boolean blnBayi = false; // Bayi Siparişi ise
	private boolean blnArac = false; // Araç Siparişi  ise
	private boolean blnTezgah = false; // Tezgah Siparişi  ise

	private Long lngKullaniciID = (long) 0;
	/**
	 * Both dates are held at midnight, and the delivery date is always one day after the order
	 * date, whether set by init or by the date picker.
	 */
	private Date dtmSiparis = null;
	private Date dtmTeslim = null;
	private SimpleDateFormat sdfTarih = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

	/**
	 * Display strings for the spinners, kept index-aligned with CariListe and DepoListe so a
	 * spinner position can be looked up directly in the domain list.
	 */
	private ArrayList<String> lstCari = new ArrayList<String>();
	private ArrayList<String> lstDepo = new ArrayList<String>();
	private ArrayList<String> lstSevkNo = new ArrayList<String>();
	private ArrayList<String> lstStokGurup = new ArrayList<String>();
	/**
	 * Order lines per stock group name, filled by yukle and shared with AdpSiparis, so the
	 * adapter's edits are what kaydet saves.
	 */
	private Map<String, ArrayList<DatSiparis>> mapKalem = new HashMap<String, ArrayList<DatSiparis>>();
	/**
	 * References of saved orders that were removed in the list; kaydet deletes them before writing
	 * the remaining lines, and temizle empties the list.
	 */
	private ArrayList<String> lstSilinenRef = new ArrayList<String>();

	private CariList CariListe = new CariList();
	private DepoList DepoListe = new DepoList();

	private Spinner spnCari = null;
	private Spinner spnDepo = null;
	private Spinner spnSevkNo = null;
	private Spinner spnStokGurup = null;

	private EditText txtSiparisTarih = null;
	private EditText txtTeslimTarih = null;

	private Button btnYukle = null;
	private Button btnKaydet = null;
	private Button btnEntegrasyon = null;
	private Button btnDokum = null;
	private ListView lstSiparis = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_siparis);

		// Parametreyi al.
		bndPrm = getIntent().getExtras();

		// Atamalar
		spnCari = findViewById(R.id.spnCari);
		spnDepo = findViewById(R.id.spnDepo);
		spnSevkNo = findViewById(R.id.spnSevkNo);
		spnStokGurup = findViewById(R.id.spnStokGurup);
		txtSiparisTarih = findViewById(R.id.txtSiparisTarih);
		txtTeslimTarih = findViewById(R.id.txtTeslimTarih);
		btnYukle = findViewById(R.id.btnYukle);
		btnKaydet = findViewById(R.id.btnKaydet);
		btnDokum = findViewById(R.id.btnDokum);
		btnEntegrasyon = findViewById(R.id.btnEntegrasyon);
		lstSiparis = findViewById(R.id.lstSiparis);

		// init must run before the listeners are attached because it reads the bundle and sets the
		// spinner adapters the listeners depend on.
		init();

		// Any change of customer, warehouse or shipment number, or of the order date, discards the
		// loaded lines so that edits cannot be saved under a different key; the user must press
		// Load again.
		spnCari.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> spn, View v, int position, long id) {
				temizle();
			}

			@Override
			public void onNothingSelected(AdapterView<?> spn) {
			}
		});

		spnDepo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> spn, View v, int position, long id) {
				temizle();
			}

			@Override
			public void onNothingSelected(AdapterView<?> spn) {

			}
		});

		spnSevkNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> spn, View v, int position, long id) {
				temizle();
			}

			@Override
			public void onNothingSelected(AdapterView<?> spn) {
			}
		});

		spnStokGurup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> spn, View v, int position, long id) {
				// The adapter exists only after temizle has run once, so a group selection made
				// before that is ignored.
				if (lstSiparis.getAdapter() == null || position < 0) return;
				AdpSiparis adp = (AdpSiparis)lstSiparis.getAdapter();
				adp.setStokGurup(lstStokGurup.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> spn) {
			}
		});

		// The delivery date field has no listener; it only changes together with the order date.
		txtSiparisTarih.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tarih_al();
			}
		});

		btnYukle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				yukle();
			}
		});

		btnKaydet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				kaydet();
			}
		});

		btnDokum.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Needs a customer, a shipment number and a warehouse; the chosen values are then
				// added to bndPrm and sent to the report screen by action name.
				if(!(spnCari.getSelectedItemPosition() >= 0 && spnSevkNo.getSelectedItemPosition() >= 0) ) return;
				if (spnDepo.getSelectedItemPosition() < 0) return;

				Cari crrCari = CariListe.get(spnCari.getSelectedItemPosition());
				Depo depDepo = DepoListe.get(spnDepo.getSelectedItemPosition());
				// Seçilen parametreleri ilet.
				bndPrm.putString("rpr.siparis_tip",strSiparisTip);
				bndPrm.putLong("rpr.siparis_tarih",etc_tools.DateToLong(dtmSiparis));
				bndPrm.putLong("rpr.teslim_tarih",etc_tools.DateToLong(dtmTeslim));
				bndPrm.putLong("rpr.depo_id",depDepo.getID());
				bndPrm.putLong("rpr.cari_id",crrCari.getID());
				Intent intent = new Intent("com.gardelor.pumadroid_t7.SIPARIS_DOKUM");
				intent.putExtras(bndPrm);
				startActivity(intent);
			}
		});

		btnEntegrasyon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The loaded lines are dropped before going to the integration screen, so Load
				// must be pressed again on return.
				temizle();
				Intent intent = new Intent("com.gardelor.pumadroid_t7.DB_ENTEGRE");
				intent.putExtras(bndPrm);
				startActivity(intent);
			}
		});
	}
	/**
	 * Shows a date picker that starts at the current order date; picking a day sets the order date
	 * and the next day as the delivery date.
	 */
	private void tarih_al() {
		Calendar c = Calendar.getInstance();
		final SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

		c.setTime(dtmSiparis);
		// Yıl, ay, gün bilgisini ayrı ayrı gönder.
		final DatePickerDialog dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar newDate = Calendar.getInstance();
				// The month from the picker is zero-based, the same as Calendar's, so it can be
				// passed as it is; the time is cleared to midnight, so both dates compare exactly
				// in the SQL filters.
				newDate.set(year, monthOfYear, dayOfMonth, 0, 0, 0);

				newDate.set(Calendar.HOUR_OF_DAY, 0);
				newDate.set(Calendar.MINUTE, 0);
				newDate.set(Calendar.SECOND, 0);
				newDate.set(Calendar.MILLISECOND, 0);
				dtmSiparis = newDate.getTime();

				txtSiparisTarih.setText(df.format(dtmSiparis));

				newDate.setTime(dtmSiparis);
				// Adding one day rolls over month and year ends, for example 31.12.2024 becomes
				// 01.01.2025.
				newDate.add(Calendar.DAY_OF_MONTH, 1);
				dtmTeslim = newDate.getTime();

				txtTeslimTarih.setText(df.format(dtmTeslim));

				temizle();
			}
		},c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

		dateDialog.show();
	}
	/**
	 * Reads the bundle, chooses the order type and fills the customer, warehouse and shipment
	 * spinners; it expects "pda.kullanici_id" and "siparis.tip" to be present.
	 */
	private void init() {
		// TYPE_NULL keeps the soft keyboard closed, so the dates can be changed only through the
		// picker.
		txtSiparisTarih.setInputType(InputType.TYPE_NULL);
		txtTeslimTarih.setInputType(InputType.TYPE_NULL);
		// Parametreleri al
		lngKullaniciID = Long.parseLong(bndPrm.getString("pda.kullanici_id"));
		strSiparisTip = bndPrm.getString("siparis.tip");
		blnBayi = strSiparisTip.equals("Siparis250");
		blnArac = strSiparisTip.equals("Siparis260");
		blnTezgah = strSiparisTip.equals("Siparis270");

		// The integration button is usable and visible only for the "Siparis270" type; it stays
		// INVISIBLE, not GONE, so the layout keeps its space.
		btnEntegrasyon.setEnabled(blnTezgah);
		if (blnTezgah) {
			btnEntegrasyon.setVisibility(View.VISIBLE);
		} else {
			btnEntegrasyon.setVisibility(View.INVISIBLE);
		}

		// Cari listesini hazırla
		CariListe.clear();
		lstCari.clear();
		DepoListe.clear();
		lstDepo.clear();
		mapKalem.clear();
		lstStokGurup.clear();

		Calendar now = Calendar.getInstance();
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		dtmSiparis = now.getTime();
		txtSiparisTarih.setText(sdfTarih.format(dtmSiparis));

		// The delivery date defaults to the day after today, for example an order on 10.03 is
		// delivered on 11.03.
		now.add(Calendar.DAY_OF_YEAR, 1);
		dtmTeslim = now.getTime();
		txtTeslimTarih.setText(sdfTarih.format(dtmTeslim));

		// Customer sources depend on the type: "Siparis250" loads customers with Tip=20 and
		// Siparis=1, "Siparis270" loads those with Tip=40, and "Siparis260" builds one customer
		// from the bundle. The warehouse list holds codes listed in the sip_depo…_kod parameters,
		// leaving out the device's own warehouse code.
		SQLiteOpenHelper cntHelper = new DBLocal(this);
		SQLiteDatabase cntReader = cntHelper.getReadableDatabase();


		IslemList islListe = new IslemList(cntReader, "", "");
		if (blnBayi) {
			// Sadece sipariş açılacak bayiler listelensin.
			CariListe.Load(cntReader, "Tip=20 and Siparis=1", "KisaUnvan");
		}
		if (blnTezgah) {
			// Tezgah olanlar listelensin.
			CariListe.Load(cntReader, "Tip=40", "KisaUnvan");
		}
		if (blnArac) {
			// Cari belli, bir tane oluşturup onu atıyoruz.
			Cari crrAktif = new Cari(bndPrm.getString("pda.cari_kod"));
			crrAktif.setID(Long.parseLong(bndPrm.getString("pda.cari_id")));
			crrAktif.setKisaUnvan(bndPrm.getString("pda.cari_kisaunvan"));
			CariListe.add(crrAktif);

		}

		// Depoları al.
		DepoListe.Load(cntReader, "Kod in (select Deger from Parametre where Kod like 'sip_depo%_kod') and Kod<>'" + bndPrm.getString("pda.depo_kod") + "'", "Isim");
		cntReader.close();

		// Listelere ekle

		for (Cari crrS : CariListe.getList()) {
			lstCari.add(crrS.getKisaUnvan());
		}
		// Cari için adapter (Liste'yi alt listeye çevirip)
		ArrayAdapter<String> adpSpinnerCari = new ArrayAdapter<>(this, R.layout.spn_layout2, lstCari);
		spnCari.setAdapter(adpSpinnerCari);

		for (Depo dpS : DepoListe.getList()) {
			lstDepo.add(dpS.getIsim());
		}
		// Depo için adapter (Liste'yi alt listeye çevirip)
		ArrayAdapter<String> adpSpinnerDepo = new ArrayAdapter<>(this, R.layout.spn_layout2, lstDepo);
		spnDepo.setAdapter(adpSpinnerDepo);

		// SevkNo listesi (1-10 ve Toplu)
		lstSevkNo.clear();
		// "Toplu" is at position 0 and the numbers 1 to 10 at positions 1 to 10, so the selected
		// position is the shipment number itself and "Toplu" gives 0, as in the KayitTip
		// "Siparis0".
		lstSevkNo.add("Toplu");
		for (int i = 1; i <= 10; i++) {
			lstSevkNo.add(Integer.toString(i));
		}
		// SevkNo için adapter (Liste'yi alt listeye çevirip)
		ArrayAdapter<String> adpSpinnerSevk = new ArrayAdapter<>(this, R.layout.spn_layout2, lstSevkNo);
		spnSevkNo.setAdapter(adpSpinnerSevk);
	}

	/**
	 * Empties the group list, the lines and the deleted references, then creates or refreshes the
	 * adapters; the same list objects are kept so that the adapters keep pointing at them.
	 */
	private void temizle() {
		lstStokGurup.clear();
		mapKalem.clear();
		lstSilinenRef.clear();
		// The first call creates the adapter for the shared lists; later calls only clear the
		// group filter and refresh.
		if (lstSiparis.getAdapter() == null) {
			AdpSiparis adp = new AdpSiparis(ActSiparis.this,mapKalem,lstSilinenRef);
			lstSiparis.setAdapter(adp);
		} else {
			AdpSiparis adp = (AdpSiparis)lstSiparis.getAdapter();
			adp.setStokGurup("");
			adp.notifyDataSetChanged();
		}
		if (spnStokGurup.getAdapter() == null) {
			// Stok gurubu için adapter (Liste'yi alt listeye çevirip)
			ArrayAdapter<String> adpSpinnerStokGurup = new ArrayAdapter<>(ActSiparis.this, R.layout.spn_layout2, lstStokGurup);
			spnStokGurup.setAdapter(adpSpinnerStokGurup);
		} else {

			ArrayAdapter<String> adp = (ArrayAdapter<String>) spnStokGurup.getAdapter();
			adp.notifyDataSetChanged();
		}
	}

	/**
	 * Reloads all order lines for the selected customer, warehouse, shipment number and dates on a
	 * background thread, filling mapKalem and lstStokGurup, which the adapters show once the
	 * progress dialog is dismissed.
	 */
	private void yukle() {
		// temizle runs first so the list adapter exists before the onDismiss handler casts it.
		temizle();

		if(!(spnCari.getSelectedItemPosition() >= 0 
                && spnDepo.getSelectedItemPosition() >= 0 
                && spnSevkNo.getSelectedItemPosition() >= 0)) return;

		final Cari c = CariListe.get(spnCari.getSelectedItemPosition());
		final Depo d = DepoListe.get(spnDepo.getSelectedItemPosition());
		final int intSevkNo = spnSevkNo.getSelectedItemPosition();

		// Yükleme yapılıyor işlemini bekletelim
		final ProgressDialog pd = ProgressDialog.show(this, "Sipariş", "Yükleniyor..");
		// The dialog cannot be cancelled, so the user cannot act while the worker thread is still
		// filling the shared lists.
		pd.setCancelable(false);
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Yükleme bittiyse (dialog kapandıysa) listeyi güncelle.
				((AdpSiparis)lstSiparis.getAdapter()).notifyDataSetChanged();
				((ArrayAdapter<String>)spnStokGurup.getAdapter()).notifyDataSetChanged();
			}
		});
		// The worker thread changes mapKalem and lstStokGurup directly; the adapters are told to
		// refresh only in onDismiss, once loading has finished.
		Thread thread = new Thread()
		{
			@Override
			public void run() {
				String strStokSartla = "";
				// Price rows of type 410 for this customer whose validity covers both the order
				// and the delivery date.
				String strFiyatSartla = "IslemTipi=410 and Fiyat>0 and CariID="+c.getID()+" and Baslangic<="+etc_tools.DateToLong(dtmSiparis)+" and Bitis>="+etc_tools.DateToLong(dtmTeslim);
				// For "Siparis250" and "Siparis270", stocks of type 30 are listed only if they
				// have such a price; other stock types are always listed. For "Siparis260" the
				// filter stays empty and every stock is loaded.
				if (blnBayi || blnTezgah) {
					// Bayi ise, fiyatları olan malzemeler.
					strStokSartla = "Tip<>30 or ID in (select StokID from Fiyat where "+strFiyatSartla+")";
				}

				SQLiteOpenHelper cntHelper = new DBLocal(ActSiparis.this);
				SQLiteDatabase cntReader = cntHelper.getReadableDatabase();

				FiyatList fLst = new FiyatList();
				if (blnBayi || blnTezgah) {
					// Bayi ise, fiyatları önceden yükle
					fLst.Load(cntReader, strFiyatSartla, "");
				}

				// Sorted by group name, order number and code, so groups and lines appear in that
				// order.
				StokList sLst = new StokList(cntReader, strStokSartla, "GurupIsim,SiraNo,Kod");
				for (Stok s : sLst.getList()) {
					StokBirimList sbLst = etc_tools.stok_birimler(cntReader, s);
					StokKriterList kLst = new StokKriterList(cntReader, "StokID=" + s.getID(), "GurupNo,KriterNo");

					// If any unit of the stock is marked for orders, only those units become
					// lines; otherwise every unit does.
					Boolean blnSiparisBirim = false;
					// Önce sipariş için birimleri kaydedilmiş mi diye kontrol etmek gerekiyor.
					for (StokBirim sb : sbLst.getList()) {
						if (sb.getSiparis()) {
							blnSiparisBirim = true;
						}
					}

					for (StokBirim sb : sbLst.getList()) {

						if ((blnSiparisBirim && sb.getSiparis()) || !blnSiparisBirim) {

							// Units whose divisor or multiplier is not positive are skipped.
							if (sb.getBolen() > 0 && sb.getCarpan() > 0) {
								// Birim bölen ve çarpanlarına değer verilmiş ise devam et.
								double dblFiyat = 0;
								Boolean blnFiyatHesap2 = false;

								// Sadece Tip=30 olan stoklar için fiyatları kontrol et.
								if (!blnArac && s.getTip() == 30) {
									// Önce İlgili birimin fiyatını bul
									dblFiyat = etc_tools.stok_fiyat_getir(fLst, s.getID(), c.getID(), dtmSiparis, sb.getBirim());
									// If the unit has no price, the price of the stock's main unit
									// is used instead and the line is marked to be calculated by
									// the second quantity.
									if (dblFiyat <= 0) {
										// Birim için fiyat bulunamadı, ana birim için getir, çevir (hesap2'den hesap1'e)
										dblFiyat = etc_tools.stok_fiyat_getir(fLst, s.getID(), c.getID(), dtmSiparis, s.getBirim());
										if (dblFiyat > 0) {
											blnFiyatHesap2 = true;
										}
									}
								}

								// A line is kept when it has a price, when the stock is not of
								// type 30, or when the order is a "Siparis260" order.
								if ((dblFiyat > 0 || s.getTip() != 30 || blnArac) && ((blnSiparisBirim && sb.getSiparis()) || !blnSiparisBirim)) {
									// Sadece fiyatı olanlar yada araç siparişindeki ürünler alınıyor.

									int inOnd1 = etc_tools.PrmStk_MiktarOndalikGetir(cntReader,sb.getBirim(),2);
									int inOnd2 = etc_tools.PrmStk_MiktarOndalikGetir(cntReader,s.getBirim(),2);

									// Groups are added in the order they are first met, and each
									// gets an empty list the first time it appears.
									if (lstStokGurup.indexOf(s.getGurupIsim()) < 0) {
										// Gurup listede yoksa listeye ekle
										lstStokGurup.add(s.getGurupIsim());
									}
									if (!mapKalem.containsKey(s.getGurupIsim())) {
										// Gruba ait liste yoksa boş liste oluşturup ekle
										mapKalem.put(s.getGurupIsim(), new ArrayList<DatSiparis>());
									}

									// Saved lines are found by order type, shipment slot,
									// customer, the first eight characters of the delivery date's
									// long form, order date, warehouse, stock and unit.
									String strSQL = "Kod=" + "'" + strSiparisTip + "'" + " and KayitTip=" + "'" + "Siparis" + String.valueOf(intSevkNo) + "'" + " and CariID=" + c.getID() +
											" and cast(Tarih as text) like '" + etc_tools.DateToLong(dtmTeslim).toString().substring(0, 8) + "%'";
									String strWhere = strSQL +
											" and EvrakTarih=" + etc_tools.DateToLong(dtmSiparis) + " and DepoID=" + d.getID() + " and StokID=" + s.getID() + " and Birim1='" + sb.getBirim() + "'";

									// Önce veritabanında var mı diye bak.
									IslemList islSipList = new IslemList(cntReader, strWhere, "");
									// Saved records are shown as they were stored, with their own
									// date, quantity, price and note; if none is found, one new
									// empty line is made with the calculated price.
									if (islSipList.getList().size() > 0) {
										// Kayıt var, önce onları al.
										for (Islem islSip : islSipList.getList()) {
											DatSiparis datSip = new DatSiparis(c, s, sb, islSip.getTarih());
											datSip.setOndalik1(inOnd1);
											datSip.setOndalik2(inOnd2);

											datSip.setRef(islSip.getReferans());
											datSip.setEntegre(islSip.getEntegrasyon());
											datSip.setMiktar1(islSip.getMiktar1());
											datSip.setFiyat(islSip.getFiyat());
											datSip.setHesapBirim2(islSip.getHesapBirim2());
											datSip.setAciklama(islSip.getAciklama());

											// A criterion is marked as chosen if any of the
											// record's saved StokKriter values equals it; criteria
											// of the stock that are not stored are marked as not
											// chosen.
											IslemBilgiList ibSipList = new IslemBilgiList(cntReader, "IslemReferans='" + islSip.getReferans() + "' and BilgiTip='StokKriter'", "BilgiNo");
											// Kriterleri olanı yükle
											for (StokKriter k : kLst.getList()) {
												Boolean blnDurumu = false;
												// Kriter uygun mu? diye bakalım.
												for (IslemBilgi ibS : ibSipList.getList()) {
													if (ibS.getBilgiDeger().equals(k.getKriter())) {
														blnDurumu = true; // Varsa True
													}
												}
												// Bilgiyi ata.
												datSip.setKriter(k.getKriter(), blnDurumu);
											}

											// Kaleme ekle
											mapKalem.get(s.getGurupIsim()).add(datSip);
										}
									} else {
										// Kayıt yok, yeni kalem oluştur
										DatSiparis datSip = new DatSiparis(c, s, sb, dtmTeslim);
										// A new line takes the delivery date, the looked-up price
										// (0 when no price lookup ran) and the main-unit flag from
										// above.
										datSip.setFiyat(dblFiyat);
										datSip.setHesapBirim2(blnFiyatHesap2);

										datSip.setOndalik1(inOnd1);
										datSip.setOndalik2(inOnd2);

										// Kriterleri yükle
										for (StokKriter k : kLst.getList()) {
											datSip.setKriter(k.getKriter(), false);
										}
										// Kaleme ekle
										mapKalem.get(s.getGurupIsim()).add(datSip);
									}
								}
							}
						}
					}
				}
				cntReader.close();
				// Dismissing the dialog from this thread triggers the onDismiss handler that
				// refreshes both adapters.
				pd.dismiss();
			}
		};
		thread.start();
	}
	/**
	 * Deletes removed lines, then saves each edited line on a background thread; it does nothing
	 * when there are neither lines nor deleted references.
	 */
	private void kaydet() {
		// Hem sil işlemi yapılacak hemde kayıt.
		if (mapKalem.size() <= 0 && lstSilinenRef.size() <= 0) return;

		if(!(spnCari.getSelectedItemPosition() >= 0 
                && spnDepo.getSelectedItemPosition() >= 0 
                && spnSevkNo.getSelectedItemPosition() >= 0)) return;

		final Cari c = CariListe.get(spnCari.getSelectedItemPosition());
		final Depo d = DepoListe.get(spnDepo.getSelectedItemPosition());
		final int intSevkNo = spnSevkNo.getSelectedItemPosition();

		final ProgressDialog pd = ProgressDialog.show(this, "Sipariş", "Kayıt yapılıyor..");
		pd.setCancelable(false);
		// Once saving ends, yukle reloads the list from the database; through temizle this also
		// empties lstSilinenRef.
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Kayıt bittiyse (dialog kapandıysa) listeyi yeniden yükle.
				yukle();
			}
		});
		Thread thread = new Thread()
		{
			@Override
			public void run() {
				SQLiteOpenHelper cntHelper = new DBLocal(ActSiparis.this);
				SQLiteDatabase cntWritable = cntHelper.getWritableDatabase();

				// Önce silinenler
				for (String strS : lstSilinenRef) {
					// Deleted references are processed first, before the edited lines are saved.
					etc_tools.islem_sil(cntWritable, strS);
				}

				// Sonra yeni olanları ekle.
				for (String grp : mapKalem.keySet()) {
					for (DatSiparis sip : mapKalem.get(grp)) {
						// Lines already sent for integration are never changed. A saved line whose
						// second quantity is 0 is deleted, and an unsaved line with second
						// quantity 0 is skipped.
						if (!sip.getEntegre()) { // Eğer entegre olan var ise kaydetme.
							// Kayıtlı olup miktarı 0 olan sipariş direk silinsin.
							if ((!sip.getRef().equals("")) && sip.getMiktar2() == 0) {
								etc_tools.islem_sil(cntWritable, sip.getRef());
							} else {

								if (sip.getMiktar2() != 0) {
									// Miktarı 0'dan farklı ise kaydet
									String strRef = sip.getRef(); // Referansı al
									// New lines get a freshly generated reference.
									if (strRef.equals("")) {
										// Yeni ise referans üret
										strRef = etc_tools.GenerateReferans(cntWritable, "Islem", "Referans");
									}
									// Yine boş ise kaydetmeden çık
									if (strRef.equals("")) {
										// If no reference can be generated, saving stops here and
										// the remaining lines are left unsaved; the dialog is
										// still dismissed, so the list is reloaded.
										cntWritable.close();
										pd.dismiss();
										return;
									}

									// Islem is opened by reference, so an existing record is
									// updated and a new reference creates one.
									Islem islSipNew = new Islem(cntWritable, strRef); // Sipariş işlemini açıp güncelle yada oluştur.
									islSipNew.setKod(strSiparisTip);
									islSipNew.setIsim("Sipariş");
									islSipNew.setTarih(sip.getTeslimZamani());
									islSipNew.setCariID(c.getID());
									islSipNew.setCariKod(c.getKod());
									islSipNew.setCariKisaUnvan(c.getKisaUnvan());
									islSipNew.setDepoID(d.getID());
									islSipNew.setDepoKod(d.getKod());
									islSipNew.setDepoIsim(d.getIsim());
									islSipNew.setStokGurupID(sip.getStok().getGurupID());
									islSipNew.setStokGurupKod(sip.getStok().getGurupKod());
									islSipNew.setStokGurupIsim(sip.getStok().getGurupIsim());
									islSipNew.setStokID(sip.getStok().getID());
									islSipNew.setStokKod(sip.getStok().getKod());
									islSipNew.setStokIsim(sip.getStok().getIsim());
									islSipNew.setMiktar1(sip.getMiktar1());
									islSipNew.setBirim1(sip.getBirim().getBirim());
									islSipNew.setMiktar2(sip.getMiktar2());
									islSipNew.setBirim2(sip.getStok().getBirim());
									islSipNew.setHesapBirim2(sip.getHesapBirim2());
									islSipNew.setKDVDahil(etc_tools.islem_kdvdahil(c,sip.getStok(),false));
									islSipNew.setKDVYuzde(etc_tools.islem_kdvyuzde(c,sip.getStok()));
									islSipNew.setFiyat(sip.getFiyat());
									islSipNew.setDFiyat(sip.getFiyat());
									// The total is calculated from the first quantity and price
									// together with the VAT settings and, when the main-unit flag
									// is set, the second quantity; it is stored as both Tutar and
									// DTutar.
									Double dblTutar = etc_tools.islem_tutar_hesapla(sip.getMiktar1(), sip.getFiyat(), islSipNew.getKDVDahil(), islSipNew.getKDVYuzde(), true, 0.0, islSipNew.getHesapBirim2(), islSipNew.getMiktar2());
									islSipNew.setTutar(dblTutar);
									islSipNew.setDTutar(dblTutar);
									islSipNew.setEvrakTarih(dtmSiparis);
									islSipNew.setEvrakTip("Siparis");
									islSipNew.setEvrakSeriNo("");
									// Encodes the shipment slot the same way yukle searches for
									// it, for example position 3 gives "Siparis3".
									islSipNew.setKayitTip("Siparis" + String.valueOf(intSevkNo));
									islSipNew.setKullaniciID(lngKullaniciID);
									islSipNew.setAciklama(sip.getAciklama());
									islSipNew.Save(cntWritable); // Bilgiyi kaydet.

									ArrayList<String> lstSeciliKr = sip.getSeciliKriterListe();
									// Criterion slots 1 to 10 are rewritten on each save: chosen
									// criteria fill the first slots and the rest are deleted, so
									// with 2 chosen, slots 1 and 2 are saved and slots 3 to 10 are
									// removed.
									for (int i = 1; i <= 10; i++) {
										// İşlem bilgilerini kaydet.
										IslemBilgi ibSip = new IslemBilgi(cntWritable, strRef, "StokKriter", i);
										if (lstSeciliKr.size() >= i) {
											ibSip.setBilgiDeger(lstSeciliKr.get(i - 1));
											ibSip.Save(cntWritable);
										}
										else ibSip.Delete(cntWritable);
									}
								}
							}
						}
					}
				}
				// The database is closed before the dialog is dismissed, because dismissing starts
				// yukle, which opens it again.
				cntWritable.close();
				pd.dismiss();
			}
		};
		thread.start();
	}
}
