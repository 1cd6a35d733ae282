package com.gardelor.pumadroid_t7;

import com.gardelor.pumadroid_t7.lib.Stok;
import com.gardelor.pumadroid_t7.lib.etc_tools;

/**
 * One line of the stock status list (ActMenu.StokDurumGoster): a stock, its unit and its on-hand
 * quantity.
 */
public class DatStokMevcut {

    public String StokIsim = "";
    public String StokBirim = "";
    public int Ondalik = 2;
    public double Miktar = 0;

    public DatStokMevcut(Stok s, int ondalik, double miktar) {
        StokIsim = s.getIsim();
        StokBirim = s.getBirim();
        Ondalik = ondalik;
        Miktar = miktar;
    }

    public String Mevcut() {
        return etc_tools.FormatDouble(Miktar, Ondalik);
    }
}
