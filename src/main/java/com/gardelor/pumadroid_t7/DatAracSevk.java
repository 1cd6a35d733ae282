package com.gardelor.pumadroid_t7;

import com.gardelor.pumadroid_t7.lib.Stok;

/**
 * Holds four shipped quantities for one product, selected by two flags: fresh or stale, and
 * entry or exit.
 */
public class DatAracSevk {

    //İşleme ait ürün
    private Stok m_objStok = null;

    //Sevk miktarları
    private double m_dblTG = 0; //Taze giriş
    private double m_dblTC = 0; //Taze çıkış
    private double m_dblBG = 0; //Bayat giriş
    private double m_dblBC = 0; //Bayat çıkış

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
    public double getMiktar(boolean blnTaze, boolean blnGiris)
    {
        double Retval = 0;

        if (blnTaze && blnGiris) Retval = m_dblTG;
        if (blnTaze && !blnGiris) Retval = m_dblTC;
        if (!blnTaze && blnGiris) Retval = m_dblBG;
        if (!blnTaze && !blnGiris) Retval = m_dblBC;

        return Retval;
    }

    //Miktar set et.
    public void setMiktar(boolean blnTaze, boolean blnGiris, double Miktar)
    {
        if (blnTaze && blnGiris) m_dblTG = Miktar;
        if (blnTaze && !blnGiris) m_dblTC = Miktar;
        if (!blnTaze && blnGiris) m_dblBG = Miktar;
        if (!blnTaze && !blnGiris) m_dblBC = Miktar;
    }
}
