package com.gardelor.pumadroid_t7;

import com.gardelor.pumadroid_t7.lib.Cari;
import com.gardelor.pumadroid_t7.lib.etc_tools;

/**
 * One stop of the route on the bulk-collection screen: the customer, its balance, the collection
 * (CarHrk210) entered for this shipment, the receipt serial and whether it is integrated.
 */
public class DatSevkiyatTahsilat {

    //Tahsilatın carisi
    private Cari m_objCari = null;

    //Bakiye ve tahsilat tutarı
    private double m_dblBakiye = 0;
    private double m_dblTutar = 0;

    //Makbuz seri no
    private String m_strMakbuzSeriNo = "";

    //Entegre işleme ait mi?
    private boolean m_blnEntegre = false;

    //Constructor
    public DatSevkiyatTahsilat(Cari objCari, Double Bakiye, Double Tahsilat, String MakbuzSNo, boolean Entegre) {
        m_objCari = objCari;
        m_dblBakiye = Bakiye;
        m_dblTutar = Tahsilat;
        m_strMakbuzSeriNo = MakbuzSNo;
        m_blnEntegre = Entegre;
    }

    //Property
    public long getCariID() { return m_objCari.getID(); }
    public String getCariKisaUnvan() { return m_objCari.getKisaUnvan(); }
    public String getBakiyeYazi() { return etc_tools.CariBakiyeYazi(m_dblBakiye, "TL"); }
    public String getMakbuzSeriNo() { return m_strMakbuzSeriNo; }
    public void setMakbuzSeriNo(String v) { m_strMakbuzSeriNo = v; }
    public double getTutar() { return m_dblTutar; }
    public void setTutar(double v) { m_dblTutar = v; }
    public boolean getEntegre() { return m_blnEntegre; }
}
