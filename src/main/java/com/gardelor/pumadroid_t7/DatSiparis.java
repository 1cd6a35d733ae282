package com.gardelor.pumadroid_t7;

import com.gardelor.pumadroid_t7.lib.Cari;
import com.gardelor.pumadroid_t7.lib.Stok;
import com.gardelor.pumadroid_t7.lib.StokBirim;
import com.gardelor.pumadroid_t7.lib.etc_tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * One order line (dealer, vehicle or counter order): stock, order unit, delivery time, quantity
 * and the stock's criteria with their selected state. An empty Ref means the line is not saved yet.
 */
public class DatSiparis {

    // Siparişe ait cari, stok ve sipariş birimi
    private Cari m_objCari = null;
    private Stok m_objStok = null;
    private StokBirim m_objBirim = null;
    private Date m_dtmTeslimZamani = null;

    // Kayıt bilgileri
    private String m_strRef = "";
    private boolean m_blnEntegre = false;
    private double m_dblMiktar1 = 0;
    private double m_dblFiyat = 0;
    private Boolean m_blnHesapBirim2 = false;
    private String m_strAciklama = "";

    // Miktar ondalık haneleri (1: sipariş birimi, 2: stok ana birimi)
    private int m_intOndalik1 = 2;
    private int m_intOndalik2 = 2;

    // Kriterler, yükleme sırasıyla (GurupNo,KriterNo)
    private LinkedHashMap<String, Boolean> m_mapKriter = new LinkedHashMap<>();

    //Constructor
    public DatSiparis(Cari objCari, Stok objStok, StokBirim objBirim, Date dtmTeslimZamani) {
        m_objCari = objCari;
        m_objStok = objStok;
        m_objBirim = objBirim;
        m_dtmTeslimZamani = dtmTeslimZamani;
    }

    //Property
    public Cari getCari() { return m_objCari; }
    public Stok getStok() { return m_objStok; }
    public StokBirim getBirim() { return m_objBirim; }
    public Date getTeslimZamani() { return m_dtmTeslimZamani; }
    public void setTeslimZamani(Date v) { m_dtmTeslimZamani = v; }
    public boolean getEntegre() { return m_blnEntegre; }
    public void setEntegre(Boolean v) { m_blnEntegre = v; }
    public String getRef() { return m_strRef; }
    public void setRef(String v) { m_strRef = v; }
    public double getMiktar1() { return m_dblMiktar1; }
    public void setMiktar1(double v) { m_dblMiktar1 = v; }
    public double getFiyat() { return m_dblFiyat; }
    public void setFiyat(double v) { m_dblFiyat = v; }
    public Boolean getHesapBirim2() { return m_blnHesapBirim2; }
    public void setHesapBirim2(Boolean v) { m_blnHesapBirim2 = v; }
    public String getAciklama() { return m_strAciklama; }
    public void setAciklama(String v) { m_strAciklama = v; }
    public int getOndalik1() { return m_intOndalik1; }
    public void setOndalik1(int v) { m_intOndalik1 = v; }
    public int getOndalik2() { return m_intOndalik2; }
    public void setOndalik2(int v) { m_intOndalik2 = v; }

    // Stok ana birimindeki miktar: sipariş birimi miktarından hesaplanır.
    public double getMiktar2() {
        return etc_tools.RoundDouble(etc_tools.islem_miktar2_hesapla(m_dblMiktar1, m_objBirim), m_intOndalik2);
    }

    // Kriterler
    public void setKriter(String kriter, boolean secili) { m_mapKriter.put(kriter, secili); }
    public HashMap<String, Boolean> getKriterSecimListe() { return m_mapKriter; }
    public Set<String> getKriterListe() { return m_mapKriter.keySet(); }

    // Seçili kriterler, sırasıyla
    public ArrayList<String> getSeciliKriterListe() {
        ArrayList<String> lst = new ArrayList<>();
        for (String k : m_mapKriter.keySet()) {
            if (m_mapKriter.get(k)) lst.add(k);
        }
        return lst;
    }
}
