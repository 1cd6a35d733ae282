package com.gardelor.pumadroid_t7;

import com.gardelor.pumadroid_t7.lib.Stok;

/**
 * Holds four shipped quantities for one product, selected by two flags: total or today, and
 * general or customer.
 */
public class DatAracSevk {

    //İşleme ait ürün
    private Stok m_objStok = null;

    //Sevk miktarları
    private double m_dblTG = 0; //Toplam genel
    private double m_dblTC = 0; //Toplam cari
    private double m_dblBG = 0; //Bugün genel
    private double m_dblBC = 0; //Bugün cari

    //Miktar ondalık hanesi
    private int m_intOndalik = 2;

    //Entegre işleme ait mi?
    private boolean m_blnEntegre = false;

    //Constructor
    public DatAracSevk(Stok objStok, int Ondalik) {
        //Gelen stok
        m_objStok = objStok;
        //Ondalık
        m_intOndalik = Ondalik;
        //Miktarları temizleyelim
        m_dblTG = 0;
        m_dblTC = 0;
        m_dblBG = 0;
        m_dblBC = 0;
    }

    //Property
    public Stok getStok() { return m_objStok; }
    public int getOndalik() { return m_intOndalik; }
    public boolean getEntegre() { return m_blnEntegre; }
    public void setEntegre(boolean v) { m_blnEntegre = v; }

    //Miktar getir.
    public double getMiktar(boolean blnToplam, boolean blnGenel)
    {
        double Retval = 0;

        if (blnToplam && blnGenel) Retval = m_dblTG;
        if (blnToplam && !blnGenel) Retval = m_dblTC;
        if (!blnToplam && blnGenel) Retval = m_dblBG;
        if (!blnToplam && !blnGenel) Retval = m_dblBC;

        return Retval;
    }

    //Miktar set et.
    public void setMiktar(boolean blnToplam, boolean blnGenel, double MiktarGetir)
    {
        if (blnToplam && blnGenel) m_dblTG = MiktarGetir;
        if (blnToplam && !blnGenel) m_dblTC = MiktarGetir;
        if (!blnToplam && blnGenel) m_dblBG = MiktarGetir;
        if (!blnToplam && !blnGenel) m_dblBC = MiktarGetir;
    }
}
