/*
 * Holds one Depo table row in memory and moves it to and from the database by its Kod.
 * Constructors and Load first reset every field through Init, so a missing row leaves ID 0, Tip 0
 * and empty strings. Save then inserts or updates the row whose Kod matches, and Delete removes
 * it.
 */
package com.gardelor.pumadroid_t7.lib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Depo {
	private Long m_lngID;
	private String m_strKod;
	private Integer m_intTip;
	private String m_strIsim;

	public Long getID()
	{
		return m_lngID;
	}

	public String getKod()
	{
		return m_strKod;
	}

	public Integer getTip()
	{
		return m_intTip;
	}

	public String getIsim()
	{
		return m_strIsim;
	}

	public void setID(Long lngID)
	{
		m_lngID = lngID;
	}

	public void setTip(Integer intTip)
	{
		m_intTip = intTip;
	}

	public void setIsim(String strIsim)
	{
		m_strIsim = strIsim;
	}

	public Depo() {

		Init();

	}

	public Depo(String strKod) {

		Init();

		m_strKod = strKod;
	}

	public Depo(SQLiteDatabase objDB, String strKod) {

		Init();

		Load(objDB, "Kod = ?", new String[] { strKod });

		// Set after Load so the object keeps the requested Kod even when no row matched and Load
		// left it empty.
		m_strKod = strKod;
	}

	private void Init()
	{
		m_lngID = 0L;
		m_strKod = "";
		m_intTip = 0;
		m_strIsim = "";
	}

	public void Load(SQLiteDatabase objDB, String strWhere) 
	{
		// Passes no selection arguments, so strWhere must hold its values literally rather than as
		// ? placeholders.
		Load(objDB, strWhere, null);
	}

	private void Load(SQLiteDatabase objDB, String strWhere, String[] arrArgs) 
	{
		Init();

		// Tablodan uygun dosyayi çekiyoruz
		Cursor objCursor = objDB.query(
				"Depo", 
				null,
				strWhere,
				arrArgs,
				"",
				"",
				""
				);	

		// Nesneye taşıyoruz
		if (objCursor.moveToNext()) 
		{
			// Only the first matching row is copied; any further rows are ignored.
			m_strKod = objCursor.getString(objCursor.getColumnIndex("Kod"));
			m_strIsim = objCursor.getString(objCursor.getColumnIndex("Isim"));
			m_intTip = objCursor.getInt(objCursor.getColumnIndex("Tip"));
			m_lngID = objCursor.getLong(objCursor.getColumnIndex("ID"));
		}

		objCursor.close();
	}	

	public void Save(SQLiteDatabase objDB) 
	{

		// Güncelleme/Ekleme koşulu
		String strWhere = "Kod=?";
		String[] arrArgs = new String[] { m_strKod };

		// The existing row is looked up first because insert would fail the Kod primary key when
		// the row is already there, while update alone would write nothing for a new Kod.
		Boolean blnVarmi = false;

		// Duruma göre güncelleme/Ekleme
		// Tablodan uygun dosyayi çekiyoruz
		Cursor objCursor = objDB.query(
				"Depo", 
				null,
				strWhere,
				arrArgs,
				"",
				"",
				""
				);	

		// Uygun dosya varsa bu bir güncelleme
		if (objCursor.moveToNext())
			blnVarmi = true;

		objCursor.close();

		// Şimdi de kaydedilecek verileri hazırlayalım
		ContentValues objIcerik = new ContentValues();

		objIcerik.put("Kod", m_strKod);
		objIcerik.put("Isim", m_strIsim);
		objIcerik.put("Tip", m_intTip);
		objIcerik.put("ID", m_lngID);

		// Şimdi de kaydedelim
		if (blnVarmi)			
			// Güncelle
			objDB.update("Depo", objIcerik, strWhere, arrArgs);
		else
			// Yeni Ekle
			objDB.insert("Depo", null, objIcerik);
	}

	/**
	 * Removes the row with this Kod; the fields in memory are kept, so a later Save adds the row
	 * back.
	 */
	public void Delete(SQLiteDatabase objDB) 
	{
		// Veriyi sil
		objDB.delete("Depo", "Kod=?", new String[] { m_strKod });
	}

}
