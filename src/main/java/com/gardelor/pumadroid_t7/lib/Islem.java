/*
 * Maps one row of the SQLite table "Islem" onto an object with one field per column, each starting
 * at a default value. Constructors reset the fields with Init and can then pull a row by its
 * Referans through Load. Save and Delete find the row by the in-memory Referans. Save updates the
 * row if it exists and inserts it if not. Before each database write, Save and Delete call Log,
 * which prunes old audit rows and then writes a summary row to the "Log" table, unless the record
 * is flagged Entegrasyon. Dates are stored as longs through etc_tools conversions, and flags are
 * read back as nonzero integers.
 */
package com.gardelor.pumadroid_t7.lib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.Date;

/**
 * There is no setter for Referans, so the key that Save and Delete match on can only come from a
 * constructor or from Load.
 */
public class Islem {
    /**
     * Primary lookup key. Every WHERE clause built in this class is "Referans='<escaped value>'",
     * so two objects with the same Referans address the same row.
     */
    private String m_strReferans = "";
    private String m_strKod = "";
    private String m_strIsim = "";
    /**
     * Date fields default to the moment the object (or Init) runs, not to an empty value, so an
     * unsaved record already carries the current time.
     */
    private Date m_dtmTarih = new Date();
    private Long m_lngGuzergahID = 0L;
    private String m_strGuzergahKod = "";
    private String m_strGuzergahIsim = "";
    private Long m_lngCariID = 0L;
    private String m_strCariKod = "";
    private String m_strCariKisaUnvan = "";
    private Long m_lngStokGurupID = 0L;
    private String m_strStokGurupKod = "";
    private String m_strStokGurupIsim = "";
    private Long m_lngStokID = 0L;
    private String m_strStokKod = "";
    private String m_strStokIsim = "";
    private Boolean m_blnBayatStok = false;
    private Double m_dblMiktar1 = 0.0;
    private String m_strBirim1 = "";
    private Double m_dblMiktar2 = 0.0;
    private String m_strBirim2 = "";
    private Boolean m_blnHesapBirim2 = false;
    private Boolean m_blnKDVDahil = false;
    private Double m_dblKDVYuzde = 0.0;
    /**
     * Currency defaults to "TL" both here and in Init. A row read by Load overwrites it with
     * whatever the column holds.
     */
    private String m_strParaBirimi = "TL";
    private Double m_dblDFiyat = 0.0;
    private Double m_dblFiyat = 0.0;
    private Double m_dblIskontoYuzde = 0.0;
    private Double m_dblIskontoDTutar = 0.0;
    private Double m_dblIskontoTutar = 0.0;
    private Double m_dblDTutar = 0.0;
    private Double m_dblTutar = 0.0;
    private String m_strBA = "";
    private String m_strGC = "";
    private String m_strEvrakTip = "";
    private Date m_dtmEvrakTarih = new Date();
    private String m_strEvrakSeriNo = "";
    private Date m_dtmVadeTarihi = new Date();
    private Long m_lngMasrafMerkeziID = 0L;
    private String m_strMasrafMerkeziKod = "";
    private String m_strMasrafMerkeziIsim = "";
    private Long m_lngMasrafID = 0L;
    private String m_strMasrafKod = "";
    private String m_strMasrafIsim = "";
    private Long m_lngDepoID = 0L;
    private String m_strDepoKod = "";
    private String m_strDepoIsim = "";
    private String m_strAciklama = "";
    private String m_strKarsiEvrakSeriNo = "";
    /**
     * When true, Log returns immediately. Saves and deletes of such records leave no audit row and
     * do not prune old ones.
     */
    private Boolean m_blnEntegrasyon = false;
    /**
     * Besides being stored, this value drives the SevkNo in Log. For example, "Sevkiyat3" yields
     * 3, and any value not starting with "Sevkiyat" yields 0.
     */
    private String m_strKayitTip = "";
    private Date m_dtmKayitZamani = new Date();
    private String m_strKayitGPSData = "";
    private Long m_lngKullaniciID = 0L;
    private String m_strETTN = "";
    private Date m_dtmEvrakFiiliSevk = new Date();

    public String getReferans(){
        return m_strReferans;
    }

    public String getKod(){
        return m_strKod;
    }

    public String getIsim(){
        return m_strIsim;
    }

    /**
     * Date getters return the stored Date object itself, so mutating the returned value changes
     * this record's field too.
     */
    public Date getTarih(){
        return m_dtmTarih;
    }

    public Long getGuzergahID(){
        return m_lngGuzergahID;
    }

    public String getGuzergahKod(){
        return m_strGuzergahKod;
    }

    public String getGuzergahIsim(){
        return m_strGuzergahIsim;
    }

    public Long getCariID(){
        return m_lngCariID;
    }

    public String getCariKod(){
        return m_strCariKod;
    }

    public String getCariKisaUnvan(){
        return m_strCariKisaUnvan;
    }

    public Long getStokGurupID(){
        return m_lngStokGurupID;
    }

    public String getStokGurupKod(){
        return m_strStokGurupKod;
    }

    public String getStokGurupIsim(){
        return m_strStokGurupIsim;
    }

    public Long getStokID(){
        return m_lngStokID;
    }

    public String getStokKod(){
        return m_strStokKod;
    }

    public String getStokIsim() {
        return m_strStokIsim;
    }

    public Boolean getBayatStok(){
        return m_blnBayatStok;
    }

    public Double getMiktar1(){
        return m_dblMiktar1;
    }

    public String getBirim1(){
        return m_strBirim1;
    }

    public Double getMiktar2(){
        return m_dblMiktar2;
    }

    public String getBirim2(){
        return m_strBirim2;
    }

    public Boolean getHesapBirim2(){
        return m_blnHesapBirim2;
    }

    public Boolean getKDVDahil(){
        return m_blnKDVDahil;
    }

    public Double getKDVYuzde(){
        return m_dblKDVYuzde;
    }

    public String getParaBirimi(){
        return m_strParaBirimi;
    }

    public Double getDFiyat(){
        return m_dblDFiyat;
    }

    public Double getFiyat(){
        return m_dblFiyat;
    }

    public Double getIskontoYuzde(){
        return m_dblIskontoYuzde;
    }

    public Double getIskontoDTutar(){
        return m_dblIskontoDTutar;
    }

    public Double getIskontoTutar(){
        return m_dblIskontoTutar;
    }

    public Double getDTutar(){
        return m_dblDTutar;
    }

    public Double getTutar(){
        return m_dblTutar;
    }

    public String getBA(){
        return m_strBA;
    }

    public String getGC(){
        return m_strGC;
    }

    public String getEvrakTip(){
        return m_strEvrakTip;
    }

    public Date getEvrakTarih(){
        return m_dtmEvrakTarih;
    }

    public String getEvrakSeriNo(){
        return m_strEvrakSeriNo;
    }

    public Date getVadeTarihi(){
        return m_dtmVadeTarihi;
    }

    public Long getMasrafMerkeziID(){
        return m_lngMasrafMerkeziID;
    }

    public String getMasrafMerkeziKod(){
        return m_strMasrafMerkeziKod;
    }

    public String getMasrafMerkeziIsim(){
        return m_strMasrafMerkeziIsim;
    }

    public Long getMasrafID(){
        return m_lngMasrafID;
    }

    public String getMasrafKod(){
        return m_strMasrafKod;
    }

    public String getMasrafIsim(){
        return m_strMasrafIsim;
    }

    public Long getDepoID(){
        return m_lngDepoID;
    }

    public String getDepoKod(){
        return m_strDepoKod;
    }

    public String getDepoIsim(){
        return m_strDepoIsim;
    }

    public String getAciklama(){
        return m_strAciklama;
    }

    public String getKarsiEvrakSeriNo(){
        return m_strKarsiEvrakSeriNo;
    }

    public Boolean getEntegrasyon(){
        return m_blnEntegrasyon;
    }

    public String getKayitTip(){
        return m_strKayitTip;
    }

    public Date getKayitZamani(){
        return m_dtmKayitZamani;
    }

    public String getKayitGPSData(){
        return m_strKayitGPSData;
    }

    public Long getKullaniciID(){
        return m_lngKullaniciID;
    }

    public String getETTN(){
        return m_strETTN;
    }

    public Date getEvrakFiiliSevk(){
        return m_dtmEvrakFiiliSevk;
    }
    
    /**
     * Setters store the argument as given, with no checks. Whatever is set, null included, is what
     * Save later writes.
     */
    public void setKod(String strKod){
        m_strKod = strKod;
    }

    public void setIsim(String strIsim){
        m_strIsim = strIsim;
    }

    public void setTarih(Date dtmTarih){
        m_dtmTarih = dtmTarih;
    }

    public void setGuzergahID(Long lngGuzergahID){
        m_lngGuzergahID = lngGuzergahID;
    }

    public void setGuzergahKod(String strGuzergahKod){
        m_strGuzergahKod = strGuzergahKod;
    }

    public void setGuzergahIsim(String strGuzergahIsim){
        m_strGuzergahIsim = strGuzergahIsim;
    }

    public void setCariID(Long lngCariID){
        m_lngCariID = lngCariID;
    }

    public void setCariKod(String strCariKod){
        m_strCariKod = strCariKod;
    }

    public void setCariKisaUnvan(String strCariKisaUnvan){
        m_strCariKisaUnvan = strCariKisaUnvan;
    }

    public void setStokGurupID(Long lngStokGurupID){
        m_lngStokGurupID = lngStokGurupID;
    }

    public void setStokGurupKod(String strStokGurupKod){
        m_strStokGurupKod = strStokGurupKod;
    }

    public void setStokGurupIsim(String strStokGurupIsim){
        m_strStokGurupIsim = strStokGurupIsim;
    }

    public void setStokID(Long lngStokID){
        m_lngStokID = lngStokID;
    }

    public void setStokKod(String strStokKod) { m_strStokKod = strStokKod;    }

    public void setStokIsim(String strStokIsim) {
        m_strStokIsim = strStokIsim;
    }

    public void setBayatStok(Boolean blnBayatStok){
        m_blnBayatStok = blnBayatStok;
    }

    public void setMiktar1(Double dblMiktar1){ m_dblMiktar1 = dblMiktar1;
    }

    public void setBirim1(String strBirim1){
        m_strBirim1 = strBirim1;
    }

    public void setMiktar2(Double dblMiktar2){
        m_dblMiktar2 = dblMiktar2;
    }

    public void setBirim2(String strBirim2){
        m_strBirim2 = strBirim2;
    }

    public void setHesapBirim2(Boolean blnHesapBirim2){
        m_blnHesapBirim2 = blnHesapBirim2;
    }

    public void setKDVDahil(Boolean blnKDVDahil){ m_blnKDVDahil = blnKDVDahil;
    }

    public void setKDVYuzde(Double dblKDVYuzde){ m_dblKDVYuzde = dblKDVYuzde;
    }

    public void setParaBirimi(String strParaBirimi){
        m_strParaBirimi = strParaBirimi;
    }

    public void setDFiyat(Double dblDFiyat){ m_dblDFiyat = dblDFiyat;
    }

    public void setFiyat(Double dblFiyat){ m_dblFiyat = dblFiyat;
    }

    public void setIskontoYuzde(Double dblIskontoYuzde){
        m_dblIskontoYuzde = dblIskontoYuzde;
    }

    public void setIskontoDTutar(Double dblIskontoDTutar){
        m_dblIskontoDTutar = dblIskontoDTutar;
    }

    public void setIskontoTutar(Double dblIskontoTutar){
        m_dblIskontoTutar = dblIskontoTutar;
    }

    public void setDTutar(Double dblDTutar){
        m_dblDTutar = dblDTutar;
    }

    public void setTutar(Double dblTutar){   m_dblTutar = dblTutar;
    }

    public void setBA(String strBA){
        m_strBA = strBA;
    }

    public void setGC(String strGC){
        m_strGC = strGC;
    }

    public void setEvrakTip(String strEvrakTip){
        m_strEvrakTip = strEvrakTip;
    }

    public void setEvrakTarih(Date dtmEvrakTarih){
        m_dtmEvrakTarih = dtmEvrakTarih;
    }

    public void setEvrakSeriNo(String strEvrakSeriNo){
        m_strEvrakSeriNo = strEvrakSeriNo;
    }

    public void setVadeTarihi(Date dtmVadeTarihi){
        m_dtmVadeTarihi = dtmVadeTarihi;
    }

    public void setMasrafMerkeziID(Long lngMasrafMerkeziID){m_lngMasrafMerkeziID = lngMasrafMerkeziID;
    }

    public void setMasrafMerkeziKod(String strMasrafMerkeziKod){
        m_strMasrafMerkeziKod = strMasrafMerkeziKod;
    }

    public void setMasrafMerkeziIsim(String strMasrafMerkeziIsim){
        m_strMasrafMerkeziIsim = strMasrafMerkeziIsim;
    }

    public void setMasrafID(Long lngMasrafID){
        m_lngMasrafID = lngMasrafID;
    }

    public void setMasrafKod(String strMasrafKod){
        m_strMasrafKod = strMasrafKod;
    }

    public void setMasrafIsim(String strMasrafIsim){ m_strMasrafIsim = strMasrafIsim;
    }

    public void setDepoID(Long lngDepoID){
        m_lngDepoID = lngDepoID;
    }

    public void setDepoKod(String strDepoKod){
        m_strDepoKod = strDepoKod;
    }

    public void setDepoIsim(String strDepoIsim){
        m_strDepoIsim = strDepoIsim;
    }

    public void setAciklama(String strAciklama){
        m_strAciklama = strAciklama;
    }

    public void setKarsiEvrakSeriNo(String strKarsiEvrakSeriNo){
        m_strKarsiEvrakSeriNo = strKarsiEvrakSeriNo;
    }

    public void setEntegrasyon(Boolean blnEntegrasyon){
        m_blnEntegrasyon = blnEntegrasyon;
    }

    public void setKayitTip(String strKayitTip){
        m_strKayitTip = strKayitTip;
    }

    public void setKayitZamani(Date dtmKayitZamani){
        m_dtmKayitZamani = dtmKayitZamani;
    }

    public void setKayitGPSData(String strKayitGPSData){ m_strKayitGPSData = strKayitGPSData;
    }

    public void setKullaniciID(Long lngKullaniciID){
        m_lngKullaniciID = lngKullaniciID;
    }

    public void setETTN(String strETTN){
        m_strETTN = strETTN;
    }

    public void setEvrakFiiliSevk(Date dtmEvrakFiiliSevk){
        m_dtmEvrakFiiliSevk = dtmEvrakFiiliSevk;
    }


    /**
     * Leaves Referans empty. A Save on such an object looks up and writes the row whose Referans
     * is the empty string.
     */
    public Islem(){
        Init();
    }

    /**
     * Init must run first because it clears m_strReferans. Reversing the two lines would lose the
     * key.
     */
    public Islem(String strReferans){
        Init();
        m_strReferans = strReferans;
    }

    /**
     * Load runs Init itself and keeps the defaults if no row matches. The requested key is
     * assigned after Load, so a later Save on a missing row inserts it under this key rather than
     * under "".
     */
    public Islem(SQLiteDatabase db, String strReferans){
        Init();
        // The leading " and " is exactly five characters, so substring(5) leaves a bare condition.
        // For example, AB'1 becomes "Referans = 'AB''1'", because sqlEscapeString quotes the value
        // and doubles inner quotes. String.valueOf turns a null argument into the text "null".
        Load(db, (" and Referans = " + DatabaseUtils.sqlEscapeString(String.valueOf(strReferans))).substring(5));
        m_strReferans = strReferans;
    }

    /**
     * Resets every field to the same defaults as the field initializers. Date fields get a fresh
     * current time on each call, not the time the object was created.
     */
    private void Init(){
        m_strReferans = "";
        m_strKod = "";
        m_strIsim = "";
        m_dtmTarih = new Date();
        m_lngGuzergahID = 0L;
        m_strGuzergahKod = "";
        m_strGuzergahIsim = "";
        m_lngCariID = 0L;
        m_strCariKod = "";
        m_strCariKisaUnvan = "";
        m_lngStokGurupID = 0L;
        m_strStokGurupKod = "";
        m_strStokGurupIsim = "";
        m_lngStokID = 0L;
        m_strStokKod = "";
        m_strStokIsim = "";
        m_blnBayatStok = false;
        m_dblMiktar1 = 0.0;
        m_strBirim1 = "";
        m_dblMiktar2 = 0.0;
        m_strBirim2 = "";
        m_blnHesapBirim2 = false;
        m_blnKDVDahil = false;
        m_dblKDVYuzde = 0.0;
        m_strParaBirimi = "TL";
        m_dblDFiyat = 0.0;
        m_dblFiyat = 0.0;
        m_dblIskontoYuzde = 0.0;
        m_dblIskontoDTutar = 0.0;
        m_dblIskontoTutar = 0.0;
        m_dblDTutar = 0.0;
        m_dblTutar = 0.0;
        m_strBA = "";
        m_strGC = "";
        m_strEvrakTip = "";
        m_dtmEvrakTarih = new Date();
        m_strEvrakSeriNo = "";
        m_dtmVadeTarihi = new Date();
        m_lngMasrafMerkeziID = 0L;
        m_strMasrafMerkeziKod = "";
        m_strMasrafMerkeziIsim = "";
        m_lngMasrafID = 0L;
        m_strMasrafKod = "";
        m_strMasrafIsim = "";
        m_lngDepoID = 0L;
        m_strDepoKod = "";
        m_strDepoIsim = "";
        m_strAciklama = "";
        m_strKarsiEvrakSeriNo = "";
        m_blnEntegrasyon = false;
        m_strKayitTip = "";
        m_dtmKayitZamani = new Date();
        m_strKayitGPSData = "";
        m_lngKullaniciID = 0L;
        m_strETTN = "";
        m_dtmEvrakFiiliSevk = new Date();
    }

    /**
     * strWHERE is a raw SQL condition without the word WHERE. At most the first matching row is
     * copied into the fields. Columns are looked up by name, so each name here must exist in the
     * Islem table.
     */
    public void Load(SQLiteDatabase db, String strWHERE){
        // Initialize in case no record is found.
        Init();

        // A null column list selects all columns. The empty group, having and order arguments mean
        // that when several rows match, the query does not fix which one comes first.
        Cursor c = db.query("Islem", null, strWHERE, null, "", "", "");
        if (c.moveToNext()) {
            // When called from the three-argument constructor, this value is replaced right after
            // Load returns by the key that was requested.
            m_strReferans = c.getString(c.getColumnIndex("Referans"));
            m_strKod = c.getString(c.getColumnIndex("Kod"));
            m_strIsim = c.getString(c.getColumnIndex("Isim"));
            m_strGuzergahKod = c.getString(c.getColumnIndex("GuzergahKod"));
            m_strGuzergahIsim = c.getString(c.getColumnIndex("GuzergahIsim"));
            m_strCariKod = c.getString(c.getColumnIndex("CariKod"));
            m_strCariKisaUnvan = c.getString(c.getColumnIndex("CariKisaUnvan"));
            m_strStokGurupKod = c.getString(c.getColumnIndex("StokGurupKod"));
            m_strStokGurupIsim = c.getString(c.getColumnIndex("StokGurupIsim"));
            m_strStokKod = c.getString(c.getColumnIndex("StokKod"));
            m_strStokIsim = c.getString(c.getColumnIndex("StokIsim"));
            m_strBirim1 = c.getString(c.getColumnIndex("Birim1"));
            m_strBirim2 = c.getString(c.getColumnIndex("Birim2"));
            m_strParaBirimi = c.getString(c.getColumnIndex("ParaBirimi"));
            m_strBA = c.getString(c.getColumnIndex("BA"));
            m_strGC = c.getString(c.getColumnIndex("GC"));
            m_strEvrakTip = c.getString(c.getColumnIndex("EvrakTip"));
            m_strEvrakSeriNo = c.getString(c.getColumnIndex("EvrakSeriNo"));
            m_strMasrafMerkeziKod = c.getString(c.getColumnIndex("MasrafMerkeziKod"));
            m_strMasrafMerkeziIsim = c.getString(c.getColumnIndex("MasrafMerkeziIsim"));
            m_strMasrafKod = c.getString(c.getColumnIndex("MasrafKod"));
            m_strMasrafIsim = c.getString(c.getColumnIndex("MasrafIsim"));
            m_strDepoKod = c.getString(c.getColumnIndex("DepoKod"));
            m_strDepoIsim = c.getString(c.getColumnIndex("DepoIsim"));
            m_strAciklama = c.getString(c.getColumnIndex("Aciklama"));
            m_strKarsiEvrakSeriNo = c.getString(c.getColumnIndex("KarsiEvrakSeriNo"));
            m_strKayitTip = c.getString(c.getColumnIndex("KayitTip"));
            m_strKayitGPSData = c.getString(c.getColumnIndex("KayitGPSData"));

            // Numeric columns are read as doubles regardless of how they were declared in the
            // table.
            m_dblMiktar1 = c.getDouble(c.getColumnIndex("Miktar1"));
            m_dblMiktar2 = c.getDouble(c.getColumnIndex("Miktar2"));
            m_dblKDVYuzde = c.getDouble(c.getColumnIndex("KDVYuzde"));
            m_dblDFiyat = c.getDouble(c.getColumnIndex("DFiyat"));
            m_dblFiyat = c.getDouble(c.getColumnIndex("Fiyat"));
            m_dblIskontoYuzde = c.getDouble(c.getColumnIndex("IskontoYuzde"));
            m_dblIskontoDTutar = c.getDouble(c.getColumnIndex("IskontoDTutar"));
            m_dblIskontoTutar = c.getDouble(c.getColumnIndex("IskontoTutar"));
            m_dblDTutar = c.getDouble(c.getColumnIndex("DTutar"));
            m_dblTutar = c.getDouble(c.getColumnIndex("Tutar"));

            m_lngGuzergahID = c.getLong(c.getColumnIndex("GuzergahID"));
            m_lngCariID = c.getLong(c.getColumnIndex("CariID"));
            m_lngStokGurupID = c.getLong(c.getColumnIndex("StokGurupID"));
            m_lngStokID = c.getLong(c.getColumnIndex("StokID"));
            m_lngMasrafMerkeziID = c.getLong(c.getColumnIndex("MasrafMerkeziID"));
            m_lngMasrafID = c.getLong(c.getColumnIndex("MasrafID"));
            m_lngDepoID = c.getLong(c.getColumnIndex("DepoID"));
            m_lngKullaniciID = c.getLong(c.getColumnIndex("KullaniciID"));

            // Dates come back from stored longs through etc_tools.LongToDate, the counterpart of
            // the DateToLong used in Save.
            m_dtmTarih = etc_tools.LongToDate(c.getLong(c.getColumnIndex("Tarih")));
            m_dtmEvrakTarih = etc_tools.LongToDate(c.getLong(c.getColumnIndex("EvrakTarih")));
            m_dtmVadeTarihi = etc_tools.LongToDate(c.getLong(c.getColumnIndex("VadeTarihi")));
            m_dtmKayitZamani = etc_tools.LongToDate(c.getLong(c.getColumnIndex("KayitZamani")));

            // Flags are treated as true for any nonzero stored integer. That matches Save, which
            // puts the Boolean values directly.
            m_blnBayatStok = (c.getInt(c.getColumnIndex("BayatStok")) != 0);
            m_blnHesapBirim2 = (c.getInt(c.getColumnIndex("HesapBirim2")) != 0);
            m_blnKDVDahil = (c.getInt(c.getColumnIndex("KDVDahil")) != 0);
            m_blnEntegrasyon = (c.getInt(c.getColumnIndex("Entegrasyon")) != 0);

            // Read after the other groups but converted the same way: a string, and a long turned
            // into a Date.
            m_strETTN = c.getString(c.getColumnIndex("ETTN"));
            m_dtmEvrakFiiliSevk = etc_tools.LongToDate(c.getLong(c.getColumnIndex("EvrakFiiliSevk")));
        }
        // The cursor is closed whether or not a row was found.
        c.close();
    }

    /**
     * Works as an upsert keyed only on Referans. A separate query decides between update and
     * insert, and the Log call comes before either write.
     */
    public void Save(SQLiteDatabase db) {
        // Same construction as in the constructor, without spaces around "=". For example, a key
        // of X7 gives "Referans='X7'".
        String strWHERE = (" and Referans=" + DatabaseUtils.sqlEscapeString(String.valueOf(m_strReferans))).substring(5);

        Boolean blnKayitVar = false;
        Cursor c = db.query("Islem", null, strWHERE, null, "", "", "");
        // Only whether a row exists matters here. None of its column values are read.
        if (c.moveToNext()) blnKayitVar = true;
        c.close();

        // Every column is written, Referans included. An update therefore overwrites the whole row
        // with the in-memory state, including fields never set since Load.
        ContentValues cvDeger = new ContentValues();

        cvDeger.put("Referans", m_strReferans);
        cvDeger.put("Kod", m_strKod);
        cvDeger.put("Isim", m_strIsim);
        cvDeger.put("GuzergahKod", m_strGuzergahKod);
        cvDeger.put("GuzergahIsim", m_strGuzergahIsim);
        cvDeger.put("CariKod", m_strCariKod);
        cvDeger.put("CariKisaUnvan", m_strCariKisaUnvan);
        cvDeger.put("StokGurupKod", m_strStokGurupKod);
        cvDeger.put("StokGurupIsim", m_strStokGurupIsim);
        cvDeger.put("StokKod", m_strStokKod);
        cvDeger.put("StokIsim", m_strStokIsim);
        cvDeger.put("Birim1", m_strBirim1);
        cvDeger.put("Birim2", m_strBirim2);
        cvDeger.put("ParaBirimi", m_strParaBirimi);
        cvDeger.put("BA", m_strBA);
        cvDeger.put("GC", m_strGC);
        cvDeger.put("EvrakTip", m_strEvrakTip);
        cvDeger.put("EvrakSeriNo", m_strEvrakSeriNo);
        cvDeger.put("MasrafMerkeziKod", m_strMasrafMerkeziKod);
        cvDeger.put("MasrafMerkeziIsim", m_strMasrafMerkeziIsim);
        cvDeger.put("MasrafKod", m_strMasrafKod);
        cvDeger.put("MasrafIsim", m_strMasrafIsim);
        cvDeger.put("DepoKod", m_strDepoKod);
        cvDeger.put("DepoIsim", m_strDepoIsim);
        cvDeger.put("Aciklama", m_strAciklama);
        cvDeger.put("KarsiEvrakSeriNo", m_strKarsiEvrakSeriNo);
        cvDeger.put("KayitTip", m_strKayitTip);
        cvDeger.put("KayitGPSData", m_strKayitGPSData);

        cvDeger.put("Miktar1", m_dblMiktar1);
        cvDeger.put("Miktar2", m_dblMiktar2);
        cvDeger.put("KDVYuzde", m_dblKDVYuzde);
        cvDeger.put("DFiyat", m_dblDFiyat);
        cvDeger.put("Fiyat", m_dblFiyat);
        cvDeger.put("IskontoYuzde", m_dblIskontoYuzde);
        cvDeger.put("IskontoDTutar", m_dblIskontoDTutar);
        cvDeger.put("IskontoTutar", m_dblIskontoTutar);
        cvDeger.put("DTutar", m_dblDTutar);
        cvDeger.put("Tutar", m_dblTutar);

        cvDeger.put("GuzergahID", m_lngGuzergahID);
        cvDeger.put("CariID", m_lngCariID);
        cvDeger.put("StokGurupID", m_lngStokGurupID);
        cvDeger.put("StokID", m_lngStokID);
        cvDeger.put("MasrafMerkeziID", m_lngMasrafMerkeziID);
        cvDeger.put("MasrafID", m_lngMasrafID);
        cvDeger.put("DepoID", m_lngDepoID);
        cvDeger.put("KullaniciID", m_lngKullaniciID);

        // Dates are converted with etc_tools.DateToLong so that Load can turn them back with
        // LongToDate.
        cvDeger.put("Tarih", etc_tools.DateToLong(m_dtmTarih));
        cvDeger.put("EvrakTarih", etc_tools.DateToLong(m_dtmEvrakTarih));
        cvDeger.put("VadeTarihi", etc_tools.DateToLong(m_dtmVadeTarihi));
        cvDeger.put("KayitZamani", etc_tools.DateToLong(m_dtmKayitZamani));

        // The Boolean objects are handed to ContentValues as they are. Load expects them back as
        // integers and treats any nonzero value as true.
        cvDeger.put("BayatStok", m_blnBayatStok);
        cvDeger.put("KDVDahil", m_blnKDVDahil);
        cvDeger.put("HesapBirim2", m_blnHesapBirim2);
        cvDeger.put("Entegrasyon", m_blnEntegrasyon);

        // ETTN and the actual-shipment date are written last, mirroring their position in Load.
        cvDeger.put("ETTN", m_strETTN);
        cvDeger.put("EvrakFiiliSevk", etc_tools.DateToLong(m_dtmEvrakFiiliSevk));


        // Update the existing record or insert a new one.
        if (blnKayitVar) {
            // Status 1 marks an update. Logging runs first, so an exception inside Log, such as an
            // unparsable Sevkiyat suffix, stops the update from happening.
            Log(db, 1);
            db.update("Islem", cvDeger, strWHERE, null);
        } else {
            // Status 0 marks an insert. It is logged before the row exists, using the in-memory
            // field values.
            Log(db, 0);
            db.insert("Islem", null, cvDeger);
        }
    }

    /**
     * Removes the row matching the in-memory Referans. The log entry is built from the current
     * fields, so they should hold the row's data (for example after Load) for the entry to be
     * meaningful.
     */
    public void Delete(SQLiteDatabase db) {
        String strWHERE = (" and Referans=" + DatabaseUtils.sqlEscapeString(String.valueOf(m_strReferans))).substring(5);

        // Status 2 marks a delete. It is written even when no row with this Referans exists,
        // because no existence check is made here.
        Log(db, 2);
        db.delete("Islem", strWHERE, null);
    }

    /**
     * iKayitDurum is 0 for insert, 1 for update and 2 for delete, as passed by Save and Delete.
     * The pruning step runs before the new entry is written.
     */
    private void Log(SQLiteDatabase db, int iKayitDurum){
        if (m_blnEntegrasyon) return;

        // A Calendar at the current time, shifted one month back below to serve as the pruning
        // cutoff.
        Calendar sistemSaat = Calendar.getInstance();

        // Clear log records older than one month
        sistemSaat.add(Calendar.MONTH, -1);
        // The cutoff is compared against IslemTarih, the record date copied from m_dtmTarih, not
        // against the time the log entry was written. The long is concatenated as digits, so no
        // quoting is needed.
        String strSQL = "delete from Log where IslemTarih<" + etc_tools.DateToLong(sistemSaat.getTime());
        db.execSQL(strSQL);

        // If no key comes back, the method returns without writing a log row. The caller's insert,
        // update or delete still proceeds.
        String strReferans = etc_tools.GenerateReferans(db, "Log", "Referans");
        if (strReferans.isEmpty()) return;

        // SevkNo stays 0 unless KayitTip starts with "Sevkiyat".
        int iSevkNo = 0;
        if (m_strKayitTip.startsWith("Sevkiyat")){
            // replace removes every occurrence of "Sevkiyat", and the rest must be a plain
            // integer. For example, "Sevkiyat12" gives 12. A remainder that is not a plain
            // integer, including an empty one, makes Integer.parseInt throw.
            iSevkNo = Integer.parseInt(m_strKayitTip.replace("Sevkiyat", ""));
        }
        // Here Log names the type rather than this method. The new entry uses the key generated
        // above.
        Log lLog = new Log(strReferans);
        lLog.setIslemTarih(m_dtmTarih);
        lLog.setIslemKod(m_strKod);
        lLog.setIslemIsim(m_strIsim);
        lLog.setGuzergahKod(m_strGuzergahKod);
        lLog.setSevkNo(iSevkNo);
        lLog.setCariKod(m_strCariKod);
        lLog.setMasrafKod(m_strMasrafKod);
        lLog.setDepoKod(m_strDepoKod);
        lLog.setStokKod(m_strStokKod);
        lLog.setBayatStok(m_blnBayatStok);
        // Only the first unit and quantity are logged. Miktar2 and Birim2 are not copied.
        lLog.setBirim(m_strBirim1);
        lLog.setMiktar(m_dblMiktar1);
        lLog.setFiyat(m_dblFiyat);
        lLog.setTutar(m_dblTutar);
        lLog.setKayitDurum(iKayitDurum);
        // The entry's KayitZaman is the moment of logging, independent of this record's
        // m_dtmKayitZamani.
        lLog.setKayitZaman(Calendar.getInstance().getTime());
        lLog.setKayitTip(m_strKayitTip);
        // The audit row is persisted through the same database handle before the caller performs
        // its own write.
        lLog.Save(db);
    }
}
