/*
 * Holds one row of the local Stok table in memory and moves it between the object and the
 * database. Init gives every field a zero, empty or false default. Load resets with Init and then
 * copies the first matching row; Save inserts or updates the row keyed by Kod, and Delete removes
 * it by Kod. The shipment import reads getID after Load and treats a non-positive ID as not found.
 */
package com.gardelor.pumadroid_t7.lib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

public class Stok {

	public Long getID() {
		return m_lngID;
	}

	public String getKod() {
		return m_strKod;
	}

	public Integer getTip() {
		return m_intTip;
	}

	public String getIsim() {
		return m_strIsim;
	}

	public Long getGurupID() {
		return m_lngGurupID;
	}

	public String getGurupKod() {
		return m_strGurupKod;
	}

	public String getGurupIsim() {
		return m_strGurupIsim;
	}

	public Integer getSiraNo() {
		return m_intSiraNo;
	}

	public String getBirim() {
		return m_strBirim;
	}

	public Double getKDVYuzde() {
		return m_dblKDVYuzde;
	}

	public Boolean getKDVDahil() {
		return m_blnKDVDahil;
	}

	public Boolean getStokSevk() {
		return m_blnStokSevk;
	}

	public Boolean getStokSevkIade() {
		return m_blnStokSevkIade;
	}

	public Boolean getStokAlis() {
		return m_blnStokAlis;
	}

	public Boolean getStokSatis() {
		return m_blnStokSatis;
	}

	public Double getTazeGiris() {
		return m_dblTazeGiris;
	}

	public Double getTazeCikis() {
		return m_dblTazeCikis;
	}

	public Double getTazeMevcut() {
		return m_dblTazeMevcut;
	}

	public Double getBayatGiris() {
		return m_dblBayatGiris;
	}

	public Double getBayatCikis() {
		return m_dblBayatCikis;
	}

	public Double getBayatMevcut() {
		return m_dblBayatMevcut;
	}

	public Date getDurumZamani() {
		return m_dtmDurumZamani;
	}

	/**
	 * There is no setter for Kod; only the constructors, Init and Load change it, so Save and
	 * Delete address the code the object was created or loaded with.
	 */
	public void setID(Long value) {
		m_lngID = value;
	}

	public void setTip(Integer value) {
		m_intTip = value;
	}

	public void setIsim(String value) {
		m_strIsim = value;
	}

	public void setGurupID(Long value) {
		m_lngGurupID = value;
	}

	public void setGurupKod(String value) {
		m_strGurupKod = value;
	}

	public void setGurupIsim(String value) {
		m_strGurupIsim = value;
	}

	public void setSiraNo(Integer value) {
		m_intSiraNo = value;
	}

	public void setBirim(String value) {
		m_strBirim = value;
	}

	public void setKDVYuzde(Double value) {
		m_dblKDVYuzde = value;
	}

	public void setKDVDahil(Boolean value) {
		m_blnKDVDahil = value;
	}

	public void setStokSevk(Boolean value) {
		m_blnStokSevk = value;
	}

	public void setStokSevkIade(Boolean value) {
		m_blnStokSevkIade = value;
	}

	public void setStokAlis(Boolean value) {
		m_blnStokAlis = value;
	}

	public void setStokSatis(Boolean value) {
		m_blnStokSatis = value;
	}

	public void setTazeGiris(Double value) {
		m_dblTazeGiris = value;
	}

	public void setTazeCikis(Double value) {
		m_dblTazeCikis = value;
	}

	public void setTazeMevcut(Double value) {
		m_dblTazeMevcut = value;
	}

	public void setBayatGiris(Double value) {
		m_dblBayatGiris = value;
	}

	public void setBayatCikis(Double value) {
		m_dblBayatCikis = value;
	}

	public void setBayatMevcut(Double value) {
		m_dblBayatMevcut = value;
	}

	public void setDurumZamani(Date value) {
		m_dtmDurumZamani = value;
	}

	/**
	 * Empty record with Init's defaults, ID 0.
	 */
	public Stok() {
		Init();
	}

	/**
	 * Unsaved record carrying only the code, ready for the setters and Save.
	 */
	public Stok(String p_strKod) {
		Init();
		m_strKod = p_strKod;
	}

	/**
	 * Loads the row with the given code, and keeps that code even when no row matches, so a
	 * following Save inserts it. Quotes are doubled, so A'B becomes Kod = 'A''B', and substring(5)
	 * drops the leading " and " of the built filter.
	 */
	public Stok(SQLiteDatabase p_sgDB, String p_strKod) {
		Init();

		String strFiltre = " and Kod = '" + String.valueOf(p_strKod).replace("'", "''") + "'";
		Load(p_sgDB, strFiltre.substring(5));
		m_strKod = p_strKod;
	}

	/**
	 * DurumZamani is reset to the current time rather than to zero.
	 */
	private void Init() {
		m_lngID = 0L;
		m_strKod = "";
		m_intTip = 0;
		m_strIsim = "";
		m_lngGurupID = 0L;
		m_strGurupKod = "";
		m_strGurupIsim = "";
		m_intSiraNo = 0;
		m_strBirim = "";
		m_dblKDVYuzde = Double.valueOf(0);

		m_blnKDVDahil = Boolean.valueOf(false);
		m_blnStokSevk = Boolean.valueOf(false);
		m_blnStokSevkIade = Boolean.valueOf(false);
		m_blnStokAlis = Boolean.valueOf(false);
		m_blnStokSatis = Boolean.valueOf(false);

		m_dblTazeGiris = Double.valueOf(0);
		m_dblTazeCikis = Double.valueOf(0);
		m_dblTazeMevcut = Double.valueOf(0);
		m_dblBayatGiris = Double.valueOf(0);
		m_dblBayatCikis = Double.valueOf(0);
		m_dblBayatMevcut = Double.valueOf(0);

		m_dtmDurumZamani = new Date();
	}

	/**
	 * The filter is a raw SQLite where-clause without "where", such as ID=7. Init runs first, so
	 * when no row matches every field, ID included, goes back to its default of 0 instead of
	 * keeping earlier values. Only the cursor's first row is read.
	 */
	public void Load(SQLiteDatabase p_sgDB, String p_strFiltre) {
		Init();

		Cursor curTmp = p_sgDB.query("Stok", null, p_strFiltre, null, "", "", "");
		if (curTmp.moveToNext()) {
			m_strKod = curTmp.getString(curTmp.getColumnIndex("Kod"));
			m_strIsim = curTmp.getString(curTmp.getColumnIndex("Isim"));
			m_strGurupKod = curTmp.getString(curTmp.getColumnIndex("GurupKod"));
			m_strGurupIsim = curTmp.getString(curTmp.getColumnIndex("GurupIsim"));
			m_strBirim = curTmp.getString(curTmp.getColumnIndex("Birim"));
			m_dblKDVYuzde = curTmp.getDouble(curTmp.getColumnIndex("KDVYuzde"));

			m_dblTazeGiris = curTmp.getDouble(curTmp.getColumnIndex("TazeGiris"));
			m_dblTazeCikis = curTmp.getDouble(curTmp.getColumnIndex("TazeCikis"));
			m_dblTazeMevcut = curTmp.getDouble(curTmp.getColumnIndex("TazeMevcut"));
			m_dblBayatGiris = curTmp.getDouble(curTmp.getColumnIndex("BayatGiris"));
			m_dblBayatCikis = curTmp.getDouble(curTmp.getColumnIndex("BayatCikis"));
			m_dblBayatMevcut = curTmp.getDouble(curTmp.getColumnIndex("BayatMevcut"));

			m_intTip = curTmp.getInt(curTmp.getColumnIndex("Tip"));
			m_intSiraNo = curTmp.getInt(curTmp.getColumnIndex("SiraNo"));
			m_lngID = curTmp.getLong(curTmp.getColumnIndex("ID"));
			m_lngGurupID = curTmp.getLong(curTmp.getColumnIndex("GurupID"));
			// Flags are stored as integers; any non-zero value reads as true.
			m_blnKDVDahil = curTmp.getInt(curTmp.getColumnIndex("KDVDahil")) != 0;
			m_blnStokSevk = curTmp.getInt(curTmp.getColumnIndex("StokSevk")) != 0;
			m_blnStokSevkIade = curTmp.getInt(curTmp.getColumnIndex("StokSevkIade")) != 0;
			m_blnStokAlis = curTmp.getInt(curTmp.getColumnIndex("StokAlis")) != 0;
			m_blnStokSatis = curTmp.getInt(curTmp.getColumnIndex("StokSatis")) != 0;
			// DurumZamani is held as a long in the table and converted through etc_tools.
			m_dtmDurumZamani = etc_tools.LongToDate(curTmp.getLong(curTmp.getColumnIndex("DurumZamani")));
		}
		curTmp.close();
	}

	/**
	 * Upsert keyed by Kod: the lookup chooses update or insert, and the cursor is closed before
	 * writing. ID is written explicitly, so an update also overwrites the row's ID.
	 */
	public void Save(SQLiteDatabase p_sgDB) {
		boolean blnVar = false;

		String strFiltre = (" and Kod='" + String.valueOf(m_strKod).replace("'", "''") + "'").substring(5);

		Cursor curTmp = p_sgDB.query("Stok", null, strFiltre, null, "", "", "");
		if (curTmp.moveToNext()) {
			blnVar = true;
		}
		curTmp.close();

		ContentValues cvKayit = new ContentValues();
		cvKayit.put("Kod", m_strKod);
		cvKayit.put("Isim", m_strIsim);
		cvKayit.put("GurupKod", m_strGurupKod);
		cvKayit.put("GurupIsim", m_strGurupIsim);
		cvKayit.put("Birim", m_strBirim);
		cvKayit.put("KDVYuzde", m_dblKDVYuzde);
		cvKayit.put("TazeGiris", m_dblTazeGiris);
		cvKayit.put("TazeCikis", m_dblTazeCikis);
		cvKayit.put("TazeMevcut", m_dblTazeMevcut);
		cvKayit.put("BayatGiris", m_dblBayatGiris);
		cvKayit.put("BayatCikis", m_dblBayatCikis);
		cvKayit.put("BayatMevcut", m_dblBayatMevcut);

		cvKayit.put("Tip", m_intTip);

		cvKayit.put("SiraNo", m_intSiraNo);
		cvKayit.put("ID", m_lngID);
		cvKayit.put("GurupID", m_lngGurupID);

		// Booleans are stored as SQLite integers, which matches the != 0 read in Load.
		cvKayit.put("KDVDahil", m_blnKDVDahil);
		cvKayit.put("StokSevk", m_blnStokSevk);
		cvKayit.put("StokSevkIade", m_blnStokSevkIade);
		cvKayit.put("StokAlis", m_blnStokAlis);
		cvKayit.put("StokSatis", m_blnStokSatis);

		cvKayit.put("DurumZamani", etc_tools.DateToLong(m_dtmDurumZamani));

		if (blnVar) {
			p_sgDB.update("Stok", cvKayit, strFiltre, null);
		} else {
			p_sgDB.insert("Stok", null, cvKayit);
		}
	}

	/**
	 * Deletes by Kod using the same filter as Save; the fields in memory are left unchanged.
	 */
	public void Delete(SQLiteDatabase p_sgDB) {
		String strFiltre = (" and Kod='" + String.valueOf(m_strKod).replace("'", "''") + "'").substring(5);
		p_sgDB.delete("Stok", strFiltre, null);
	}

	/**
	 * Boxed types throughout. Init gives each a non-null default, but Load can put null into a
	 * string field when its column is NULL.
	 */
	private Long m_lngID;
	private String m_strKod;
	private Integer m_intTip;
	private String m_strIsim;
	private Long m_lngGurupID;
	private String m_strGurupKod;
	private String m_strGurupIsim;
	private Integer m_intSiraNo;
	private String m_strBirim;
	private Double m_dblKDVYuzde;
	private Boolean m_blnKDVDahil;
	private Boolean m_blnStokSevk;
	private Boolean m_blnStokSevkIade;
	private Boolean m_blnStokAlis;
	private Boolean m_blnStokSatis;
	private Double m_dblTazeGiris;
	private Double m_dblTazeCikis;
	private Double m_dblTazeMevcut;
	private Double m_dblBayatGiris;
	private Double m_dblBayatCikis;
	private Double m_dblBayatMevcut;
	private Date m_dtmDurumZamani;

}
