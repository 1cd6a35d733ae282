/*
 * Shows a flat list of stock quantities, one row per item with name, unit and current amount. The
 * constructor copies the given items into a static list that also backs the ArrayAdapter, so all
 * instances share and replace the same rows.
 */
package com.gardelor.pumadroid_t7;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdpStokMevcut extends ArrayAdapter<DatStokMevcut>
{
    // Adaptörü destekleyecek DAT listesi..
    private static ArrayList<DatStokMevcut> m_lstData = new ArrayList<DatStokMevcut>();

    private Context m_objContext = null;


    public AdpStokMevcut(Context context, ArrayList<DatStokMevcut> lstData)
    {
        // Passes the static list, so the clear and adds below change what the base adapter counts.
        super(context, 0, m_lstData);

        m_objContext = context;

        // Verileri yükleyelim
        m_lstData.clear();

        this.notifyDataSetChanged();

        // Null or empty input leaves the list empty after the first refresh.
        if(lstData == null) return;
        if(lstData.isEmpty()) return;

        for(DatStokMevcut objItem : lstData)
        {
            m_lstData.add(objItem);
        }

        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // Gösterecek view olmadığında XML'den yaratalım.
        if(convertView == null)
        {
            LayoutInflater objLI = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = objLI.inflate(R.layout.row_stok_mevcut, null);
        }

        // Pozisyon renklendirme
        int intBackColor = Color.parseColor("#EEEEFF");
        // Even rows get one background and odd rows the other.
        if(position % 2 != 0)
        {
            intBackColor = Color.parseColor("#EEFBEE");
        }
        convertView.setBackgroundColor(intBackColor);

        // position indexes the shared list, which is also where the base adapter's count comes
        // from.
        DatStokMevcut objStokMevcut = m_lstData.get(position);

        // Verileri yükleyelim
        ((TextView) convertView.findViewById(R.id.txtStokIsim)).setText(objStokMevcut.StokIsim);
        ((TextView) convertView.findViewById(R.id.txtStokBirim)).setText(objStokMevcut.StokBirim);
        ((TextView) convertView.findViewById(R.id.txtMevcut)).setText(objStokMevcut.Mevcut());

        return convertView;

    }
}
