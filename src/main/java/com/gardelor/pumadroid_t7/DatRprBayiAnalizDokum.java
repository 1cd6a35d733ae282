/*
 * Builds a day-by-day list of shipments and returns for one dealer and one stock item over the
 * last Gun days. Dokum(Context, ...) opens a readable database, passes it to Dokum(SQLiteDatabase,
 * ...) and closes it afterwards. That overload reads the StkHrk410 and StkHrk420 rows and turns
 * each one into a one-day entry from its second-unit quantity. IslemEkle then merges entries that
 * fall on the same day and keeps the list sorted by date. Net and IadeYuzde are recomputed each
 * time the quantities of an entry change.
 */
package com.gardelor.pumadroid_t7;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardelor.pumadroid_t7.lib.DBLocal;
import com.gardelor.pumadroid_t7.lib.Islem;
import com.gardelor.pumadroid_t7.lib.IslemList;
import com.gardelor.pumadroid_t7.lib.etc_tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class DatRprBayiAnalizDokum {
	public Date Tarih = null;
	public double Sevk = 0.0;
	public double Iade = 0.0;
	public double Net = 0.0;
	public int Ondalik = 2;
	public int IadeYuzde = 0;

	/**
	 * Clears the time of day so that entries for the same day compare equal in IslemEkle; the
	 * quantity goes to Iade or to Sevk depending on the flag, and the other one stays 0.
	 */
	public DatRprBayiAnalizDokum(Date dtTarih, double Miktar, boolean Iade,
			int Ondalik) {
		Calendar calTarih = Calendar.getInstance();

		// Zamanı sıfırla
		calTarih.setTime(dtTarih);
		calTarih.set(calTarih.get(Calendar.YEAR), calTarih.get(Calendar.MONTH),
				calTarih.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		this.Tarih = calTarih.getTime();

		this.Ondalik = Ondalik;

		if (Iade)
			this.Iade = Miktar;
		else
			this.Sevk = Miktar;

		// Net, eksi olamaz yani!
		this.Net = this.Sevk - this.Iade;
		// Net is clamped at 0 when returns exceed shipments.
		if (this.Net < 0)
			this.Net = 0;

		// İadeyi yüzdee çevir
		IadeYuzde = 0;
		// Only one of Sevk and Iade is set by this constructor, so a new entry always gets 0 here;
		// the percentage only matters after IslemEkle has merged both kinds.
		if (this.Sevk > 0
		)
			if (this.Iade > 0)
				IadeYuzde = (int) ((this.Iade / this.Sevk) * 100.0);
	}

	// Listeye ekle veya değiştir
	public static void IslemEkle(ArrayList<DatRprBayiAnalizDokum> lst,
			DatRprBayiAnalizDokum Item) {
		// Listede var mı?
		for (DatRprBayiAnalizDokum Row : lst) {
			// A match means the same cleared date, so a shipment and a return on one day end up in
			// a single row.
			if (Row.Tarih.equals(Item.Tarih)) {
				// Miktarları topla
				Row.Sevk += Item.Sevk;
				Row.Iade += Item.Iade;

				// Tekrar hesaplatacağız

				// Net, eksi olamaz yani!
				Row.Net = Row.Sevk - Row.Iade;
				if (Row.Net < 0)
					Row.Net = 0;

				// İadeyi yüzdee çevir
				Row.IadeYuzde = 0;
				// Truncated toward zero, e.g. Sevk 40 and Iade 7 give (7 / 40) * 100 = 17.5, which
				// is stored as 17; it stays 0 when either value is 0.
				if (Row.Sevk > 0
				)
					if (Row.Iade > 0)
						Row.IadeYuzde = (int) ((Row.Iade / Row.Sevk) * 100.0);

				// Bitti
				return;
			}
		}

		// Yoksa ekle
		lst.add(Item);

		// Sırala
		Collections.sort(lst, new Comparator<DatRprBayiAnalizDokum>() {
			@Override
			public int compare(DatRprBayiAnalizDokum d1,
					DatRprBayiAnalizDokum d2) {
				// Sorts by ascending date after every new entry; a merge returns earlier because
				// it does not change the order.
				return d1.Tarih.compareTo(d2.Tarih);
			}
		});
	}

	// Dökümü al
	public static ArrayList<DatRprBayiAnalizDokum> Dokum(Context context,
			long BayiID, long StokID, int Gun) {
		// Returns null rather than an empty list on bad arguments, so callers must check for null.
		if (context == null || BayiID <= 0 || StokID <= 0 || Gun <= 0)
			return null;

		SQLiteDatabase db = new DBLocal(context).getReadableDatabase();

		ArrayList<DatRprBayiAnalizDokum> lst = Dokum(db, BayiID, StokID, Gun);

		// Closed here because this overload opened it; the returned entries hold only dates and
		// numbers.
		db.close();

		return lst;
	}

	// Dökümü al
	public static ArrayList<DatRprBayiAnalizDokum> Dokum(SQLiteDatabase db,
			long BayiID, long StokID, int Gun) {
		// Does not close db; the database stays with the caller.
		if (db == null || BayiID <= 0 || StokID <= 0 || Gun <= 0)
			return null;

		Calendar takvim = Calendar.getInstance();

		// Zamanı sıfırla
		takvim.set(takvim.get(Calendar.YEAR), takvim.get(Calendar.MONTH),
				takvim.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

		// O Güne
		Date dtSon = takvim.getTime();

		// Önce Güne
		takvim.add(Calendar.DAY_OF_MONTH, (Gun - 1) * -1);
		// The window includes today, e.g. Gun 7 starts six days back at midnight.
		Date dtIlk = takvim.getTime();

		// Bayi sevkiyat listesini al
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		// The day strings are padded with six digits, low for the first day and high for the last,
		// so that both end days are covered in full by the Tarih comparison.
		String strFr = df.format(dtIlk) + "000000";
		String strUn = df.format(dtSon) + "999999";

		// SQL oluştur
		String strSql = "";

		// Satır seçimi
		strSql += "(Kod='StkHrk410' or Kod='StkHrk420')";

		// Bayi seçimi
		if (!strSql.isEmpty())
			strSql += " and ";
		// IDs are appended as plain numbers; both have been checked to be greater than 0 above.
		strSql += "CariID=" + BayiID;

		// StokID
		if (!strSql.isEmpty())
			strSql += " and ";
		strSql += "StokID=" + StokID;

		// Tarihleri ekle
		if (!strSql.isEmpty())
			strSql += " and ";
		strSql += "Tarih>=" + strFr;

		if (!strSql.isEmpty())
			strSql += " and ";
		strSql += "Tarih <=" + strUn;

		// İşlemleri al
		IslemList islemler = new IslemList(db, strSql, "Tarih");

		// Dönüş
		ArrayList<DatRprBayiAnalizDokum> lst = new ArrayList<DatRprBayiAnalizDokum>();

		// Listele
		int nOndalik = -1;
		// The number of decimals is read once, from the first row's second unit, and reused for
		// every entry.
		for (Islem islem : islemler.getList()) {
			// Miktar ondalığı
			if (nOndalik < 0)
				nOndalik = etc_tools.PrmStk_MiktarOndalikGetir(db, islem
						.getBirim2(), 2);

			// İşleme göre iade?
			boolean bIade = islem.getKod().equals("StkHrk420");

			// 2. birimden al
			DatRprBayiAnalizDokum Dokum = new DatRprBayiAnalizDokum(islem
					.getTarih(), islem.getMiktar2(), bIade, nOndalik);

			// Listeye ekle
			DatRprBayiAnalizDokum.IslemEkle(lst, Dokum);
		}

		// Dönüşü ver
		return lst;
	}
}
