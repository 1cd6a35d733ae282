/*
 * Maps one row of the StokBirim table, keyed by the pair StokKod and Birim, to an object and back.
 * Init gives every field a non-null default, and Load fills the fields from the first row that
 * matches a WHERE text. Save and Delete rebuild that same two-column WHERE text from the current
 * key fields, either to choose between update and insert or to remove the row. The database
 * constructor calls Load and then forces the key fields to the requested values, so a later Save
 * inserts a new row when none existed.
 */
package com.gardelor.pumadroid_t7.lib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class StokBirim {
    private Long m_lngStokID;
    private String m_strStokKod;
    private String m_strStokIsim;
    private String m_strBirim;
    private Double m_dblCarpan;
    private Double m_dblBolen;
    /**
     * Stored as an integer column, and Load treats any nonzero value as true.
     */
    private Boolean m_blnDegisken;
    private Boolean m_blnSiparis;

    public Long getStokID() {
        return m_lngStokID;
    }
    public String getStokKod() {
        return m_strStokKod;
    }
    public String getStokIsim() {
        return m_strStokIsim;
    }
    public String getBirim() {
        return m_strBirim;
    }
    public Double getCarpan() {
        return m_dblCarpan;
    }
    public Double getBolen() {
        return m_dblBolen;
    }
    public Boolean getDegisken() {
        return m_blnDegisken;
    }
    public Boolean getSiparis() {
        return m_blnSiparis;
    }

    public void setStokID(Long m_lngStokID) {
        this.m_lngStokID = m_lngStokID;
    }
    public void setStokIsim(String m_strStokIsim) {
        this.m_strStokIsim = m_strStokIsim;
    }
    public void setCarpan(Double m_dblCarpan) {
        this.m_dblCarpan = m_dblCarpan;
    }
    public void setBolen(Double m_dblBolen) {
        this.m_dblBolen = m_dblBolen;
    }
    public void setDegisken(Boolean m_blnDegisken) {
        this.m_blnDegisken = m_blnDegisken;
    }
    public void setSiparis(Boolean m_blnSiparis) {
        this.m_blnSiparis = m_blnSiparis;
    }

    public StokBirim() {
        Init();
    }
    /**
     * Sets only the key, and every other field keeps its Init default, so nothing is read from the
     * database.
     */
    public StokBirim(String StokKod, String Birim) {
        Init();
        m_strStokKod = StokKod;
        m_strBirim = Birim;
    }
    /**
     * Looks up the row for this key. Each value has its single quotes doubled before it is placed
     * between quotes, so a code O'K becomes 'O''K' in the WHERE text. A null argument becomes the
     * text null through String.valueOf.
     */
    public StokBirim(SQLiteDatabase db, String StokKod, String Birim) {
        Init();

        String strWhere = "";
        strWhere += " and StokKod = '" + String.valueOf(StokKod).replace("'", "''") + "'";
        strWhere += " and Birim = '" + String.valueOf(Birim).replace("'", "''") + "'";

        // substring(5) drops the leading " and " from the first clause, so " and StokKod = 'A' and
        // Birim = 'KG'" becomes "StokKod = 'A' and Birim = 'KG'".
        Load(db, strWhere.substring(5));

        // Set after Load so the object keeps the requested key even when no row matched and Load
        // left the fields at their defaults.
        m_strStokKod = StokKod;
        m_strBirim = Birim;
    }

    /**
     * Resets all eight fields to zero, empty or false. Load calls it first, so no value from an
     * earlier row survives.
     */
    private void Init() {
        m_lngStokID = 0L;
        m_strStokKod = "";
        m_strStokIsim = "";
        m_strBirim = "";
        m_dblCarpan = 0.0;
        m_dblBolen = 0.0;
        m_blnDegisken = false;
        m_blnSiparis = false;
    }

    /**
     * strWhere is raw SQL without the WHERE keyword and without bound arguments. Only the first
     * returned row is read, and with no match the object stays at the Init defaults, key fields
     * included.
     */
    public void Load(SQLiteDatabase db, String strWhere) {
        Init();

        // Veritabanından değerleri çekelim
        Cursor cursor = db.query(
                "StokBirim",	    // The table to query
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
            m_strBirim = cursor.getString(cursor.getColumnIndex("Birim"));

            m_dblCarpan = cursor.getDouble(cursor.getColumnIndex("Carpan"));
            m_dblBolen = cursor.getDouble(cursor.getColumnIndex("Bolen"));
            m_lngStokID = cursor.getLong(cursor.getColumnIndex("StokID"));
            m_blnDegisken = cursor.getInt(cursor.getColumnIndex("Degisken")) != 0;
            m_blnSiparis = cursor.getInt(cursor.getColumnIndex("Siparis")) != 0;
        }
        cursor.close();
    }
    /**
     * Inserts or updates by the current StokKod and Birim: an existence query with the same WHERE
     * text decides between updating the matching rows and inserting a new one.
     */
    public void Save(SQLiteDatabase db) {
        String strWhere = "";
        strWhere += " and StokKod='" + String.valueOf(m_strStokKod).replace("'", "''") + "'";
        strWhere += " and Birim='" + String.valueOf(m_strBirim).replace("'", "''") + "'";
        strWhere = strWhere.substring(5);

        Boolean blnKayitVar = false;

        // Önce kaydın olup olmadiğini bir bakalım.
        Cursor cursor = db.query(
                "StokBirim",	  // The table to query
                null,             // The array of columns to return (pass null to get all)
                strWhere,         // The columns for the WHERE clause
                null,             // The values for the WHERE clause
                "",               // don't group the rows
                "",               // don't filter by row groups
                ""                // The sort order
        );

        if (cursor.moveToNext()) {
            blnKayitVar = true;
        }

        cursor.close();

        // Kaydedilecek değerleri hazırlayalım
        ContentValues values = new ContentValues();

        values.put("StokKod", m_strStokKod);
        values.put("StokIsim", m_strStokIsim);
        values.put("Birim", m_strBirim);

        values.put("Carpan", m_dblCarpan);
        values.put("Bolen", m_dblBolen);
        // All eight columns, key columns included, are written on both paths, so an update
        // rewrites the whole row with the object's values.
        values.put("StokID", m_lngStokID);
        values.put("Degisken", m_blnDegisken);
        values.put("Siparis", m_blnSiparis);

        if (blnKayitVar) {
            // Güncelleme yaparız
            db.update(
                    "StokBirim",
                    values,
                    strWhere,
                    null);
        }
        else {
            // Veritabanına yazalım
            db.insert(
                    "StokBirim",
                    null,
                    values);
        }
    }
    /**
     * Removes every row that matches the current StokKod and Birim; the other fields play no part.
     */
    public void Delete(SQLiteDatabase db) {
        String strWhere = "";
        strWhere += " and StokKod='" + String.valueOf(m_strStokKod).replace("'", "''") + "'";
        strWhere += " and Birim='" + String.valueOf(m_strBirim).replace("'", "''") + "'";
        strWhere = strWhere.substring(5);

        db.delete(
                "StokBirim",
                strWhere,
                null);
    }
}
