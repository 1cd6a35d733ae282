/*
 * Loads rows of the Stok table into an in-memory list of Stok objects and offers list operations
 * plus a lookup by Kod. Load runs a single query with the caller's WHERE and ORDER BY texts. It
 * copies every column into a new Stok, built from its Kod, through the setters, so each object
 * reflects one row as it was at load time.
 */
package com.gardelor.pumadroid_t7.lib;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class StokList {
    private List<Stok> m_objList = null;

    public StokList() {
        m_objList = new ArrayList<Stok>();
    }
    public StokList(SQLiteDatabase db, String strWhere, String strOrder) {
        m_objList = new ArrayList<Stok>();
        Load(db, strWhere, strOrder);
    }

    /**
     * Clears before querying, so the list holds exactly the rows of this query, in cursor order.
     */
    public void Load(SQLiteDatabase db, String strWhere, String strOrder) {
        // Önce listeyi temizleyelim.
        m_objList.clear();

        // Veritabanından değerleri çekelim
        Cursor cursor = db.query(
                "Stok",         // The table to query
                null,           // The array of columns to return (pass null to get all)
                strWhere,       // The columns for the WHERE clause
                null,           // The values for the WHERE clause
                "",             // don't group the rows
                "",             // don't filter by row groups
                strOrder           // The sort order
        );

        while (cursor.moveToNext()) {
            // Özel nesneyi kurup nitelikletini yükleyelim.
            Stok objStok = new Stok(cursor.getString(cursor.getColumnIndex("Kod")));
            objStok.setIsim(cursor.getString(cursor.getColumnIndex("Isim")));
            objStok.setGurupKod(cursor.getString(cursor.getColumnIndex("GurupKod")));
            objStok.setGurupIsim(cursor.getString(cursor.getColumnIndex("GurupIsim")));
            objStok.setBirim(cursor.getString(cursor.getColumnIndex("Birim")));
            objStok.setKDVYuzde(cursor.getDouble(cursor.getColumnIndex("KDVYuzde")));

            // The Taze and Bayat groups each hold three doubles read straight from columns of the
            // same names.
            objStok.setTazeGiris(cursor.getDouble(cursor.getColumnIndex("TazeGiris")));
            objStok.setTazeCikis(cursor.getDouble(cursor.getColumnIndex("TazeCikis")));
            objStok.setTazeMevcut(cursor.getDouble(cursor.getColumnIndex("TazeMevcut")));

            objStok.setBayatGiris(cursor.getDouble(cursor.getColumnIndex("BayatGiris")));
            objStok.setBayatCikis(cursor.getDouble(cursor.getColumnIndex("BayatCikis")));
            objStok.setBayatMevcut(cursor.getDouble(cursor.getColumnIndex("BayatMevcut")));

            objStok.setTip(cursor.getInt(cursor.getColumnIndex("Tip")));
            objStok.setSiraNo(cursor.getInt(cursor.getColumnIndex("SiraNo")));

            objStok.setID(cursor.getLong(cursor.getColumnIndex("ID")));
            objStok.setGurupID(cursor.getLong(cursor.getColumnIndex("GurupID")));

            // Flag columns are stored as integers, so any nonzero value becomes true and 0 becomes
            // false.
            objStok.setKDVDahil(cursor.getInt(cursor.getColumnIndex("KDVDahil")) != 0);
            objStok.setStokSevk(cursor.getInt(cursor.getColumnIndex("StokSevk")) != 0);
            objStok.setStokSevkIade(cursor.getInt(cursor.getColumnIndex("StokSevkIade")) != 0);
            objStok.setStokAlis(cursor.getInt(cursor.getColumnIndex("StokAlis")) != 0);
            objStok.setStokSatis(cursor.getInt(cursor.getColumnIndex("StokSatis")) != 0);

            // DurumZamani is held as a long in the table and is passed through
            // etc_tools.LongToDate before it is set on the object.
            objStok.setDurumZamani(etc_tools.LongToDate(cursor.getLong(cursor.getColumnIndex("DurumZamani"))));

            // Objeyi listeye ekleyelim.
            m_objList.add(objStok);
        }
        cursor.close();
    }

    /**
     * Returns the list field itself, so outside changes to it are seen by this object.
     */
    public List<Stok> getList() {
        return m_objList;
    }

    public void clear() {
        m_objList.clear();
    }
    public void add(Stok obj) {
        m_objList.add(obj);
    }
    /**
     * Inserts at the index and shifts later entries; an index beyond the size throws, as List.add
     * does.
     */
    public void add(int index, Stok obj) {
        m_objList.add(index, obj);
    }
    public void remove(int index) {
        m_objList.remove(index);
    }
    public void remove(Stok obj) {
        m_objList.remove(obj);
    }
    public Stok get(int index) {
        return m_objList.get(index);
    }
    /**
     * Returns the first Stok whose Kod equals the argument, or null when none does; only the code
     * is compared.
     */
    public Stok get(String Kod) {
        boolean blnSame;

        for (Stok obj : m_objList) {
            blnSame = true;
            if (!obj.getKod().equals(Kod))
                blnSame = false;

            if (blnSame)
                return obj;
        }

        return null;
    }
    public int indexOf(Stok obj) {
        return m_objList.indexOf(obj);
    }
    /**
     * Returns the position of the first Stok with this Kod, or -1.
     */
    public int indexOf(String Kod) {
        boolean blnSame;

        for (Stok obj : m_objList) {
            blnSame = true;
            if (!obj.getKod().equals(Kod))
                blnSame = false;

            if (blnSame)
                return m_objList.indexOf(obj);
        }

        return -1;
    }
}
