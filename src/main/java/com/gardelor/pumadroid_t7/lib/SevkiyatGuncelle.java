/*
 * Downloads shipment rows from a server over a socket and replaces the local shipment transactions
 * with them. Uygula, the public entry, calls GetData and parses each line into a SevkiyatData.
 * Then, in one database transaction, it deletes integrated shipment records in the rows' date
 * range and writes an Islem per row through SevkiyatKayit or SevkiyatTahsilatKayit. The static
 * Sonuc, HataMesaj and KullaniciID are shared by these calls, so Uygula resets them first.
 */
package com.gardelor.pumadroid_t7.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;

public class SevkiyatGuncelle {

	/**
	 * Failure text for the caller to show after Uygula returns false; it stays empty after a
	 * successful run.
	 */
	public static String HataMesaj = "";
	/**
	 * GetData sets this false on any network failure, and Uygula sets it back to true at the start
	 * of each run.
	 */
	private static boolean Sonuc = true;
	/**
	 * Copied from Uygula's argument so both record writers can stamp each Islem with the user.
	 */
	private static long KullaniciID;

	/**
	 * Connects to port 6302 of the given host, sends the request prefixed by the application name,
	 * and reads lines until one of the two end markers arrives. The connect waits at most 3
	 * seconds and each read at most 90 seconds. On any failure it sets Sonuc false, fills
	 * HataMesaj and returns null.
	 */
	private static ArrayList<String> GetData(String p_strApplication, String p_strDataSource) {
		ArrayList<String> lstSonuc = null;
		Socket soc = null;

		try {
			soc = new Socket();
			soc.connect(new InetSocketAddress(p_strDataSource, 6302), 3000);
			soc.setSoTimeout(90000);

			etc_nettools.sendString(soc, p_strApplication + ">pumaMOC_GetData");

			lstSonuc = etc_nettools.receiveList(soc, "+Tamam", "-Hata");

			soc.close();
		} catch (Exception e) {
			SevkiyatGuncelle.Sonuc = false;
			HataMesaj = etc_tools.HataMesaj(e, "Veri indirilemedi.");
		} catch (Throwable e) {
			SevkiyatGuncelle.Sonuc = false;
			HataMesaj = etc_tools.HataMesaj(e, "Veri indirilemedi.");
		} finally {
			try { if (soc != null) soc.close(); } catch (Exception e) { }
		}

		if (!SevkiyatGuncelle.Sonuc) {
			return null;
		}

		return lstSonuc;
	}

	/**
	 * Returns true only when every downloaded row was parsed and stored. On false, HataMesaj says
	 * why and the database keeps its old records, because the transaction ends without being
	 * marked successful.
	 */
	public static boolean Uygula(Context p_contContext, String p_strApplication, String p_strDataSource, long p_lngKullaniciID) {
		Sonuc = true;
		HataMesaj = "";
		KullaniciID = p_lngKullaniciID;

		ArrayList<String> lstSatir = GetData(p_strApplication, p_strDataSource);
		if (lstSatir == null || !Sonuc) {
			if (HataMesaj == "") {
				HataMesaj = "Hata oluştu!..";
			}
			return false;
		}

		ArrayList<SevkiyatData> lstSevk = new ArrayList<SevkiyatData>();
		Date dtmBasla = null, dtmBitis = null;

		for (String satir : lstSatir) {
			SevkiyatData dmData = new SevkiyatData(satir);
			// One unparseable row rejects the whole download before anything is deleted.
			if (!dmData.Onay()) {
				HataMesaj = "Tanımsız veri!..";
				return false;
			}
			lstSevk.add(dmData);

			// dtmBasla tracks the earliest Tarih and dtmBitis the latest.
			if (dtmBasla == null) {
				dtmBasla = dmData.Tarih;
				dtmBitis = dmData.Tarih;
			} else {
				if (dmData.Tarih.compareTo(dtmBasla) < 0) {
					dtmBasla = dmData.Tarih;
				}
				if (dmData.Tarih.compareTo(dtmBitis) > 0) {
					dtmBitis = dmData.Tarih;
				}
			}
		}
		// An empty download stops here, so dtmBasla and dtmBitis are never null below.
		if (lstSevk.isEmpty()) {
			HataMesaj = "Kayıt bulunamadı!..";
			return false;
		}

		DBLocal dbLocal = new DBLocal(p_contContext);
		SQLiteDatabase db = dbLocal.getWritableDatabase();
		db.beginTransaction();
		try {
			// Removes integrated shipment records dated within the downloaded range; for example,
			// rows dated the 3rd, 1st and 5th clear the 1st to the 5th inclusive. IslemBilgi rows
			// go first because their subquery finds them through the Islem rows that the second
			// delete removes.
			String strKosul = "KayitTip like 'Sevkiyat%' and Entegrasyon=1 and (Kod='StkHrk410' or Kod='StkHrk420' or Kod='StkHrk430' or Kod='CarHrk210')"
				+ " and Tarih>=" + etc_tools.DateToLong(dtmBasla) + " and Tarih<=" + etc_tools.DateToLong(dtmBitis);
			db.execSQL("delete from IslemBilgi where IslemReferans in (select Referans from Islem where " + strKosul + ")");
			db.execSQL("delete from Islem where " + strKosul);

			for (SevkiyatData data : lstSevk) {
				if (data.IslemKod.startsWith("StkHrk")) {
					if (!SevkiyatKayit(db, data)) {
						HataMesaj = "Sevkiyat kaydı yapılamadı!..";
						// Ending without setTransactionSuccessful rolls back the deletes above, so
						// one failed row leaves the old records in place.
						db.endTransaction();
						db.close();
						return false;
					}
				} else if (data.IslemKod.equals("CarHrk210")) {
					if (!SevkiyatTahsilatKayit(db, data)) {
						HataMesaj = "Sevkiyat tahsilat kaydı yapılamadı!..";
						db.endTransaction();
						db.close();
						return false;
					}
				}
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			HataMesaj = etc_tools.HataMesaj(e, "Veri kaydedilemedi.");
			db.endTransaction();
			db.close();
			return false;
		}
		db.endTransaction();
		db.close();

		return true;
	}

	/**
	 * Writes a collection row as a credit (Alacak) Islem. Returns false when no reference can be
	 * generated, or when the route or customer does not load with a positive ID.
	 */
	private static boolean SevkiyatTahsilatKayit(SQLiteDatabase db, SevkiyatData data) {
		String strReferans = etc_tools.GenerateReferans(db, "Islem", "Referans");
		if (strReferans == "") {
			return false;
		}

		Guzergah guzergah = new Guzergah();
		guzergah.Load(db, "ID=" + data.GuzergahID);

		Cari cari = new Cari();
		cari.Load(db, "ID=" + data.CariID);

		if (guzergah.getID() <= 0L || cari.getID() <= 0L) {
			return false;
		}

		// Deletes the locally entered (Entegrasyon=0) record with the same shipment number, code,
		// date, route and customer, so the downloaded record replaces it. Quotes are doubled for
		// the SQL literal.
		String strKosul = "KayitTip='" + ("Sevkiyat" + data.SevkNo).replace("'", "''") + "' and Entegrasyon=0 and Kod='" + data.IslemKod.replace("'", "''") + "'"
				+ " and Tarih=" + etc_tools.DateToLong(data.Tarih) + " and GuzergahID=" + data.GuzergahID + " and CariID=" + data.CariID;
		db.execSQL("delete from IslemBilgi where IslemReferans in (select Referans from Islem where " + strKosul + ")");
		db.execSQL("delete from Islem where " + strKosul);

		Islem islem = new Islem(strReferans);

		islem.setEntegrasyon(true);
		islem.setKod(data.IslemKod);
		islem.setIsim("Tahsilat");

		islem.setTarih(data.Tarih);

		islem.setGuzergahID(guzergah.getID());
		islem.setGuzergahKod(guzergah.getKod());
		islem.setGuzergahIsim(guzergah.getIsim());

		islem.setCariID(cari.getID());
		islem.setCariKod(cari.getKod());
		islem.setCariKisaUnvan(cari.getKisaUnvan());

		islem.setBA("Alacak");

		islem.setEvrakTip("");
		islem.setEvrakSeriNo("");

		islem.setTutar(data.Tutar);
		islem.setDTutar(data.Tutar);

		// SevkNo 12 gives the KayitTip 'Sevkiyat12'. With Entegrasyon true, the filter in Uygula
		// selects this record for deletion on the next run.
		islem.setKayitTip("Sevkiyat" + data.SevkNo);
		islem.setKullaniciID(KullaniciID);
		islem.Save(db);

		return true;
	}

	/**
	 * Writes a stock movement row as an Islem; the code's last three digits choose its name and
	 * whether it is stale stock (bayat). Returns false for an unknown suffix, a missing reference,
	 * or a route, customer or stock without a positive ID, and that false makes Uygula roll back
	 * the whole run.
	 */
	private static boolean SevkiyatKayit(SQLiteDatabase db, SevkiyatData data) {
		String strIslem = "";
		boolean blnBayat = false;

		if (data.IslemKod.endsWith("410")) {
			strIslem = "Sevk";
		}
		if (data.IslemKod.endsWith("420")) {
			strIslem = "İade";
			blnBayat = true;
		}
		if (data.IslemKod.endsWith("430")) {
			strIslem = "Bayat Sevk";
			blnBayat = true;
		}
		if (strIslem == "") {
			return false;
		}

		String strReferans = etc_tools.GenerateReferans(db, "Islem", "Referans");
		if (strReferans == "") {
			return false;
		}

		Guzergah guzergah = new Guzergah();
		guzergah.Load(db, "ID=" + data.GuzergahID);

		Cari cari = new Cari();
		cari.Load(db, "ID=" + data.CariID);

		Stok stok = new Stok();
		stok.Load(db, "ID=" + data.StokID);

		if (guzergah.getID() <= 0L || cari.getID() <= 0L || stok.getID() <= 0L) {
			return false;
		}

		// Same replacement of a locally entered record as for collections, narrowed further by
		// stock ID.
		String strKosul = "KayitTip='" + ("Sevkiyat" + data.SevkNo).replace("'", "''") + "' and Entegrasyon=0 and Kod='" + data.IslemKod.replace("'", "''") + "'"
				+ " and Tarih=" + etc_tools.DateToLong(data.Tarih) + " and GuzergahID=" + data.GuzergahID;
		strKosul += " and CariID=" + data.CariID + " and StokID=" + data.StokID;
		db.execSQL("delete from IslemBilgi where IslemReferans in (select Referans from Islem where " + strKosul + ")");
		db.execSQL("delete from Islem where " + strKosul);

		Islem islem = new Islem(strReferans);

		islem.setEntegrasyon(true);
		islem.setKod(data.IslemKod);
		islem.setIsim(strIslem);

		islem.setTarih(data.Tarih);

		islem.setGuzergahID(guzergah.getID());
		islem.setGuzergahKod(guzergah.getKod());
		islem.setGuzergahIsim(guzergah.getIsim());

		islem.setCariID(cari.getID());
		islem.setCariKod(cari.getKod());
		islem.setCariKisaUnvan(cari.getKisaUnvan());

		islem.setStokGurupID(stok.getGurupID());
		islem.setStokGurupKod(stok.getGurupKod());
		islem.setStokGurupIsim(stok.getGurupIsim());

		islem.setStokID(stok.getID());
		islem.setStokKod(stok.getKod());
		islem.setStokIsim(stok.getIsim());

		islem.setBayatStok(blnBayat);

		islem.setMiktar1(data.Miktar1);
		islem.setBirim1(data.Birim1);
		islem.setMiktar2(data.Miktar2);
		islem.setBirim2(data.Birim2);

		islem.setFiyat(data.Fiyat);
		islem.setDFiyat(data.Fiyat);

		islem.setKDVDahil(data.KDVDahil);
		islem.setKDVYuzde(data.KDVYuzde);

		islem.setIskontoYuzde(data.IskontoYuzde);
		islem.setIskontoTutar(data.IskontoTutar);
		islem.setIskontoDTutar(data.IskontoTutar);

		islem.setTutar(data.Tutar);
		islem.setDTutar(data.Tutar);

		// Stale movements (420, 430) are credited and counted as stock in; a plain shipment (410)
		// is debited and counted as stock out.
		if (blnBayat) {
			islem.setBA("Alacak");
			islem.setGC("Giris");
		} else {
			islem.setBA("Borc");
			islem.setGC("Cikis");
		}

		// The due date comes from the transaction date and the customer's payment-day count.
		islem.setVadeTarihi(etc_tools.islem_vade_tarihi(data.Tarih, cari.getVadeGun()));

		islem.setKayitTip("Sevkiyat" + data.SevkNo);
		islem.setKullaniciID(KullaniciID);
		islem.Save(db);

		return true;
	}

}
