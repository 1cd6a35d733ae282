/*
 * Holds one row of the SQLite table Fiyat and reads, upserts and deletes that row. Ten columns act
 * as the row's key: StokKod, CariKod, IslemTipi, ListeNo, VadeGun, BayatStok, StokBirim,
 * Baslangic, Bitis and ParaBirimi. The load-by-key constructor, Save and Delete each build the
 * same AND-joined WHERE text from these columns, so all three address the same rows. Every path
 * first resets the fields through Init, then fills them from a cursor or from arguments. Dates go
 * to and from the table as longs through etc_tools.DateToLong and LongToDate.
 */
package com.gardelor.pumadroid_t7.lib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

public class Fiyat
{
    /**
     * Each field mirrors the Fiyat column of the same name that Load reads and Save writes; the
     * ten key fields used in the WHERE text are exactly the ones without setters.
     */
    private Long m_lngStokID;
    private String m_strStokKod;
    private String m_strStokIsim;
    private Long m_lngCariID;
    private String m_strCariKod;
    private String m_strCariKisaUnvan;
    private Integer m_intIslemTipi;
    private Integer m_intListeNo;
    private Integer m_intVadeGun;
    private Boolean m_blnBayatStok;
    private String m_strStokBirim;
    private Date m_dtmBaslangic;
    private Date m_dtmBitis;
    private String m_strParaBirimi;
    private Double m_dblFiyat;
    private Double m_dblAltLimit;
    private Double m_dblUstLimit;
    private Double m_dblIskontoYuzde;
    private Double m_dblIskontoTutar;

    public Long getStokID() { return m_lngStokID; }
    public String getStokKod() { return m_strStokKod; }
    public String getStokIsim() { return m_strStokIsim; }
    public Long getCariID() { return m_lngCariID; }
    public String getCariKod() { return m_strCariKod; }
    public String getCariKisaUnvan() { return m_strCariKisaUnvan; }

    public Integer getIslemTipi() { return m_intIslemTipi; }
    public Integer getListeNo() { return m_intListeNo; }
    public Integer getVadeGun() { return m_intVadeGun; }

    public Boolean getBayatStok() { return m_blnBayatStok; }

    public String getStokBirim() { return m_strStokBirim; }

    public Date getBaslangic() { return m_dtmBaslangic; }
    public Date getBitis() { return m_dtmBitis; }

    public String getParaBirimi() { return m_strParaBirimi; }

    public Double getFiyat() { return m_dblFiyat; }
    public Double getAltLimit() { return m_dblAltLimit; }
    public Double getUstLimit() { return m_dblUstLimit; }
    public Double getIskontoYuzde() { return m_dblIskontoYuzde; }
    public Double getIskontoTutar() { return m_dblIskontoTutar; }

    /**
     * Setters exist only for the non-key columns, so a key value changes only through a
     * constructor or Load and cannot be moved to another row's key by a setter.
     */
    public void setStokID(Long Value) { m_lngStokID = Value; }
    public void setStokIsim(String Value) { m_strStokIsim = Value; }
    public void setCariID(Long Value) { m_lngCariID = Value; }
    public void setCariKisaUnvan(String Value) { m_strCariKisaUnvan = Value; }

    public void setFiyat(Double Value) { m_dblFiyat = Value; }
    public void setAltLimit(Double Value) { m_dblAltLimit = Value; }
    public void setUstLimit(Double Value) { m_dblUstLimit = Value; }
    public void setIskontoYuzde(Double Value) { m_dblIskontoYuzde = Value; }
    public void setIskontoTutar(Double Value) { m_dblIskontoTutar = Value; }

    //Yapıcı Metodlar
    public Fiyat()
    {
        Init();
    }

    /**
     * Builds the object in memory without reading the table; the nine non-key fields keep Init's
     * zero or empty values until set, and a later Save inserts or updates the row with this key.
     */
    public Fiyat(String StokKod, String CariKod, Integer IslemTipi, Integer ListeNo, Integer VadeGun, Boolean BayatStok, String StokBirim, Date Baslangic, Date Bitis, String ParaBirimi)
    {
        Init();

        m_strStokKod = StokKod;

        m_strCariKod = CariKod;

        m_intIslemTipi = IslemTipi;
        m_intListeNo = ListeNo;
        m_intVadeGun = VadeGun;

        m_blnBayatStok = BayatStok;

        m_strStokBirim = StokBirim;

        m_dtmBaslangic = Baslangic;
        m_dtmBitis = Bitis;

        m_strParaBirimi = ParaBirimi;
    }

    /**
     * Looks up the row whose ten key columns equal the arguments; BayatStok must not be null,
     * because the if below unboxes it and would throw NullPointerException.
     */
    public Fiyat(SQLiteDatabase db, String StokKod, String CariKod, Integer IslemTipi, Integer ListeNo, Integer VadeGun, Boolean BayatStok, String StokBirim, Date Baslangic, Date Bitis, String ParaBirimi)
    {
        Init();

        // Every clause starts with " and ", which is five characters, so after all are appended
        // the first can be cut off uniformly, e.g. " and StokKod = 'A1' and ..." becomes "StokKod
        // = 'A1' and ...".
        String KosulStr = "";

        KosulStr = KosulStr + " and StokKod = '" + EscapeStr(StokKod) + "'";

        KosulStr = KosulStr + " and CariKod = '" + EscapeStr(CariKod) + "'";

        KosulStr = KosulStr + " and StokBirim = '" + EscapeStr(StokBirim) + "'";

        KosulStr = KosulStr + " and ParaBirimi = '" + EscapeStr(ParaBirimi) + "'";

        KosulStr = KosulStr + " and IslemTipi = " + IslemTipi;
        KosulStr = KosulStr + " and ListeNo = " + ListeNo;
        KosulStr = KosulStr + " and VadeGun = " + VadeGun;
        // Dates match only when etc_tools.DateToLong yields the identical long for the argument
        // and the stored value.
        KosulStr = KosulStr + " and Baslangic = " + etc_tools.DateToLong(Baslangic);
        KosulStr = KosulStr + " and Bitis = " + etc_tools.DateToLong(Bitis);

        // The column is read back as an integer with nonzero meaning true, so the boolean is
        // matched as 1 or 0.
        if (BayatStok)
        {
            KosulStr = KosulStr + " and BayatStok=1";
        }
        else
        {
            KosulStr = KosulStr + " and BayatStok=0";
        }

        Load(db, KosulStr.substring(5));       //Baştaki " And " siliniyor...

        // Key fields are assigned again after Load, so when no row matched and Load left Init's
        // defaults, the object still carries the requested key and Save would insert a row for it.
        m_strStokKod = StokKod;

        m_strCariKod = CariKod;

        m_intIslemTipi = IslemTipi;
        m_intListeNo = ListeNo;
        m_intVadeGun = VadeGun;

        m_blnBayatStok = BayatStok;

        m_strStokBirim = StokBirim;

        m_dtmBaslangic = Baslangic;
        m_dtmBitis = Bitis;

        m_strParaBirimi = ParaBirimi;
    }

    // Doubles single quotes so the value can sit inside a SQL string literal
    private static String EscapeStr(String Value)
    {
        return (Value == null) ? "null" : Value.replace("'", "''");
    }

    /**
     * Resets every field to zero, empty text or false, and sets both dates to the current time;
     * Load calls it first, so a lookup that finds nothing leaves these defaults rather than
     * earlier values.
     */
    private void Init()
    {
        m_lngStokID = 0L;
        m_strStokKod = "";
        m_strStokIsim = "";
        m_lngCariID = 0L;
        m_strCariKod = "";
        m_strCariKisaUnvan = "";
        m_intIslemTipi = 0;
        m_intListeNo = 0;
        m_intVadeGun = 0;
        m_blnBayatStok = false;
        m_strStokBirim = "";
        m_dtmBaslangic = new Date();
        m_dtmBitis = new Date();
        m_strParaBirimi = "";
        m_dblFiyat = 0D;
        m_dblAltLimit = 0D;
        m_dblUstLimit = 0D;
        m_dblIskontoYuzde = 0D;
        m_dblIskontoTutar = 0D;
    }

    /**
     * StrWhere is raw SQL selection text, and only the first returned row is copied while further
     * matches are ignored; since no order is given, SQLite decides which matching row comes first.
     */
    public void Load(SQLiteDatabase db, String StrWhere)
    {
        Init();

        Cursor crsr = db.query("Fiyat", null, StrWhere, null, "", "", "");
        if (crsr.moveToNext())
        {
            m_strStokKod = crsr.getString(crsr.getColumnIndex("StokKod"));
            m_strStokIsim = crsr.getString(crsr.getColumnIndex("StokIsim"));

            m_strCariKod = crsr.getString(crsr.getColumnIndex("CariKod"));
            m_strCariKisaUnvan = crsr.getString(crsr.getColumnIndex("CariKisaUnvan"));

            m_strStokBirim = crsr.getString(crsr.getColumnIndex("StokBirim"));

            m_strParaBirimi = crsr.getString(crsr.getColumnIndex("ParaBirimi"));

            m_dblFiyat = crsr.getDouble(crsr.getColumnIndex("Fiyat"));

            m_dblAltLimit = crsr.getDouble(crsr.getColumnIndex("AltLimit"));

            m_dblUstLimit = crsr.getDouble(crsr.getColumnIndex("UstLimit"));

            m_dblIskontoYuzde = crsr.getDouble(crsr.getColumnIndex("IskontoYuzde"));
            m_dblIskontoTutar = crsr.getDouble(crsr.getColumnIndex("IskontoTutar"));

            m_intIslemTipi = crsr.getInt(crsr.getColumnIndex("IslemTipi"));
            m_intListeNo = crsr.getInt(crsr.getColumnIndex("ListeNo"));
            m_intVadeGun = crsr.getInt(crsr.getColumnIndex("VadeGun"));

            m_lngStokID = crsr.getLong(crsr.getColumnIndex("StokID"));
            m_lngCariID = crsr.getLong(crsr.getColumnIndex("CariID"));

            m_dtmBaslangic = etc_tools.LongToDate(crsr.getLong(crsr.getColumnIndex("Baslangic")));
            m_dtmBitis = etc_tools.LongToDate(crsr.getLong(crsr.getColumnIndex("Bitis")));

            // Any nonzero stored value counts as true.
            m_blnBayatStok = (crsr.getInt(crsr.getColumnIndex("BayatStok")) != 0);
        }
        crsr.close();
    }

    /**
     * Writes this object as an upsert keyed on the ten key columns: it first checks whether any
     * row matches, then updates or inserts.
     */
    public void Save(SQLiteDatabase db)
    {
        String StrWhere = "";

        StrWhere = StrWhere + " and StokKod='" + EscapeStr(m_strStokKod) + "'";

        StrWhere = StrWhere + " and CariKod='" + EscapeStr(m_strCariKod) + "'";

        StrWhere = StrWhere + " and StokBirim='" + EscapeStr(m_strStokBirim) + "'";

        StrWhere = StrWhere + " and ParaBirimi='" + EscapeStr(m_strParaBirimi) + "'";

        StrWhere = StrWhere + " and IslemTipi=" + m_intIslemTipi;
        StrWhere = StrWhere + " and ListeNo=" + m_intListeNo;
        StrWhere = StrWhere + " and VadeGun=" + m_intVadeGun;
        StrWhere = StrWhere + " and Baslangic=" + etc_tools.DateToLong(m_dtmBaslangic);
        StrWhere = StrWhere + " and Bitis=" + etc_tools.DateToLong(m_dtmBitis);

        if (m_blnBayatStok)
        {
            StrWhere = StrWhere + " and BayatStok=1";
        }
        else
        {
            StrWhere = StrWhere + " and BayatStok=0";
        }

        StrWhere = StrWhere.substring(5);       //Baştaki " And " siliniyor...

        Boolean blnVar = false;

        Cursor crsr = db.query("Fiyat", null, StrWhere, null, "", "", "");
        // The loop stops after the first row; it only records whether at least one match exists.
        while (crsr.moveToNext())
        {
            blnVar = true;
            break;
        }
        crsr.close();

        // Every column is written, key columns included, so an update rewrites the key columns
        // with the same values it matched on.
        ContentValues cv = new ContentValues();

        cv.put("StokKod", m_strStokKod);
        cv.put("StokIsim", m_strStokIsim);

        cv.put("CariKod", m_strCariKod);
        cv.put("CariKisaUnvan", m_strCariKisaUnvan);

        cv.put("StokBirim", m_strStokBirim);

        cv.put("ParaBirimi", m_strParaBirimi);

        cv.put("Fiyat", m_dblFiyat);

        cv.put("AltLimit", m_dblAltLimit);

        cv.put("UstLimit", m_dblUstLimit);

        cv.put("IskontoYuzde", m_dblIskontoYuzde);
        cv.put("IskontoTutar", m_dblIskontoTutar);

        cv.put("IslemTipi", m_intIslemTipi);
        cv.put("ListeNo", m_intListeNo);
        cv.put("VadeGun", m_intVadeGun);

        cv.put("StokID", m_lngStokID);
        cv.put("CariID", m_lngCariID);

        cv.put("Baslangic", etc_tools.DateToLong(m_dtmBaslangic));
        cv.put("Bitis", etc_tools.DateToLong(m_dtmBitis));

        cv.put("BayatStok", (m_blnBayatStok));

        if (blnVar)
        {
            // The update reuses the same WHERE text, so if several rows share this key, all of
            // them receive these values.
            db.update("Fiyat", cv, StrWhere, null);
        }
        else
        {
            db.insert("Fiyat", null, cv);
        }
    }

    /**
     * Removes every row whose ten key columns equal this object's fields; non-key fields such as
     * Fiyat or StokID play no part, and when nothing matches the row count returned by delete is
     * simply ignored.
     */
    public void Delete(SQLiteDatabase db)
    {
        String StrWhere = "";

        StrWhere = StrWhere + " and StokKod='" + EscapeStr(m_strStokKod) + "'";

        StrWhere = StrWhere + " and CariKod='" + EscapeStr(m_strCariKod) + "'";

        StrWhere = StrWhere + " and StokBirim='" + EscapeStr(m_strStokBirim) + "'";

        StrWhere = StrWhere + " and ParaBirimi='" + EscapeStr(m_strParaBirimi) + "'";

        StrWhere = StrWhere + " and IslemTipi=" + m_intIslemTipi;
        StrWhere = StrWhere + " and ListeNo=" + m_intListeNo;
        StrWhere = StrWhere + " and VadeGun=" + m_intVadeGun;
        StrWhere = StrWhere + " and Baslangic=" + etc_tools.DateToLong(m_dtmBaslangic);
        StrWhere = StrWhere + " and Bitis=" + etc_tools.DateToLong(m_dtmBitis);

        if (m_blnBayatStok)
        {
            StrWhere = StrWhere + " and BayatStok=1";
        }
        else
        {
            StrWhere = StrWhere + " and BayatStok=0";
        }

        StrWhere = StrWhere.substring(5);       //Baştaki " And " siliniyor...

        db.delete("Fiyat", StrWhere, null);
    }

}
