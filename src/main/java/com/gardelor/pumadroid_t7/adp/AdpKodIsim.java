/*
 * Shows a list of code and name pairs in an Android list, one row per pair, with the code and the
 * name in two text views and a background color that alternates by row position. The constructor
 * fills two parallel lists from the given pairs: full objects for getView and getOpject, and codes
 * for the base adapter. Callers map a selected position back to its pair through getOpject.
 */
package com.gardelor.pumadroid_t7.adp;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gardelor.pumadroid_t7.R;

import java.util.ArrayList;

public class AdpKodIsim extends ArrayAdapter<String> {

    /**
     * This adapter's own codes; the base adapter counts rows from a copy of it.
     */
    private ArrayList<String> m_lstData = new ArrayList<String>();

    /**
     * Full pairs in the same order as m_lstData; getView and getOpject read this list by row
     * position.
     */
    private ArrayList<DatKodIsim> m_lstKodIsim = new ArrayList<DatKodIsim>();

    public AdpKodIsim(Context context, int resourceId, ArrayList<DatKodIsim> pKodIsimler) {
        // The base adapter counts rows from a copy of m_lstData, while getView reads m_lstKodIsim.
        // Both lists must keep the same size and order.
        super(context, resourceId, new ArrayList<String>());
        m_lstKodIsim.clear();
        m_lstData.clear();
        this.notifyDataSetChanged();

        // A null input leaves the adapter with zero rows.
        if (pKodIsimler == null) return;

        for (DatKodIsim KodIsim : pKodIsimler) {
            m_lstKodIsim.add(KodIsim);
            m_lstData.add(KodIsim.Kod);
        }

        // The codes are handed over only after the loop has filled both lists, so the base
        // adapter's row count matches m_lstKodIsim; addAll also notifies attached views.
        this.addAll(m_lstData);
    }

    @NonNull
    @Override
    public View getView(int satir, @Nullable View vSatir, @NonNull ViewGroup grup) {

        View yeniSatir = vSatir;
        // A recycled row view is reused when the list supplies one, and row_kodisim is inflated
        // only when none is given.
        if (yeniSatir == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            yeniSatir = vi.inflate(R.layout.row_kodisim, null);
        }

        int EvenRowColor = Color.parseColor("#EEEEFF");
        int OddRowColor = Color.parseColor("#EEFBEE");

        // Even positions get the first color and odd ones the second, e.g. satir 3 gives 3 % 2 = 1
        // and so the odd color.
        yeniSatir.setBackgroundColor(satir % 2 != 0 ? OddRowColor : EvenRowColor);

        DatKodIsim objKodIsim = m_lstKodIsim.get(satir);

        TextView txt = yeniSatir.findViewById(R.id.txtKod);
        txt.setText(objKodIsim.Kod);

        txt = yeniSatir.findViewById(R.id.txtIsim);
        txt.setText(objKodIsim.Isim);

        return yeniSatir;
    }

    /**
     * Returns null for a negative index or one at or past the size, e.g. index 5 in a list of 5
     * pairs.
     */
    public DatKodIsim getOpject(int index) {
        if (index < 0) return null;
        if (index >= m_lstKodIsim.size()) return null;

        return m_lstKodIsim.get(index);
    }

}
