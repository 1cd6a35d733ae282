/*
 * Holds an in-memory list of StokBirim objects read from the StokBirim table and offers list
 * operations plus lookups by the StokKod and Birim pair. Load runs one query with the caller's
 * WHERE and ORDER BY texts. It builds one object per row through the two-argument constructor and
 * the setters, so no extra query is made per row.
 */
package com.gardelor.pumadroid_t7.lib;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class StokBirimList {
    private List<StokBirim> m_objList = null;

    public StokBirimList() {
        m_objList = new ArrayList<StokBirim>();
    }
    /**
     * Builds the list and fills it at once; strWhere and strOrder are passed through unchanged as
     * SQL fragments.
     */
    public StokBirimList(SQLiteDatabase db, String strWhere, String strOrder) {
        m_objList = new ArrayList<StokBirim>();
        Load(db, strWhere, strOrder);
    }

    /**
     * Clears first, so a second Load replaces the contents rather than appending. Rows are added
     * in cursor order, which follows strOrder when one is given.
     */
    public void Load(SQLiteDatabase db, String strWhere, String strOrder) {
        // Önce listeyi temizleyelim.
        m_objList.clear();

        // Veritabanından değerleri çekelim
        Cursor cursor = db.query(
                "StokBirim",	    // The table to query
                null,               // The array of columns to return (pass null to get all)
                strWhere,           // The columns for the WHERE clause
                null,               // The values for the WHERE clause
                "",                 // don't group the rows
                "",                 // don't filter by row groups
                strOrder            // The sort order
        );

        while (cursor.moveToNext()) {
            StokBirim obj;

            // Değerleri çekip nesneye yükleyelim.
            obj = new StokBirim(cursor.getString(cursor.getColumnIndex("StokKod")),
                                cursor.getString(cursor.getColumnIndex("Birim")));
            obj.setStokIsim(cursor.getString(cursor.getColumnIndex("StokIsim")));
            obj.setCarpan(cursor.getDouble(cursor.getColumnIndex("Carpan")));
            obj.setBolen(cursor.getDouble(cursor.getColumnIndex("Bolen")));
            obj.setStokID(cursor.getLong(cursor.getColumnIndex("StokID")));
            obj.setDegisken(cursor.getInt(cursor.getColumnIndex("Degisken")) != 0);
            obj.setSiparis(cursor.getInt(cursor.getColumnIndex("Siparis")) != 0);

            // Objeyi listeye ekleyelim.
            m_objList.add(obj);
        }
        cursor.close();
    }

    /**
     * Returns the backing list itself, not a copy, so changes made through it show up here.
     */
    public List<StokBirim> getList() {
        return m_objList;
    }

    public void clear() {
        m_objList.clear();
    }
    public void add(StokBirim obj) {
        m_objList.add(obj);
    }
    public void add(int index, StokBirim obj) {
        m_objList.add(index, obj);
    }
    public void remove(int index) {
        m_objList.remove(index);
    }
    public void remove(StokBirim obj) {
        m_objList.remove(obj);
    }
    public StokBirim get(int index) {
        return m_objList.get(index);
    }
    /**
     * Scans the list in order and returns the first object whose code and unit both equal the
     * arguments by String.equals, or null when none does. A null argument never matches.
     */
    public StokBirim get(String StokKod, String Birim) {
        boolean blnSame;

        for (StokBirim obj : m_objList) {
            blnSame = true;
            if (!obj.getStokKod().equals(StokKod))
                blnSame = false;
            if (!obj.getBirim().equals(Birim))
                blnSame = false;

            if (blnSame)
                return obj;
        }

        return null;
    }
    public int indexOf(StokBirim obj) {
        return m_objList.indexOf(obj);
    }
    /**
     * Uses the same matching as the keyed get but returns the position of the first match, or -1.
     */
    public int indexOf(String StokKod, String Birim) {
        boolean blnSame;

        for (StokBirim obj : m_objList) {
            blnSame = true;
            if (!obj.getStokKod().equals(StokKod))
                blnSame = false;
            if (!obj.getBirim().equals(Birim))
                blnSame = false;

            if (blnSame)
                return m_objList.indexOf(obj);
        }

        return -1;
    }
}
