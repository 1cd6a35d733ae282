/*
 * Keeps an in-memory list of StokKriter objects loaded from the StokKriter table and finds entries
 * by the four-part key. Load issues one query with the caller's WHERE and ORDER BY texts. It turns
 * each row into an object through the four-key constructor followed by setters, so there is no
 * database access per row.
 */
package com.gardelor.pumadroid_t7.lib;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class StokKriterList {
    private List<StokKriter> m_objList = null;

    public StokKriterList() {
        m_objList = new ArrayList<StokKriter>();
    }
    /**
     * Fills the list immediately; both texts go to the query as SQL fragments without the WHERE or
     * ORDER BY keywords.
     */
    public StokKriterList(SQLiteDatabase db, String strWhere, String strOrder) {
        m_objList = new ArrayList<StokKriter>();
        Load(db, strWhere, strOrder);
    }

    /**
     * Clearing first means repeated loads replace the contents. Rows are added in cursor order,
     * which is strOrder's order when one is given.
     */
    public void Load(SQLiteDatabase db, String strWhere, String strOrder) {
        // Önce listeyi temizleyelim.
        m_objList.clear();

        // Veritabanından değerleri çekelim
        Cursor cursor = db.query(
                "StokKriter",	// The table to query
                null,               // The array of columns to return (pass null to get all)
                strWhere,           // The columns for the WHERE clause
                null,               // The values for the WHERE clause
                "",                 // don't group the rows
                "",                 // don't filter by row groups
                strOrder            // The sort order
        );

        while (cursor.moveToNext()) {
            StokKriter obj;

            // Değerleri çekip nesneye yükleyelim.
            obj = new StokKriter(cursor.getString(cursor.getColumnIndex("StokKod")),
                                 cursor.getString(cursor.getColumnIndex("KrtierTip")),
                                 cursor.getInt(cursor.getColumnIndex("GurupNo")),
                                 cursor.getInt(cursor.getColumnIndex("KriterNo")));
            obj.setStokIsim(cursor.getString(cursor.getColumnIndex("StokIsim")));
            obj.setGurup(cursor.getString(cursor.getColumnIndex("Gurup")));
            obj.setKriter(cursor.getString(cursor.getColumnIndex("Kriter")));
            obj.setFiyatYuzde(cursor.getDouble(cursor.getColumnIndex("FiyatYuzde")));
            obj.setFiyatTutar(cursor.getDouble(cursor.getColumnIndex("FiyatTutar")));
            obj.setStokID(cursor.getLong(cursor.getColumnIndex("StokID")));

            // Objeyi listeye ekleyelim.
            m_objList.add(obj);
        }
        cursor.close();
    }

    /**
     * Gives out the internal list, so callers who edit it edit this collection.
     */
    public List<StokKriter> getList() {
        return m_objList;
    }

    public void clear() {
        m_objList.clear();
    }
    public void add(StokKriter obj) {
        m_objList.add(obj);
    }
    public void add(int index, StokKriter obj) {
        m_objList.add(index, obj);
    }
    /**
     * The int overload removes by position, while the object overload removes the first element
     * equal to obj.
     */
    public void remove(int index) {
        m_objList.remove(index);
    }
    public void remove(StokKriter obj) {
        m_objList.remove(obj);
    }
    public StokKriter get(int index) {
        return m_objList.get(index);
    }
    /**
     * Returns the first entry whose four key values all match, or null. The numbers are compared
     * with Integer.equals, which compares values, so 200 matches 200 even when two distinct
     * Integer objects hold it, which == would not guarantee.
     */
    public StokKriter get(String StokKod, String KrtierTip, Integer GurupNo, Integer KriterNo) {
        boolean blnSame;

        for (StokKriter obj : m_objList) {
            blnSame = true;
            if (!obj.getStokKod().equals(StokKod))
                blnSame = false;
            if (!obj.getKrtierTip().equals(KrtierTip))
                blnSame = false;
            if (!obj.getGurupNo().equals(GurupNo))
                blnSame = false;
            if (!obj.getKriterNo().equals(KriterNo))
                blnSame = false;

            if (blnSame)
                return obj;
        }

        return null;
    }
    public int indexOf(StokKriter obj) {
        return m_objList.indexOf(obj);
    }
    /**
     * Uses the same four-way match as the keyed get and returns the position of the match, or -1
     * if there is none.
     */
    public int indexOf(String StokKod, String KrtierTip, Integer GurupNo, Integer KriterNo) {
        boolean blnSame;

        for (StokKriter obj : m_objList) {
            blnSame = true;
            if (!obj.getStokKod().equals(StokKod))
                blnSame = false;
            if (!obj.getKrtierTip().equals(KrtierTip))
                blnSame = false;
            if (!obj.getGurupNo().equals(GurupNo))
                blnSame = false;
            if (!obj.getKriterNo().equals(KriterNo))
                blnSame = false;

            if (blnSame)
                return m_objList.indexOf(obj);
        }

        return -1;
    }
}
