/*
 * Lists, for one customer code and one day, the movement and order totals grouped into one row per
 * stock and unit. The constructor loads nothing. LoadData queries the local database, fills a
 * static list shared by every instance, and closes the connection; each call discards the previous
 * rows. getView then formats one row, with a background colour that alternates by position.
 */
package com.gardelor.pumadroid_t7;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gardelor.pumadroid_t7.lib.DBLocal;
import com.gardelor.pumadroid_t7.lib.Islem;
import com.gardelor.pumadroid_t7.lib.IslemList;
import com.gardelor.pumadroid_t7.lib.Stok;
import com.gardelor.pumadroid_t7.lib.StokBirim;
import com.gardelor.pumadroid_t7.lib.StokList;
import com.gardelor.pumadroid_t7.lib.etc_tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class AdpRprBayiSevkiyat extends ArrayAdapter<DatRprBayiSevkiyat>
{
  private Context m_objContext = null;

  private static ArrayList<DatRprBayiSevkiyat> m_lstData = new ArrayList<>();

  private String m_strCariKod = "";
  private Date m_dtmTarih = null;

  public AdpRprBayiSevkiyat(Context c)
  {
    super(c, 0, m_lstData);
    m_objContext = c;
  }

  public void LoadData(String strCariKod, Date dtmTarih)
  {
    m_strCariKod = strCariKod;
    m_dtmTarih = dtmTarih;

    m_lstData.clear();

    SQLiteDatabase db = new DBLocal(m_objContext).getReadableDatabase();

    // Both queries use this filter: four movement codes, a KayitTip starting with Sevkiyat or
    // Siparis, a Tarih whose text starts with the first eight characters of the DateToLong value,
    // and the customer code with single quotes doubled so it stays inside the SQL literal.
    String strHareketSQL = "(Kod='StkHrk410' or Kod='StkHrk420' or Kod='StkHrk430' or Kod='Siparis250')";
    strHareketSQL += " and (KayitTip like 'Sevkiyat%' or KayitTip like 'Siparis%')";
    strHareketSQL += " and cast(Tarih as text) like '" + etc_tools.DateToLong(m_dtmTarih).toString().substring(0, 8) + "%'";
    strHareketSQL += " and CariKod='" + String.valueOf(m_strCariKod).replace("'", "''") + "'";

    // Only stocks with a matching movement are returned, ordered by Kod, which sets the row order;
    // the movements are fetched once and scanned in memory below.
    StokList objStoklar = new StokList(db, "Kod in (select distinct StokKod from Islem where " + strHareketSQL + ")", "Kod");
    IslemList objIslemler = new IslemList(db, strHareketSQL, "");

    DatRprBayiSevkiyat objUrn = null;
    for (Iterator<Stok> itstk = objStoklar.getList().iterator(); itstk.hasNext(); )
    {
      Stok objStok = itstk.next();

      // A unit gets a row only if some movement's Birim1 equals it; a stock with units KG and AD
      // whose movements are all in KG yields one KG row.
      for (Iterator<StokBirim> itbrm = etc_tools.stok_birimler(db, objStok).getList().iterator(); itbrm.hasNext(); )
      {
        StokBirim objBirim = itbrm.next();
        int intOndalik = etc_tools.PrmStk_MiktarOndalikGetir(db, objBirim.getBirim(), 2);

        // Reset per unit so one unit's movements never add into another unit's row; the first
        // match creates the row, and every match, that one included, is added to it.
        objUrn = null;
        for (Iterator<Islem> itisl = objIslemler.getList().iterator(); itisl.hasNext(); )
        {
          Islem objIslem = itisl.next();

          if (objIslem.getStokKod().equals(objStok.getKod()) && objIslem.getBirim1().equals(objBirim.getBirim()))
          {
            if(objUrn == null)
              objUrn = new DatRprBayiSevkiyat(objIslem.getStokKod(), objIslem.getStokIsim(), objIslem.getBirim1(), intOndalik);

            objUrn.addIslem(objIslem);
          }
        }

        if (objUrn != null)
          m_lstData.add(objUrn);
      }
    }

    db.close();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    if (convertView == null)
    {
      LayoutInflater inf = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inf.inflate(R.layout.row_rpr_bayisevkiyat, null);
    }

    TextView lblUrunKod = convertView.findViewById(R.id.lblUrunKod);
    TextView lblBirim = convertView.findViewById(R.id.lblBirim);
    TextView lblSevk = convertView.findViewById(R.id.lblSevk);
    TextView lblIade = convertView.findViewById(R.id.lblIade);
    TextView lblBayatSevk = convertView.findViewById(R.id.lblBayatSevk);
    TextView lblSiparis = convertView.findViewById(R.id.lblSiparis);
    TextView lblTutar = convertView.findViewById(R.id.lblTutar);

    DatRprBayiSevkiyat objData = m_lstData.get(position);

    // The colour depends on the position, not the data, so a recycled view is recoloured on every
    // bind.
    int intBg = Color.parseColor("#EEEEFF");
    if (position % 2 != 0)  // satırlar sırayla iki renkte
      intBg = Color.parseColor("#EEFBEE");

    lblUrunKod.setBackgroundColor(intBg);
    lblBirim.setBackgroundColor(intBg);
    lblSevk.setBackgroundColor(intBg);
    lblIade.setBackgroundColor(intBg);
    lblBayatSevk.setBackgroundColor(intBg);
    lblSiparis.setBackgroundColor(intBg);
    lblTutar.setBackgroundColor(intBg);

    lblUrunKod.setText(objData.getStokKod());
    lblBirim.setText(objData.getStokBirim());
    lblSevk.setText(etc_tools.FormatDouble(objData.getSevk(), objData.getOndalik()));
    lblIade.setText(etc_tools.FormatDouble(objData.getIade(), objData.getOndalik()));
    lblBayatSevk.setText(etc_tools.FormatDouble(objData.getBayatSevk(), objData.getOndalik()));
    lblSiparis.setText(etc_tools.FormatDouble(objData.getSiparis(), objData.getOndalik()));
    // Quantities use the unit's decimal places, while the amount is always shown with two.
    lblTutar.setText(etc_tools.FormatDouble(objData.getTutar(), 2));

    return convertView;
  }
}
