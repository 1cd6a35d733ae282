/*
 * Keeps an in-memory list of Log objects filled from the Log table, with list-style add, remove
 * and lookup by position or Referans. Load clears the list, runs one query with WHERE and ORDER BY
 * texts supplied by the caller, and builds a Log for each row through its key-only constructor and
 * setters, so no extra query runs per row. Lookups by Referans scan from the start and stop at the
 * first match.
 */
package com.gardelor.pumadroid_t7.lib;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class LogList
{
    /**
     * Set by both constructors, so it is never null. getList returns this list itself rather than
     * a separate one.
     */
    private List<Log> m_objList = null;

    public LogList()
    {
        m_objList = new ArrayList<>();
    }

    //Constructor
    public LogList(SQLiteDatabase db, String Kriter, String Siralama)
    {
        m_objList = new ArrayList<>();
        Load(db,Kriter,Siralama);
    }

    /**
     * Each call replaces the previous contents. A query that returns no rows leaves the list
     * empty.
     */
    public void Load(SQLiteDatabase db, String Kriter, String Siralama)
    {
        Log obj;

        m_objList.clear();

        Cursor curData = db.query("Log", null, Kriter, null, "", "", Siralama);

        //cursor ile sorgudan gelen satırları sırayla okuyalım...
        while ((curData.moveToNext()))
        {
            //anahtar alanları okuyalım...
            String lreferan = curData.getString(curData.getColumnIndex("Referans"));

            //nesneye yükleyelim...
            obj = new Log(lreferan);
            // The key-only constructor leaves Init defaults, including dates set to the current
            // moment. Every column is then copied in by a setter, so the row's values replace all
            // of those defaults.
            obj.setIslemKod(curData.getString(curData.getColumnIndex("IslemKod")));
            obj.setIslemIsim(curData.getString(curData.getColumnIndex("IslemIsim")));
            obj.setGuzergahKod(curData.getString(curData.getColumnIndex("GuzergahKod")));
            obj.setCariKod(curData.getString(curData.getColumnIndex("CariKod")));
            obj.setMasrafKod(curData.getString(curData.getColumnIndex("MasrafKod")));
            obj.setDepoKod(curData.getString(curData.getColumnIndex("DepoKod")));
            obj.setStokKod(curData.getString(curData.getColumnIndex("StokKod")));
            obj.setBirim(curData.getString(curData.getColumnIndex("Birim")));
            obj.setKayitKonum(curData.getString(curData.getColumnIndex("KayitKonum")));
            obj.setKayitTip(curData.getString(curData.getColumnIndex("KayitTip")));

            obj.setMiktar(curData.getDouble(curData.getColumnIndex("Miktar")));
            obj.setFiyat(curData.getDouble(curData.getColumnIndex("Fiyat")));
            obj.setTutar(curData.getDouble(curData.getColumnIndex("Tutar")));

            obj.setSevkNo(curData.getInt(curData.getColumnIndex("SevkNo")));
            obj.setKayitDurum(curData.getInt(curData.getColumnIndex("KayitDurum")));

            // The long date columns go through etc_tools.LongToDate, as in Log.Load. BayatStok
            // below reads any nonzero integer as true.
            obj.setIslemTarih(etc_tools.LongToDate(curData.getLong(curData.getColumnIndex("IslemTarih"))));
            obj.setKayitZaman(etc_tools.LongToDate(curData.getLong(curData.getColumnIndex("KayitZaman"))));

            obj.setBayatStok(curData.getInt(curData.getColumnIndex("BayatStok")) != 0);

            m_objList.add(obj);
        }
        curData.close();
    }

    public List<Log> getList()
    {
        return m_objList;
    }

    public void clear()
    {
        m_objList.clear();
    }

    public void add(Log obj)
    {
        m_objList.add(obj);
    }

    public void add(int index, Log obj)
    {
        m_objList.add(index,obj);
    }

    public void remove(int index)
    {
        m_objList.remove(index);
    }

    public void remove(Log obj)
    {
        m_objList.remove(obj);
    }

    public Log get(int index)
    {
        return m_objList.get(index);
    }

    /**
     * Returns the first entry whose Referans equals the argument, or null when none does. Because
     * equals is called on the stored value, a null argument matches nothing.
     */
    public Log get(String Referans)
    {
        Log olocal = null;

        for (Log entry : m_objList)
        {
            Boolean ret = true;

            if(!entry.getReferans().equals(Referans))
                ret = false;

            if(ret)
            {
                olocal = entry;
                break;
            }

        }

        return olocal;
    }

    public int indexOf(Log obj)
    {
        return m_objList.indexOf(obj);
    }

    /**
     * Repeats the scan of get(String) and then finds the entry's position with List.indexOf. The
     * result is -1 when nothing matches.
     */
    public int indexOf(String Referans)
    {
        int iLocal = -1;

        for (Log entry : m_objList)
        {
            Boolean ret = true;

            if(!entry.getReferans().equals(Referans))
                ret = false;

            if(ret)
            {
                iLocal = m_objList.indexOf(entry);
                break;
            }

        }

        return iLocal;
    }

}
