/*
 * Maps one row of the SQLite table "Cari" onto a mutable object, with one getter per column and
 * setters for every column except Kod. Init puts every field at a default, and each constructor
 * runs it first. Load copies the first row matching a caller-supplied filter over those defaults.
 * Save and Delete address rows only by the Kod column: Save reads the table to choose between
 * update and insert, and Delete removes by the same filter. Kod is escaped for SQL and passed
 * through String.valueOf, so a null code becomes the text null in the filter.
 */
package com.gardelor.pumadroid_t7.lib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

public class Cari {

	/**
	 * Read from and written to the ID column, but never used to find a row; Save, Delete and the
	 * DB constructor match on Kod only.
	 */
	private Long m_lngID;
	/**
	 * The row key for Save and Delete; there is no setter, so it changes only through a
	 * constructor or Load.
	 */
	private String m_strKod;
	private Integer m_intTip;
	private String m_strKisaUnvan;
	private Boolean m_blnAltCari;
	private String m_strResmiUnvan;
	private String m_strVergiDairesi;
	private String m_strVergiNo;
	private String m_strTCKimlikNo;
	private String m_strAdres;
	private String m_strTelefon;
	private String m_strFaks;
	private String m_strGSM;
	private String m_strEposta;
	private Integer m_intKDVSekli;
	private Integer m_intVadeGun;
	private Double m_dblKrediLimiti;
	private Double m_dblRiskLimiti;
	private Double m_dblToplamBorc;
	private Double m_dblToplamAlacak;
	private Double m_dblBakiye;
	private Double m_dblRiskBorc;
	private Double m_dblRiskAlacak;
	private Double m_dblRiskBakiye;
	/**
	 * Init sets this to the time the object is built, so an object that is never loaded, or whose
	 * load matched no row, carries that moment; Load and Save convert it to and from a long via
	 * etc_tools.
	 */
	private Date m_dtmDurumZamani;
	
	private String m_strIsim;
	private String m_strSoyad;
	private String m_strIlce;
	private String m_strIl;
	private String m_strPostaKodu;
	private String m_strUlkeKodu;
	
	/**
	 * Saved as a Boolean value and read back by Load as true for any nonzero integer.
	 */
	private Boolean m_blnSiparis;
	
	public Long getID(){
		return m_lngID;
	}
	
	public String getKod(){
		return m_strKod;
	}
	
	public Integer getTip(){
		return m_intTip;
	}
	
	public String getKisaUnvan(){
		return m_strKisaUnvan;
	}
	
	public Boolean getAltCari(){
		return m_blnAltCari;
	}
	
	public String getResmiUnvan(){
		return m_strResmiUnvan;
	}
	
	public String getVergiDairesi(){
		return m_strVergiDairesi;
	}
	
	public String getVergiNo(){
		return m_strVergiNo;
	}
	
	public String getTCKimlikNo(){
		return m_strTCKimlikNo;
	}
	
	public String getAdres(){
		return m_strAdres;
	}
	
	public String getTelefon(){
		return m_strTelefon;
	}
	
	public String getFaks(){
		return m_strFaks;
	}
	
	public String getGSM(){
		return m_strGSM;
	}
	
	public String getEposta(){
		return m_strEposta;
	}
	
	public Integer getKDVSekli(){
		return m_intKDVSekli;
	}
	
	public Integer getVadeGun(){
		return m_intVadeGun;
	}
	
	public Double getKrediLimiti(){
		return m_dblKrediLimiti;
	}
	
	public Double getRiskLimiti(){
		return m_dblRiskLimiti;
	}
	
	public Double getToplamBorc(){
		return m_dblToplamBorc;
	}
	
	public Double getToplamAlacak(){
		return m_dblToplamAlacak;
	}
	
	public Double getBakiye(){
		return m_dblBakiye;
	}
	
	public Double getRiskBorc(){
		return m_dblRiskBorc;
	}
	
	public Double getRiskAlacak(){
		return m_dblRiskAlacak;
	}
	
	public Double getRiskBakiye(){
		return m_dblRiskBakiye;
	}
	
	public Date getDurumZamani(){
		return m_dtmDurumZamani;
	}
	
	public String getIsim(){
		return m_strIsim;
	}
	
	public String getSoyad(){
		return m_strSoyad;
	}
	
	public String getIlce(){
		return m_strIlce;
	}
	
	public String getIl(){
		return m_strIl;
	}
	
	public String getPostaKodu(){
		return m_strPostaKodu;
	}
	
	public String getUlkeKodu(){
		return m_strUlkeKodu;
	}
	
	public Boolean getSiparis(){
		return m_blnSiparis;
	}
	
	public void setID(Long p_ID){
		m_lngID = p_ID;
	}
	
	public void setTip(Integer p_Tip){
		m_intTip = p_Tip;
	}
	
	public void setKisaUnvan(String p_KisaUnvan){
		m_strKisaUnvan = p_KisaUnvan;
	}
	
	public void setAltCari(Boolean p_AltCari){
		m_blnAltCari = p_AltCari;
	}
	
	public void setResmiUnvan(String p_ResmiUnvan){
		m_strResmiUnvan = p_ResmiUnvan;
	}
	
	public void setVergiDairesi(String p_VergiDairesi){
		m_strVergiDairesi = p_VergiDairesi;
	}
	
	public void setVergiNo(String p_VergiNo){
		m_strVergiNo = p_VergiNo;
	}
	
	public void setTCKimlikNo(String p_TCKimlikNo){
		m_strTCKimlikNo = p_TCKimlikNo;
	}
	
	public void setAdres(String p_Adres){
		m_strAdres = p_Adres;
	}
	
	public void setTelefon(String p_Telefon){
		m_strTelefon = p_Telefon;
	}
	
	public void setFaks(String p_Faks){
		m_strFaks = p_Faks;
	}
	
	public void setGSM(String p_GSM){
		m_strGSM = p_GSM;
	}
	
	public void setEposta(String p_Eposta){
		m_strEposta = p_Eposta;
	}
	
	public void setKDVSekli(Integer p_KDVSekli){
		m_intKDVSekli = p_KDVSekli;
	}
	
	public void setVadeGun(Integer p_VadeGun){
		m_intVadeGun = p_VadeGun;
	}
	
	public void setKrediLimiti(Double p_KrediLimiti){
		m_dblKrediLimiti = p_KrediLimiti;
	}
	
	public void setRiskLimiti(Double p_RiskLimiti){
		m_dblRiskLimiti = p_RiskLimiti;
	}
	
	public void setToplamBorc(Double p_ToplamBorc){
		m_dblToplamBorc = p_ToplamBorc;
	}
	
	public void setToplamAlacak(Double p_ToplamAlacak){
		m_dblToplamAlacak = p_ToplamAlacak;
	}
	
	public void setBakiye(Double p_Bakiye){
		m_dblBakiye = p_Bakiye;
	}
	
	public void setRiskBorc(Double p_RiskBorc){
		m_dblRiskBorc = p_RiskBorc;
	}
	
	public void setRiskAlacak(Double p_RiskAlacak){
		m_dblRiskAlacak = p_RiskAlacak;
	}
	
	public void setRiskBakiye(Double p_RiskBakiye){
		m_dblRiskBakiye = p_RiskBakiye;
	}
	
	public void setDurumZamani(Date p_DurumZamani){
		m_dtmDurumZamani = p_DurumZamani;
	}
	
	public void setIsim(String p_Isim){
		m_strIsim = p_Isim;
	}
	
	public void setSoyad(String p_Soyad){
		m_strSoyad = p_Soyad;
	}
	
	public void setIlce(String p_Ilce){
		m_strIlce = p_Ilce;
	}
	
	public void setIl(String p_Il){
		m_strIl = p_Il;
	}
	
	public void setPostaKodu(String p_PostaKodu){
		m_strPostaKodu = p_PostaKodu;
	}
	
	public void setUlkeKodu(String p_UlkeKodu){
		m_strUlkeKodu = p_UlkeKodu;
	}
	
	public void setSiparis(Boolean p_Siparis){
		m_blnSiparis = p_Siparis;
	}
	
	public Cari(){
		Init();
	}
	
	public Cari(String p_Kod){
		Init();
		m_strKod = p_Kod;
	}
	
	/**
	 * Loads the row whose Kod equals p_Kod; when no row matches, the fields keep their Init
	 * defaults apart from Kod.
	 */
	public Cari(SQLiteDatabase DB, String p_Kod){
		Init();
		//Tek tırnaklar SQL için kaçırılır...
		String strWhere = " and Kod = '" + String.valueOf(p_Kod).replace("'", "''") + "'";
		// substring(5) strips the leading " and " (five characters), e.g. code AB'C gives " and
		// Kod = 'AB''C'" and then "Kod = 'AB''C'".
		Load(DB, strWhere.substring(5));
		// Set after Load because a miss leaves Kod empty from Init; restoring it keeps the object
		// tied to the requested code, so a later Save inserts under that code.
		m_strKod = p_Kod;
	}
	
	/**
	 * Resets every field, including ID to 0 and Tip to 20; Load calls it first so values from an
	 * earlier load never survive a query that finds nothing.
	 */
	private void Init(){
		m_lngID = 0L;
		m_strKod = "";
		m_intTip = 20;
		m_strKisaUnvan = "";
		m_blnAltCari = false;
		m_strResmiUnvan = "";
		m_strVergiDairesi = "";
		m_strVergiNo = "";
		m_strTCKimlikNo = "";
		m_strAdres = "";
		m_strTelefon = "";
		m_strFaks = "";
		m_strGSM = "";
		m_strEposta = "";
		m_intKDVSekli = 0;
		m_intVadeGun = 0;
		m_dblKrediLimiti = 0.0;
		m_dblRiskLimiti = 0.0;
		m_dblToplamBorc = 0.0;
		m_dblToplamAlacak = 0.0;
		m_dblBakiye = 0.0;
		m_dblRiskBorc = 0.0;
		m_dblRiskAlacak = 0.0;
		m_dblRiskBakiye = 0.0;
		m_dtmDurumZamani = new Date();
		m_strIsim = "";
		m_strSoyad = "";
		m_strIlce = "";
		m_strIl = "";
		m_strPostaKodu = "";
		m_strUlkeKodu = "";
		m_blnSiparis = false;
	}
	
	
	
	/**
	 * p_SQLWhere is the bare condition without the WHERE keyword and is passed unchanged to query;
	 * only the first returned row is read, and any further matches are ignored.
	 */
	public void Load(SQLiteDatabase DB, String p_SQLWhere) {
		
		//Temizle
		Init();
		
		//Sorguyu
    	//  işlet...
    	Cursor c = DB.query("Cari", null, p_SQLWhere, null, "", "", "");

    	//En az bir kayıt döndü mü kontrolü...
     	if (c.moveToNext() != false) {
     		
     		//Tablo alanlarını değişkenlere aktar...
     		m_strKod = c.getString(c.getColumnIndex("Kod"));
     		m_strKisaUnvan = c.getString(c.getColumnIndex("KisaUnvan"));
     		m_strResmiUnvan = c.getString(c.getColumnIndex("ResmiUnvan"));
     		m_strVergiDairesi = c.getString(c.getColumnIndex("VergiDairesi"));
     		m_strVergiNo = c.getString(c.getColumnIndex("VergiNo"));
     		m_strTCKimlikNo = c.getString(c.getColumnIndex("TCKimlikNo"));
     		m_strAdres = c.getString(c.getColumnIndex("Adres"));
     		m_strTelefon = c.getString(c.getColumnIndex("Telefon"));
     		m_strFaks = c.getString(c.getColumnIndex("Faks"));
     		m_strGSM = c.getString(c.getColumnIndex("GSM"));
     		m_strEposta = c.getString(c.getColumnIndex("Eposta"));
     		m_strIsim = c.getString(c.getColumnIndex("Isim"));
     		m_strSoyad = c.getString(c.getColumnIndex("Soyad"));
     		m_strIlce = c.getString(c.getColumnIndex("Ilce"));
     		m_strIl = c.getString(c.getColumnIndex("Il"));
     		m_strPostaKodu = c.getString(c.getColumnIndex("PostaKodu"));
     		m_strUlkeKodu = c.getString(c.getColumnIndex("UlkeKodu"));
     		m_dblKrediLimiti = c.getDouble(c.getColumnIndex("KrediLimiti"));
     		m_dblRiskLimiti = c.getDouble(c.getColumnIndex("RiskLimiti"));
     		m_dblToplamBorc = c.getDouble(c.getColumnIndex("ToplamBorc"));
     		m_dblToplamAlacak = c.getDouble(c.getColumnIndex("ToplamAlacak"));
     		m_dblBakiye = c.getDouble(c.getColumnIndex("Bakiye"));
     		m_dblRiskBorc = c.getDouble(c.getColumnIndex("RiskBorc"));
     		m_dblRiskAlacak = c.getDouble(c.getColumnIndex("RiskAlacak"));
     		m_dblRiskBakiye = c.getDouble(c.getColumnIndex("RiskBakiye"));
     		m_intTip = c.getInt(c.getColumnIndex("Tip"));
     		m_intKDVSekli = c.getInt(c.getColumnIndex("KDVSekli"));
     		m_intVadeGun = c.getInt(c.getColumnIndex("VadeGun"));
     		m_lngID = c.getLong(c.getColumnIndex("ID"));
     		// The column holds a long, which etc_tools.LongToDate turns back into the Date that
     		// Save stored through DateToLong.
     		m_dtmDurumZamani = etc_tools.LongToDate(c.getLong(c.getColumnIndex("DurumZamani")));
     		// Integer flags become booleans by testing for nonzero, matching how Save writes
     		// Boolean values.
     		m_blnAltCari = c.getInt(c.getColumnIndex("AltCari")) != 0;
     		m_blnSiparis = c.getInt(c.getColumnIndex("Siparis")) != 0;
     	
     	}
     	
     	//Cursor'u kapat...
     	c.close();
     	
    }

	
	/**
	 * Writes the object as an update when a row with the same Kod exists, or as an insert
	 * otherwise; every column, ID included, is written in both cases.
	 */
	public void Save(SQLiteDatabase DB) {
		
		// Same filter shape as the DB constructor, ending as "Kod='...'" once substring(5) removes
		// " and ".
		String strWhere = " and Kod='" + String.valueOf(m_strKod).replace("'", "''") + "'";
		Cursor c = DB.query("Cari", null, strWhere.substring(5), null, "", "", "");
		Boolean blnExists = false;
		
     	// Only whether a first row exists matters here; its contents are not read.
     	if (c.moveToNext() != false) {
     		
     		//Kayıt var...
     		blnExists = true;
     		
     	}
     	
     	//Cursor'u kapat...
     	c.close();
     	
     	//Değerleri tablo alanlarına aktar...
     	ContentValues vals = new ContentValues();
     	// Kod is included so an insert stores it; on update it rewrites the same value the filter
     	// matched.
     	vals.put("Kod", m_strKod);
		vals.put("KisaUnvan", m_strKisaUnvan);
		vals.put("ResmiUnvan", m_strResmiUnvan);
		vals.put("VergiDairesi", m_strVergiDairesi);
		vals.put("VergiNo", m_strVergiNo);
		vals.put("TCKimlikNo", m_strTCKimlikNo);
		vals.put("Adres", m_strAdres);
		vals.put("Telefon", m_strTelefon);
		vals.put("Faks", m_strFaks);
		vals.put("GSM", m_strGSM);
		vals.put("Eposta", m_strEposta);
		vals.put("Isim", m_strIsim);
		vals.put("Soyad", m_strSoyad);
		vals.put("Ilce", m_strIlce);
		vals.put("Il", m_strIl);
		vals.put("PostaKodu", m_strPostaKodu);
		vals.put("UlkeKodu", m_strUlkeKodu);
		vals.put("KrediLimiti", m_dblKrediLimiti);
		vals.put("RiskLimiti", m_dblRiskLimiti);
		vals.put("ToplamBorc", m_dblToplamBorc);
		vals.put("ToplamAlacak", m_dblToplamAlacak);
		vals.put("Bakiye", m_dblBakiye);
		vals.put("RiskBorc", m_dblRiskBorc);
		vals.put("RiskAlacak", m_dblRiskAlacak);
		vals.put("RiskBakiye", m_dblRiskBakiye);
		vals.put("Tip", m_intTip);
		vals.put("KDVSekli", m_intKDVSekli);
		vals.put("VadeGun", m_intVadeGun);
		// Written explicitly, so an object whose ID was never loaded or set inserts with ID 0 from
		// Init.
		vals.put("ID", m_lngID);
		vals.put("DurumZamani", etc_tools.DateToLong(m_dtmDurumZamani));
		vals.put("AltCari", m_blnAltCari);
		vals.put("Siparis", m_blnSiparis);
		
     	// The update uses the same Kod filter, so every row sharing that code receives these
     	// values.
     	if(blnExists){
     		
     		//Güncelle...
     		DB.update("Cari", vals, strWhere.substring(5), null);
     		
     	}else{
     		
     		//Ekle...
     		DB.insert("Cari", null, vals); 
     		
     	}
		
	}

	
	/**
	 * Removes every row whose Kod matches this object's code; the object's own fields are left
	 * unchanged.
	 */
	public void Delete(SQLiteDatabase DB) {
		
		String strWhere = " and Kod='" + String.valueOf(m_strKod).replace("'", "''") + "'";
		DB.delete("Cari", strWhere.substring(5), null);
	 	
	}

	
}
