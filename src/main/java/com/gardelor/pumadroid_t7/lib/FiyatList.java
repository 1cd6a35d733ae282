/*
 * Keeps an in-memory list of Fiyat rows read from the SQLite table Fiyat and finds entries by the
 * same ten key fields that Fiyat uses. Load fills the list from a caller-supplied WHERE and ORDER
 * BY text. It builds each item with the key constructor and then sets the non-key columns, so no
 * query is made per row. The remaining methods wrap the backing ArrayList, and the keyed lookups
 * scan it in list order and stop at the first match.
 */
package com.gardelor.pumadroid_t7.lib;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FiyatList
{
    /**
     * Both constructors create this list, so it is never null; getList hands out this same object.
     */
    private List<Fiyat> m_objList = null;

    public FiyatList()
    {
        m_objList = new ArrayList<Fiyat>();
    }

    public FiyatList(SQLiteDatabase db, String StrWhere, String StrOrderBy)
    {
        m_objList = new ArrayList<Fiyat>();
        this.Load(db, StrWhere, StrOrderBy);
    }

    /**
     * Replaces the contents with the rows selected by StrWhere, which is raw SQL without the WHERE
     * keyword, in StrOrderBy order; a null StrWhere selects all rows.
     */
    public void Load(SQLiteDatabase db, String StrWhere, String StrOrderBy)
    {
        String StokKod;
        String CariKod;
        Integer IslemTipi;
        Integer ListeNo;
        Integer VadeGun;
        Boolean BayatStok;
        String StokBirim;
        Date Baslangic;
        Date Bitis;
        String ParaBirimi;

        // Clearing first makes a repeated Load replace the list rather than append to it.
        m_objList.clear();

        Cursor crsr = db.query("Fiyat", null, StrWhere, null, "", "", StrOrderBy);
        while (crsr.moveToNext())
        {
            StokKod = crsr.getString(crsr.getColumnIndex("StokKod"));
            CariKod = crsr.getString(crsr.getColumnIndex("CariKod"));

            StokBirim = crsr.getString(crsr.getColumnIndex("StokBirim"));

            ParaBirimi = crsr.getString(crsr.getColumnIndex("ParaBirimi"));

            IslemTipi = crsr.getInt(crsr.getColumnIndex("IslemTipi"));
            ListeNo = crsr.getInt(crsr.getColumnIndex("ListeNo"));
            VadeGun = crsr.getInt(crsr.getColumnIndex("VadeGun"));

            Baslangic = etc_tools.LongToDate(crsr.getLong(crsr.getColumnIndex("Baslangic")));
            Bitis = etc_tools.LongToDate(crsr.getLong(crsr.getColumnIndex("Bitis")));

            BayatStok = (crsr.getInt(crsr.getColumnIndex("BayatStok")) != 0);

            // The key constructor does not touch the database; the non-key columns are copied
            // afterwards through setters, column for column as Fiyat.Load does.
            Fiyat item = new Fiyat(StokKod, CariKod, IslemTipi, ListeNo, VadeGun, BayatStok, StokBirim, Baslangic, Bitis, ParaBirimi);

            item.setStokIsim(crsr.getString(crsr.getColumnIndex("StokIsim")));

            item.setCariKisaUnvan(crsr.getString(crsr.getColumnIndex("CariKisaUnvan")));

            item.setFiyat(crsr.getDouble(crsr.getColumnIndex("Fiyat")));

            item.setAltLimit(crsr.getDouble(crsr.getColumnIndex("AltLimit")));

            item.setUstLimit(crsr.getDouble(crsr.getColumnIndex("UstLimit")));

            item.setIskontoYuzde(crsr.getDouble(crsr.getColumnIndex("IskontoYuzde")));
            item.setIskontoTutar(crsr.getDouble(crsr.getColumnIndex("IskontoTutar")));

            item.setStokID(crsr.getLong(crsr.getColumnIndex("StokID")));
            item.setCariID(crsr.getLong(crsr.getColumnIndex("CariID")));

            m_objList.add(item);
        }
        crsr.close();
    }

    /**
     * Returns the backing list itself, so changes made through it show up in this object.
     */
    public List<Fiyat> getList()
    {
        return m_objList;
    }

    public void clear()
    {
        m_objList.clear();
    }

    public void add(Fiyat value)
    {
        m_objList.add(value);
    }

    public void add(int index, Fiyat value)
    {
        m_objList.add(index, value);
    }

    /**
     * An index outside 0 to size-1 throws IndexOutOfBoundsException, as ArrayList does.
     */
    public void remove(int index)
    {
        m_objList.remove(index);
    }

    /**
     * Fiyat does not override equals, so only this same instance is removed, not another object
     * with equal fields.
     */
    public void remove(Fiyat value)
    {
        m_objList.remove(value);
    }

    public Fiyat get(int index)
    {
        return m_objList.get(index);
    }

    /**
     * Scans the list and returns the first item whose ten key fields all equal the arguments
     * through equals, or null when none does. Dates compare with Date.equals, that is, the same
     * millisecond time.
     */
    public Fiyat get(String StokKod, String CariKod, Integer IslemTipi, Integer ListeNo, Integer VadeGun, Boolean BayatStok, String StokBirim, Date Baslangic, Date Bitis, String ParaBirimi)
    {
        Fiyat result = null;

        Boolean blnOk;

        for (Fiyat item : m_objList)
        {
            blnOk = true;

            if (!item.getStokKod().equals(StokKod))
            {
                blnOk = false;
            }

            if (!item.getCariKod().equals(CariKod))
            {
                blnOk = false;
            }

            if (!item.getIslemTipi().equals(IslemTipi))
            {
                blnOk = false;
            }

            if (!item.getListeNo().equals(ListeNo))
            {
                blnOk = false;
            }

            if (!item.getVadeGun().equals(VadeGun))
            {
                blnOk = false;
            }

            if (!item.getBayatStok().equals(BayatStok))
            {
                blnOk = false;
            }

            if (!item.getStokBirim().equals(StokBirim))
            {
                blnOk = false;
            }

            if (!item.getBaslangic().equals(Baslangic))
            {
                blnOk = false;
            }

            if (!item.getBitis().equals(Bitis))
            {
                blnOk = false;
            }

            if (!item.getParaBirimi().equals(ParaBirimi))
            {
                blnOk = false;
            }

            if (blnOk)
            {
                result = item;
                break;
            }
        }

        return result;
    }

    /**
     * Matches the same instance, because Fiyat does not override equals; -1 if it is absent.
     */
    public int indexOf(Fiyat value)
    {
        return m_objList.indexOf(value);
    }

    /**
     * Same key match as the keyed get, but returns the position of the first match, or -1.
     */
    public int indexOf(String StokKod, String CariKod, Integer IslemTipi, Integer ListeNo, Integer VadeGun, Boolean BayatStok, String StokBirim, Date Baslangic, Date Bitis, String ParaBirimi)
    {
        int result = -1;

        Boolean blnOk;

        for (Fiyat item : m_objList)
        {
            blnOk = true;

            if (!item.getStokKod().equals(StokKod))
            {
                blnOk = false;
            }

            if (!item.getCariKod().equals(CariKod))
            {
                blnOk = false;
            }

            if (!item.getIslemTipi().equals(IslemTipi))
            {
                blnOk = false;
            }

            if (!item.getListeNo().equals(ListeNo))
            {
                blnOk = false;
            }

            if (!item.getVadeGun().equals(VadeGun))
            {
                blnOk = false;
            }

            if (!item.getBayatStok().equals(BayatStok))
            {
                blnOk = false;
            }

            if (!item.getStokBirim().equals(StokBirim))
            {
                blnOk = false;
            }

            if (!item.getBaslangic().equals(Baslangic))
            {
                blnOk = false;
            }

            if (!item.getBitis().equals(Bitis))
            {
                blnOk = false;
            }

            if (!item.getParaBirimi().equals(ParaBirimi))
            {
                blnOk = false;
            }

            if (blnOk)
            {
                // The scan stops at the first match in list order, so indexOf on that instance
                // returns the position just found.
                result = m_objList.indexOf(item);
                break;
            }
        }

        return result;
    }

}
