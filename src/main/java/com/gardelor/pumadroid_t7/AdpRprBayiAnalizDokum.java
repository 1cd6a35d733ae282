/*
 * Shows the daily detail rows for one stock inside the dialog opened from the analysis adapter.
 * The constructor copies the given rows into a static list that every instance shares, so a new
 * adapter replaces what an earlier one shows, and getView only formats those rows.
 */
package com.gardelor.pumadroid_t7;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gardelor.pumadroid_t7.lib.etc_tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class AdpRprBayiAnalizDokum extends ArrayAdapter<DatRprBayiAnalizDokum>
{
  private static ArrayList<DatRprBayiAnalizDokum> lstData = new ArrayList<>();

  private Context objContext = null;

  private SimpleDateFormat sdfTarih = null;

  public AdpRprBayiAnalizDokum(Context c, ArrayList<DatRprBayiAnalizDokum> lstSource)
  {
    super(c, 0, lstData);
    objContext = c;

    // Day, short month name and short weekday in the device locale; this is built once per adapter
    // rather than once per row.
    sdfTarih = new SimpleDateFormat("dd MMM EEE", Locale.getDefault());

    // Cleared and notified before the checks, so a null or empty source gives an empty list
    // instead of the previous rows.
    lstData.clear();
    notifyDataSetChanged();

    if (lstSource == null)
      return;

    if (lstSource.isEmpty())
      return;

    for (Iterator<DatRprBayiAnalizDokum> it = lstSource.iterator(); it.hasNext(); )
      lstData.add(it.next());

    notifyDataSetChanged();
  }

  @NonNull
  @Override
  public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
  {
    if (convertView == null)
    {
      LayoutInflater inf = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      convertView = inf.inflate(R.layout.row_rpr_bayi_analiz_dokum, null);
    }

    DatRprBayiAnalizDokum data = lstData.get(position);

    ((TextView) convertView.findViewById(R.id.lblTarih)).setText(sdfTarih.format(data.Tarih));
    ((TextView) convertView.findViewById(R.id.lblSevk)).setText(etc_tools.FormatDouble(data.Sevk, data.Ondalik));
    ((TextView) convertView.findViewById(R.id.lblIade)).setText(etc_tools.FormatDouble(data.Iade, data.Ondalik));
    ((TextView) convertView.findViewById(R.id.lblNet)).setText(etc_tools.FormatDouble(data.Net, data.Ondalik));
    ((TextView) convertView.findViewById(R.id.lblIadeYuzde)).setText("%" + data.IadeYuzde);

    return convertView;
  }
}
