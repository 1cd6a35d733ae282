package com.gardelor.pumadroid_t7;

import com.gardelor.pumadroid_t7.lib.Stok;

import java.util.ArrayList;

/**
 * One shipment line for a product. Quantities and amounts accumulate through Sevkiyat, and Tutar
 * is derived from them.
 */
public class DatBayiFisiSevkiyat {

    //İşleme ait ürün
    public Stok Urun = null;

    //Ürün bayat mı
    public boolean Bayat = false;

    //Ürün birim
    public String StokBirim1 = "";
    public String StokBirim2 = "";

    //Sevk miktarları
    public double Sevk1 = 0;
    public double Sevk2 = 0;

    //Sevk iade miktarları
    public double Iade1 = 0;
    public double Iade2 = 0;

    //Fiyat ve tutar
    public double Fiyat = 0;
    public double SevkTutar = 0;
    public double IadeTutar = 0;
    public double Tutar = 0;

    //Sevk no
    public int SevkNo = 0;

    //Miktar ondalık hanesi
    public int Ondalik1 = 2;
    public int Ondalik2 = 2;

    //Constructor
    public DatBayiFisiSevkiyat(int SevkNo, Stok objStok, boolean blnBayat, String strStokBirim1, int Ondalik1, String strStokBirim2, int Ondalik2) {

        //Değişkenleri temizele
        Temizle();

        //Gelen değerleri ekleyelim
        //Gelen stok
        Urun = objStok;
        //Bayat mı?
        Bayat = blnBayat;
        //Ürün birim
        StokBirim1 = strStokBirim1;
        StokBirim2 = strStokBirim2;
        //Sevk no
        this.SevkNo = SevkNo;
        //Ondalık
        this.Ondalik1 = Ondalik1;
        this.Ondalik2 = Ondalik2;
    }

    /**
     * Resets every field to its default, including a null Urun.
     */
    public void Temizle()
    {
        //İşleme ait ürün
        Urun = null;

        //Ürün bayat mı
        Bayat = false;

        //Ürün birim
        StokBirim1 = "";
        StokBirim2 = "";

        //Sevk miktarları
        Sevk1 = 0;
        Sevk2 = 0;

        //Sevk iade miktarları
        Iade1 = 0;
        Iade2 = 0;

        //Fiyat ve tutar
        Fiyat = 0;
        SevkTutar = 0;
        IadeTutar = 0;
        Tutar = 0;

        //Sevk no
        SevkNo = 0;

        //Miktar ondalık hanesi
        Ondalik1 = 2;
        Ondalik2 = 2;
    }

    /**
     * Null arguments or a null product are ignored silently. A matching row absorbs the new
     * quantities and amounts; otherwise the item is appended. Either way Tutar = SevkTutar -
     * IadeTutar, e.g. shipped 100 then returned 30 gives 70.
     */
    public static void Sevkiyat(ArrayList<DatBayiFisiSevkiyat> Liste, DatBayiFisiSevkiyat dsEkle)
    {
        //Gerekli bilgiler geldi mi?
        if (Liste == null || dsEkle == null) return;

        //Ürün geldi mi?
        if (dsEkle.Urun == null) return;

        //Bu ürünün aynısından liste içinde nesne var mı?
        for (DatBayiFisiSevkiyat ds : Liste)
        {
            // Products match by code, not by object. Prices are compared exactly, so the same
            // product at two prices stays on two rows.
            if (ds.SevkNo == dsEkle.SevkNo && ds.Urun.getKod().equals(dsEkle.Urun.getKod()) && ds.Bayat == dsEkle.Bayat && ds.StokBirim1.equals(dsEkle.StokBirim1) && ds.StokBirim2.equals(dsEkle.StokBirim2) && ds.Fiyat == dsEkle.Fiyat)
            {
                //Sevk miktarları
                ds.Sevk1 = ds.Sevk1 + dsEkle.Sevk1;
                ds.Sevk2 = ds.Sevk2 + dsEkle.Sevk2;
                ds.SevkTutar = ds.SevkTutar + dsEkle.SevkTutar;

                //Sevk iade miktarları
                ds.Iade1 = ds.Iade1 + dsEkle.Iade1;
                ds.Iade2 = ds.Iade2 + dsEkle.Iade2;
                ds.IadeTutar = ds.IadeTutar + dsEkle.IadeTutar;

                ds.Tutar = ds.SevkTutar - ds.IadeTutar;

                //Bitirelim ve çıkalım
                return;
            }
        }

        //Buraya geldiyse tutarı hesaplayıp ekleyelim
        dsEkle.Tutar = dsEkle.SevkTutar - dsEkle.IadeTutar;
        // The passed object itself is stored, so later merges change the caller's instance.
        Liste.add(dsEkle);
    }
}
