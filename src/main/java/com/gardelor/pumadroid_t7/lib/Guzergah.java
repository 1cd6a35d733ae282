/*
 * Holds one row of the SQLite table Guzergah and reads, upserts and deletes it, keyed on Kod
 * together with SiraNo. Load by key, Save and Delete build the same WHERE text from these two
 * fields. Init resets every field before loading, so a missing row leaves the defaults. Kod and
 * SiraNo have no setters and change only through a constructor or Load.
 */
package com.gardelor.pumadroid_t7.lib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Guzergah
{
    private Long m_lngID;
    private String m_strKod;
    private String m_strIsim;

    private Integer m_intSiraNo;

    private Long m_lngCariID;
    private String m_strCariKod;
    private String m_strCariKisaUnvan;
    private String m_strGPSData;

    public Long getID() { return m_lngID; }
    public String getKod() { return m_strKod; }
    public String getIsim() { return m_strIsim; }

    public Integer getSiraNo() { return m_intSiraNo; }

    public Long getCariID() { return m_lngCariID; }
    public String getCariKod() { return m_strCariKod; }
    public String getCariKisaUnvan() { return m_strCariKisaUnvan; }
    public String getGPSData() { return m_strGPSData; }

    public void setID(Long Value) { m_lngID = Value; }
    public void setIsim(String Value) { m_strIsim = Value; }

    public void setCariID(Long Value) { m_lngCariID = Value; }
    public void setCariKod(String Value) { m_strCariKod = Value; }
    public void setCariKisaUnvan(String Value) { m_strCariKisaUnvan = Value; }
    public void setGPSData(String Value) { m_strGPSData = Value; }

    //Yapıcı Metodlar
    public Guzergah()
    {
        Init();
    }

    /**
     * Builds the object in memory for the given key; the other fields keep Init's defaults until
     * set, and Save then inserts or updates that row.
     */
    public Guzergah(String Kod, Integer SiraNo)
    {
        Init();

        m_strKod = Kod;
        m_intSiraNo = SiraNo;
    }

    /**
     * Kod and SiraNo are assigned again after Load, so the object keeps the requested key even
     * when no row matched, and Save can then insert it.
     */
    public Guzergah(SQLiteDatabase db, String Kod, Integer SiraNo)
    {
        Init();

        String KosulStr = "";

        KosulStr = KosulStr + " and Kod = '" + EscapeStr(Kod) + "'";
        KosulStr = KosulStr + " and SiraNo = " + SiraNo;

        Load(db, KosulStr.substring(5));       //Baştaki " And " siliniyor...

        m_strKod = Kod;
        m_intSiraNo = SiraNo;
    }

    // Doubles single quotes so the value can sit inside a SQL string literal
    private static String EscapeStr(String Value)
    {
        return (Value == null) ? "null" : Value.replace("'", "''");
    }

    private void Init()
    {
        m_lngID = 0L;
        m_strKod = "";
        m_strIsim = "";

        m_intSiraNo = 0;

        m_lngCariID = 0L;
        m_strCariKod = "";
        m_strCariKisaUnvan = "";
        m_strGPSData = "";
    }

    /**
     * Copies only the first row that StrWhere selects; with no match, every field stays at Init's
     * zero or empty values.
     */
    public void Load(SQLiteDatabase db, String StrWhere)
    {
        Init();

        Cursor crsr = db.query("Guzergah", null, StrWhere, null, "", "", "");
        if (crsr.moveToNext())
        {
            m_strKod = crsr.getString(crsr.getColumnIndex("Kod"));
            m_strIsim = crsr.getString(crsr.getColumnIndex("Isim"));

            m_strCariKod = crsr.getString(crsr.getColumnIndex("CariKod"));
            m_strCariKisaUnvan = crsr.getString(crsr.getColumnIndex("CariKisaUnvan"));
            m_strGPSData = crsr.getString(crsr.getColumnIndex("GPSData"));

            m_intSiraNo = crsr.getInt(crsr.getColumnIndex("SiraNo"));

            m_lngID = crsr.getLong(crsr.getColumnIndex("ID"));
            m_lngCariID = crsr.getLong(crsr.getColumnIndex("CariID"));
        }
        crsr.close();
    }

    /**
     * Upserts on Kod and SiraNo: the loop only notes whether a row exists, then every matching row
     * is updated or a new one is inserted.
     */
    public void Save(SQLiteDatabase db)
    {
        String StrWhere = "";

        StrWhere = StrWhere + " and Kod='" + EscapeStr(m_strKod) + "'";
        StrWhere = StrWhere + " and SiraNo=" + m_intSiraNo;

        StrWhere = StrWhere.substring(5);       //Baştaki " And " siliniyor...

        Boolean blnVar = false;

        Cursor crsr = db.query("Guzergah", null, StrWhere, null, "", "", "");
        while (crsr.moveToNext())
        {
            blnVar = true;
            break;
        }
        crsr.close();

        ContentValues cv = new ContentValues();

        cv.put("Kod", m_strKod);
        cv.put("Isim", m_strIsim);

        cv.put("CariKod", m_strCariKod);
        cv.put("CariKisaUnvan", m_strCariKisaUnvan);
        cv.put("GPSData", m_strGPSData);

        cv.put("SiraNo", m_intSiraNo);

        // ID is written from the field, which is 0 unless setID or Load has set it.
        cv.put("ID", m_lngID);
        cv.put("CariID", m_lngCariID);

        if (blnVar)
        {
            db.update("Guzergah", cv, StrWhere, null);
        }
        else
        {
            db.insert("Guzergah", null, cv);
        }

    }

    /**
     * Deletes every row with this Kod and SiraNo; the other fields are not part of the match.
     */
    public void Delete(SQLiteDatabase db)
    {
        String StrWhere = "";

        StrWhere = StrWhere + " and Kod='" + EscapeStr(m_strKod) + "'";
        StrWhere = StrWhere + " and SiraNo=" + m_intSiraNo;

        StrWhere = StrWhere.substring(5);       //Baştaki " And " siliniyor...

        db.delete("Guzergah", StrWhere, null);
    }

}
