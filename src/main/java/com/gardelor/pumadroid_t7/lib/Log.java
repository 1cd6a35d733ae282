/*
 * Maps one row of the Log table, keyed by Referans, to typed fields, one per column. Every
 * constructor and Load first reset the fields through Init, so any value not read keeps its
 * default. Load fills the fields from the first row a WHERE text returns. Save checks whether a
 * row with the current Referans exists and then updates it or inserts one, and Delete removes rows
 * by Referans. Dates are kept as Date in memory and stored as long values converted through
 * etc_tools.
 */
package com.gardelor.pumadroid_t7.lib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

public class Log
{
    /**
     * Save and Delete build their WHERE text from this key. It has no setter, so only a
     * constructor or Load sets it.
     */
    private String m_strReferans;
    private Date m_dtmIslemTarih;
    private String m_strIslemKod;
    private String m_strIslemIsim;
    private String m_strGuzergahKod;
    private Integer m_intSevkNo;
    private String m_strCariKod;
    private String m_strMasrafKod;
    private String m_strDepoKod;
    private String m_strStokKod;
    private Boolean m_blnBayatStok;
    private Double m_dblMiktar;
    private String m_strBirim;
    private Double m_dblFiyat;
    private Double m_dblTutar;
    private Date m_dtmKayitZaman;
    private String m_strKayitKonum;
    private Integer m_intKayitDurum;
    private String m_strKayitTip;

    public String getReferans()
    {
        return m_strReferans;
    }
    public Date getIslemTarih()
    {
        return m_dtmIslemTarih;
    }
    public String getIslemKod()
    {
        return m_strIslemKod;
    }
    public String getIslemIsim()
    {
        return m_strIslemIsim;
    }
    public String getGuzergahKod()
    {
        return m_strGuzergahKod;
    }
    public Integer getSevkNo()
    {
        return m_intSevkNo;
    }
    public String getCariKod()
    {
        return m_strCariKod;
    }
    public String getMasrafKod()
    {
        return m_strMasrafKod;
    }
    public String getDepoKod()
    {
        return m_strDepoKod;
    }
    public String getStokKod()
    {
        return m_strStokKod;
    }
    public Boolean getBayatStok()
    {
        return m_blnBayatStok;
    }
    public Double getMiktar()
    {
        return m_dblMiktar;
    }
    public String getBirim()
    {
        return m_strBirim;
    }
    public Double getFiyat()
    {
        return m_dblFiyat;
    }
    public Double getTutar()
    {
        return m_dblTutar;
    }
    public Date getKayitZaman()
    {
        return m_dtmKayitZaman;
    }
    public String getKayitKonum()
    {
        return m_strKayitKonum;
    }
    public Integer getKayitDurum()
    {
        return m_intKayitDurum;
    }
    public String getKayitTip()
    {
        return m_strKayitTip;
    }

    public void setIslemTarih(Date Value)
    {
        m_dtmIslemTarih = Value;
    }
    public void setIslemKod(String Value)
    {
        m_strIslemKod = Value;
    }
    public void setIslemIsim(String Value)
    {
        m_strIslemIsim = Value;
    }
    public void setGuzergahKod(String Value)
    {
        m_strGuzergahKod = Value;
    }
    public void setSevkNo(Integer Value)
    {
        m_intSevkNo = Value;
    }
    public void setCariKod(String Value)
    {
        m_strCariKod = Value;
    }
    public void setMasrafKod(String Value)
    {
        m_strMasrafKod = Value;
    }
    public void setDepoKod(String Value)
    {
        m_strDepoKod = Value;
    }
    public void setStokKod(String Value)
    {
        m_strStokKod = Value;
    }
    public void setBayatStok(Boolean Value)
    {
        m_blnBayatStok = Value;
    }
    public void setMiktar(Double Value)
    {
        m_dblMiktar = Value;
    }
    public void setBirim(String Value)
    {
        m_strBirim = Value;
    }
    public void setFiyat(Double Value)
    {
        m_dblFiyat = Value;
    }
    public void setTutar(Double Value)
    {
        m_dblTutar = Value;
    }
    public void setKayitZaman(Date Value)
    {
        m_dtmKayitZaman = Value;
    }
    public void setKayitKonum(String Value)
    {
        m_strKayitKonum = Value;
    }
    public void setKayitDurum(Integer Value)
    {
        m_intKayitDurum = Value;
    }
    public void setKayitTip(String Value)
    {
        m_strKayitTip = Value;
    }

    public Log()
    {
        Init();
    }

    /**
     * Every field keeps its Init default except Referans, so a later Save inserts a new row under
     * this key unless a row with it already exists.
     */
    public Log(String Referans)
    {
        Init();

        m_strReferans = Referans;
    }

    /**
     * Loads the row whose Referans equals the given value. The key is placed into SQL text with
     * each single quote doubled, so O'K becomes 'O''K'.
     */
    public Log(SQLiteDatabase db, String Referans)
    {
        Init();

        String Kriter = " and Referans = '" + String.valueOf(Referans).replace("'", "''") + "'";

        // Strips the leading "and" from the built clause. indexOf finds it at position 1 and
        // substring(ix + 3) keeps " Referans = 'x'", to which one more space is prefixed.
        int ix = Kriter.indexOf("and");
        Kriter = " " + Kriter.substring(ix + 3);

        Load(db, Kriter);

        // Assigned after Load so the object keeps the requested key even when no row matched and
        // Load left Referans empty.
        m_strReferans = Referans;
    }

    /**
     * Strings default to empty, numbers to zero, BayatStok to false and both dates to the current
     * moment. Each constructor and Load call this first, so no value from an earlier load
     * survives.
     */
    private void Init()
    {
        m_strReferans = "";
        m_dtmIslemTarih = new Date();
        m_strIslemKod = "";
        m_strIslemIsim = "";
        m_strGuzergahKod = "";
        m_intSevkNo = 0;
        m_strCariKod = "";
        m_strMasrafKod = "";
        m_strDepoKod = "";
        m_strStokKod = "";
        m_blnBayatStok = false;
        m_dblMiktar = 0.0;
        m_strBirim = "";
        m_dblFiyat = 0.0;
        m_dblTutar = 0.0;
        m_dtmKayitZaman = new Date();
        m_strKayitKonum = "";
        m_intKayitDurum = 0;
        m_strKayitTip = "";
    }

    /**
     * Kriter is WHERE text without the word WHERE. Only the first row returned is read. When no
     * row matches, the object stays at its Init defaults, including an empty Referans.
     */
    public void Load(SQLiteDatabase db, String Kriter)
    {
        Init();

        Cursor curData = db.query("Log", null, Kriter, null, "", "", "");

        if ((curData.moveToNext()))
        {
            // alanları okuyalım...
            m_strReferans = curData.getString(curData.getColumnIndex("Referans"));
            m_strIslemKod = curData.getString(curData.getColumnIndex("IslemKod"));
            m_strIslemIsim = curData.getString(curData.getColumnIndex("IslemIsim"));
            m_strGuzergahKod = curData.getString(curData.getColumnIndex("GuzergahKod"));
            m_strCariKod = curData.getString(curData.getColumnIndex("CariKod"));
            m_strMasrafKod = curData.getString(curData.getColumnIndex("MasrafKod"));
            m_strDepoKod = curData.getString(curData.getColumnIndex("DepoKod"));
            m_strStokKod = curData.getString(curData.getColumnIndex("StokKod"));
            m_strBirim = curData.getString(curData.getColumnIndex("Birim"));
            m_strKayitKonum = curData.getString(curData.getColumnIndex("KayitKonum"));
            m_strKayitTip = curData.getString(curData.getColumnIndex("KayitTip"));

            m_dblMiktar = curData.getDouble(curData.getColumnIndex("Miktar"));
            m_dblFiyat = curData.getDouble(curData.getColumnIndex("Fiyat"));
            m_dblTutar = curData.getDouble(curData.getColumnIndex("Tutar"));

            m_intSevkNo = curData.getInt(curData.getColumnIndex("SevkNo"));
            m_intKayitDurum = curData.getInt(curData.getColumnIndex("KayitDurum"));

            // Dates are stored as long values and turned back into Date through etc_tools, the
            // reverse of the conversion Save applies.
            m_dtmIslemTarih = etc_tools.LongToDate(curData.getLong(curData.getColumnIndex("IslemTarih")));
            m_dtmKayitZaman = etc_tools.LongToDate(curData.getLong(curData.getColumnIndex("KayitZaman")));

            // BayatStok is stored as an integer, and any nonzero value reads as true.
            m_blnBayatStok = curData.getInt(curData.getColumnIndex("BayatStok")) != 0;
        }
        curData.close();
    }

    /**
     * Upsert keyed on the in-memory Referans. A first query tells whether a matching row exists,
     * and the same WHERE text is then reused for the update, so every row with that Referans
     * receives the current values.
     */
    public void Save(SQLiteDatabase db)
    {
        Boolean blnKayitVar = false;

        String Kriter = " and Referans='" + String.valueOf(m_strReferans).replace("'", "''") + "'";

        // Same stripping as in the constructor but without the extra space: " and Referans='A1'"
        // becomes " Referans='A1'".
        int ix = Kriter.indexOf("and");
        Kriter = Kriter.substring(ix + 3);

        //CurData'yı açalım, kayıt var mı yok mu bakalım ?!
        Cursor curData = db.query("Log", null, Kriter, null, "", "", "");

        //kayıt var ise update yok ise insert yapacağız...
        if ((curData.moveToNext()))
        {
            blnKayitVar = true;
        }
        curData.close();

        // Every column is written each time, Referans included, so an update overwrites all stored
        // values with the current fields.
        ContentValues cv = new ContentValues();
        cv.put("Referans", m_strReferans);
        cv.put("IslemKod", m_strIslemKod);
        cv.put("IslemIsim", m_strIslemIsim);
        cv.put("GuzergahKod", m_strGuzergahKod);
        cv.put("CariKod", m_strCariKod);
        cv.put("MasrafKod", m_strMasrafKod);
        cv.put("DepoKod", m_strDepoKod);
        cv.put("StokKod", m_strStokKod);
        cv.put("Birim", m_strBirim);
        cv.put("KayitKonum", m_strKayitKonum);
        cv.put("KayitTip", m_strKayitTip);

        cv.put("Miktar", m_dblMiktar);
        cv.put("Fiyat", m_dblFiyat);
        cv.put("Tutar", m_dblTutar);

        cv.put("SevkNo", m_intSevkNo);
        cv.put("KayitDurum", m_intKayitDurum);

        cv.put("IslemTarih", etc_tools.DateToLong(m_dtmIslemTarih));
        cv.put("KayitZaman", etc_tools.DateToLong(m_dtmKayitZaman));

        // Android binds a Boolean as 1 or 0, which matches the nonzero test Load uses when reading
        // it back.
        cv.put("BayatStok", m_blnBayatStok);

        if (blnKayitVar) {
            db.update("Log", cv, Kriter, null);
        }
        else
            {
            db.insert("Log", null, cv);
        }
    }

    /**
     * Deletes every row whose Referans equals the current key. The in-memory fields stay as they
     * were, so a later Save would insert the row again.
     */
    public void Delete(SQLiteDatabase db)
    {
        String Kriter = " and Referans='" + String.valueOf(m_strReferans).replace("'", "''") + "'";

        int ix = Kriter.indexOf("and");
        Kriter = Kriter.substring(ix + 3);

        db.delete("Log", Kriter, null);
    }


}
