/*
 * Maps one row of the Masraf table, keyed by Kod, to the fields Kod, Isim, ID and Merkez.
 * Constructors and Load start from Init defaults. Load reads the first row a WHERE text returns,
 * Save updates the row with the current Kod or inserts one, and Delete removes rows with that Kod.
 * Kod has no setter, so only a constructor or Load changes it.
 */
package com.gardelor.pumadroid_t7.lib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Masraf
{
    private Long m_lngID;
    private String m_strKod;
    private String m_strIsim;
    private Boolean m_blnMerkez;

    public Long getID()
    {
        return m_lngID;
    }
    public String getKod()
    {
        return m_strKod;
    }
    public String getIsim()
    {
        return m_strIsim;
    }
    public Boolean getMerkez()
    {
        return m_blnMerkez;
    }

    public void setID(Long Value)
    {
        m_lngID = Value;
    }
    public void setIsim(String Value)
    {
        m_strIsim = Value;
    }
    public void setMerkez(Boolean Value)
    {
        m_blnMerkez = Value;
    }

    public Masraf()
    {
        Init();
    }

    public Masraf(String Kod)
    {
        Init();

        m_strKod = Kod;
    }

    /**
     * Doubles single quotes in Kod, strips the leading "and" from the built clause and loads the
     * match. Kod is then assigned, so it survives a lookup that found no row.
     */
    public Masraf(SQLiteDatabase db, String Kod)
    {
        Init();

        String Kriter = " and Kod = '" + String.valueOf(Kod).replace("'", "''") + "'";

        int ix = Kriter.indexOf("and");
        Kriter = " " + Kriter.substring(ix + 3);

        Load(db, Kriter);

        m_strKod = Kod;
    }

    private void Init()
    {
        m_lngID = 0L;
        m_strKod = "";
        m_strIsim = "";
        m_blnMerkez = false;
    }

    /**
     * Only the first matching row is read. Merkez is stored as an integer and any nonzero value
     * gives true. When nothing matches, ID stays 0 and the strings stay empty.
     */
    public void Load(SQLiteDatabase db, String Kriter)
    {
        Init();

        Cursor curData = db.query("Masraf", null, Kriter, null, "", "", "");

        if ((curData.moveToNext()))
        {
            // alanları okuyalım...
            m_strKod = curData.getString(curData.getColumnIndex("Kod"));
            m_strIsim = curData.getString(curData.getColumnIndex("Isim"));
            m_lngID = curData.getLong(curData.getColumnIndex("ID"));
            m_blnMerkez = curData.getInt(curData.getColumnIndex("Merkez")) != 0;
        }
        curData.close();
    }

    /**
     * Existence is tested with the same WHERE text that the update later uses, so every row
     * sharing the Kod is rewritten. ID is written as well, so an inserted row gets the in-memory
     * ID, which is 0 unless it was set.
     */
    public void Save(SQLiteDatabase db)
    {
        Boolean blnKayitVar = false;

        String Kriter = " and Kod='" + String.valueOf(m_strKod).replace("'", "''") + "'";

        int ix = Kriter.indexOf("and");
        Kriter = Kriter.substring(ix + 3);

        //CurData'yı açalım, kayıt var mı yok mu bakalım ?!
        Cursor curData = db.query("Masraf", null, Kriter, null, "", "", "");

        //kayıt var ise update yok ise insert yapacağız...
        if ((curData.moveToNext()))
        {
            blnKayitVar = true;
        }
        curData.close();

        ContentValues cv = new ContentValues();
        cv.put("Kod", m_strKod);
        cv.put("Isim", m_strIsim);
        cv.put("ID", m_lngID);
        cv.put("Merkez", m_blnMerkez);

        if (blnKayitVar) {
            db.update("Masraf", cv, Kriter, null);
        }
        else
            {
            db.insert("Masraf", null, cv);
        }
    }

    /**
     * Removes all rows with the current Kod. The object keeps its values, so calling Save
     * afterwards inserts the row again.
     */
    public void Delete(SQLiteDatabase db)
    {
        String Kriter = " and Kod='" + String.valueOf(m_strKod).replace("'", "''") + "'";

        int ix = Kriter.indexOf("and");
        Kriter = Kriter.substring(ix + 3);

        db.delete("Masraf", Kriter, null);
    }


}
