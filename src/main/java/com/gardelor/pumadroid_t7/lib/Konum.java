/*
 * Represents one Konum row, a latitude and longitude pair tied to an object by the key Kaynak,
 * NesneTip and NesneID, and loads, saves and deletes it. The key is set by a constructor or by
 * Load and has no setters. KonumID, Enlem, Boylam and Entegrasyon can be changed before Save. Save
 * and Delete both build their where clause from the current key, so they act on whichever rows
 * match it.
 */
package com.gardelor.pumadroid_t7.lib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Konum {
	private String m_strKaynak;
	private String m_strNesneTip;
	private Long m_lngNesneID;
	private String m_strKonumID;
	private Double m_dblEnlem;
	private Double m_dblBoylam;
	private Boolean m_blnEntegrasyon;

	public String getKaynak() {
		return this.m_strKaynak;
	}

	public String getNesneTip() {
		return this.m_strNesneTip;
	}

	public Long getNesneID() {
		return this.m_lngNesneID;
	}

	public String getKonumID() {
		return this.m_strKonumID;
	}

	public Double getEnlem() {
		return this.m_dblEnlem;
	}

	public Double getBoylam() {
		return this.m_dblBoylam;
	}

	public Boolean getEntegrasyon() {
		return this.m_blnEntegrasyon;
	}

	public void setKonumID(final String pstrValue) {
		this.m_strKonumID = pstrValue;
	}

	public void setEnlem(final Double pdblValue) {
		this.m_dblEnlem = pdblValue;
	}

	public void setBoylam(final Double pdblValue) {
		this.m_dblBoylam = pdblValue;
	}

	public void setEntegrasyon(final Boolean pblnValue) {
		this.m_blnEntegrasyon = pblnValue;
	}

	public Konum() {
		Init();
	}

	/**
	 * Sets only the key without touching the database; the other fields keep the Init defaults of
	 * empty text, zero coordinates and false.
	 */
	public Konum(final String  pstrKaynak,
	             final String  pstrNesneTip,
	             final Long plngNesneID){
		Init();
		m_strKaynak = pstrKaynak;
		m_strNesneTip = pstrNesneTip;
		m_lngNesneID = plngNesneID;
	}

	public Konum(SQLiteDatabase objDBase,final String  pstrKaynak,
	             final String  pstrNesneTip,
	             final Long plngNesneID){
		Init();
		// Single quotes are doubled so the values stay inside the SQL string literals
		String pstrWhere = "";
		pstrWhere += " and Kaynak = '" + String.valueOf(pstrKaynak).replace("'", "''") + "'";
		pstrWhere += " and NesneTip = '" + String.valueOf(pstrNesneTip).replace("'", "''") + "'";
		pstrWhere += " and NesneID = " + plngNesneID;
		// substring(5) cuts the leading " and ", e.g. " and Kaynak = 'K' and ..." becomes "Kaynak
		// = 'K' and ...". Reassigning the key after Load keeps the requested key when no row
		// matched, so a later Save inserts a row for it.
		Load(objDBase,pstrWhere.substring(5));
		m_strKaynak = pstrKaynak;
		m_strNesneTip = pstrNesneTip;
		m_lngNesneID = plngNesneID;
	}

	private void Init(){
		m_strKaynak = "";
		m_strNesneTip = "";
		m_lngNesneID = 0L;
		m_strKonumID = "";
		m_dblEnlem = 0d;
		m_dblBoylam = 0d;
		m_blnEntegrasyon = false;
	}

	/**
	 * Resets every field first, so values from an earlier load never survive; only the first
	 * matching row is copied.
	 */
	public void Load(SQLiteDatabase objDBase,String pstrWhere) {
		Init();

		Cursor objRS = objDBase.query("Konum", null, pstrWhere, null,"","","");
		if(objRS.moveToNext()) {
			m_strKaynak = objRS.getString(objRS.getColumnIndex("Kaynak"));
			m_strNesneTip = objRS.getString(objRS.getColumnIndex("NesneTip"));
			m_strKonumID = objRS.getString(objRS.getColumnIndex("KonumID"));
			m_dblEnlem = objRS.getDouble(objRS.getColumnIndex("Enlem"));
			m_dblBoylam = objRS.getDouble(objRS.getColumnIndex("Boylam"));
			m_lngNesneID = objRS.getLong(objRS.getColumnIndex("NesneID"));
			m_blnEntegrasyon = objRS.getInt(objRS.getColumnIndex("Entegrasyon")) != 0;
		}
		objRS.close();
	}

	/**
	 * Checks for a row with the current key, then updates it if found or inserts a new one
	 * otherwise. Entegrasyon is stored from a Boolean, and Load reads it back as true for any
	 * nonzero integer.
	 */
	public void Save(SQLiteDatabase objDBase)
	{
		String pstrWhere = "";
		pstrWhere += " and Kaynak='" + String.valueOf(m_strKaynak).replace("'", "''") + "'";
		pstrWhere += " and NesneTip='" + String.valueOf(m_strNesneTip).replace("'", "''") + "'";
		pstrWhere += " and NesneID=" + m_lngNesneID ;
		pstrWhere = pstrWhere.substring(5);

		Boolean blnBul = false;
		Cursor objRS = objDBase.query("Konum", null, pstrWhere, null,"","","");
		if(objRS.moveToNext())blnBul = true;
		objRS.close();

		ContentValues objD = new ContentValues();
		objD.put("Kaynak",m_strKaynak);
		objD.put("NesneTip",m_strNesneTip);
		objD.put("KonumID",m_strKonumID);
		objD.put("Enlem",m_dblEnlem);
		objD.put("Boylam",m_dblBoylam);
		objD.put("NesneID",m_lngNesneID);
		objD.put("Entegrasyon",m_blnEntegrasyon);

		if(blnBul)objDBase.update("Konum",objD,pstrWhere,null);
		else objDBase.insert("Konum", null, objD);
	}

	/**
	 * Removes every row that matches the current key, not just the first one.
	 */
	public void Delete(SQLiteDatabase objDBase)
	{
		String pstrWhere = "";
		pstrWhere += " and Kaynak='" + String.valueOf(m_strKaynak).replace("'", "''") + "'";
		pstrWhere += " and NesneTip='" + String.valueOf(m_strNesneTip).replace("'", "''") + "'";
		pstrWhere += " and NesneID=" + m_lngNesneID ;
		pstrWhere = pstrWhere.substring(5);

		objDBase.delete("Konum", pstrWhere, null);
	}

}
