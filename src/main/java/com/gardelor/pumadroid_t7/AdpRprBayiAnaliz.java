/*
 * Builds a per-stock analysis for one customer (Cari) and shows it as list rows. Tapping a stock
 * name opens a dialog of daily detail for that stock. The constructor stores the customer and
 * three day values, then runs Analiz at once; Analiz reads the local database and fills lstData,
 * and getView only formats what it produced. lstData is static, so every instance shares one list,
 * and constructing a new adapter clears the rows of any earlier one.
 */
package com.gardelor.pumadroid_t7;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardelor.pumadroid_t7.lib.Cari;
import com.gardelor.pumadroid_t7.lib.DBLocal;
import com.gardelor.pumadroid_t7.lib.Stok;
import com.gardelor.pumadroid_t7.lib.StokList;
import com.gardelor.pumadroid_t7.lib.etc_tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

public class AdpRprBayiAnaliz extends ArrayAdapter<DatBayiAnalizSonuc>
{
  private static ArrayList<DatBayiAnalizSonuc> lstData = new ArrayList<>();

  private Context objContext = null;

  private Cari objBayi = null;
  /**
   * These are passed straight through: the shipment and return days go to the two Hesapla calls,
   * and the listing day count goes to DatRprBayiAnalizDokum.Dokum.
   */
  private int intSevkGun = 0;
  private int intIadeGun = 0;
  private int intDokumGun = 0;

  public AdpRprBayiAnaliz(Context c, Cari objBayi, int intSevkGun, int intIadeGun, int intDokumGun)
  {
    super(c, 0, lstData);
    objContext = c;

    this.objBayi = objBayi;
    this.intSevkGun = intSevkGun;
    this.intIadeGun = intIadeGun;
    this.intDokumGun = intDokumGun;

    Analiz();
  }

  /**
   * Takes effect on the next tap of a stock name, because Dokum reads the field each time; rows
   * already computed are not recalculated.
   */
  public void DokumGun(int value)
  {
    this.intDokumGun = value;
  }

  private void Analiz()
  {
    // The list is emptied and observers told before any check, so an invalid customer or day value
    // leaves an empty list on screen rather than earlier rows.
    lstData.clear();
    notifyDataSetChanged();

    if (objBayi == null)
      return;

    if (objBayi.getID() <= 0)
      return;

    // Both day values must lie in 1 to 7; anything else, 0 included, ends with no rows.
    if (intSevkGun < 1 || intSevkGun > 7)
      return;

    if (intIadeGun < 1 || intIadeGun > 7)
      return;

    Calendar cal = Calendar.getInstance();

    // Sets the time to midnight before stepping back one month; milliseconds are not cleared,
    // which has no effect because only the yyyyMMdd part is formatted.
    cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
    Date bugun = cal.getTime();

    cal.add(Calendar.MONTH, -1);
    Date birAyOnce = cal.getTime();

    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

    // Tarih is compared as a 14-digit number made of eight date digits and six time digits, so
    // 000000 on the start day and 999999 on today cover every moment from a month ago through the
    // end of today.
    String tarih1 = sdf.format(birAyOnce) + "000000";
    String tarih2 = sdf.format(bugun) + "999999";

    SQLiteDatabase db = new DBLocal(objContext).getReadableDatabase();
    StokList objStoklar = null;

    // Selects the stocks with StkHrk410 or StkHrk420 movements for this customer in that window;
    // the ID is an int and the date bounds are unquoted numbers.
    String strSQL = "(Kod='StkHrk410' or Kod='StkHrk420') and CariID=" + objBayi.getID();
    strSQL += " and Tarih>=" + tarih1 + " and Tarih <=" + tarih2;
    strSQL = "ID in (select distinct StokID from Islem where " + strSQL + ")";

    objStoklar = new StokList(db, strSQL, "");

    Stok objStok = null;

    for (Iterator<Stok> it = objStoklar.getList().iterator(); it.hasNext(); )
    {
      objStok = it.next();
      int intOndalik = etc_tools.PrmStk_MiktarOndalikGetir(db, objStok.getBirim(), 2);

      DatRprBayiAnalizIslem objSevk = new DatRprBayiAnalizIslem();
      // The same calculation runs twice per stock, once with false and the shipment day and once
      // with true and the return day, and both results feed one row.
      objSevk.Hesapla(db, objBayi.getID(), objStok.getID(), false, intSevkGun, intOndalik);

      DatRprBayiAnalizIslem objIade = new DatRprBayiAnalizIslem();
      objIade.Hesapla(db, objBayi.getID(), objStok.getID(), true, intIadeGun, intOndalik);

      DatBayiAnalizSonuc objSonuc = new DatBayiAnalizSonuc(objStok, intOndalik, objSevk, objIade);
      lstData.add(objSonuc);
    }

    // The connection is closed before sorting, since the comparator only reads fields already
    // stored in the rows.
    db.close();

    Collections.sort(lstData, new Comparator<DatBayiAnalizSonuc>()
    {
      @Override
      public int compare(DatBayiAnalizSonuc o1, DatBayiAnalizSonuc o2)
      {
        // Sorts by monthly return percentage descending, then daily return percentage descending,
        // then stock code ascending; rows at 30 and 10 order 30 first, and two rows both at 30
        // fall through to the daily figure.
        if (o1.IadeYuzdeAy != o2.IadeYuzdeAy)
          return o1.IadeYuzdeAy > o2.IadeYuzdeAy ? -1 : 1;
        else if (o1.IadeYuzdeGun != o2.IadeYuzdeGun)
          return o1.IadeYuzdeGun > o2.IadeYuzdeGun ? -1 : 1;
        else
          return o1.StokKod.compareTo(o2.StokKod);
      }
    });

    notifyDataSetChanged();
  }

  /**
   * Returns without a dialog when the customer, the row or a positive day count is missing, or
   * when the query gives null or no rows.
   */
  private void Dokum(final DatBayiAnalizSonuc objSonuc)
  {
    if (objBayi == null)
      return;

    if (objSonuc == null)
      return;

    if (intDokumGun <= 0)
      return;

    if (objBayi.getID() <= 0)
      return;

    ArrayList<DatRprBayiAnalizDokum> lstDokum = DatRprBayiAnalizDokum.Dokum(objContext, objBayi.getID(), objSonuc.StokID, intDokumGun);

    if (lstDokum == null)
      return;

    if (lstDokum.isEmpty())
      return;

    ListView lsvDokum = new ListView(objContext);
    lsvDokum.setAdapter(new AdpRprBayiAnalizDokum(objContext, lstDokum));

    AlertDialog.Builder objDialog = new AlertDialog.Builder(objContext);
    objDialog.setTitle(objSonuc.StokIsim + " (" + objSonuc.StokBirim + ")");
    objDialog.setView(lsvDokum);

    objDialog.show();
  }

  @NonNull
  @Override
  public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
  {
    // Every label and the click listener are set again on each call, so a recycled row never keeps
    // values or a tap target from its previous position.
    if (convertView == null)
    {
      LayoutInflater inf = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      convertView = inf.inflate(R.layout.row_rpr_bayi_analiz, null);
    }

    // Each block below formats shipment, return and net quantity to the row's decimal places and
    // prints the return percentage unformatted after a percent sign.
    final DatBayiAnalizSonuc data = lstData.get(position);

    ((TextView) convertView.findViewById(R.id.lblStok)).setText(data.StokIsim + " (" + data.StokBirim + ")");
    convertView.findViewById(R.id.lblStok).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Dokum(data);
      }
    });

    ((TextView) convertView.findViewById(R.id.lblHafta1)).setText("Hafta " + data.Hafta1);
    ((TextView) convertView.findViewById(R.id.lblHafta1Sevk)).setText(etc_tools.FormatDouble(data.Sevk1, data.Ondalik));
    ((TextView) convertView.findViewById(R.id.lblHafta1Iade)).setText(etc_tools.FormatDouble(data.Iade1, data.Ondalik));
    ((TextView) convertView.findViewById(R.id.lblHafta1Net)).setText(etc_tools.FormatDouble(data.Net1, data.Ondalik));
    ((TextView) convertView.findViewById(R.id.lblHafta1IadeYuzde)).setText("%" + data.IadeYuzde1);

    ((TextView) convertView.findViewById(R.id.lblHafta2)).setText("Hafta " + data.Hafta2);
    ((TextView) convertView.findViewById(R.id.lblHafta2Sevk)).setText(etc_tools.FormatDouble(data.Sevk2, data.Ondalik));
    ((TextView) convertView.findViewById(R.id.lblHafta2Iade)).setText(etc_tools.FormatDouble(data.Iade2, data.Ondalik));
    ((TextView) convertView.findViewById(R.id.lblHafta2Net)).setText(etc_tools.FormatDouble(data.Net2, data.Ondalik));
    ((TextView) convertView.findViewById(R.id.lblHafta2IadeYuzde)).setText("%" + data.IadeYuzde2);

    ((TextView) convertView.findViewById(R.id.lblHafta3)).setText("Hafta " + data.Hafta3);
    ((TextView) convertView.findViewById(R.id.lblHafta3Sevk)).setText(etc_tools.FormatDouble(data.Sevk3, data.Ondalik));
    ((TextView) convertView.findViewById(R.id.lblHafta3Iade)).setText(etc_tools.FormatDouble(data.Iade3, data.Ondalik));
    ((TextView) convertView.findViewById(R.id.lblHafta3Net)).setText(etc_tools.FormatDouble(data.Net3, data.Ondalik));
    ((TextView) convertView.findViewById(R.id.lblHafta3IadeYuzde)).setText("%" + data.IadeYuzde3);

    ((TextView) convertView.findViewById(R.id.lblHafta4)).setText("Hafta " + data.Hafta4);
    ((TextView) convertView.findViewById(R.id.lblHafta4Sevk)).setText(etc_tools.FormatDouble(data.Sevk4, data.Ondalik));
    ((TextView) convertView.findViewById(R.id.lblHafta4Iade)).setText(etc_tools.FormatDouble(data.Iade4, data.Ondalik));
    ((TextView) convertView.findViewById(R.id.lblHafta4Net)).setText(etc_tools.FormatDouble(data.Net4, data.Ondalik));
    ((TextView) convertView.findViewById(R.id.lblHafta4IadeYuzde)).setText("%" + data.IadeYuzde4);

    ((TextView) convertView.findViewById(R.id.lblGunSevk)).setText(etc_tools.FormatDouble(data.SevkGun, data.Ondalik));
    ((TextView) convertView.findViewById(R.id.lblGunIade)).setText(etc_tools.FormatDouble(data.IadeGun, data.Ondalik));
    ((TextView) convertView.findViewById(R.id.lblGunNet)).setText(etc_tools.FormatDouble(data.NetGun, data.Ondalik));
    ((TextView) convertView.findViewById(R.id.lblGunIadeYuzde)).setText("%" + data.IadeYuzdeGun);

    ((TextView) convertView.findViewById(R.id.lblAySevk)).setText(etc_tools.FormatDouble(data.SevkAy, data.Ondalik));
    ((TextView) convertView.findViewById(R.id.lblAyIade)).setText(etc_tools.FormatDouble(data.IadeAy, data.Ondalik));
    ((TextView) convertView.findViewById(R.id.lblAyNet)).setText(etc_tools.FormatDouble(data.NetAy, data.Ondalik));
    ((TextView) convertView.findViewById(R.id.lblAyIadeYuzde)).setText("%" + data.IadeYuzdeAy);

    return convertView;
  }
}
