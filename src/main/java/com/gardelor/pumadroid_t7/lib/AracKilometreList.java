/*
 * Keeps an in-memory list of AracKilometre rows read from the AracKilometre table with a WHERE and
 * ORDER BY given by the caller, plus list operations and lookups by date and SevkNo. Load replaces
 * the contents with one item per cursor row, in cursor order. The other methods only read or
 * change the list and write nothing back to the database.
 */
package com.gardelor.pumadroid_t7.lib;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AracKilometreList {
    private List<AracKilometre> m_objList = null;

    public AracKilometreList() {
        m_objList = new ArrayList<>();
    }

    public AracKilometreList(SQLiteDatabase pDB, String pWhereSQL, String pOrderSQL) {
        m_objList = new ArrayList<>();
        this.Load(pDB, pWhereSQL, pOrderSQL);
    }

    public void Load(SQLiteDatabase pDB, String pWhereSQL, String pOrderSQL) {
        m_objList.clear();

        // pWhereSQL and pOrderSQL go straight into the query; a null WHERE selects all rows, and a
        // null or empty order leaves the order to SQLite.
        Cursor cur = pDB.query("AracKilometre", null, pWhereSQL, null, "", "", pOrderSQL);

        while (cur.moveToNext()) {
            Integer SevkNo = cur.getInt(cur.getColumnIndex("SevkNo"));
            Date dtmTarih = etc_tools.LongToDate(cur.getLong(cur.getColumnIndex("Tarih")));
            // Items are built through the date and SevkNo constructor, which does not touch the
            // database, and are then filled from the same cursor row.
            AracKilometre Item = new AracKilometre(dtmTarih, SevkNo);
            Item.setAciklama(cur.getString(cur.getColumnIndex("Aciklama")));
            Item.setGidis(cur.getDouble(cur.getColumnIndex("Gidis")));
            Item.setDonus(cur.getDouble(cur.getColumnIndex("Donus")));
            Item.setEntegrasyon(cur.getInt(cur.getColumnIndex("Entegrasyon")) != 0);

            m_objList.add(Item);
        }

        cur.close();
    }

    /**
     * Returns the list held by this object, so changes made through it change this object.
     */
    public List<AracKilometre> getList() {
        return m_objList;
    }

    public void clear() {
        m_objList.clear();
    }

    public void add(AracKilometre pKilometre) {
        m_objList.add(pKilometre);
    }

    public void add(int index, AracKilometre pKilometre) {
        m_objList.add(index, pKilometre);
    }

    public void remove(int index) {
        m_objList.remove(index);
    }

    public void remove(AracKilometre pKilometre) {
        m_objList.remove(pKilometre);
    }

    public AracKilometre get(int index) {
        return m_objList.get(index);
    }

    /**
     * Returns the first item whose Tarih equals pDate by Date.equals (the same millisecond value)
     * and whose SevkNo equals pNo, or null when none matches.
     */
    public AracKilometre get(Date pDate, Integer pNo) {
        for (AracKilometre pKM : m_objList) {
            Boolean blnFind = true;

            if (!pKM.getTarih().equals(pDate)) blnFind =false;
            if (!pKM.getSevkNo().equals(pNo)) blnFind =false;
            if (blnFind) return pKM;
        }
        return null;
    }

    public int indexOf(AracKilometre pKilometre) {
        return m_objList.indexOf(pKilometre);
    }


    /**
     * Uses the same match rule as get(Date, Integer) but returns the position, or -1 when no item
     * matches both values.
     */
    public int indexOf(Date pDate, Integer pNo) {
        for (AracKilometre pKM : m_objList) {
            Boolean blnFind = true;

            if (!pKM.getTarih().equals(pDate)) blnFind =false;
            if (!pKM.getSevkNo().equals(pNo)) blnFind =false;
            if (blnFind) return m_objList.indexOf(pKM);
        }
        return -1;
    }


}
