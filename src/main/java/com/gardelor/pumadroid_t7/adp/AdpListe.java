/*
 * Shows a list of strings in an Android list, one row per string with alternating row backgrounds,
 * and maps a position back to its string through getOpject.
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

public class AdpListe extends ArrayAdapter<String> {

    /**
     * Static, so every AdpListe instance shares this one list, which is also passed to the base
     * adapter as its list; building a new adapter clears and refills what any earlier adapter
     * shows.
     */
    private static ArrayList<String> m_lstData = new ArrayList<String>();

    public AdpListe(Context context, int resourceId, ArrayList<String> pData) {
        super(context, resourceId, m_lstData);
        m_lstData.clear();
        this.notifyDataSetChanged();

        if (pData == null) return;

        for (String Data : pData) m_lstData.add(Data);

        // Notifying after the refill makes attached views read the new row count.
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int satir, @Nullable View vSatir, @NonNull ViewGroup grup) {

        View yeniSatir = vSatir;
        if (yeniSatir == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            yeniSatir = vi.inflate(R.layout.row_liste, null);
        }

        int EvenRowColor = Color.parseColor("#EEEEFF");
        int OddRowColor = Color.parseColor("#EEFBEE");

        yeniSatir.setBackgroundColor(satir % 2 != 0 ? OddRowColor : EvenRowColor);

        String objData = m_lstData.get(satir);

        TextView txt = yeniSatir.findViewById(R.id.txtSecenek);
        txt.setText(objData);

        return yeniSatir;
    }

    /**
     * Out-of-range positions give an empty string instead of null, e.g. index -1 or an index equal
     * to the size.
     */
    public String getOpject(int index) {
        if (index < 0) return "";
        if (index >= m_lstData.size()) return "";

        return m_lstData.get(index);
    }
}
