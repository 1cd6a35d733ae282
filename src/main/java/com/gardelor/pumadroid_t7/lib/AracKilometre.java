/*
 * Maps one row of the AracKilometre SQLite table, keyed by SevkNo together with Tarih, which is
 * stored as a long through etc_tools.DateToLong. Init resets every field before any load, so a
 * missing row leaves zero distances, an empty description and false. Save queries for the key to
 * choose between update and insert, and Delete removes rows with the same key. Both build the key
 * from the in-memory SevkNo and Tarih, which only the constructors and Load set.
 */
package com.gardelor.pumadroid_t7.lib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

public class AracKilometre {
    private Date m_dtmTarih;
    private Integer m_intSevkNo;
    private Double m_dblGidis;
    private Double m_dblDonus;
    private String m_strAciklama;
    private Boolean m_blnEntegrasyon;

    public Date getTarih() {
        return m_dtmTarih;
    }

    public Integer getSevkNo() {
        return m_intSevkNo;
    }

    public Double getGidis() {
        return m_dblGidis;
    }

    public Double getDonus() {
        return m_dblDonus;
    }

    public String getAciklama() {
        return m_strAciklama;
    }

    public Boolean getEntegrasyon() {
        return m_blnEntegrasyon;
    }

    public void setGidis(Double pGidis) {
        m_dblGidis = pGidis;
    }

    public void setDonus(Double pDonus) {
        m_dblDonus = pDonus;
    }

    public void setAciklama(String pAciklama) {
        m_strAciklama = pAciklama;
    }

    public void setEntegrasyon(Boolean pEntegrasyon) {
        m_blnEntegrasyon = pEntegrasyon;
    }

    public AracKilometre() {
        Init();
    }

    public AracKilometre(Date Tarih, Integer SevkNo) {
        Init();
        m_dtmTarih = Tarih;
        m_intSevkNo = SevkNo;
    }

    /**
     * The row matching the key is loaded, and then Tarih and SevkNo are set from the arguments, so
     * an instance built for a missing row still carries the requested key and a later Save inserts
     * it.
     */
    public AracKilometre(SQLiteDatabase pDB, Date Tarih, Integer SevkNo) {
        Init();
        String strSQL = " and SevkNo = " + SevkNo;
        strSQL += " and Tarih = " + etc_tools.DateToLong(Tarih);
        // Each clause starts with " and ", and dropping the first five characters leaves a valid
        // WHERE, e.g. "SevkNo = 7 and Tarih = ...".
        strSQL = strSQL.substring(5);
        Load(pDB, strSQL);

        m_dtmTarih = Tarih;
        m_intSevkNo = SevkNo;
    }

    private void Init() {
        m_dtmTarih = new Date();
        m_intSevkNo = 0;
        m_dblGidis = 0.0;
        m_dblDonus = 0.0;
        m_strAciklama = "";
        m_blnEntegrasyon = false;
    }

    public void Load(SQLiteDatabase pDB, String pWhereSQL) {
        // Fields are reset first, so when no row matches the object holds defaults rather than
        // earlier values; only the first matching row is read.
        Init();

        Cursor cur = pDB.query("AracKilometre", null, pWhereSQL, null, "", "", "");

        if (cur.moveToNext()) {
            m_strAciklama = cur.getString(cur.getColumnIndex("Aciklama"));
            m_dblGidis = cur.getDouble(cur.getColumnIndex("Gidis"));
            m_dblDonus = cur.getDouble(cur.getColumnIndex("Donus"));
            m_intSevkNo = cur.getInt(cur.getColumnIndex("SevkNo"));
            m_dtmTarih = etc_tools.LongToDate(cur.getLong(cur.getColumnIndex("Tarih")));
            // Entegrasyon is stored as an integer, and any non-zero value reads as true.
            m_blnEntegrasyon = cur.getInt(cur.getColumnIndex("Entegrasyon")) != 0;
        }
        cur.close();
    }

    public void Save(SQLiteDatabase pDB) {
        String strSQL = " and SevkNo=" + m_intSevkNo;
        strSQL += " and Tarih=" + etc_tools.DateToLong(m_dtmTarih);
        strSQL = strSQL.substring(5);

        // Looks for an existing row with the same key, so the write below updates that row instead
        // of adding a second one.
        Boolean RecrodExist = false;
        Cursor cur;
        cur = pDB.query("AracKilometre", null, strSQL, null, "", "", "");
        if (cur.moveToNext()) RecrodExist = true;
        cur.close();

        ContentValues cv = new ContentValues();

        cv.put("Aciklama", m_strAciklama);
        cv.put("Gidis", m_dblGidis);
        cv.put("Donus", m_dblDonus);
        cv.put("SevkNo", m_intSevkNo);
        cv.put("Tarih", etc_tools.DateToLong(m_dtmTarih));
        // Android binds a Boolean as 1 or 0, which matches the non-zero test in Load.
        cv.put("Entegrasyon", m_blnEntegrasyon);

        if (RecrodExist) pDB.update("AracKilometre", cv, strSQL, null);
        else pDB.insert("AracKilometre", null, cv);
    }

    public void Delete(SQLiteDatabase pDB) {
        String strSQL = " and SevkNo=" + m_intSevkNo;
        strSQL += " and Tarih=" + etc_tools.DateToLong(m_dtmTarih);
        strSQL = strSQL.substring(5);
        // Deletes every row with this SevkNo and Tarih; when there is none, nothing changes.
        pDB.delete("AracKilometre", strSQL, null);
    }
}
