/*
 * Holds an in-memory list of Konum objects read from the Konum table, and supports list-style add,
 * remove and lookup. Load clears the list and rebuilds it from one query, so each call replaces
 * the earlier contents. Lookups by Kaynak, NesneTip and NesneID scan the list from the start and
 * stop at the first element whose three values all match.
 */
package com.gardelor.pumadroid_t7.lib;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class KonumList
{
    /**
     * Set by both constructors, so it is never null. getList hands out this same list, so changes
     * made through it alter this object.
     */
    private List<Konum> m_objList = null;

    public KonumList()
    {
        m_objList = new ArrayList<>();
    }

    public KonumList(SQLiteDatabase db, String Kriter, String Siralama)
    {
        m_objList = new ArrayList<>();
        Load(db,Kriter,Siralama);
    }

    /**
     * Kriter is SQL WHERE text without the word WHERE, and Siralama is ORDER BY text. The empty
     * group and having strings add neither clause. Rows are added in the order the query returns
     * them.
     */
    public void Load(SQLiteDatabase db, String Kriter, String Siralama)
    {
        Konum obj;

        m_objList.clear();

        Cursor curData = db.query("Konum", null, Kriter, null, "", "", Siralama);

        //cursor ile sorgudan gelen satırları sırayla okuyalım...
        while ((curData.moveToNext())) {
            //nesneye yükleyelim...
            String lkaynak = curData.getString(curData.getColumnIndex("Kaynak"));
            String lnesnetip = curData.getString(curData.getColumnIndex("NesneTip"));
            Long lnesneid = curData.getLong(curData.getColumnIndex("NesneID"));

            // The three lookup keys go through the constructor and the remaining columns are set
            // afterwards. Entegrasyon is stored as an integer and any nonzero value becomes true,
            // so 0 gives false while 1 or 2 give true.
            obj = new Konum(lkaynak, lnesnetip, lnesneid);
            obj.setKonumID(curData.getString(curData.getColumnIndex("KonumID")));
            obj.setEnlem(curData.getDouble(curData.getColumnIndex("Enlem")));
            obj.setBoylam(curData.getDouble(curData.getColumnIndex("Boylam")));
            obj.setEntegrasyon(curData.getInt(curData.getColumnIndex("Entegrasyon")) != 0);
            m_objList.add(obj);

        }
        curData.close();
    }

    public List<Konum> getList()
    {
        return m_objList;
    }

    public void clear()
    {
        m_objList.clear();
    }

    public void add(Konum obj)
    {
        m_objList.add(obj);
    }

    public void add(int index, Konum obj)
    {
        m_objList.add(index,obj);
    }

    public void remove(int index)
    {
        m_objList.remove(index);
    }

    public void remove(Konum obj)
    {
        m_objList.remove(obj);
    }

    public Konum get(int index)
    {
        return m_objList.get(index);
    }

    /**
     * Returns the first element that matches all three keys, or null when none does or the list is
     * empty. Each check calls equals on the stored value, and all three checks run even after one
     * has failed.
     */
    public Konum get(String Kaynak, String NesneTip, Long NesneID)
    {
        Konum olocal = null;

        for (Konum obj : m_objList)
        {
            Boolean ret = true;

            if(!obj.getKaynak().equals(Kaynak))
                ret = false;

            if(!obj.getNesneTip().equals(NesneTip))
                ret = false;

            if(!obj.getNesneID().equals(NesneID))
                ret = false;

            if(ret)
            {
                olocal = obj;
                break;
            }

        }

        return olocal;
    }

    public int indexOf(Konum obj)
    {
        return m_objList.indexOf(obj);
    }

    public int indexOf(String Kaynak, String NesneTip, Long NesneID)
    {
        int iLocal = -1;

        for (Konum obj : m_objList)
        {
            Boolean ret = true;

            if(!obj.getKaynak().equals(Kaynak))
                ret = false;

            if(!obj.getNesneTip().equals(NesneTip))
                ret = false;

            if(!obj.getNesneID().equals(NesneID))
                ret = false;

            if(ret)
            {
                // The position comes from a second scan with List.indexOf, which reports the first
                // element it treats as equal to the match.
                iLocal = m_objList.indexOf(obj);
                break;
            }

        }

        return iLocal;
    }

}
