/*
 * Maps one row of the StokKriter table to an object and back, keyed by four columns: StokKod,
 * KrtierTip, GurupNo and KriterNo. Init sets non-null defaults, and Load reads the first row that
 * matches a WHERE text. Save and Delete rebuild the four-part WHERE text from the current key
 * fields. Save first checks whether a matching row exists and then updates it or inserts a new
 * one. The database constructor loads and then forces the key fields to the requested values, so a
 * key that is not found still yields an object that Save would insert.
 */
package com.gardelor.pumadroid_t7.lib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class StokKriter {
    private Long m_lngStokID;
    private String m_strStokKod;
    private String m_strStokIsim;
    private String m_strKrtierTip;
    /**
     * Part of the key, compared as a number and written into the WHERE text without quotes.
     */
    private Integer m_intGurupNo;
    private String m_strGurup;
    private Integer m_intKriterNo;
    private String m_strKriter;
    private Double m_dblFiyatYuzde;
    private Double m_dblFiyatTutar;

    public Long getStokID() {
        return m_lngStokID;
    }
    public String getStokKod() {
        return m_strStokKod;
    }
    public String getStokIsim() {
        return m_strStokIsim;
    }
    public String getKrtierTip() {
        return m_strKrtierTip;
    }
    public Integer getGurupNo() {
        return m_intGurupNo;
    }
    public String getGurup() {
        return m_strGurup;
    }
    public Integer getKriterNo() {
        return m_intKriterNo;
    }
    public String getKriter() {
        return m_strKriter;
    }
    public Double getFiyatYuzde() {
        return m_dblFiyatYuzde;
    }
    public Double getFiyatTutar() {
        return m_dblFiyatTutar;
    }

    public void setStokID(Long m_lngStokID) {
        this.m_lngStokID = m_lngStokID;
    }
    public void setStokIsim(String m_strStokIsim) {
        this.m_strStokIsim = m_strStokIsim;
    }
    public void setGurup(String m_strGurup) {
        this.m_strGurup = m_strGurup;
    }
    public void setKriter(String m_strKriter) {
        this.m_strKriter = m_strKriter;
    }
    public void setFiyatYuzde(Double m_dblFiyatYuzde) {
        this.m_dblFiyatYuzde = m_dblFiyatYuzde;
    }
    public void setFiyatTutar(Double m_dblFiyatTutar) {
        this.m_dblFiyatTutar = m_dblFiyatTutar;
    }

    public StokKriter() {
        Init();
    }
    /**
     * Sets only the four key fields, so the name, group and criterion texts stay empty and both
     * price values stay 0.0.
     */
    public StokKriter(String StokKod, String KrtierTip, Integer GurupNo, Integer KriterNo) {
        Init();
        m_strStokKod = StokKod;
        m_strKrtierTip = KrtierTip;
        m_intGurupNo = GurupNo;
        m_intKriterNo = KriterNo;
    }
    /**
     * The two text keys are quoted with their single quotes doubled, while the two numbers are
     * appended as their decimal text, so GurupNo 3 and KriterNo 12 give "GurupNo = 3 and KriterNo
     * = 12".
     */
    public StokKriter(SQLiteDatabase db, String StokKod, String KrtierTip, Integer GurupNo, Integer KriterNo) {
        Init();

        String strWhere = "";
        strWhere += " and StokKod = '" + String.valueOf(StokKod).replace("'", "''") + "'";
        strWhere += " and KrtierTip = '" + String.valueOf(KrtierTip).replace("'", "''") + "'";
        strWhere += " and GurupNo = " + GurupNo;
        strWhere += " and KriterNo = " + KriterNo;

        // substring(5) removes the " and " before the first clause, so the text starts with
        // StokKod.
        Load(db, strWhere.substring(5));

        // Overwrites whatever Load left, so the object keeps the requested key even when no row
        // matched.
        m_strStokKod = StokKod;
        m_strKrtierTip = KrtierTip;
        m_intGurupNo = GurupNo;
        m_intKriterNo = KriterNo;
    }

    private void Init() {
        m_lngStokID = 0L;
        m_strStokKod = "";
        m_strStokIsim = "";
        m_strKrtierTip = "";
        m_intGurupNo = 0;
        m_strGurup = "";
        m_intKriterNo = 0;
        m_strKriter = "";

        m_dblFiyatYuzde = 0.0;
        m_dblFiyatTutar = 0.0;
    }

    /**
     * Only the first row of the result is used; if the WHERE text matches no row, every field
     * keeps its Init default.
     */
    public void Load(SQLiteDatabase db, String strWhere) {
        Init();

        // Veritabanından değerleri çekelim
        Cursor cursor = db.query(
                "StokKriter",			// The table to query
                null,               // The array of columns to return (pass null to get all)
                strWhere,           // The columns for the WHERE clause
                null,               // The values for the WHERE clause
                "",                 // don't group the rows
                "",                 // don't filter by row groups
                ""                  // The sort order
        );

        if (cursor.moveToNext()) {
            // Değerleri çekip nesneye yükleyelim.
            m_strStokKod = cursor.getString(cursor.getColumnIndex("StokKod"));
            m_strStokIsim = cursor.getString(cursor.getColumnIndex("StokIsim"));
            m_strKrtierTip = cursor.getString(cursor.getColumnIndex("KrtierTip"));
            m_strGurup = cursor.getString(cursor.getColumnIndex("Gurup"));
            m_strKriter = cursor.getString(cursor.getColumnIndex("Kriter"));

            m_dblFiyatYuzde = cursor.getDouble(cursor.getColumnIndex("FiyatYuzde"));
            m_dblFiyatTutar = cursor.getDouble(cursor.getColumnIndex("FiyatTutar"));

            m_intGurupNo = cursor.getInt(cursor.getColumnIndex("GurupNo"));
            m_intKriterNo = cursor.getInt(cursor.getColumnIndex("KriterNo"));

            m_lngStokID = cursor.getLong(cursor.getColumnIndex("StokID"));
        }
        cursor.close();
    }
    /**
     * Builds the key clauses exactly as the database constructor does, from the current field
     * values, so the existence check, the update and the insert all target the same four-column
     * key.
     */
    public void Save(SQLiteDatabase db) {
        String strWhere = "";
        strWhere += " and StokKod='" + String.valueOf(m_strStokKod).replace("'", "''") + "'";
        strWhere += " and KrtierTip='" + String.valueOf(m_strKrtierTip).replace("'", "''") + "'";
        strWhere += " and GurupNo=" + m_intGurupNo;
        strWhere += " and KriterNo=" + m_intKriterNo;
        strWhere = strWhere.substring(5);

        Boolean blnKayitVar = false;

        // Önce kaydın olup olmadiğini bir bakalım.
        Cursor cursor = db.query(
                "StokKriter",	  // The table to query
                null,             // The array of columns to return (pass null to get all)
                strWhere,         // The columns for the WHERE clause
                null,             // The values for the WHERE clause
                "",               // don't group the rows
                "",               // don't filter by row groups
                ""                // The sort order
        );

        // A match is enough; the contents of the found row are not compared.
        if (cursor.moveToNext()) {
            blnKayitVar = true;
        }

        cursor.close();

        // Kaydedilecek değerleri hazırlayalım
        ContentValues values = new ContentValues();

        values.put("StokKod", m_strStokKod);
        values.put("StokIsim", m_strStokIsim);
        values.put("KrtierTip", m_strKrtierTip);
        values.put("Gurup", m_strGurup);
        values.put("Kriter", m_strKriter);

        values.put("FiyatYuzde", m_dblFiyatYuzde);
        values.put("FiyatTutar", m_dblFiyatTutar);

        values.put("GurupNo", m_intGurupNo);
        values.put("KriterNo", m_intKriterNo);

        values.put("StokID", m_lngStokID);

        // With a match, every row that fits the key is rewritten with all ten values; otherwise
        // one row is inserted.
        if (blnKayitVar) {
            // Güncelleme yaparız
            db.update(
                    "StokKriter",
                    values,
                    strWhere,
                    null);
        }
        else {
            // Veritabanına yazalım
            db.insert(
                    "StokKriter",
                    null,
                    values);
        }
    }
    /**
     * Deletes every row that matches the four current key fields; the price and text fields are
     * ignored.
     */
    public void Delete(SQLiteDatabase db) {
        String strWhere = "";
        strWhere += " and StokKod='" + String.valueOf(m_strStokKod).replace("'", "''") + "'";
        strWhere += " and KrtierTip='" + String.valueOf(m_strKrtierTip).replace("'", "''") + "'";
        strWhere += " and GurupNo=" + m_intGurupNo;
        strWhere += " and KriterNo=" + m_intKriterNo;
        strWhere = strWhere.substring(5);

        db.delete(
                "StokKriter",
                strWhere,
                null);
    }

}
