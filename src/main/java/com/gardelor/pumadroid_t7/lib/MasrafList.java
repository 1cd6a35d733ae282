/*
 * Keeps an in-memory list of Masraf objects loaded from the Masraf table in one query, with
 * list-style editing and lookup by position or Kod. Load clears the list and fills it from rows
 * matching WHERE and ORDER BY texts supplied by the caller. Each object is built from its Kod, and
 * then Isim, ID and Merkez are set. Lookups by Kod return the first match.
 */
package com.gardelor.pumadroid_t7.lib;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class MasrafList
{
    /**
     * Set by both constructors, and getList exposes this same list.
     */
    private List<Masraf> m_objList = null;

    public MasrafList()
    {
        m_objList = new ArrayList<>();
    }

    public MasrafList(SQLiteDatabase db, String Kriter, String Siralama)
    {
        m_objList = new ArrayList<>();
        Load(db,Kriter,Siralama);
    }

    /**
     * The previous contents are dropped first, so an empty result leaves an empty list. Merkez
     * below turns any nonzero integer into true.
     */
    public void Load(SQLiteDatabase db, String Kriter, String Siralama)
    {
        Masraf obj;

        m_objList.clear();

        Cursor curData = db.query("Masraf", null, Kriter, null, "", "", Siralama);

        //cursor ile sorgudan gelen satırları sırayla okuyalım...
        while ((curData.moveToNext()))
        {
            //anahtar alanları okuyalım...
            String lkod = curData.getString(curData.getColumnIndex("Kod"));

            //nesneye yükleyelim...
            obj = new Masraf(lkod);
            obj.setIsim(curData.getString(curData.getColumnIndex("Isim")));
            obj.setID(curData.getLong(curData.getColumnIndex("ID")));
            obj.setMerkez(curData.getInt(curData.getColumnIndex("Merkez")) != 0);

            m_objList.add(obj);
        }
        curData.close();
    }

    public List<Masraf> getList()
    {
        return m_objList;
    }

    public void clear()
    {
        m_objList.clear();
    }

    public void add(Masraf obj)
    {
        m_objList.add(obj);
    }

    public void add(int index, Masraf obj)
    {
        m_objList.add(index,obj);
    }

    public void remove(int index)
    {
        m_objList.remove(index);
    }

    public void remove(Masraf obj)
    {
        m_objList.remove(obj);
    }

    public Masraf get(int index)
    {
        return m_objList.get(index);
    }

    /**
     * Linear scan that returns the first entry whose Kod equals the argument, or null when none
     * does.
     */
    public Masraf get(String Kod)
    {
        Masraf olocal = null;

        for (Masraf entry : m_objList)
        {
            Boolean ret = true;

            if(!entry.getKod().equals(Kod))
                ret = false;

            if(ret)
            {
                olocal = entry;
                break;
            }

        }

        return olocal;
    }

    public int indexOf(Masraf obj)
    {
        return m_objList.indexOf(obj);
    }

    /**
     * Runs the same scan as get(String) and then finds the entry's position with List.indexOf. The
     * result is -1 when there is no match.
     */
    public int indexOf(String Kod)
    {
        int iLocal = -1;

        for (Masraf entry : m_objList)
        {
            Boolean ret = true;

            if(!entry.getKod().equals(Kod))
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
