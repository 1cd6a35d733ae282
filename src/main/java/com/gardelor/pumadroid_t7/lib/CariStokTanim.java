/*
 * Maps one row of the SQLite table "CariStokTanim", keyed by the pair of CariID and StokID, and
 * carries stock group and stock code and name text alongside that pair. The two IDs have no
 * setters, so the key is fixed by a constructor or by Load. Load reads the first row matching a
 * filter; Save chooses update or insert by checking for a row with the same pair; Delete removes
 * by that pair.
 */
package com.gardelor.pumadroid_t7.lib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CariStokTanim {

	/**
	 * One half of the row key, with m_lngStokID; both are written to the filter as bare numbers.
	 */
	private Long m_lngCariID;
	private Long m_lngStokID;
	private String m_strStokGurupKod;
	private String m_strStokGurupIsim;
	private String m_strStokKod;
	private String m_strStokIsim;
	
	public Long getCariID(){
		return m_lngCariID;
	}
	
	public Long getStokID(){
		return m_lngStokID;
	}
	
	public String getStokGurupKod(){
		return m_strStokGurupKod;
	}
	
	public String getStokGurupIsim(){
		return m_strStokGurupIsim;
	}
	
	public String getStokKod(){
		return m_strStokKod;
	}
	
	public String getStokIsim(){
		return m_strStokIsim;
	}
	
	public void setStokGurupKod(String p_StokGurupKod){
		m_strStokGurupKod = p_StokGurupKod;
	}
	
	public void setStokGurupIsim(String p_StokGurupIsim){
		m_strStokGurupIsim = p_StokGurupIsim;
	}
	
	public void setStokKod(String p_StokKod){
		m_strStokKod = p_StokKod;
	}
	
	public void setStokIsim(String p_StokIsim){
		m_strStokIsim = p_StokIsim;
	}
	
	public CariStokTanim(){
		Init();
	}
	
	public CariStokTanim(Long p_CariID, Long p_StokID){
		Init();
		m_lngCariID = p_CariID;
		m_lngStokID = p_StokID;
	}
	
	/**
	 * Builds "CariID = 5 and StokID = 7" from IDs 5 and 7 by dropping the leading five-character "
	 * and ", then reassigns both IDs because a load that finds no row resets them to 0.
	 */
	public CariStokTanim(SQLiteDatabase DB, Long p_CariID, Long p_StokID){
		Init();
		String strWhere = " and CariID = " + p_CariID;
		strWhere = strWhere + " and StokID = " + p_StokID;
		Load(DB, strWhere.substring(5));
		m_lngCariID = p_CariID;
		m_lngStokID = p_StokID;
	}

	/**
	 * Clears the text fields to empty strings and both IDs to 0; Load calls it first so a miss
	 * leaves no earlier values behind.
	 */
	private void Init() {
		m_lngCariID = 0L;
		m_lngStokID = 0L;
		m_strStokGurupKod = "";
		m_strStokGurupIsim = "";
		m_strStokKod = "";
		m_strStokIsim = "";
	}

	/**
	 * Only the first matching row is copied; when nothing matches, every field keeps its Init
	 * value, IDs included.
	 */
	public void Load(SQLiteDatabase DB, String p_SQLWhere) {
		
		//Temizle
		Init();
		
		//Sorguyu
    	//	işlet...
    	Cursor c = DB.query("CariStokTanim", null, p_SQLWhere, null, "", "", "");

    	//En az bir kayıt döndü mü kontrolü...
     	if (c.moveToNext() != false) {
     		
     		//Tablo alanlarını değişkenlere aktar...
     		m_strStokGurupKod = c.getString(c.getColumnIndex("StokGurupKod"));
     		m_strStokGurupIsim = c.getString(c.getColumnIndex("StokGurupIsim"));
     		m_strStokKod = c.getString(c.getColumnIndex("StokKod"));
     		m_strStokIsim = c.getString(c.getColumnIndex("StokIsim"));
     		m_lngCariID = c.getLong(c.getColumnIndex("CariID"));
     		m_lngStokID = c.getLong(c.getColumnIndex("StokID"));
     		
     	}
     	
     	//Cursor'u kapat...
     	c.close();
     	
	}

	/**
	 * Updates the row with this CariID and StokID pair when one exists, or inserts a new row
	 * otherwise; both IDs are always written among the values.
	 */
	public void Save(SQLiteDatabase DB) {
		
		String strWhere = " and CariID=" + m_lngCariID;
		strWhere = strWhere + " and StokID=" + m_lngStokID;
		Cursor c = DB.query("CariStokTanim", null, strWhere.substring(5), null, "", "", "");
		Boolean blnExists = false;
		
     	if (c.moveToNext() != false) {
     		
     		//Kayıt var...
     		blnExists = true;
     		
     	}
     	
     	//Cursor'u kapat...
     	c.close();
		
     	//Değerleri tablo alanlarına aktar...
     	ContentValues vals = new ContentValues();
     	vals.put("StokGurupKod", m_strStokGurupKod);
		vals.put("StokGurupIsim", m_strStokGurupIsim);
		vals.put("StokKod", m_strStokKod);
		vals.put("StokIsim", m_strStokIsim);
		vals.put("CariID", m_lngCariID);
		vals.put("StokID", m_lngStokID);

     	// The update uses the same pair filter, so every row with this pair receives these values.
     	if(blnExists){
     		
     		//Güncelle...
     		DB.update("CariStokTanim", vals, strWhere.substring(5), null);
     		
     	}else{
     		
     		//Ekle...
     		DB.insert("CariStokTanim", null, vals); 
     		
     	}
		
	}
	
	/**
	 * Removes every row with this CariID and StokID pair and leaves the object's fields as they
	 * are.
	 */
	public void Delete(SQLiteDatabase DB) {
		
		String strWhere = " and CariID=" + m_lngCariID;
		strWhere = strWhere + " and StokID=" + m_lngStokID;
		DB.delete("CariStokTanim", strWhere.substring(5), null);
	 	
	}
}
