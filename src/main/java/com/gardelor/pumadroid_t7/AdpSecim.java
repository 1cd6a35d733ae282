/*
 * Shows the keys of a string-to-boolean map as check boxes and writes each tick back into the map
 * the caller passed in. An optional limit caps how many options can be ticked, and setAktif
 * enables or disables every box. The listener is told of each stored change, and SecimListe reads
 * the ticked keys back out.
 */
package com.gardelor.pumadroid_t7;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdpSecim extends ArrayAdapter<String>
{
  private Context m_objContext = null;

  /**
   * This adapter's own option list; the base adapter counts rows from a copy of it.
   */
  private ArrayList<String> m_lstData = new ArrayList<>();
  private Map<String, Boolean> m_mapSecim = new HashMap<>();

  private int m_intSecimSayi = 0;
  private boolean m_blnAktif = true;

  private AdpSecimListener m_objListener = null;

  /**
   * The map is used as given, not copied, and rows follow its key iteration order, which a HashMap
   * does not fix; an intSecimSayi of zero or below means no limit.
   */
  public AdpSecim(Context objContext, HashMap<String, Boolean> source, int intSecimSayi)
  {
    super(objContext, 0, new ArrayList<String>());

    this.m_objContext = objContext;

    m_mapSecim = source;

    m_lstData.clear();
    m_intSecimSayi = intSecimSayi;
    for (String itm : m_mapSecim.keySet())
      m_lstData.add(itm);

    // addAll fills the base adapter's list, which gives the row count, while getView reads labels
    // from m_lstData; both hold the same keys in the same order.
    addAll(m_lstData);
  }

  public void setAdpSecimListener(AdpSecimListener objListener)
  {
    m_objListener = objListener;
  }

  public void setAktif(boolean value)
  {
    m_blnAktif = value;
    notifyDataSetChanged();
  }

  /**
   * Returns a new list of the keys whose value is true, in key iteration order; when no map is set
   * it returns an empty list.
   */
  public ArrayList<String> SecimListe()
  {
    ArrayList<String> lst = new ArrayList<>();

    if (m_mapSecim == null)
      return lst;

    for (String str : m_mapSecim.keySet())
      if (m_mapSecim.get(str))
        lst.add(str);

    return lst;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    if (convertView == null)
    {
      LayoutInflater inf = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      convertView = inf.inflate(R.layout.row_secim, null);
    }

    final String strSecenek = m_lstData.get(position);

    CheckBox chk = convertView.findViewById(R.id.chkSecenek);
    chk.setText(strSecenek);
    chk.setEnabled(m_blnAktif);
    // geri dönüştürülen satırın eski dinleyicisi tetiklenmesin
    chk.setOnCheckedChangeListener(null);
    chk.setChecked(m_mapSecim.get(strSecenek));
    chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        // en fazla m_intSecimSayi seçenek işaretlenebilir
        if (isChecked && m_intSecimSayi > 0)
          if (!m_mapSecim.get(strSecenek))
          {
            // The count runs only when an unticked option is being ticked. With a limit of 2 and
            // two options already ticked, a third tap finds intCur 2. setChecked(false) then fires
            // this same listener with isChecked false, which stores false and reports it before
            // the outer call returns.
            int intCur = 0;
            for (String str : m_mapSecim.keySet())
              if (m_mapSecim.get(str))
                intCur++;

            if (intCur >= m_intSecimSayi)
            {
              buttonView.setChecked(false);
              return;
            }
          }

        m_mapSecim.put(strSecenek, isChecked);
        if (m_objListener != null)
          m_objListener.onChanged(strSecenek, isChecked);
      }
    });

    return convertView;
  }

  public interface AdpSecimListener
  {
    void onChanged(String strSecenek, boolean blnSecim);
  }
}
