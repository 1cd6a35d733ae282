package com.gardelor.pumadroid_t7;

import android.database.sqlite.SQLiteDatabase;

import com.gardelor.pumadroid_t7.lib.Islem;
import com.gardelor.pumadroid_t7.lib.etc_tools;

import java.util.List;

/**
 * One summed line per stock code and first unit. StkHrk410 rows add to the quantities and amount,
 * and StkHrk420 rows subtract from them.
 */
public class DatIrsFatKalem {

	public Boolean Entegre = false;

	public Long StokID = 0L;
	public String StokKod = "";
	public String StokIsim = "";

	public String Birim1 = "";
	public Integer Ondalik1 = 2;
	public Double Miktar1 = 0.0;

	public String Birim2 = "";
	public Integer Ondalik2 = 2;
	public Double Miktar2 = 0.0;

	public Double Fiyat = 0.0;
	public Double Tutar = 0.0;

	// Sevkiyat kalem
	public DatIrsFatKalem(SQLiteDatabase db, Islem islem) {
		// These defaults remain when db or islem is null, or when the code is neither StkHrk410
		// nor StkHrk420. KalemDuzenle later drops such a line because its quantities are zero.
		StokID = 0L;
		StokKod = "";
		StokIsim = "";
		Birim1 = "";
		Birim2 = "";
		Miktar1 = 0.0;
		Miktar2 = 0.0;
		Fiyat = 0.0;
		Tutar = 0.0;
		Ondalik1 = 2;
		Ondalik2 = 2;
		Entegre = false;

		// Nesne bilgilerini hazırla
		if (db != null && islem != null) {
			// Sadece satır işlemleri
			if (islem.getKod().equals("StkHrk410")
					|| islem.getKod().equals("StkHrk420")) {

				Entegre = islem.getEntegrasyon();
				StokID = islem.getStokID();
				StokKod = islem.getStokKod().toString();
				StokIsim = islem.getStokIsim().toString();
				Birim1 = islem.getBirim1().toString();
				Birim2 = islem.getBirim2().toString();
				Fiyat = islem.getFiyat();

				// İşlem miktarlarını ekle
				if (islem.getKod().equals("StkHrk410")) {
					// The fields start at zero here, so a StkHrk410 row gives positive totals and
					// a StkHrk420 row gives negative ones.
					Miktar1 += islem.getMiktar1();
					Miktar2 += islem.getMiktar2();
					Tutar += islem.getTutar();
				}
				// İşlem miktarlarını çıkar
				if (islem.getKod().equals("StkHrk420")) {
					Miktar1 -= islem.getMiktar1();
					Miktar2 -= islem.getMiktar2();
					Tutar -= islem.getTutar();
				}

				// Ondalık sayılar
				Ondalik1 = etc_tools.PrmStk_MiktarOndalikGetir(db, islem
						.getBirim1(), 2);
				Ondalik2 = etc_tools.PrmStk_MiktarOndalikGetir(db, islem
						.getBirim2(), 2);
			}
		}
	}

	// Sevkiyat toplam satırları için index
	public static int indexOf(List<DatIrsFatKalem> lst, String StokKod,
			String Birim1) {
		// Liste hazır?
		if (lst == null)
			return -1;

		// Listeyi dolaş
		for (DatIrsFatKalem kalem : lst) {
			// Both the stock code and the first unit must match, so the same stock under another
			// first unit gets its own line.
			if (kalem.StokKod.equals(StokKod) && kalem.Birim1.equals(Birim1))

				return lst.indexOf(kalem);
		}

		// Bulunamadı
		return -1;
	}

	// Sevkiyat toplam satırını ekle
	public static void Sevkiyat(SQLiteDatabase db, List<DatIrsFatKalem> lst,
			Islem row) {
		// Listeye eklemeye hazır mı?
		if (db == null || lst == null)
			return;
		if (row == null)
			return;

		// Sadece satır işlemleri
		if (!row.getKod().equals("StkHrk410")
				&& !row.getKod().equals("StkHrk420"))
			return;

		// Stoku bul
		int nIdx = indexOf(lst, row.getStokKod(), row.getBirim1());

		// Bulunamadı, yeni kalem
		if (nIdx < 0) {
			// The constructor has already applied this row's quantities, so the method returns
			// here to avoid counting the row twice.
			lst.add(new DatIrsFatKalem(db, row));
			return;
		}

		// Var olan kaleme ekle
		DatIrsFatKalem kalem = lst.get(nIdx);

		// İşlem miktarlarını ekle
		if (row.getKod().equals("StkHrk410")) {
			kalem.Miktar1 += row.getMiktar1();
			kalem.Miktar2 += row.getMiktar2();
			kalem.Tutar += row.getTutar();
		}
		// İşlem miktarlarını çıkar
		else if (row.getKod().equals("StkHrk420")) {
			kalem.Miktar1 -= row.getMiktar1();
			kalem.Miktar2 -= row.getMiktar2();
			kalem.Tutar -= row.getTutar();
		}

		// Entegre?
		if (row.getEntegrasyon())
			kalem.Entegre = true;
	}

	// Kaleme tamamı entegre edilmiş mi?
	public static Boolean Entegre(List<DatIrsFatKalem> lst) {
		// Liste hazır mı?
		if (lst == null)
			return false;
		// An empty list counts as not integrated.
		if (lst.isEmpty())
			return false;

		// Listeyi dolaş
		for (DatIrsFatKalem kalem : lst) {
			if (!kalem.Entegre)
				return false;
		}

		// Tamamı entegre
		return true;
	}

	// Kalemin son temizliğini yap, 0 kalemleri çıkar ...
	public static void KalemDuzenle(List<DatIrsFatKalem> lst) {
		// Liste hazır?
		if (lst == null)
			return;
		if (lst.isEmpty())
			return;

		boolean bDevamEt= true;
		
		// Listeyi dolaş
		while (bDevamEt)
		{
			bDevamEt=false;
			// Listeyi başından dolaşmak için
			for (DatIrsFatKalem kalem : lst) {
				// A line is dropped when either quantity is zero or negative, for example when
				// returns equal or exceed shipments.
				if (kalem.Miktar1 <= 0 || kalem.Miktar2 <= 0)
				{
					lst.remove(kalem);
					// Döngüde kalsın
					bDevamEt= true;
					// The break is required because removing inside a for-each and then continuing
					// would throw ConcurrentModificationException. The scan restarts from the
					// beginning after each removal.
					break;
				}
			}
		}
	}
}
