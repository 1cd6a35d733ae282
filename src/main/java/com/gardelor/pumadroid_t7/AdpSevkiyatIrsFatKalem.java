/*
 * Shows invoice and waybill lines in a list, one row per line, with the stock name, unit, shipped
 * quantity and amount. The backing list is static, so every instance of this adapter shares it.
 * Load first empties that list through Clear and then copies the given lines in, and each step
 * notifies the view so it redraws.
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

import com.gardelor.pumadroid_t7.lib.etc_tools;

import java.util.ArrayList;
import java.util.List;

/**
 * İrsaliye Fatura Kalemi Adapteri
 */
public class AdpSevkiyatIrsFatKalem extends ArrayAdapter<DatIrsFatKalem>
{
    // Kalem listesini saklayan liste
    private static ArrayList<DatIrsFatKalem> m_lstData = new ArrayList<>();

    /**
     * Kalemleri temizler
     */
    public void Clear()
    {
        m_lstData.clear();
        notifyDataSetChanged();
    }

    /**
     * Kalemleri yükler
     * @param lstKalem Kalem listesi
     */
    public void Load(List<DatIrsFatKalem> lstKalem)
    {
        // Clearing happens first, so a null or empty input still leaves an empty list and a
        // refreshed view, not the previous rows.
        Clear();

        // Data yoksa geri dön
        if(lstKalem == null) return;
        if(lstKalem.isEmpty()) return;

        for (DatIrsFatKalem objKalem : lstKalem)
        {
            m_lstData.add(objKalem);
        }

        notifyDataSetChanged();
    }

    /**
     * Ctor
     * @param context Aktif context
     */
    public AdpSevkiyatIrsFatKalem(Context context)
    {
        // The static list backs the adapter, so Load or Clear on any instance changes what every
        // instance shows.
        super(context, 0, m_lstData);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        View objRow = convertView;

        // A recycled row is reused as is; a row is inflated only when none is passed in.
        if (objRow == null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            objRow = inflater.inflate(R.layout.row_irsfat_kalem, null);
        }

        TextView txtStok = objRow.findViewById(R.id.lblStok);
        TextView txtBirim = objRow.findViewById(R.id.lblBirim);
        TextView txtSevk = objRow.findViewById(R.id.lblSevk);
        TextView txtTutar = objRow.findViewById(R.id.lblTutar);

        DatIrsFatKalem objKalem = m_lstData.get(position);

        int intRenk = Color.parseColor("#EEEEFF");

        // Rows alternate by index: position 0 gets #EEEEFF, position 1 gets #EEFBEE, and so on.
        if ((position % 2) != 0)
        {
            // Çift ise açık yeşil boyama
            intRenk = Color.parseColor("#EEFBEE");
        }

        txtStok.setBackgroundColor(intRenk);
        txtBirim.setBackgroundColor(intRenk);
        txtSevk.setBackgroundColor(intRenk);
        txtTutar.setBackgroundColor(intRenk);

        txtStok.setText(objKalem.StokIsim);
        txtBirim.setText(objKalem.Birim1);
        // The quantity uses the line's own decimal count, while the amount is always formatted
        // with 2 decimals.
        txtSevk.setText(etc_tools.FormatDouble(objKalem.Miktar1, objKalem.Ondalik1));
        txtTutar.setText(etc_tools.FormatDouble(objKalem.Tutar, 2));

        return objRow;
    }
}
