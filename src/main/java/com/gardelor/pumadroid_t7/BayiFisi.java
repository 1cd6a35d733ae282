/*
 * Builds an ESC/POS byte buffer for one dealer's daily receipt from a DatBayiFisi. The receipt has
 * a header with the dealer name, vehicle and date, an optional balance, per-shipment product
 * tables, an optional merged "Toplam" table, money lines, collections and an end marker. Every
 * escpos call receives the current buffer, and its return value replaces FisiYazici, so each
 * result must be reassigned before the next call. Fis walks the "Sevk n" keys of the receipt's
 * table and hands each selected list to SevkiyatDokum for printing. It also folds copies of their
 * rows into a local list through DatBayiFisiSevkiyat.Sevkiyat to build the total table.
 */
package com.gardelor.pumadroid_t7;

import com.gardelor.pumadroid_t7.lib.escpos;
import com.gardelor.pumadroid_t7.lib.etc_tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class BayiFisi {

    /**
     * A single static formatter shared by all receipts prints the date as two-digit day and month
     * and four-digit year, separated by dots, using the default locale.
     */
    private static SimpleDateFormat m_sdfTarih = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

    /**
     * A null FisiYazici starts a fresh buffer with "init". SevkNo below 0 prints every shipment;
     * otherwise only that one prints, always with its listing. blnToplam adds the summed "Toplam"
     * listing, and blnTutar shows the money lines.
     */
    public static byte[] Fis(byte[] FisiYazici, DatBayiFisi Fisi, int SevkNo, boolean blnDokum, boolean blnToplam, boolean blnTutar)
    {
        //Fişi oluşturacağımız nesne gelmiş mi?
        if (FisiYazici == null)
            FisiYazici = escpos.Cmd(null, "init");

        //Başlık
        FisiYazici = escpos.Mode(FisiYazici, true, true, false, false, false);

        //Cari isim
        FisiYazici = escpos.Print(FisiYazici, etc_tools.TR2EN(Fisi.Bayi.getKisaUnvan().toUpperCase()), 0, 0, true);
        // Feeds one line between the dealer name and the labelled header rows.
        FisiYazici = escpos.Feed(FisiYazici, (byte) 1, false);

        // Each header row is two Print calls with a Mode switch between them. The label passes
        // false as the last argument and the value passes true. SevkiyatDokum passes false and
        // then writes "\n" itself, so that flag decides where the line ends.
        FisiYazici = escpos.Mode(FisiYazici, true, true, false, false, false);
        FisiYazici = escpos.Print(FisiYazici, "Arac   : ", 0, 0, false);
        FisiYazici = escpos.Mode(FisiYazici, true, false, false, false, false);
        FisiYazici = escpos.Print(FisiYazici, etc_tools.TR2EN(Fisi.AracIsim), 0, 0, true);
        FisiYazici = escpos.Mode(FisiYazici, true, true, false, false, false);
        FisiYazici = escpos.Print(FisiYazici, "Tarih  : ", 0, 0, false);
        FisiYazici = escpos.Mode(FisiYazici, true, false, false, false, false);
        FisiYazici = escpos.Print(FisiYazici, m_sdfTarih.format(Fisi.Tarih), 0, 0, true);

        //Tutar yazdırılacak mı?
        if (blnTutar)
        {
            // The balance row appears only when blnTutar is set, and its text comes from
            // CariBakiyeYazi with the "TL" suffix.
            FisiYazici = escpos.Mode(FisiYazici, true, true, false, false, false);
            FisiYazici = escpos.Print(FisiYazici, "Bakiye : ", 0, 0, false);
            FisiYazici = escpos.Mode(FisiYazici, true, false, false, false, false);
            FisiYazici = escpos.Print(FisiYazici, etc_tools.CariBakiyeYazi(Fisi.Bakiye, "TL"), 0, 0, true);
        }

        FisiYazici = escpos.Feed(FisiYazici, (byte) 1, false);

        //Yapılan işlemler için obje
        ArrayList<DatBayiFisiSevkiyat> alTopSevkiyat = new ArrayList<>();

        //Sevkiyatlar
        for (int i = 0; i <= 10; i++)
        {
            //Önce bu sevkiyat var mı bakalım.
            String strSevk = "Sevk " + i;
            // Only keys "Sevk 0" through "Sevk 10" are visited, in ascending order, so a shipment
            // numbered outside that range is neither listed nor totalled. With SevkNo 3, only
            // "Sevk 3" qualifies, and it is listed even when blnDokum is false. With SevkNo -1 and
            // blnDokum false, no per-shipment table prints, but rows still feed the total when
            // blnToplam is set.
            if (Fisi.Sevkiyat.containsKey(strSevk))
            {
                //Bir sevk numarası sorgulandıyı mı? Sadece o yazdırılacak olabilir.
                if (SevkNo < 0 || strSevk.equals("Sevk " + SevkNo))
                {
                    //Sevkiyat detaylı yazılacak mı?
                    if (blnDokum || SevkNo >= 0)
                    {
                        //Sevkiyat döküm
                        FisiYazici = SevkiyatDokum(FisiYazici, strSevk, Fisi.Sevkiyat.get(strSevk));
                        // Feeds one line to separate each printed shipment table from whatever
                        // follows.
                        FisiYazici = escpos.Feed(FisiYazici, (byte) 1, false);
                    }

                    //Toplam işlemler alınacak mı?
                    if (blnToplam)
                    {
                        //Bu sevkiyaddaki ürünleri dönüp bunları toplam sevkiyata ekliyoruz.
                        for (DatBayiFisiSevkiyat s : Fisi.Sevkiyat.get(strSevk))
                        {
                            // The copy uses shipment number 0 because Sevkiyat merges only rows
                            // whose SevkNo matches. Giving every copy 0 lets the same product,
                            // stale flag, units and price from different shipments collapse into
                            // one summed row. Merging into copies also leaves the receipt's own
                            // per-shipment rows unchanged.
                            DatBayiFisiSevkiyat dsTemp = new DatBayiFisiSevkiyat(0, s.Urun, s.Bayat, s.StokBirim1, s.Ondalik1, s.StokBirim2, s.Ondalik2);
                            dsTemp.Sevk1 = s.Sevk1;
                            dsTemp.Sevk2 = s.Sevk2;
                            dsTemp.Iade1 = s.Iade1;
                            dsTemp.Iade2 = s.Iade2;
                            dsTemp.SevkTutar = s.SevkTutar;
                            dsTemp.IadeTutar = s.IadeTutar;
                            dsTemp.Fiyat = s.Fiyat;
                            dsTemp.Tutar = s.Tutar;
                            //Bu listeye bu üründen bir satır ekliyoruz.
                            DatBayiFisiSevkiyat.Sevkiyat(alTopSevkiyat, dsTemp);
                        }
                    }
                }
            }
        }

        //Toplam sevkiyak yazdırılacak mı?
        if (blnToplam)
        {
            // The total table is skipped when nothing was collected. That happens when no shipment
            // was selected, or when every row lacked a product, since Sevkiyat drops rows whose
            // Urun is null.
            if (!alTopSevkiyat.isEmpty())
            {
                //Toplam döküm
                FisiYazici = SevkiyatDokum(FisiYazici, "Toplam", alTopSevkiyat);
            }
        }

        //Diğer tutarlar var mı?
        if (Fisi.ToplamDigerTutar != 0)
        {
            //Tutar yazdırılacak mı?
            if (blnTutar)
            {
                // The shipment and other subtotals print only when ToplamDigerTutar is non-zero
                // and blnTutar is set. Otherwise only the grand total line below carries money.
                FisiYazici = escpos.Feed(FisiYazici, (byte) 1, false);
                FisiYazici = escpos.Mode(FisiYazici, true, true, false, false, false);
                FisiYazici = escpos.Print(FisiYazici, "Sevkiyat Tutar  : ", 0, 0, false);
                FisiYazici = escpos.Mode(FisiYazici, true, false, false, false, false);
                FisiYazici = escpos.Print(FisiYazici, etc_tools.FormatDouble(Fisi.ToplamSevkiyatTutar, 2) + " TL", 0, 0, true);

                FisiYazici = escpos.Mode(FisiYazici, true, true, false, false, false);
                FisiYazici = escpos.Print(FisiYazici, "Diger Tutar     : ", 0, 0, false);
                FisiYazici = escpos.Mode(FisiYazici, true, false, false, false, false);
                FisiYazici = escpos.Print(FisiYazici, etc_tools.FormatDouble(Fisi.ToplamDigerTutar, 2) + " TL", 0, 0, true);
            }
        }

        //Tutar yazdırılacak mı?
        if (blnTutar)
        {
            // ToplamTutar holds shipments minus returns only, as built in DatBayiFisi, so it does
            // not include the "Diger Tutar" shown above.
            FisiYazici = escpos.Feed(FisiYazici, (byte) 1, false);
            FisiYazici = escpos.Mode(FisiYazici, true, true, false, false, false);
            FisiYazici = escpos.Print(FisiYazici, "Toplam Tutar    : ", 0, 0, false);
            FisiYazici = escpos.Mode(FisiYazici, true, false, false, false, false);
            FisiYazici = escpos.Print(FisiYazici, etc_tools.FormatDouble(Fisi.ToplamTutar, 2) + " TL", 0, 0, true);
        }

        //Tahsilat
        FisiYazici = escpos.Mode(FisiYazici, true, true, false, false, false);
        // The collections line is outside any blnTutar check, so it prints on every receipt, even
        // when other money lines are hidden.
        FisiYazici = escpos.Print(FisiYazici, "Toplam Tahsilat : ", 0, 0, false);
        FisiYazici = escpos.Mode(FisiYazici, true, false, false, false, false);
        FisiYazici = escpos.Print(FisiYazici, etc_tools.FormatDouble(Fisi.ToplamTahsilat, 2) + " TL", 0, 0, true);

        FisiYazici = escpos.Feed(FisiYazici, (byte) 1, false);
        FisiYazici = escpos.Print(FisiYazici, "### F\u0130\u015e SONU ###", 0, 0, false);

        // Five trailing line feeds follow the end marker, and the finished buffer is returned to
        // the caller.
        return escpos.Feed(FisiYazici, (byte) 5, false);
    }

    /**
     * Prints one three-column table with a bold-mode header and dash rule, then one row per entry.
     * Each row shows the product name with its first unit, the shipped quantity, and either the
     * return quantity or "(Bayat)". Only the first-unit quantities are shown, formatted with
     * Ondalik1 decimals.
     */
    private static byte[] SevkiyatDokum(byte[] FisiYazici, String strBaslik, ArrayList<DatBayiFisiSevkiyat> lstSevkiyat)
    {
        //Sevkiyat döküm başlıklar
        FisiYazici = escpos.Mode(FisiYazici, true, true, false, false, false);
        // The fourth Print argument matches each dash run's length (20, 10 and 8), so header, rule
        // and rows share column sizes. The single-space prints keep the columns apart.
        FisiYazici = escpos.Print(FisiYazici, strBaslik, 0, 20, false);
        FisiYazici = escpos.Print(FisiYazici, " ", 0, 0, false);
        FisiYazici = escpos.Print(FisiYazici, "Sevk", 2, 10, false);
        FisiYazici = escpos.Print(FisiYazici, " ", 0, 0, false);
        FisiYazici = escpos.Print(FisiYazici, "Iade", 2, 8, false);
        FisiYazici = escpos.Print(FisiYazici, "\n", 0, 0, false);

        //Sevkiyat döküm çizgiler
        FisiYazici = escpos.Print(FisiYazici, "--------------------", 0, 20, false);
        FisiYazici = escpos.Print(FisiYazici, " ", 0, 0, false);
        FisiYazici = escpos.Print(FisiYazici, "----------", 2, 10, false);
        FisiYazici = escpos.Print(FisiYazici, " ", 0, 0, false);
        FisiYazici = escpos.Print(FisiYazici, "--------", 2, 8, false);
        FisiYazici = escpos.Print(FisiYazici, "\n", 0, 0, false);

        //Normal stil
        FisiYazici = escpos.Mode(FisiYazici, true, false, false, false, false);

        //Sevkiyat ürünleri
        for (DatBayiFisiSevkiyat s : lstSevkiyat)
        {
            String stokisim = s.Urun.getIsim();
            // A name of 19 characters or fewer is kept whole, while one of 20 or more is cut to
            // its first 18. The unit in brackets is then appended before TR2EN, so a long name
            // plus unit can exceed the 20-wide column.
            if (stokisim.length() > 19) stokisim = stokisim.substring(0, 18);
            FisiYazici = escpos.Print(FisiYazici, etc_tools.TR2EN(stokisim + " (" + s.StokBirim1 + ")"), 0, 20, false);
            FisiYazici = escpos.Print(FisiYazici, " ", 0, 0, false);
            // The shipped quantity uses the row's own decimal count. For example, Sevk1 12.5 with
            // Ondalik1 2 is passed through FormatDouble with 2 places.
            FisiYazici = escpos.Print(FisiYazici, etc_tools.FormatDouble(s.Sevk1, s.Ondalik1), 2, 10, false);
            FisiYazici = escpos.Print(FisiYazici, " ", 0, 0, false);
            // Stale rows print the literal "(Bayat)" with zero column arguments in place of the
            // 8-wide return column. Only fresh rows show Iade1.
            FisiYazici = (s.Bayat ? escpos.Print(FisiYazici, "(Bayat)", 0, 0, false) : escpos.Print(FisiYazici, etc_tools.FormatDouble(s.Iade1, s.Ondalik1), 2, 8, false));
            FisiYazici = escpos.Print(FisiYazici, "\n", 0, 0, false);
        }

        // Returns the extended buffer, which Fis must reassign to keep the table.
        return FisiYazici;
    }
}
