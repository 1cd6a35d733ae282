/*
 * Shows one customer's shipment, return and stale-shipment quantities for each product and unit on
 * a route, date and shipment number, and writes each edit back to the Islem table of the local
 * SQLite database. LoadData blocks its caller in a nested message loop while a worker thread
 * builds rows from prices, existing shipment records and integrated orders. The progress dialog's
 * dismiss listener moves those rows into the static list and ends the loop. Each row's click
 * handlers read a quantity from a numeric dialog, run the credit and document checks, update the
 * row and call Kaydet, which saves or deletes the matching records on another worker thread. The
 * busy flag keeps loads, saves and clicks from overlapping, and the document fields found at load
 * are stamped onto every record saved afterwards.
 */
package com.gardelor.pumadroid_t7;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.gardelor.pumadroid_t7.lib.Cari;
import com.gardelor.pumadroid_t7.lib.DBLocal;
import com.gardelor.pumadroid_t7.lib.DlgModal;
import com.gardelor.pumadroid_t7.lib.DlgNumeric;
import com.gardelor.pumadroid_t7.lib.FiyatList;
import com.gardelor.pumadroid_t7.lib.Guzergah;
import com.gardelor.pumadroid_t7.lib.Islem;
import com.gardelor.pumadroid_t7.lib.IslemBilgi;
import com.gardelor.pumadroid_t7.lib.IslemBilgiList;
import com.gardelor.pumadroid_t7.lib.IslemList;
import com.gardelor.pumadroid_t7.lib.SevkiyatEntegrasyon;
import com.gardelor.pumadroid_t7.lib.SevkiyatPrm;
import com.gardelor.pumadroid_t7.lib.Stok;
import com.gardelor.pumadroid_t7.lib.StokBirim;
import com.gardelor.pumadroid_t7.lib.StokList;
import com.gardelor.pumadroid_t7.lib.etc_tools;

import java.util.ArrayList;
import java.util.Date;

public class AdpSevkiyat extends ArrayAdapter<DatSevkiyat> {
	/**
	 * Static, so every adapter instance and the base ArrayAdapter share this one list; LoadData
	 * clears it and refills it only from the dismiss listener on the UI side.
	 */
	private static ArrayList<DatSevkiyat> m_lstData= new ArrayList<DatSevkiyat>();
	private Context m_objContext= null;
	private Guzergah m_objGuzergah= null;
	private Cari m_objCari= null;
	private Date m_dtmTarih= null;
	private int m_intSevkNo= 0;
	private long m_lngKullaniciID= 0;
	/**
	 * Sum of every row's getTutar, recomputed by ToplamTutarHesapla after each load and each save.
	 */
	private double m_dblToplamTutar= 0;
	/**
	 * Set by LoadData so that the next notifyDataSetChanged reports onDataChanged(true) once;
	 * every later call reports false until the next load.
	 */
	private boolean m_blnLoadData= false;
	private boolean m_blnReadOnly= false;
	/**
	 * True from the start of LoadData or Kaydet until its dismiss listener finishes; while it is
	 * set, new loads, saves and quantity clicks are ignored.
	 */
	private boolean m_blnBusy= false;
	/**
	 * Set during load when no shipment record exists and SevkiyatEntegrasyon.GecmisKontrol returns
	 * false; it blocks Kaydet and disables every quantity label in getView.
	 */
	private boolean m_blnGecmisKilidi= false;
	/**
	 * Last known count of rows whose net shipment is above zero; Kaydet compares it with a fresh
	 * count to detect an item entering or leaving the shipment.
	 */
	private int m_intSevkiyatKalemSayi= 0;
	/**
	 * Document fields taken at load from a shipment record whose EvrakTip is neither empty nor
	 * "Makbuz" and whose EvrakSeriNo is set; SevkiyatKaydet copies them onto each saved record,
	 * and Kaydet blanks them when the count drops to zero.
	 */
	private String m_strEvrakTip= "";
	private String m_strEvrakSeriNo= "";
	private String m_strETTN= "";
	private String m_strKarsiEvrakSeriNo= "";

	/**
	 * onDataChanged follows every notifyDataSetChanged call, while onLoadComplete fires once per
	 * LoadData after its rows are in the list.
	 */
	public interface AdpSevkiyatListener {
		public void onLoadComplete();
		public void onDataChanged(boolean blnDataLoaded);
	}

	private AdpSevkiyatListener m_objListener= null;

	public interface SevkiyatKalemSayiListener {
		/**
		 * Called with the previous and the new item count: (0, count) after a load, and (old, new)
		 * after a save that changed the count.
		 */
		public void KalemSayiDegisti(int intSKSOld, int intSKSNew);
	}

	private SevkiyatKalemSayiListener m_objSevkiyatKalemSayiListener= null;

	public AdpSevkiyat(Context objContext) {
		// The base adapter receives the static list, so getCount and the base list operations see
		// the same rows that getView reads.
		super(objContext, 0, m_lstData);

		this.m_objContext= objContext;
	}

	public void setReadOnly(boolean blnReadOnly) {
		this.m_blnReadOnly= blnReadOnly;
	}

	public boolean GecmisKilidi() {
		return m_blnGecmisKilidi;
	}

	public void setAdpSevkiyatListener(AdpSevkiyatListener objListener) {
		m_objListener= objListener;
	}

	public void setSevkiyatKalemSayiListener(SevkiyatKalemSayiListener objListener) {
		m_objSevkiyatKalemSayiListener= objListener;
	}

	/**
	 * notifyDataSetChanged()
	 * Overrides base class notifyDataSetChanged to capture data load event.
	 */
	@Override
	public void notifyDataSetChanged() {
		// The base call refreshes attached views before the listener is told whether this is the
		// call that follows a load.
		super.notifyDataSetChanged();

		if (m_objListener != null) {
			if (m_blnLoadData) {
				m_blnLoadData= false;
				m_objListener.onDataChanged(true);
			} else {
				m_objListener.onDataChanged(false);
			}
		}
	}

	/**
	 * LoadData(Guzergah objGuzergah, Cari objCari, Date dtmTarih, int intSevkNo, long lngKullaniciID)
	 * Loads data and fires dataLoad event.
	 * Waits in a nested message loop until loading completes.
	 */
	public void LoadData(Guzergah objGuzergah, Cari objCari, Date dtmTarih, int intSevkNo, long lngKullaniciID) {
		// A second LoadData while a load or save is running returns at once and leaves the current
		// rows as they are.
		if (m_blnBusy) {
			return;
		}

		m_blnLoadData= true;
		m_blnBusy= true;
		// The history lock is reset so the new load decides it again.
		m_blnGecmisKilidi= false;

		m_objGuzergah= objGuzergah;
		m_objCari= objCari;
		m_dtmTarih= dtmTarih;
		m_intSevkNo= intSevkNo;
		m_lngKullaniciID= lngKullaniciID;

		// Document fields and the item count are reset, since the worker only sets them when a
		// matching record exists.
		m_strEvrakTip= "";
		m_strEvrakSeriNo= "";
		m_strETTN= "";
		m_intSevkiyatKalemSayi= 0;
		m_strKarsiEvrakSeriNo= "";

		m_dblToplamTutar= 0;

		m_lstData.clear();
		// Clears the shared list and consumes the load flag before the worker thread starts loading
		// rows.
		notifyDataSetChanged();

		// The worker fills its own list; its rows reach the adapter on the UI thread, when the dialog
		// closes.
		final ArrayList<DatSevkiyat> lstData= new ArrayList<DatSevkiyat>();
		// The dialog cannot be cancelled by the user, so the worker's dismiss calls are what end
		// the wait below.
		final ProgressDialog dlgPD= ProgressDialog.show(m_objContext, "Bayi Seçim", "Lütfen bekleyiniz..", true);
		dlgPD.setCancelable(false);
		dlgPD.setCanceledOnTouchOutside(false);
		// Dialog listeners run on the thread that owns the dialog, so the list changes, the count
		// notification and the thrown RuntimeException all happen on the caller's thread, inside
		// Looper.loop below.
		dlgPD.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// On the history-lock path lstData is still empty, so the list stays empty, but
				// the listeners still run.
				m_lstData.addAll(lstData);
				// Starting count after load; for example, rows with sevk minus iade of 3, 0 and -1
				// give a count of 1.
				m_intSevkiyatKalemSayi= SevkiyatKalemSayi();

				if (m_objSevkiyatKalemSayiListener != null) {
					// Sevkiyat kalemlerinde değişiklik olduğunda haber
					// gönder.
					m_objSevkiyatKalemSayiListener.KalemSayiDegisti(0, m_intSevkiyatKalemSayi);
				}

				// Toplam tutar hesapla
				ToplamTutarHesapla();

				AdpSevkiyat.this.notifyDataSetChanged();

				if (m_objListener != null) {
					m_objListener.onLoadComplete();
				}

				// Busy is cleared before the throw, since nothing after the throw in this listener
				// runs.
				m_blnBusy= false;

				// Looper.loop() beklemesini bitir
				throw new RuntimeException();
			}
		});
		dlgPD.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// Looper.loop() beklemesini bitir
				throw new RuntimeException();
			}
		});
		new Thread() {
			@Override
			public void run() {
				// The worker uses its own readable handle and closes it on both exit paths before
				// it dismisses the dialog.
				SQLiteDatabase objDatabase= new DBLocal(m_objContext).getReadableDatabase();
				// Prices for this customer feed stok_fiyat_getir; the stock list holds only
				// products that have a price row for the customer, ordered by SiraNo and then Kod.
				FiyatList objFiyatList= new FiyatList(objDatabase, "CariID=" + m_objCari.getID(), "Baslangic,Bitis");
				StokList objStokList= new StokList(objDatabase, "ID in (select distinct StokID from Fiyat where CariID=" + m_objCari.getID() + ")", "SiraNo,Kod");
				// Existing shipment (StkHrk410), return (StkHrk420) and stale-shipment (StkHrk430)
				// records for the same shipment number, date, route and customer.
				IslemList objSevkIslemList= new IslemList(objDatabase, "(Kod='StkHrk410' or Kod='StkHrk420' or Kod='StkHrk430') and KayitTip='Sevkiyat" + m_intSevkNo + "'"
						+ " and Tarih=" + etc_tools.DateToLong(m_dtmTarih) + " and GuzergahID=" + m_objGuzergah.getID() + " and CariID=" + m_objCari.getID(), "");
				// Integrated orders with a document serial for this customer and order number;
				// Tarih is cast to text and matched on the first eight characters of the load
				// date's long value, so any Tarih whose text starts with them matches, not only an
				// equal value.
				IslemList objSiparisIslemList= new IslemList(objDatabase, "Kod='Siparis250' and KayitTip='Siparis" + m_intSevkNo + "'"
						+ " and CariID=" + m_objCari.getID() + " and cast(Tarih as text) like '" + etc_tools.DateToLong(m_dtmTarih).toString().substring(0, 8) + "%'"
						+ " and Entegrasyon=1 and EvrakSeriNo<>''", "");

				// Gecmis kilidini kontrol et..
				if (objSevkIslemList.getList().isEmpty() && !SevkiyatEntegrasyon.GecmisKontrol(objDatabase)) {
					// The lock is checked only when nothing has been shipped yet; once a record
					// exists, this branch is skipped and the day loads normally.
					m_blnGecmisKilidi= true;
					objDatabase.close();
					// Dismissing runs the listener on the UI side, which ends the caller's wait
					// even on this early exit.
					dlgPD.dismiss();
					return;
				}

				for (Stok objStok : objStokList.getList()) {
					// One candidate row per product and unit pair, so a product priced in two
					// units can produce two rows.
					for (StokBirim objStokBirim : etc_tools.stok_birimler(objDatabase, objStok).getList()) {
						// Tablet ve yolda birimler ondalığı ayrı olabiliyor..
						int intOndalik1= etc_tools.PrmStk_MiktarOndalikGetir(objDatabase, objStok.getBirim(), 2);

						// A unit with a zero or negative Carpan or Bolen gets no row.
						if (objStokBirim.getCarpan() > 0 && objStokBirim.getBolen() > 0) {
							boolean blnSiparisVar= false;
							double dblSiparis= 0;
							String strSiparisBilgi= "";
							double dblNormalFiyat= 0;
							double dblBayatFiyat= 0;

							// Tablet ve yolda birimler ondalığı ayrı olabiliyor..
							int intOndalik= etc_tools.PrmStk_MiktarOndalikGetir(objDatabase, objStokBirim.getBirim(), 2);

							// Fiyatı bul.
							dblNormalFiyat= etc_tools.stok_fiyat_getir(objFiyatList, objStok.getID(), m_objCari.getID(), m_dtmTarih, false, objStokBirim.getBirim());
							// The same lookup with the flag set to true gives the stale price,
							// with false the normal price; both are per unit.
							dblBayatFiyat= etc_tools.stok_fiyat_getir(objFiyatList, objStok.getID(), m_objCari.getID(), m_dtmTarih, true, objStokBirim.getBirim());

							// Fiyat yoksa ondan sonrasına bakmaya gerek
							// yok..
							// Bir tane kayıt varsa. Fiyat sıfır bile
							// olsa gösterecek.
							blnSiparisVar= false;
							// If the price list gives no price but a record exists, the record's
							// own Fiyat fills the gap, normal records for the normal price and
							// stale ones for the stale price; for example, list price 0 and a
							// StkHrk410 record at 12.5 make the row show 12.5.
							for (Islem objIslem : objSevkIslemList.getList()) {
								if (objIslem.getStokID().longValue() == objStok.getID().longValue() && objIslem.getBirim1().equals(objStokBirim.getBirim())) {
									blnSiparisVar= true;
									// Fiyat işlemden gelsin..
									// olmayabilir ama 0 olsun..
									if (dblNormalFiyat <= 0 && !objIslem.getBayatStok()) {
										dblNormalFiyat= objIslem.getFiyat();
									}
									if (dblBayatFiyat <= 0 && objIslem.getBayatStok()) {
										dblBayatFiyat= objIslem.getFiyat();
									}
								}
							}

							// Fiyat varsa göster..
							if (dblNormalFiyat > 0 || dblBayatFiyat > 0 || blnSiparisVar) {
								double dblSevk= 0;
								double dblBayatSevk= 0;
								double dblIade= 0;
								boolean blnEntegre= false;

								// For each code the last matching record wins, and a single
								// integrated record marks the whole row as integrated, which locks
								// its labels in getView.
								for (Islem objIslem : objSevkIslemList.getList()) {
									if (objIslem.getStokID().longValue() == objStok.getID().longValue() && objIslem.getBirim1().equals(objStokBirim.getBirim())) {
										// Eğer sevkde evrak varsa al
										if (!objIslem.getEvrakTip().equals("") && !objIslem.getEvrakTip().equals("Makbuz") && !objIslem.getEvrakSeriNo().equals("")) {
											// These document fields belong to the whole load, so a
											// later product's record overwrites the values of an
											// earlier one.
											m_strEvrakTip= objIslem.getEvrakTip();
											m_strEvrakSeriNo= objIslem.getEvrakSeriNo();
											m_strETTN= objIslem.getETTN();
											m_strKarsiEvrakSeriNo= objIslem.getKarsiEvrakSeriNo();
										}

										// Sevk kaydı var..
										if (objIslem.getKod().equals("StkHrk410")) {
											dblSevk= objIslem.getMiktar1();
										}
										// İade kaydı var..
										if (objIslem.getKod().equals("StkHrk420")) {
											dblIade= objIslem.getMiktar1();
										}
										// Bayat sevk kaydı var..
										if (objIslem.getKod().equals("StkHrk430")) {
											dblBayatSevk= objIslem.getMiktar1();
										}

										if (objIslem.getEntegrasyon()) {
											blnEntegre= true;
										}
									}
								}

								// A later matching order overwrites the quantity and text of an
								// earlier one.
								for (Islem objIslem : objSiparisIslemList.getList()) {
									if (objIslem.getStokID().longValue() == objStok.getID().longValue() && objIslem.getBirim1().equals(objStokBirim.getBirim())) {
										dblSiparis= objIslem.getMiktar1();
										// Trace: description "A" with non-empty values "x" and "y"
										// gives "A\n\nx\ny", because a separator is added after
										// the description and again before each value; with an
										// empty description it gives "x\ny".
										strSiparisBilgi= objIslem.getAciklama().toString();

										if (!strSiparisBilgi.equals("")) {
											strSiparisBilgi+= "\n";
										}

										for (IslemBilgi objIslemBilgi : new IslemBilgiList(objDatabase, "IslemReferans='" + objIslem.getReferans() + "'" + " and BilgiTip='StokKriter'",
												"BilgiNo").getList()) {
											if (!objIslemBilgi.getBilgiDeger().equals("")) {
												if (!strSiparisBilgi.equals("")) {
													strSiparisBilgi+= "\n";
												}
												strSiparisBilgi+= objIslemBilgi.getBilgiDeger();
											}
										}
									}
								}

								// intOndalik is the decimal count for this unit, intOndalik1 the
								// one for the product's own unit.
								DatSevkiyat objSevkiyat= new DatSevkiyat(m_objCari, objStok, objStokBirim, dblNormalFiyat, dblBayatFiyat, intOndalik, intOndalik1);

								objSevkiyat.setEntegre(blnEntegre);

								objSevkiyat.setSevk(dblSevk);
								objSevkiyat.setIade(dblIade);
								objSevkiyat.setBayatSevk(dblBayatSevk);

								objSevkiyat.setSiparis(dblSiparis);
								objSevkiyat.setSiparisBilgi(strSiparisBilgi);

								// Rows go into the worker's private list; the shared list is
								// changed only in the dismiss listener.
								lstData.add(objSevkiyat);
							}
						}
					}
				}

				objDatabase.close();

				// Dialog'u kapat
				dlgPD.dismiss();
			}
		}.start();

		// Yükleme bitene kadar mesaj döngüsünde bekle
		try {
			// Runs this thread's message queue so that dialog and worker callbacks are still
			// handled; the RuntimeException thrown by the dismiss or cancel listener unwinds out
			// of loop() and is swallowed here, returning control to LoadData.
			Looper.loop();
		} catch (RuntimeException e2) {
		}

		// The load flag was consumed before the worker started, so this call reports
		// onDataChanged(false).
		notifyDataSetChanged();
	}

	/**
	 * Saves one row's three quantities on a worker thread; callers set the new quantity on objData
	 * first.
	 */
	private void Kaydet(final DatSevkiyat objData) {
		if (m_blnBusy || m_blnGecmisKilidi) {
			return;
		}

		m_blnBusy= true;

		// Counted after the caller's change, so intSKS holds the new count while
		// m_intSevkiyatKalemSayi still holds the count from before the edit.
		final int intSKS= SevkiyatKalemSayi();

		final ProgressDialog dlgPD= ProgressDialog.show(m_objContext, "Sevkiyat Kayıt", "Lütfen bekleyiniz..", true);
		dlgPD.setCancelable(false);
		dlgPD.setCanceledOnTouchOutside(false);
		// When the edit made an item enter or leave the shipment, the listener receives (old, new)
		// and the stored count is updated to match.
		dlgPD.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (intSKS != m_intSevkiyatKalemSayi) {
					if (m_objSevkiyatKalemSayiListener != null) {
						// Sevkiyat kalemlerinde değişiklik olduğunda haber
						// gönder.
						m_objSevkiyatKalemSayiListener.KalemSayiDegisti(m_intSevkiyatKalemSayi, intSKS);
					}

					m_intSevkiyatKalemSayi= intSKS;
				}

				// Toplam tutar hesapla
				ToplamTutarHesapla();

				AdpSevkiyat.this.notifyDataSetChanged();

				// Busy is cleared last, after the totals and the views are refreshed.
				m_blnBusy= false;
			}
		});
		new Thread() {
			@Override
			public void run() {
				// Writable handle, because records may be deleted, saved or updated below.
				SQLiteDatabase objDatabase= new DBLocal(m_objContext).getWritableDatabase();

				Islem objIslem= null;
				// The secondary quantity is derived from the entered amount and the unit, then
				// rounded to the row's second decimal count; both quantities must be positive for
				// a record to be kept.
				double dblMiktar2= etc_tools.RoundDouble(etc_tools.islem_miktar2_hesapla(objData.getSevk(), objData.getStokBirim()).doubleValue(), objData.getOndalik2());
				String strKosul= "Kod='StkHrk410' and KayitTip='Sevkiyat" + m_intSevkNo + "'"
						+ " and Tarih=" + etc_tools.DateToLong(m_dtmTarih) + " and GuzergahID=" + m_objGuzergah.getID() + " and CariID=" + m_objCari.getID() + " and StokID=" + objData.getStok().getID() + " and Birim1=" + DatabaseUtils.sqlEscapeString(objData.getStokBirim().getBirim());

				objIslem= new Islem();
				objIslem.Load(objDatabase, strKosul);

				// Miktar kalıyorsa tek başına sıfır yada negatif girilirse kaydı silecek..
				if (!objIslem.getReferans().equals("") && (objData.getSevk() <= 0 || dblMiktar2 <= 0)) {
					// Example: an existing StkHrk410 record with a new sevk of 0 is deleted here,
					// and the save below is skipped.
					objIslem.Delete(objDatabase);
				}

				// If the load found no record, SevkiyatKaydet creates one under a new reference.
				if (objData.getSevk() > 0) {
					SevkiyatKaydet(objDatabase, objData, objIslem, "StkHrk410", objData.getSevk(), dblMiktar2);
				}

				// The same delete-or-save steps for the return quantity, with code StkHrk420.
				dblMiktar2= etc_tools.RoundDouble(etc_tools.islem_miktar2_hesapla(objData.getIade(), objData.getStokBirim()).doubleValue(), objData.getOndalik2());
				strKosul= "Kod='StkHrk420' and KayitTip='Sevkiyat" + m_intSevkNo + "'"
						+ " and Tarih=" + etc_tools.DateToLong(m_dtmTarih) + " and GuzergahID=" + m_objGuzergah.getID() + " and CariID=" + m_objCari.getID() + " and StokID=" + objData.getStok().getID() + " and Birim1=" + DatabaseUtils.sqlEscapeString(objData.getStokBirim().getBirim());

				objIslem= new Islem();
				objIslem.Load(objDatabase, strKosul);

				// Miktar kalıyorsa tek başına sıfır yada negatif girilirse kaydı silecek..
				if (!objIslem.getReferans().equals("") && (objData.getIade() <= 0 || dblMiktar2 <= 0)) {
					objIslem.Delete(objDatabase);
				}

				if (objData.getIade() > 0) {
					SevkiyatKaydet(objDatabase, objData, objIslem, "StkHrk420", objData.getIade(), dblMiktar2);
				}

				// The same steps again for the stale-shipment quantity, with code StkHrk430.
				dblMiktar2= etc_tools.RoundDouble(etc_tools.islem_miktar2_hesapla(objData.getBayatSevk(), objData.getStokBirim()).doubleValue(), objData.getOndalik2());
				strKosul= "Kod='StkHrk430' and KayitTip='Sevkiyat" + m_intSevkNo + "'"
						+ " and Tarih=" + etc_tools.DateToLong(m_dtmTarih) + " and GuzergahID=" + m_objGuzergah.getID() + " and CariID=" + m_objCari.getID() + " and StokID=" + objData.getStok().getID() + " and Birim1=" + DatabaseUtils.sqlEscapeString(objData.getStokBirim().getBirim());

				objIslem= new Islem();
				objIslem.Load(objDatabase, strKosul);

				// Miktar kalıyorsa tek başına sıfır yada negatif girilirse kaydı silecek..
				if (!objIslem.getReferans().equals("") && (objData.getBayatSevk() <= 0 || dblMiktar2 <= 0)) {
					objIslem.Delete(objDatabase);
				}

				if (objData.getBayatSevk() > 0) {
					SevkiyatKaydet(objDatabase, objData, objIslem, "StkHrk430", objData.getBayatSevk(), dblMiktar2);
				}

				// When this edit takes the count to zero, the document fields on every StkHrk4
				// record of this shipment are blanked in the table and in memory, so records saved
				// later no longer carry the old document.
				if (intSKS != m_intSevkiyatKalemSayi && intSKS <= 0) {
					strKosul= "Kod like 'StkHrk4%' and KayitTip='Sevkiyat" + m_intSevkNo + "'"
							+ " and Tarih=" + etc_tools.DateToLong(m_dtmTarih) + " and GuzergahID=" + m_objGuzergah.getID() + " and CariID=" + m_objCari.getID();

					objDatabase.execSQL("update Islem set EvrakTip='', EvrakSeriNo='', ETTN='', KarsiEvrakSeriNo='' where " + strKosul);

					m_strEvrakTip= "";
					m_strEvrakSeriNo= "";
					m_strETTN= "";
					m_strKarsiEvrakSeriNo= "";
				}

				objDatabase.close();

				// Dialog'u kapat
				dlgPD.dismiss();
			}
		}.start();
	}

	/**
	 * Fills and saves one record for the given code; the name, the debit/credit side and the
	 * direction depend on the code suffix, and the price and total are recomputed from the row.
	 */
	private void SevkiyatKaydet(SQLiteDatabase objDatabase, DatSevkiyat objData, Islem objIslem, String strKod, double dblMiktar1, double dblMiktar2) {
		boolean blnBayat= false;
		String strIsim= "";

		if (strKod.endsWith("410")) {
			strIsim= "Sevk";
		}
		if (strKod.endsWith("420")) {
			strIsim= "İade";
			// Both return (420) and stale shipment (430) are flagged as bayat, so they get
			// Alacak/Giris below, while 410 gets Borc/Cikis.
			blnBayat= true;
		}
		if (strKod.endsWith("430")) {
			strIsim= "Bayat Sevk";
			blnBayat= true;
		}

		// Değişiklik yoksa bulunduğu gibi bıraksın..
		if (objIslem.getMiktar1().equals(dblMiktar1) && objIslem.getMiktar2().equals(dblMiktar2)) {
			return;
		}

		String strReferans= objIslem.getReferans().toString();
		// When the load found no record, a fresh reference is generated and a new Islem is built
		// for it.
		if (strReferans.equals("")) {
			// Referans al..
			strReferans= etc_tools.GenerateReferans(objDatabase, "Islem", "Referans");
		}
		// True only for a generated reference, since a loaded record's reference equals
		// strReferans.
		if (!objIslem.getReferans().equals(strReferans)) {
			objIslem= new Islem(objDatabase, strReferans);
		}

		objIslem.setKod(strKod);
		objIslem.setIsim(strIsim);
		objIslem.setTarih(m_dtmTarih);
		objIslem.setGuzergahID(m_objGuzergah.getID());
		objIslem.setGuzergahKod(m_objGuzergah.getKod());
		objIslem.setGuzergahIsim(m_objGuzergah.getIsim());
		objIslem.setCariID(m_objCari.getID());
		objIslem.setCariKod(m_objCari.getKod());
		objIslem.setCariKisaUnvan(m_objCari.getKisaUnvan());
		objIslem.setStokGurupID(objData.getStok().getGurupID());
		objIslem.setStokGurupKod(objData.getStok().getGurupKod());
		objIslem.setStokGurupIsim(objData.getStok().getGurupIsim());
		objIslem.setStokID(objData.getStok().getID());
		objIslem.setStokKod(objData.getStok().getKod());
		objIslem.setStokIsim(objData.getStok().getIsim());
		objIslem.setBayatStok(blnBayat);
		objIslem.setMiktar1(dblMiktar1);
		objIslem.setBirim1(objData.getStokBirim().getBirim());
		objIslem.setMiktar2(dblMiktar2);
		objIslem.setBirim2(objData.getStok().getBirim());
		objIslem.setKDVDahil(etc_tools.islem_kdvdahil(m_objCari, objData.getStok(), false));
		objIslem.setKDVYuzde(etc_tools.islem_kdvyuzde(m_objCari, objData.getStok()));

		// Bayat fiyat varsa..
		if (strKod.endsWith("430")) {
			objIslem.setFiyat(objData.getBayatFiyat());
			objIslem.setDFiyat(objData.getBayatFiyat());
		} else {
			objIslem.setFiyat(objData.getFiyat());
			objIslem.setDFiyat(objData.getFiyat());
		}

		// The total is computed from Miktar1 and the price chosen above, and it is stored in both
		// Tutar and DTutar.
		double dblTutar= etc_tools.islem_tutar_hesapla(dblMiktar1, objIslem.getFiyat(), objIslem.getKDVDahil(), objIslem.getKDVYuzde(), false, 0.0);
		objIslem.setTutar(dblTutar);
		objIslem.setDTutar(dblTutar);

		// Document fields found at load, or blanked by an earlier save, are stamped onto this
		// record.
		objIslem.setEvrakTip(m_strEvrakTip);
		objIslem.setEvrakSeriNo(m_strEvrakSeriNo);
		objIslem.setETTN(m_strETTN);
		objIslem.setKarsiEvrakSeriNo(m_strKarsiEvrakSeriNo);

		if (blnBayat) {
			objIslem.setBA("Alacak");
			objIslem.setGC("Giris");
		} else {
			objIslem.setBA("Borc");
			objIslem.setGC("Cikis");
		}

		// The due date comes from the shipment date and the customer's VadeGun.
		objIslem.setVadeTarihi(etc_tools.islem_vade_tarihi(m_dtmTarih, m_objCari.getVadeGun()));

		// KayitTip carries the shipment number, matching the filter that LoadData and Kaydet use
		// to find these records.
		objIslem.setKayitTip("Sevkiyat" + m_intSevkNo);
		objIslem.setKullaniciID(m_lngKullaniciID);

		objIslem.Save(objDatabase);
	}

	/**
	 * Sums getTutar over the shared list; an empty list gives 0.
	 */
	private void ToplamTutarHesapla() {
		m_dblToplamTutar= 0;
		for (DatSevkiyat objData : m_lstData) {
			m_dblToplamTutar+= objData.getTutar();
		}
	}

	/**
	 * Returns true when the customer's limit is zero or negative, or when the projected balance
	 * stays at or below it; example: limit 1000, balance 900, row total 100 and a new quantity
	 * worth 250 give 900 - 100 + 250 = 1050 > 1000, so a toast is shown and false is returned.
	 */
	private boolean KrediLimitKontrol(DatSevkiyat objData, double dblMiktar) {
		// Kredi limiti yok ise kontrole gerek yok
		if (m_objCari.getKrediLimiti() <= 0) {
			return true;
		}

		// Opens its own readable handle on the calling thread and closes it before the projection
		// is computed.
		SQLiteDatabase objDatabase= new DBLocal(m_objContext).getReadableDatabase();

		double dblDurum= etc_tools.cari_durum_hesapla(objDatabase, m_objCari, "");

		objDatabase.close();

		// Yeni tutar..
		dblDurum-= objData.getTutar();

		boolean blnKDVDahil= etc_tools.islem_kdvdahil(m_objCari, objData.getStok(), false);
		double dblKDVYuzde= etc_tools.islem_kdvyuzde(m_objCari, objData.getStok());

		// The projection uses the row's normal price, also when the stale-shipment handler calls
		// it.
		dblDurum+= etc_tools.islem_tutar_hesapla(dblMiktar, objData.getFiyat(), blnKDVDahil, dblKDVYuzde, true, 0.0);

		if (dblDurum > m_objCari.getKrediLimiti()) {
			Toast.makeText(m_objContext, "Kredi limiti yetersiz!..", Toast.LENGTH_LONG).show();
			return false;
		}

		return true;
	}

	public double getToplamTutar() {
		return m_dblToplamTutar;
	}

	/**
	 * Returns the shared static list itself, so callers see the adapter's rows and can change
	 * them.
	 */
	public ArrayList<DatSevkiyat> getData() {
		return m_lstData;
	}

	public boolean SevkiyatVar() {
		return (SevkiyatKalemSayi() > 0);
	}

	/**
	 * Counts rows whose shipment minus return is above zero; for example, sevk 5 with iade 5 is
	 * not counted, and sevk 5 with iade 2 is.
	 */
	public int SevkiyatKalemSayi() {
		if (m_lstData == null) {
			return 0;
		}
		if (m_lstData.isEmpty()) {
			return 0;
		}

		int intKalemSayi= 0;

		for (DatSevkiyat objData : m_lstData) {
			if (objData.getSevk() - objData.getIade() > 0) {
				intKalemSayi++;
			}
		}

		return intKalemSayi;
	}

	public String getEvrakTip() {
		return m_strEvrakTip;
	}

	public String getEvrakSeriNo() {
		return m_strEvrakSeriNo;
	}

	public String getKarsiEvrakSeriNo() {
		return m_strKarsiEvrakSeriNo;
	}

	/**
	 * dblFark comes in as the newly entered quantity and is turned into the row's projected net;
	 * example: a document exists, the only item has sevk 5 and iade 0, and the user enters iade 5,
	 * so 5 - 5 = 0 returns false.
	 */
	private boolean EvrakKalemKontrol(DatSevkiyat objData, boolean blnSevk, double dblFark) {
		// Evrak yok ise veya birden fazla kalem varsa kontrole gerek yok
		if (objData == null || m_strEvrakSeriNo.equals("") || SevkiyatKalemSayi() > 1) {
			return true;
		}

		// Tabloya yansıyacak miktar farkı veya farksızlık..
		if (blnSevk == true) {
			// Girilen miktardan tablodaki orijinal iade miktarı çıksın..
			dblFark= dblFark - objData.getIade();
		} else {
			// Tablodaki orijinal sevk miktarından girilen miktar çıksın..
			dblFark= objData.getSevk() - dblFark;
		}

		// Fark sıfır yada negatif ise kullanıcıya sorulacak..
		if (dblFark <= 0) {
			return false;
		}

		return true;
	}

	/**
	 * Caches the row's label views; it is kept as the row's tag so that recycled rows skip
	 * findViewById.
	 */
	private static class Holder {
		TextView lblUrunKod;
		TextView lblBirim;
		TextView lblFiyat;
		TextView lblSevk;
		TextView lblIade;
		TextView lblBayatSevk;
		TextView lblTutar;
	}

	/**
	 * Binds one row; the click listeners are set again on each call so they refer to the row
	 * currently shown.
	 */
	public View getView(int intPos, View objTableRow, ViewGroup vwgParent) {
		final DatSevkiyat objData= m_lstData.get(intPos);
		Holder objHolder= null;

		if (objTableRow == null) {
			LayoutInflater objLayoutInflater= (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent; the holder is attached as the tag at the end of this
			// method.
			objTableRow= objLayoutInflater.inflate(R.layout.row_sevkiyat, null);

			objHolder= new Holder();

			objHolder.lblUrunKod= objTableRow.findViewById(R.id.lblUrunKod);
			objHolder.lblBirim= objTableRow.findViewById(R.id.lblBirim);
			objHolder.lblFiyat= objTableRow.findViewById(R.id.lblFiyat);
			objHolder.lblSevk= objTableRow.findViewById(R.id.lblSevk);
			objHolder.lblIade= objTableRow.findViewById(R.id.lblIade);
			objHolder.lblBayatSevk= objTableRow.findViewById(R.id.lblBayatSevk);
			objHolder.lblTutar= objTableRow.findViewById(R.id.lblTutar);
		} else {
			// Recycled rows take their holder from the tag set at the end of an earlier call.
			objHolder= (Holder) objTableRow.getTag();
		}

		// Satırları sırayla farklı renkte göster
		int intRowColor= Color.parseColor("#EEEEFF");
		// Even positions get the first colour and odd positions the second.
		if ((intPos % 2) != 0) {
			intRowColor= Color.parseColor("#EEFBEE");
		}

		objHolder.lblUrunKod.setBackgroundColor(intRowColor);
		objHolder.lblBirim.setBackgroundColor(intRowColor);
		objHolder.lblFiyat.setBackgroundColor(intRowColor);
		objHolder.lblSevk.setBackgroundColor(intRowColor);
		objHolder.lblIade.setBackgroundColor(intRowColor);
		objHolder.lblBayatSevk.setBackgroundColor(intRowColor);
		objHolder.lblTutar.setBackgroundColor(intRowColor);

		objHolder.lblUrunKod.setText(objData.getStok().getKod());
		objHolder.lblBirim.setText(objData.getStokBirim().getBirim());
		objHolder.lblSevk.setText(etc_tools.FormatDouble(objData.getSevk(), objData.getOndalik()));
		objHolder.lblIade.setText(etc_tools.FormatDouble(objData.getIade(), objData.getOndalik()));
		objHolder.lblBayatSevk.setText(etc_tools.FormatDouble(objData.getBayatSevk(), objData.getOndalik()));
		// When totals are hidden, the label text is not set at all.
		if (!SevkiyatPrm.common.TutarGizle()) {
			objHolder.lblTutar.setText(etc_tools.FormatDouble(objData.getTutar(), 2));
		}
		if (SevkiyatPrm.common.FiyatGizle()) {
			objHolder.lblFiyat.setText("");
		} else {
			// With no stale price only the normal price is shown; otherwise both prices appear on
			// two lines in smaller text.
			if (objData.getBayatFiyat() == 0) {
				objHolder.lblFiyat.setText(objData.getFiyat() + "");
			} else {
				objHolder.lblFiyat.setTextSize(10);
				objHolder.lblFiyat.setText(objData.getFiyat() + "\n" + objData.getBayatFiyat());
			}
		}

		// Read-only mode or the history lock disables every quantity label; otherwise stale
		// shipment needs a stale price, shipment and return need a normal price, and an integrated
		// row disables all three.
		if (m_blnReadOnly || m_blnGecmisKilidi) {
			objHolder.lblBayatSevk.setEnabled(false);

			objHolder.lblSevk.setEnabled(false);
			objHolder.lblIade.setEnabled(false);
		} else {
			if (objData.getBayatFiyat() == 0) {
				objHolder.lblBayatSevk.setEnabled(false);
			} else {
				objHolder.lblBayatSevk.setEnabled(true);
			}

			// Fiyat yoksa Sevk ve İade enable olmasın..
			if (objData.getFiyat() == 0) {
				objHolder.lblSevk.setEnabled(false);
				objHolder.lblIade.setEnabled(false);
			} else {
				objHolder.lblSevk.setEnabled(true);
				objHolder.lblIade.setEnabled(true);
			}

			// Entegre ise değiştirilemesin
			if (objData.getEntegre()) {
				objHolder.lblSevk.setEnabled(false);
				objHolder.lblIade.setEnabled(false);
				objHolder.lblBayatSevk.setEnabled(false);
			}
		}

		// Ürün kodu sevk ile aynı durumda olsun..
		objHolder.lblUrunKod.setEnabled(objHolder.lblSevk.isEnabled());

		// The product code label follows the sevk label's enabled state, and its click handler
		// edits the same shipment quantity.
		objHolder.lblUrunKod.setOnClickListener(new View.OnClickListener() {
			public void onClick(View objView) {
				// Clicks are ignored while a load or save is running.
				if (m_blnBusy) {
					return;
				}

				// DlgNumeric receives the row's decimal count; getNumber is passed the current
				// value to use in its place.
				final DlgNumeric dlg= new DlgNumeric(m_objContext, objData.getOndalik(), true);

				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (dlg.m_blnOK) {
							double dblMiktar= dlg.getNumber(objData.getSevk());
							// Negative input is treated as 0, which Kaydet turns into deleting the
							// record.
							if (dblMiktar < 0) {
								dblMiktar= 0;
							}

							// The credit check runs before the document check; a rejection leaves
							// the row unchanged.
							if (!KrediLimitKontrol(objData, dblMiktar)) {
								return;
							}
							if (!EvrakKalemKontrol(objData, true, dblMiktar)) {
								if (!DlgModal.EvetHayir(m_objContext, "İrsaliye silinsin mi?")) {
									return;
								}
							}

							// The quantity is set on the row before Kaydet, which relies on it
							// when counting items.
							objData.setSevk(dblMiktar);

							Kaydet(objData);
						}
					}
				});

				dlg.setTitle(objData.getStok().getKod() + "\n" + "Sevk Miktarı");
				dlg.show();
			}
		});

		objHolder.lblSevk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View objView) {
				if (m_blnBusy) {
					return;
				}

				final DlgNumeric dlg= new DlgNumeric(m_objContext, objData.getOndalik(), true);

				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (dlg.m_blnOK) {
							double dblMiktar= dlg.getNumber(objData.getSevk());
							if (dblMiktar < 0) {
								dblMiktar= 0;
							}

							if (!KrediLimitKontrol(objData, dblMiktar)) {
								return;
							}
							if (!EvrakKalemKontrol(objData, true, dblMiktar)) {
								if (!DlgModal.EvetHayir(m_objContext, "İrsaliye silinsin mi?")) {
									return;
								}
							}

							objData.setSevk(dblMiktar);

							Kaydet(objData);
						}
					}
				});

				dlg.setTitle(objData.getStok().getKod() + "\n" + "Sevk Miktarı");
				dlg.show();
			}
		});

		// Returns skip the credit check; the document check subtracts the entered value from the
		// current shipment.
		objHolder.lblIade.setOnClickListener(new View.OnClickListener() {
			public void onClick(View objView) {
				if (m_blnBusy) {
					return;
				}

				final DlgNumeric dlg= new DlgNumeric(m_objContext, objData.getOndalik(), true);

				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (dlg.m_blnOK) {
							double dblMiktar= dlg.getNumber(objData.getIade());
							if (dblMiktar < 0) {
								dblMiktar= 0;
							}

							if (!EvrakKalemKontrol(objData, false, dblMiktar)) {
								if (!DlgModal.EvetHayir(m_objContext, "İrsaliye silinsin mi?")) {
									return;
								}
							}

							objData.setIade(dblMiktar);

							Kaydet(objData);
						}
					}
				});

				dlg.setTitle(objData.getStok().getKod() + "\n" + "İade Miktarı");
				dlg.show();
			}
		});

		// Stale shipment gets the credit check but no document check.
		objHolder.lblBayatSevk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View objView) {
				if (m_blnBusy) {
					return;
				}

				final DlgNumeric dlg= new DlgNumeric(m_objContext, objData.getOndalik(), true);

				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (dlg.m_blnOK) {
							double dblMiktar= dlg.getNumber(objData.getBayatSevk());
							if (dblMiktar < 0) {
								dblMiktar= 0;
							}

							if (!KrediLimitKontrol(objData, dblMiktar)) {
								return;
							}

							objData.setBayatSevk(dblMiktar);

							Kaydet(objData);
						}
					}
				});

				dlg.setTitle(objData.getStok().getKod() + "\n" + "Bayat Sevk Miktarı");
				dlg.show();
			}
		});

		// Stores the holder so that the next getView for this recycled row finds it.
		objTableRow.setTag(objHolder);

		return objTableRow;
	}
}
