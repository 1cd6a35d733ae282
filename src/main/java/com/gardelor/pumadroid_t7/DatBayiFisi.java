/*
 * Loads one dealer's transactions for a single day from the local SQLite database into
 * per-shipment product lists and money totals, which BayiFisi prints. The constructor does all the
 * work: it clears every field, reads the vehicle code and name from parameters and computes the
 * balance. It then selects records whose CariID matches the dealer and whose Tarih, cast to text,
 * starts with the first eight digits of DateToLong(Tarih). Each record is routed by its code
 * either into Sevkiyat under "Sevk n" or into the totals, and the database is closed at the end.
 */
package com.gardelor.pumadroid_t7;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardelor.pumadroid_t7.lib.Cari;
import com.gardelor.pumadroid_t7.lib.DBLocal;
import com.gardelor.pumadroid_t7.lib.Islem;
import com.gardelor.pumadroid_t7.lib.IslemList;
import com.gardelor.pumadroid_t7.lib.Parametre;
import com.gardelor.pumadroid_t7.lib.Stok;
import com.gardelor.pumadroid_t7.lib.etc_tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class DatBayiFisi {

    //Bayi bilgileri
    public Cari Bayi = null;
    public Date Tarih = null;
    public String AracKod = "";
    public String AracIsim = "";

    //Sevkiyat bilgileri
    public Hashtable<String, ArrayList<DatBayiFisiSevkiyat>> Sevkiyat = new Hashtable<>();

    //Toplamlar
    public double ToplamSevkiyatTutar = 0;
    public double ToplamDigerTutar = 0;
    public double ToplamTutar = 0;
    public double ToplamTahsilat = 0;
    public double Bakiye = 0;

    /**
     * When the dealer or date is null, the object stays empty with zero totals and no database is
     * opened.
     */
    public DatBayiFisi(Context C, Cari clBayi, Date dtTarih) {
        //Bayi ve tarih
        Bayi = clBayi;
        Tarih = dtTarih;
        //Hepsini temizliyoruz
        Sevkiyat.clear();
        AracKod = "";
        AracIsim = "";
        ToplamSevkiyatTutar = 0;
        ToplamDigerTutar = 0;
        ToplamTutar = 0;
        ToplamTahsilat = 0;
        Bakiye = 0;
        //Gerekli bilgiler geldi mi?
        if (clBayi == null || dtTarih == null) return;

        //Yereli açalım
        SQLiteDatabase db = new DBLocal(C).getReadableDatabase();

        //Sevkiyat işlemlerini ekleyeceğimiz obje
        DatBayiFisiSevkiyat dsEkle = null;

        Parametre pRtn = null;
        //İşlem rows
        Stok stk = null;
        // These are the decimal defaults used whenever a record has no product, or the unit lookup
        // supplies its fallback of 2.
        int Ondalik1 = 2;
        int Ondalik2 = 2;
        int intSevk = 0;

        //Depo bilgilerini alalım
        pRtn = new Parametre(db, "pda.depo_kod");
        // The vehicle code and name come from the "pda.depo_kod" and "pda.depo_isim" parameters,
        // not from the transactions.
        AracKod = pRtn.getDeger();
        pRtn = new Parametre(db, "pda.depo_isim");
        AracIsim = pRtn.getDeger();

        //Bakiye
        Bakiye = etc_tools.cari_durum_hesapla(db, Bayi, Tarih, "");

        //Bu bayinin günlük işlemlerini alalım
        IslemList lstIslem = new IslemList(db, "CariID=" + clBayi.getID() + " and cast(Tarih as text) like '" + etc_tools.DateToLong(Tarih).toString().substring(0, 8) + "%'" ,"");

        //Tüm döngü
        for(Islem isl : lstIslem.getList())
        {
            //Sevkiyat mı?
            intSevk = 0;
            // A record type such as "Sevkiyat3" yields shipment number 3, and any other type
            // yields 0. A type of exactly "Sevkiyat" leaves an empty string, which
            // Integer.parseInt rejects with NumberFormatException.
            if (isl.getKayitTip().startsWith("Sevkiyat")) intSevk = Integer.parseInt(isl.getKayitTip().replace("Sevkiyat", ""));

            //Hesaplama işlemi için hazırlık
            stk = null;
            Ondalik1 = 2;
            Ondalik2 = 2;
            // Records with StokID 0 or less keep a null product. Sevkiyat then drops their rows
            // from the lists, but their amounts still reach the totals below.
            if (isl.getStokID() > 0) {
                stk = new Stok(db, isl.getStokKod());
                Ondalik1 = etc_tools.PrmStk_MiktarOndalikGetir(db, isl.getBirim1(), 2);
                Ondalik2 = etc_tools.PrmStk_MiktarOndalikGetir(db, isl.getBirim2(), 2);
            }

            //Sevkiyat mı?
            if (isl.getKod().equals("StkHrk410") || isl.getKod().equals("StkHrk430"))
            {
                //Sevkiyat nesnesini oluşturalım
                dsEkle = new DatBayiFisiSevkiyat(intSevk, stk, isl.getKod().equals("StkHrk430"), isl.getBirim1(), Ondalik1, isl.getBirim2(), Ondalik2);
                // Codes StkHrk410 and StkHrk430 are both shipments; only 430 marks the row as
                // stale. The row's amount goes to SevkTutar, so the merged row's Tutar is
                // SevkTutar minus IadeTutar.
                dsEkle.Sevk1 = isl.getMiktar1();
                dsEkle.Sevk2 = isl.getMiktar2();
                dsEkle.Fiyat = isl.getFiyat();
                dsEkle.SevkTutar = isl.getTutar();

                //Bu sevkiyatın objesi oluşturulmamışsa oluşturalım.
                String strSevk = "Sevk " + intSevk;
                // Each shipment's list is created on first use, so a key exists only when at least
                // one shipment or return record carried that number.
                if (!Sevkiyat.containsKey(strSevk)) Sevkiyat.put(strSevk, new ArrayList<>());
                //Bu sevkiyata ekleyelim
                DatBayiFisiSevkiyat.Sevkiyat(Sevkiyat.get(strSevk), dsEkle);

                //Toplamlara ekleyelim
                ToplamTutar = ToplamTutar + isl.getTutar();
                ToplamSevkiyatTutar = ToplamSevkiyatTutar + isl.getTutar();
            }
            else if (isl.getKod().equals("StkHrk420"))
            {
                //Sevkiyat iade nesnesini oluşturalım
                dsEkle = new DatBayiFisiSevkiyat(intSevk, stk, false, isl.getBirim1(), Ondalik1, isl.getBirim2(), Ondalik2);
                // StkHrk420 is a return and is always filed as non-stale. It therefore merges only
                // with fresh shipment rows of the same product, units and price.
                dsEkle.Iade1 = isl.getMiktar1();
                dsEkle.Iade2 = isl.getMiktar2();
                dsEkle.Fiyat = isl.getFiyat();
                dsEkle.IadeTutar = isl.getTutar();

                //Bu sevkiyatın objesi oluşturulmamışsa oluşturalım.
                String strSevk = "Sevk " + intSevk;
                if (!Sevkiyat.containsKey(strSevk)) Sevkiyat.put(strSevk, new ArrayList<>());
                //Bu sevkiyata ekleyelim
                DatBayiFisiSevkiyat.Sevkiyat(Sevkiyat.get(strSevk), dsEkle);

                //Toplamlardan düşelim
                ToplamTutar = ToplamTutar - isl.getTutar();
                // Returns reduce both totals. Collections (CarHrk210) go only to ToplamTahsilat,
                // and every other code goes to ToplamDigerTutar, so neither changes ToplamTutar.
                ToplamSevkiyatTutar = ToplamSevkiyatTutar - isl.getTutar();
            }
            else if(isl.getKod().equals("CarHrk210"))
            {
                //Toplamlara ekleyelim
                ToplamTahsilat = ToplamTahsilat + isl.getTutar();
            }
            else
                //Toplamlara ekleyelim
                ToplamDigerTutar = ToplamDigerTutar + isl.getTutar();
        }

        //Temizlik
        db.close();
    }
}
