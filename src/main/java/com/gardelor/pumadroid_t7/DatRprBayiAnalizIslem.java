/*
 * Works out, for one dealer and one stock item, the average daily shipped or returned quantity
 * over the last month, over each of the last four calendar weeks, and over one chosen weekday.
 * Hesapla(Context, ...) opens and closes a readable database around Hesapla(SQLiteDatabase, ...).
 * That overload first resets every field through Temizle, then queries both shipment and return
 * rows in the month window. Totals (Top*) grow only for the requested kind, but distinct-day
 * counts (n*) include days with rows of either kind. Each average (Ort*) is total divided by
 * count, rounded to Ondalik decimals, and stays 0 when no day was counted.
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
import java.util.Date;

public class DatRprBayiAnalizIslem {
	/**
	 * Week-of-year numbers: Hafta4 is the current week and Hafta1 the week three earlier.
	 */
	public int Hafta1 = 0;
	public int Hafta2 = 0;
	public int Hafta3 = 0;
	public int Hafta4 = 0;

	/**
	 * Sums of the second-unit quantity for the requested kind only.
	 */
	public double TopHafta1 = 0;
	public double TopHafta2 = 0;
	public double TopHafta3 = 0;
	public double TopHafta4 = 0;
	public double TopGun = 0;
	public double TopAy = 0;

	/**
	 * Counts of distinct days with any shipment or return row in each period; they are the
	 * divisors for the averages.
	 */
	public int nHafta1 = 0;
	public int nHafta2 = 0;
	public int nHafta3 = 0;
	public int nHafta4 = 0;
	public int nGun = 0;
	public int nAy = 0;

	/**
	 * Averages per counted day, rounded to the requested decimals.
	 */
	public double OrtHafta1 = 0.0;
	public double OrtHafta2 = 0.0;
	public double OrtHafta3 = 0.0;
	public double OrtHafta4 = 0.0;
	public double OrtGun = 0.0;
	public double OrtAy = 0.0;

	public DatRprBayiAnalizIslem() {
		this.Temizle();
	}

	/**
	 * Both Hesapla overloads call this first, so a call that returns early leaves every field at
	 * zero.
	 */
	public void Temizle() {
		Hafta1 = 0;
		Hafta2 = 0;
		Hafta3 = 0;
		Hafta4 = 0;

		TopHafta1 = 0.0;
		TopHafta2 = 0.0;
		TopHafta3 = 0.0;
		TopHafta4 = 0.0;
		TopGun = 0.0;
		TopAy = 0.0;

		nHafta1 = 0;
		nHafta2 = 0;
		nHafta3 = 0;
		nHafta4 = 0;
		nGun = 0;
		nAy = 0;

		OrtHafta1 = 0.0;
		OrtHafta2 = 0.0;
		OrtHafta3 = 0.0;
		OrtHafta4 = 0.0;
		OrtGun = 0.0;
		OrtAy = 0.0;
	}

	/**
	 * Gun runs from 1 for Monday to 7 for Sunday, matching the day mapping in the loop below; a
	 * negative Ondalik is rejected.
	 */
	public void Hesapla(Context context, long BayiID, long StokID,
			boolean Iade, int Gun, int Ondalik) {
		this.Temizle();

		if (context == null || BayiID <= 0 || StokID <= 0)
			return;

		if (Gun < 1 || Gun > 7)
			return;

		if (Ondalik < 0)
			return;

		SQLiteDatabase db = new DBLocal(context).getReadableDatabase();

		this.Hesapla(db, BayiID, StokID, Iade, Gun, Ondalik);

		// Closes the database opened just above.
		db.close();
	}

	public void Hesapla(SQLiteDatabase db, long BayiID, long StokID,
			boolean Iade, int Gun, int Ondalik) {
		// Önce Temizle
		this.Temizle();
		this.Temizle();

		if (db == null || BayiID <= 0 || StokID <= 0)
			return;

		if (Gun < 1 || Gun > 7)
			return;

		if (Ondalik < 0)
			return;

		// Rows of this code add to the totals; the other code only adds to the day counts.
		String strKod = "StkHrk410";
		if (Iade)
			strKod = "StkHrk420";

		Calendar takvim = Calendar.getInstance();

		// Zamanı sıfırla
		takvim.set(takvim.get(Calendar.YEAR), takvim.get(Calendar.MONTH),
				takvim.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

		// O Güne
		Date dtSon = takvim.getTime();

		// O hafta
		this.Hafta4 = takvim.get(Calendar.WEEK_OF_YEAR);
		this.Hafta3 = this.Hafta4 - 1;
		this.Hafta2 = this.Hafta4 - 2;
		this.Hafta1 = this.Hafta4 - 3;

		// Bir ay öncesi
		takvim.add(Calendar.MONTH, -1);
		// Calendar clamps the day of month, so starting from the 31st the window begins on the
		// last day of a shorter previous month.
		Date dtIlk = takvim.getTime();

		// Bayi sevkiyat listesini al
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		String strFr = df.format(dtIlk) + "000000";
		String strUn = df.format(dtSon) + "999999";

		// SQL oluştur
		String strSql = "";

		// Satır seçimi
		strSql += "(Kod='StkHrk410' or Kod='StkHrk420')";

		// Bayi seçimi
		if (!strSql.isEmpty())
			strSql += " and ";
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

		// Seçilen güne düşen tarihleri tutacak
		ArrayList<String> lstGunler = new ArrayList<String>();

		// Each list keeps the yyyyMMdd days already counted for one period, so several rows on one
		// day raise that count only once.
		ArrayList<String> lstHafta1 = new ArrayList<String>();
		ArrayList<String> lstHafta2 = new ArrayList<String>();
		ArrayList<String> lstHafta3 = new ArrayList<String>();
		ArrayList<String> lstHafta4 = new ArrayList<String>();
		ArrayList<String> lstAy = new ArrayList<String>();

		// Listele
		for (Islem islem : islemler.getList()) {
			// İşlem tarihi
			takvim.setTime(islem.getTarih());
			// Day key used for the distinct-day checks.
			String strTarih = df.format(islem.getTarih());

			// Günü
			int nDay = takvim.get(Calendar.DAY_OF_WEEK) - 1;
			// Turns Calendar.DAY_OF_WEEK (Sunday 1 to Saturday 7) into 1 for Monday through 7 for
			// Sunday, which is the scale Gun uses.
			if (nDay <= 0)
				nDay = 7;

			// Ay toplamına ekle
			if (islem.getKod().equals(strKod))
				TopAy += islem.getMiktar2();

			// Ay günlerini tut
			if (lstAy.indexOf(strTarih) < 0) {
				// Ortalama için tutmamız lazım
				nAy++;

				lstAy.add(strTarih);
			}

			// Example: with Gun 2, rows on two distinct Tuesdays, a shipment of 12 and a return of
			// 4, and Iade false give TopGun 12 and nGun 2, so OrtGun becomes 6.
			if (nDay == Gun) {
				if (islem.getKod().equals(strKod))
					TopGun += islem.getMiktar2();

				// Aynı günü 2 defa saymayalım.
				if (lstGunler.indexOf(strTarih) < 0) {
					// Ortalama için tutmamız lazım
					nGun++;

					lstGunler.add(strTarih);
				}
			}

			// Hafta kaçta kaçar?
			if (takvim.get(Calendar.WEEK_OF_YEAR) == this.Hafta1) {
				if (islem.getKod().equals(strKod))
					TopHafta1 += islem.getMiktar2();

				// Aynı günü 2 defa saymayalım.
				if (lstHafta1.indexOf(strTarih) < 0) {
					// Ortalama için tutmamız lazım
					nHafta1++;

					lstHafta1.add(strTarih);
				}
			}

			// The week checks are separate ifs, so a row outside all four weeks still counts
			// toward the month and weekday figures.
			if (takvim.get(Calendar.WEEK_OF_YEAR) == this.Hafta2) {
				if (islem.getKod().equals(strKod))
					TopHafta2 += islem.getMiktar2();

				// Aynı günü 2 defa saymayalım.
				if (lstHafta2.indexOf(strTarih) < 0) {
					// Ortalama için tutmamız lazım
					nHafta2++;

					lstHafta2.add(strTarih);
				}
			}

			if (takvim.get(Calendar.WEEK_OF_YEAR) == this.Hafta3) {
				if (islem.getKod().equals(strKod))
					TopHafta3 += islem.getMiktar2();

				// Aynı günü 2 defa saymayalım.
				if (lstHafta3.indexOf(strTarih) < 0) {
					// Ortalama için tutmamız lazım
					nHafta3++;

					lstHafta3.add(strTarih);
				}
			}

			if (takvim.get(Calendar.WEEK_OF_YEAR) == this.Hafta4) {
				if (islem.getKod().equals(strKod))
					TopHafta4 += islem.getMiktar2();

				// Aynı günü 2 defa saymayalım.
				if (lstHafta4.indexOf(strTarih) < 0) {
					// Ortalama için tutmamız lazım
					nHafta4++;

					lstHafta4.add(strTarih);
				}
			}
		}

		// Ortalama
		if (nAy > 0)
			OrtAy = etc_tools.RoundDouble(TopAy / nAy, Ondalik);

		if (nGun > 0)
			OrtGun = etc_tools.RoundDouble(TopGun / nGun, Ondalik);

		if (nHafta1 > 0)
			OrtHafta1 = etc_tools.RoundDouble(TopHafta1 / nHafta1, Ondalik);

		if (nHafta2 > 0)
			OrtHafta2 = etc_tools.RoundDouble(TopHafta2 / nHafta2, Ondalik);
		if (nHafta3 > 0)
			OrtHafta3 = etc_tools.RoundDouble(TopHafta3 / nHafta3, Ondalik);
		if (nHafta4 > 0)
			OrtHafta4 = etc_tools.RoundDouble(TopHafta4 / nHafta4, Ondalik);
	}
}
