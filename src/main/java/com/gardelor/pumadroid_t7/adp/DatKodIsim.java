/*
 * Holds one code and name pair and offers static helpers on lists of them: in-place sorting by
 * code or by name, lookup by code, and add and remove that treat the code as an entry's identity.
 * A list kept only through addItem therefore holds each code at most once.
 */
package com.gardelor.pumadroid_t7.adp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DatKodIsim {
    public String Kod = "";
    public String Isim = "";

    public DatKodIsim() {
        Kod = "";
        Isim = "";
    }

    /**
     * Sorts in place with String.compareTo, which is case-sensitive and orders by character
     * values; null or empty lists are left as they are.
     */
    public static void SiralaKod(ArrayList<DatKodIsim> pList) {
        if (pList == null) return;
        if (pList.size() <= 0) return;

        Collections.sort(pList, new Comparator<DatKodIsim>() {
            @Override
            public int compare(DatKodIsim one, DatKodIsim other) {
                return one.Kod.compareTo(other.Kod);
            }
        });

    }

    public static void SiralaIsim(ArrayList<DatKodIsim> pList) {
        if (pList == null) return;
        if (pList.size() <= 0) return;

        Collections.sort(pList, new Comparator<DatKodIsim>() {
            @Override
            public int compare(DatKodIsim one, DatKodIsim other) {
                return one.Isim.compareTo(other.Isim);
            }
        });

    }

    /**
     * Returns the first entry whose code equals Kod, or null when none matches or the list is
     * null.
     */
    public static DatKodIsim getItem(ArrayList<DatKodIsim> pList, String Kod) {
        if (pList == null) return null;

        for (DatKodIsim oKI : pList)
            if (oKI.Kod.equals(Kod)) return oKI;

        return null;
    }

    /**
     * Returns the position of the first entry with the same code as pKodIsim, or -1 when the list
     * is empty or lacks that code; the name plays no part.
     */
    public static int indexOf(ArrayList<DatKodIsim> pList, DatKodIsim pKodIsim) {
        if (pList.isEmpty()) return -1;

        for (int index = 0; index < pList.size(); index++)
            if (pList.get(index).Kod.equals(pKodIsim.Kod))
                return index;
        return -1;
    }

    public static void addItem(ArrayList<DatKodIsim> pList, DatKodIsim pKodIsim) {
        if (pKodIsim == null) return;

        // Adds only when no entry with that code is present, e.g. adding code A to [A, B] leaves
        // the list unchanged.
        if (indexOf(pList, pKodIsim) < 0) pList.add(pKodIsim);
    }

    public static void removeItem(ArrayList<DatKodIsim> pList, DatKodIsim pKodIsim) {
        if (pKodIsim == null) return;

        int index = indexOf(pList, pKodIsim);
        // Removes the first entry with the same code, which need not be the same object as
        // pKodIsim.
        if (index >= 0) pList.remove(index);
    }
}
