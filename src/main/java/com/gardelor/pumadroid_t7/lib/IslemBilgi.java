/*
 * Maps one row of the IslemBilgi table, keyed by IslemReferans, BilgiTip and BilgiNo, to an object
 * that can be loaded, saved and deleted. Load fills the fields from a where clause. Save writes
 * them back by updating the row with the same three key values, or inserting one if none exists.
 * Delete removes that row. Only BilgiDeger has a setter, so the key is fixed by a constructor or
 * by Load.
 */
package com.gardelor.pumadroid_t7.lib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class IslemBilgi {
	private String m_strIslemReferans;
	private String m_strBilgiTip;
	private Integer m_intBilgiNo;
	private String m_strBilgiDeger;

	public String getIslemReferans() {
		return this.m_strIslemReferans;
	}

	public String getBilgiTip() {
		return this.m_strBilgiTip;
	}

	public Integer getBilgiNo() {
		return this.m_intBilgiNo;
	}


	public String getBilgiDeger() {
		return this.m_strBilgiDeger;
	}


	public void setBilgiDeger(final String pstrValue) {
		this.m_strBilgiDeger = pstrValue;
	}

	public IslemBilgi() {
		Init();
	}

	/**
	 * Sets the key without reading the database; BilgiDeger stays empty until set, so an immediate
	 * Save would store an empty value.
	 */
	public IslemBilgi(final String  pstrIslemReferans,
	                  final String  pstrBilgiTip,
	                  final Integer pintBilgiNo){
		Init();
		m_strIslemReferans = pstrIslemReferans;
		m_strBilgiTip = pstrBilgiTip;
		m_intBilgiNo = pintBilgiNo;
	}

	public IslemBilgi(SQLiteDatabase objDBase,final String  pstrIslemReferans,
	                  final String  pstrBilgiTip,
	                  final Integer pintBilgiNo){
		Init();
		// Single quotes are doubled so the values stay inside the SQL string literals
		String pstrWhere = "";
		pstrWhere += " and IslemReferans = '" + String.valueOf(pstrIslemReferans).replace("'", "''") + "'";
		pstrWhere += " and BilgiTip = '" + String.valueOf(pstrBilgiTip).replace("'", "''") + "'";
		pstrWhere += " and BilgiNo = " + pintBilgiNo;
		// substring(5) drops the leading " and " so the clause starts with its first condition,
		// e.g. " and IslemReferans = 'R1' and ..." becomes "IslemReferans = 'R1' and ...". The key
		// fields are assigned after Load so they hold the requested key even when no row matched.
		Load(objDBase,pstrWhere.substring(5));
		m_strIslemReferans = pstrIslemReferans;
		m_strBilgiTip = pstrBilgiTip;
		m_intBilgiNo = pintBilgiNo;
	}

	private void Init(){
		m_strIslemReferans = "";
		m_strBilgiTip = "";
		m_intBilgiNo = 0;
		m_strBilgiDeger = "";
	}

	/**
	 * Resets every field, then copies only the first matching row; if no row matches, the fields
	 * keep their reset values of empty strings and zero.
	 */
	public void Load(SQLiteDatabase objDBase,String pstrWhere) {
		Init();

		Cursor objRS = objDBase.query("IslemBilgi", null, pstrWhere, null,"","","");
		if(objRS.moveToNext()) {
			m_strIslemReferans = objRS.getString(objRS.getColumnIndex("IslemReferans"));
			m_strBilgiTip = objRS.getString(objRS.getColumnIndex("BilgiTip"));
			m_strBilgiDeger = objRS.getString(objRS.getColumnIndex("BilgiDeger"));
			m_intBilgiNo = objRS.getInt(objRS.getColumnIndex("BilgiNo"));
		}
		objRS.close();
	}

	/**
	 * Acts as an upsert: a query on the current key decides between update and insert, so saving
	 * the same key twice updates the row instead of adding another.
	 */
	public void Save(SQLiteDatabase objDBase)
	{
		String pstrWhere = "";
		pstrWhere += " and IslemReferans='" + String.valueOf(m_strIslemReferans).replace("'", "''") + "'";
		pstrWhere += " and BilgiTip='" + String.valueOf(m_strBilgiTip).replace("'", "''") + "'";
		pstrWhere += " and BilgiNo=" + m_intBilgiNo ;
		pstrWhere = pstrWhere.substring(5);

		Boolean blnBul = false;
		Cursor objRS = objDBase.query("IslemBilgi", null, pstrWhere, null,"","","");
		if(objRS.moveToNext())blnBul = true;
		objRS.close();

		ContentValues objD = new ContentValues();
		objD.put("IslemReferans",m_strIslemReferans);
		objD.put("BilgiTip",m_strBilgiTip);
		objD.put("BilgiDeger",m_strBilgiDeger);
		objD.put("BilgiNo",m_intBilgiNo);

		if(blnBul)objDBase.update("IslemBilgi",objD,pstrWhere,null);
		else objDBase.insert("IslemBilgi", null, objD);
	}

	public void Delete(SQLiteDatabase objDBase)
	{
		String pstrWhere = "";
		pstrWhere += " and IslemReferans='" + String.valueOf(m_strIslemReferans).replace("'", "''") + "'";
		pstrWhere += " and BilgiTip='" + String.valueOf(m_strBilgiTip).replace("'", "''") + "'";
		pstrWhere += " and BilgiNo=" + m_intBilgiNo ;
		pstrWhere = pstrWhere.substring(5);

		objDBase.delete("IslemBilgi", pstrWhere, null);
	}

}
