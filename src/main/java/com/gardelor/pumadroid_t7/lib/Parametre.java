/*
 * Maps one row of the Parametre table, keyed by Kod, to the text fields Kod, Baslik and Deger. The
 * constructor that takes a database loads the row for a Kod. Save updates the row with the current
 * Kod when a query finds one and inserts it otherwise, and Delete removes rows with that Kod. Init
 * resets all three fields to empty before every load.
 */
package com.gardelor.pumadroid_t7.lib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Parametre
{
    private String m_strKod;
    private String m_strBaslik;
    private String m_strDeger;

    public String getKod()
    {
        return m_strKod;
    }
    public String getBaslik()
    {
        return m_strBaslik;
    }
    public String getDeger()
    {
        return m_strDeger;
    }

    public void setBaslik(String Value)
    {
        m_strBaslik = Value;
    }
    public void setDeger(String Value)
    {
        m_strDeger = Value;
    }

    public Parametre()
    {
        Init();
    }

    public Parametre(String Kod)
    {
        Init();

        m_strKod = Kod;
    }

    /**
     * Doubles single quotes in Kod, so a'b is matched as 'a''b', then drops the leading "and":
     * indexOf returns 1 and substring(4) keeps " Kod = ...". Kod is assigned after Load, so a
     * missing row still leaves the requested key in place for Save.
     */
    public Parametre(SQLiteDatabase db, String Kod)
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
        m_strKod = "";
        m_strBaslik = "";
        m_strDeger = "";
    }

    /**
     * Reads only the first row returned. When there is none, all three fields stay empty.
     */
    public void Load(SQLiteDatabase db, String Kriter)
    {
        Init();

        Cursor curData = db.query("Parametre", null, Kriter, null, "", "", "");

        if ((curData.moveToNext()))
        {
            // alanları okuyalım...
            m_strKod = curData.getString(curData.getColumnIndex("Kod"));
            m_strBaslik = curData.getString(curData.getColumnIndex("Baslik"));
            m_strDeger = curData.getString(curData.getColumnIndex("Deger"));
        }
        curData.close();
    }

    /**
     * Upsert on Kod. The same WHERE text serves both the existence check and the update, so an
     * existing row keeps its Kod and receives the current Baslik and Deger.
     */
    public void Save(SQLiteDatabase db)
    {
        Boolean blnKayitVar = false;

        String Kriter = " and Kod='" + String.valueOf(m_strKod).replace("'", "''") + "'";

        int ix = Kriter.indexOf("and");
        Kriter = Kriter.substring(ix + 3);

        //CurData'yı açalım, kayıt var mı yok mu bakalım ?!
        Cursor curData = db.query("Parametre", null, Kriter, null, "", "", "");

        //kayıt var ise update yok ise insert yapacağız...
        if ((curData.moveToNext()))
        {
            blnKayitVar = true;
        }
        curData.close();

        ContentValues cv = new ContentValues();
        cv.put("Kod", m_strKod);
        cv.put("Baslik", m_strBaslik);
        cv.put("Deger", m_strDeger);

        if (blnKayitVar) {
            db.update("Parametre", cv, Kriter, null);
        }
        else
            {
            db.insert("Parametre", null, cv);
        }
    }

    /**
     * Deletes all rows with the current Kod and leaves the fields unchanged.
     */
    public void Delete(SQLiteDatabase db)
    {
        String Kriter = " and Kod='" + String.valueOf(m_strKod).replace("'", "''") + "'";

        int ix = Kriter.indexOf("and");
        Kriter = Kriter.substring(ix + 3);

        db.delete("Parametre", Kriter, null);
    }

}
