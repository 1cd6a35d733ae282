/*
 * Builds two HTML reports from the local Islem records and shows them in a WebView. The filters
 * are a date range, a sevkiyat number and a bayi. onCreate binds the views, then init_activity
 * fills the dates and both spinners from the intent extras and the local database. Each button
 * shows a progress dialog and runs Sorgula or IrsFatKontrol on a worker thread; the worker writes
 * the HTML into strHtml and then dismisses the dialog, and the dismiss listener renders strHtml,
 * so that field is the hand-off between the two threads. Changing a date, a spinner or the detail
 * checkbox blanks the WebView, so an old report is not left beside changed filters.
 */
package com.gardelor.pumadroid_t7;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.gardelor.pumadroid_t7.lib.Cari;
import com.gardelor.pumadroid_t7.lib.CariList;
import com.gardelor.pumadroid_t7.lib.DBLocal;
import com.gardelor.pumadroid_t7.lib.Guzergah;
import com.gardelor.pumadroid_t7.lib.GuzergahList;
import com.gardelor.pumadroid_t7.lib.Islem;
import com.gardelor.pumadroid_t7.lib.IslemList;
import com.gardelor.pumadroid_t7.lib.Stok;
import com.gardelor.pumadroid_t7.lib.StokList;
import com.gardelor.pumadroid_t7.lib.etc_tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ActRprSevkiyat extends Activity
{

  // <editor-fold defaultstate="collapsed" desc="Değişken Tanımlamaları">
  private Bundle      bndPrm             = null;
  /**
   * Start of the range, converted with etc_tools.DateToLong for the SQL Tarih filters. In the
   * picker and in the no-extras default, hour, minute and second are zeroed.
   */
  private Date        dateBaslangic;
  /**
   * End of the range, set the same way. The SQL "between" and the IrsFatKontrol day loop both
   * treat it as an inclusive bound.
   */
  private Date        dateBitis;

  /**
   * Carriers of the route, kept in the same order as the bayi spinner entries that follow its
   * leading blank entry, so spinner position p maps to Cariler index p - 1.
   */
  private CariList    Cariler            = new CariList();
  /**
   * Report HTML written by the worker thread before it dismisses dlgPD and read by the dismiss
   * listener; an empty string leaves the WebView blank.
   */
  private String      strHtml            = "";
  /**
   * Progress dialog of the running query, replaced on each button press; its dismissal is what
   * triggers rendering.
   */
  private ProgressDialog dlgPD           = null;

  private EditText    txtBaslangic       = null;
  private EditText    txtBitis           = null;
  private Spinner     spnSevkNo          = null;
  private Spinner     spnBayi            = null;
  private CheckBox    chkDetay           = null;
  private Button      btnSorgu           = null;
  private Button      btnIrsFatKontrol   = null;
  private WebView     webData            = null;

  //</editor-fold>

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_rpr_sevkiyat);

    // The extras may carry sevkiyat.tarih, sevkiyat.guzergahid and sevkiyat.bayi_kod, which
    // init_activity reads.
    bndPrm = getIntent().getExtras();

    // <editor-fold defaultstate="collapsed" desc="activity referansları">
    txtBaslangic = findViewById(R.id.txtBaslangic);
    txtBitis = findViewById(R.id.txtBitis);
    spnSevkNo = findViewById(R.id.spnSevkNo);
    spnBayi = findViewById(R.id.spnBayi);
    chkDetay = findViewById(R.id.chkDetay);
    btnSorgu = findViewById(R.id.btnSorgu);
    btnIrsFatKontrol = findViewById(R.id.btnIrsFatKontrol);

    webData = findViewById(R.id.webData);
    webData.setBackgroundColor(Color.parseColor("#EEEEEE"));

    //</editor-fold>

    init_activity();

    // <editor-fold defaultstate="collapsed" desc="Buton Eventleri">
    btnSorgu.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The dialog is non-cancelable, so it closes only through the worker's dismiss call below.
        dlgPD = ProgressDialog.show(ActRprSevkiyat.this, "Sevkiyat Sorgulama", "Lütfen bekleyiniz..", true);
        dlgPD.setCancelable(false);

        // dialog kapandığında çalışacak procedure
        dlgPD.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
          @Override
          public void onDismiss(DialogInterface dialog)
          {
            // The page is blanked first so that a query returning an empty string leaves no
            // earlier report on screen.
            webData.loadDataWithBaseURL("fake-url", "<html></html>", "text/html", "ISO-8859-9", null);
            if (strHtml.equals(""))
              return;

            // The HTML passes through etc_tools.HtmlTR and is then loaded with the ISO-8859-9
            // charset.
            webData.loadDataWithBaseURL("fake-url", etc_tools.HtmlTR(strHtml), "text/html", "ISO-8859-9", null);
          }
        });

        // işlemi görece dialog ı başlat
        Thread thr = new Thread()
        {
          @Override
          public void run()
          {
            // strHtml is assigned before dismiss is called, so the dismiss listener that reads it
            // sees this run's result.
            strHtml = Sorgula();
            dlgPD.dismiss();
          }
        };
        thr.start();
      }
    });

    btnIrsFatKontrol.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Same flow as the Sorgula button, except that the worker fills strHtml from
        // IrsFatKontrol.
        dlgPD = ProgressDialog.show(ActRprSevkiyat.this, "İrsaliye / Fatura Kontrol", "Lütfen bekleyiniz..", true);
        dlgPD.setCancelable(false);

        // dialog kapandığında çalışacak procedure
        dlgPD.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
          @Override
          public void onDismiss(DialogInterface dialog)
          {
            webData.loadDataWithBaseURL("fake-url", "<html></html>", "text/html", "ISO-8859-9", null);
            if (strHtml.equals(""))
              return;

            webData.loadDataWithBaseURL("fake-url", etc_tools.HtmlTR(strHtml), "text/html", "ISO-8859-9", null);
          }
        });

        // işlemi görece dialog ı başlat
        Thread thr = new Thread()
        {
          @Override
          public void run()
          {
            strHtml = IrsFatKontrol();
            dlgPD.dismiss();
          }
        };
        thr.start();

      }
    });

    //</editor-fold>    

    // <editor-fold defaultstate="collapsed" desc="textBox Eventleri">
    txtBaslangic.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The picker opens on the currently selected start date.
        Calendar calTemp = Calendar.getInstance();
        calTemp.setTime(dateBaslangic);
        int mYear = calTemp.get(Calendar.YEAR);
        int mMonth = calTemp.get(Calendar.MONTH);
        int mDay = calTemp.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dlg = new DatePickerDialog(ActRprSevkiyat.this,
          new DatePickerDialog.OnDateSetListener()
          {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
              // The report is blanked because the range it was built for no longer applies.
              webData.loadDataWithBaseURL("fake-url", "<html></html>", "text/html", "ISO-8859-9", null);

              Calendar calTemp = Calendar.getInstance();
              // DatePicker months are zero-based, like Calendar's, so monthOfYear is passed
              // through unchanged. Hour, minute and second are zeroed so the value sits at the
              // start of the day.
              calTemp.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
              dateBaslangic = calTemp.getTime();

              SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
              txtBaslangic.setText(dateFormat.format(dateBaslangic));
            }
          }, mYear, mMonth, mDay);
        dlg.show();
      }
    });

    txtBitis.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Mirrors the start-date picker, but reads and writes dateBitis and txtBitis.
        Calendar calTemp = Calendar.getInstance();
        calTemp.setTime(dateBitis);
        int mYear = calTemp.get(Calendar.YEAR);
        int mMonth = calTemp.get(Calendar.MONTH);
        int mDay = calTemp.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dlg = new DatePickerDialog(ActRprSevkiyat.this,
          new DatePickerDialog.OnDateSetListener()
          {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
              webData.loadDataWithBaseURL("fake-url", "<html></html>", "text/html", "ISO-8859-9", null);

              Calendar calTemp = Calendar.getInstance();
              calTemp.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
              dateBitis = calTemp.getTime();

              SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
              txtBitis.setText(dateFormat.format(dateBitis));
            }
          }, mYear, mMonth, mDay);
        dlg.show();
      }
    });

    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Seçim Ögeleri Event">
    spnBayi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
      {
        // Any change of bayi hides the old report; a new one is built only when a button is
        // pressed.
        webData.loadDataWithBaseURL("fake-url", "<html></html>", "text/html", "ISO-8859-9", null);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent)
      {
        webData.loadDataWithBaseURL("fake-url", "<html></html>", "text/html", "ISO-8859-9", null);
      }
    });

    spnSevkNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
      {
        webData.loadDataWithBaseURL("fake-url", "<html></html>", "text/html", "ISO-8859-9", null);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent)
      {
        webData.loadDataWithBaseURL("fake-url", "<html></html>", "text/html", "ISO-8859-9", null);
      }
    });

    // <editor-fold defaultstate="collapsed" desc="check box Eventleri">
    chkDetay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        // The detail flag changes what Sorgula produces, so the current report is cleared.
        webData.loadDataWithBaseURL("fake-url", "<html></html>", "text/html", "ISO-8859-9", null);
      }
    });

    //</editor-fold>


    //</editor-fold>
  }

  private void init_activity()
  {
    // TYPE_NULL keeps the soft keyboard from editing the dates, which are set only through the
    // click-opened pickers.
    txtBaslangic.setInputType(InputType.TYPE_NULL);
    txtBitis.setInputType(InputType.TYPE_NULL);
    SimpleDateFormat mdformat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

    // With sevkiyat.tarih, both ends of the range are the same day, giving a one-day report.
    // Otherwise both ends default to today with the time cleared.
    if (bndPrm.containsKey("sevkiyat.tarih"))
    {
      dateBaslangic = etc_tools.LongToDate(bndPrm.getLong("sevkiyat.tarih"));
      dateBitis = etc_tools.LongToDate(bndPrm.getLong("sevkiyat.tarih"));

      txtBaslangic.setText(mdformat.format(dateBaslangic));
      txtBitis.setText(mdformat.format(dateBitis));
    } else
    {
      Calendar calTemp = Calendar.getInstance();
      calTemp.set(calTemp.get(Calendar.YEAR), calTemp.get(Calendar.MONTH), calTemp.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
      dateBaslangic = calTemp.getTime();
      dateBitis = calTemp.getTime();

      txtBaslangic.setText(mdformat.format(dateBaslangic));
      txtBitis.setText(mdformat.format(dateBitis));
    }

    // "Hepsi" at position 0 and "Toplu" at position 1 come before "1".."10". The queries use
    // position - 1, so "Hepsi" gives -1 (every KayitTip starting with Sevkiyat), "Toplu" gives
    // Sevkiyat0, and "3" at position 4 gives Sevkiyat3.
    ArrayList<String> arrSevkNo = new ArrayList<String>();
    arrSevkNo.add("Hepsi");
    arrSevkNo.add("Toplu");

    for (int i = 1; i <= 10; i++)
      arrSevkNo.add(Integer.toString(i));

    ArrayAdapter<String> adapterSevkNo = new ArrayAdapter<String>(ActRprSevkiyat.this, R.layout.spn_layout2, arrSevkNo);
    spnSevkNo.setAdapter(adapterSevkNo);
    spnSevkNo.setSelection(0);

    // Cariler is emptied before reloading so its indices stay aligned with the spinner labels
    // built below.
    Cariler.clear();
    ArrayList<String> arrTemp = new ArrayList<String>();
    // An empty adapter is set first and is replaced once the route has been read.
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(ActRprSevkiyat.this, R.layout.spn_layout2, arrTemp);
    spnBayi.setAdapter(adapter);

    DBLocal dbHlp = new DBLocal(ActRprSevkiyat.this);
    SQLiteDatabase DB_Local = dbHlp.getReadableDatabase();
    Guzergah guzergah = new Guzergah();

    // The route is loaded only when its ID is passed; the list below is filtered by
    // guzergah.getID() in both cases.
    if (bndPrm.containsKey("sevkiyat.guzergahid"))
      guzergah.Load(DB_Local, "ID=" + String.valueOf(bndPrm.getLong("sevkiyat.guzergahid")));

    GuzergahList guzergahler = new GuzergahList();
    ArrayList<String> strArrList = new ArrayList<String>();
    // Route rows come back ordered by SiraNo, and that order fixes both Cariler and the spinner
    // labels.
    guzergahler.Load(DB_Local, "ID=" + String.valueOf(guzergah.getID()), "SiraNo");

    for (Guzergah item : guzergahler.getList())
    {
      // Each route row adds its Cari, looked up by the row's CariKod, to Cariler and the row's
      // short title to strArrList, so both lists grow at the same index.
      Cari cari = new Cari(DB_Local, item.getCariKod());
      Cariler.add(cari);
      strArrList.add(item.getCariKisaUnvan());
    }

    DB_Local.close();

    // The leading blank entry stands for no bayi filter and shifts every label one position past
    // its Cariler index.
    strArrList.add(0, "");
    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, strArrList);
    spnBayi.setAdapter(spinnerArrayAdapter);

    // A passed bayi code preselects the carrier that Cariler returns for it, found by its
    // KisaUnvan in the label list. Without the code, the blank entry is selected.
    if (bndPrm.containsKey("sevkiyat.bayi_kod"))
    {
      Cari tempCari = Cariler.get(bndPrm.getString("sevkiyat.bayi_kod"));
      if (tempCari != null)
        spnBayi.setSelection(strArrList.indexOf(tempCari.getKisaUnvan()));
    } else if (strArrList.size() > 0)
      spnBayi.setSelection(0);

  }

  /**
   * Reads all matching StkHrk410/StkHrk420 records and CarHrk210 records once, then groups them in
   * memory by carrier, day and sevkiyat number through nested loops. Each non-empty group yields a
   * header with document type, series number and tahsilat total, plus a table of quantities per
   * stock.
   */
  private String IrsFatKontrol()
  {
    String strRet = "";
    double dblSevk;
    double dblIade;
    double dblNet;
    double dblTahsilat;

    // Without a selection there is nothing to filter by, and the empty result leaves the page
    // blank.
    if (spnSevkNo.getSelectedItemPosition() < 0)
      return "";

    int intSevkNo = spnSevkNo.getSelectedItemPosition() - 1;

    Cari tempCari = null;
    // Position 0 is the blank entry, so tempCari stays null and is replaced by an empty Cari. The
    // CariID filter is added only for a nonzero ID, and an ID of 0 makes the loops below cover
    // every carrier.
    if (spnBayi.getSelectedItemPosition() > 0)
      tempCari = Cariler.get(spnBayi.getSelectedItemPosition() - 1);

    if (tempCari == null)
      tempCari = new Cari();

    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    DBLocal dbHlp = new DBLocal(ActRprSevkiyat.this);
    SQLiteDatabase DB_Local = dbHlp.getReadableDatabase();
    long lngBaslangic = etc_tools.DateToLong(dateBaslangic);
    long lngBitis = etc_tools.DateToLong(dateBitis);

    // "between" includes both bounds, so the records kept are those whose Tarih lies from
    // lngBaslangic through lngBitis inclusive.
    String strSQL = "((Kod='StkHrk410' or Kod='StkHrk420') and Tarih between " + lngBaslangic + " and " + lngBitis + ")";
    if (intSevkNo >= 0)
      strSQL += " and KayitTip='Sevkiyat" + intSevkNo + "'";
    else
      strSQL += " and KayitTip like 'Sevkiyat%'";
    if (tempCari.getID().longValue() != 0)
      strSQL += " and CariID=" + tempCari.getID();

    // The stock list holds only items that occur in the filtered records, ordered by Isim, which
    // keeps the stock loop short.
    StokList stoklar = new StokList(DB_Local, "ID in (select distinct StokID from Islem where " + strSQL + ")", "Isim");
    IslemList islemler = new IslemList(DB_Local, strSQL, "Tarih,KayitTip,Kod");
    // The tahsilat query reuses the same date, KayitTip and CariID conditions with only the Kod
    // clause swapped. The replace needs the exact text written above; if that clause is edited
    // without updating this string, strSQL2 stays equal to strSQL.
    String strSQL2 = strSQL.replace("(Kod='StkHrk410' or Kod='StkHrk420')", "Kod='CarHrk210'");
    IslemList islemler2 = new IslemList(DB_Local, strSQL2, "Tarih,KayitTip,Kod");

    for (Cari cariItem : Cariler.getList())
    {
      // A tempCari ID of 0 means all carriers; otherwise only the selected carrier gets a section.
      if (cariItem.getID().longValue() == tempCari.getID().longValue() || tempCari.getID().longValue() == 0)
      {
        strRet += "<b><font size=\"5\" color=\"red\">" + cariItem.getKisaUnvan() + "</font>";
        //tarih döngüsü
        for (long lngTarih = lngBaslangic; lngTarih <= lngBitis; lngTarih += 1000000)
        {
          // sevkiyat numarası döngüsü
          for (int sevkNo = 0; sevkNo <= 10; sevkNo++)
          {
            // strEvrakTipNo is reset per day and sevkiyat number only, so the last non-empty
            // EvrakTip found for any stock in the group is the one printed.
            String strEvrakTipNo = "";

            // Tahsilat
            dblTahsilat = 0;

            // islemler2 holds only CarHrk210 records; this sums the Tutar of those belonging to
            // this carrier, whose DateToLong(Tarih) equals the loop value and whose KayitTip is
            // Sevkiyat plus the loop number.
            for (Islem islem2 : islemler2.getList())
            {
              if (cariItem.getID().longValue() == islem2.getCariID().longValue() && etc_tools.DateToLong(islem2.getTarih()) == lngTarih && islem2.getKayitTip().equals("Sevkiyat" + sevkNo))
                dblTahsilat += islem2.getTutar();
            }

            // Like strEvrakTipNo, the series number carries across the stock loop within one
            // group.
            String strEvrakSeriNo = "";
            String strStokTemp = "";

            // stok döngüsü
            for (Stok stokItem : stoklar.getList())
            {
              // Quantity decimals are looked up per stock from its Birim.
              int intOndalik = etc_tools.PrmStk_MiktarOndalikGetir(DB_Local, stokItem.getBirim(), 2);

              dblSevk = 0;
              dblIade = 0;

              for (Islem islem : islemler.getList())
              {
                // A record counts only when the carrier, the day and the sevkiyat number all match
                // and it belongs to this stock.
                if (cariItem.getID().longValue() == islem.getCariID().longValue() && etc_tools.DateToLong(islem.getTarih()) == lngTarih)
                  if (islem.getKayitTip().equals("Sevkiyat" + sevkNo) && stokItem.getID().longValue() == islem.getStokID().longValue())
                  {
                    if (!islem.getEvrakTip().isEmpty())
                      strEvrakTipNo = islem.getEvrakTip();
                    if (!islem.getEvrakSeriNo().isEmpty())
                      strEvrakSeriNo = islem.getEvrakSeriNo();

                    // StkHrk410 rows add Miktar2 to dblSevk, and StkHrk420 rows add it to dblIade.
                    if (islem.getKod().equals("StkHrk410"))
                      dblSevk += islem.getMiktar2();
                    if (islem.getKod().equals("StkHrk420"))
                      dblIade += islem.getMiktar2();
                  }
              }

              // Net is clamped at zero: a sevk of 3 and an iade of 5 give a net of 0, not -2.
              dblNet = dblSevk - dblIade;
              if (dblNet < 0)
                dblNet = 0;

              // Stocks with no movement in this group add no row.
              if (dblSevk > 0 || dblIade > 0 || dblNet > 0)
              {
                // Any type containing Irsaliye or Fatura is shown as the short label; if both
                // appear, Fatura wins because it is checked second.
                if (strEvrakTipNo.indexOf("Irsaliye") >= 0)
                  strEvrakTipNo = "İrsaliye";
                if (strEvrakTipNo.indexOf("Fatura") >= 0)
                  strEvrakTipNo = "Fatura";

                // Rows form one flat semicolon list with five fields each, matching the column
                // count of 5 passed to convertDataToHtml.
                strStokTemp += (strStokTemp.equals("") ? "" : ";") + stokItem.getIsim() + ";" + stokItem.getBirim() + ";" + etc_tools.FormatDouble(dblSevk, intOndalik) + ";" + etc_tools.FormatDouble(dblIade, intOndalik) + ";"
                  + etc_tools.FormatDouble(dblNet, intOndalik);
              }
            }

            // A group is printed if it has stock rows, a series number or a nonzero tahsilat, so a
            // group with only a payment still gets its header line.
            if (!strStokTemp.isEmpty() || !strEvrakSeriNo.isEmpty() || dblTahsilat != 0)
            {
              String str = "Tarih : " + dateFormat.format(etc_tools.LongToDate(lngTarih));
              str += "   Sevk : " + sevkNo;
              str += "   Evrak : ";
              // The document part stays blank when neither a series number nor a type was found.
              if (!strEvrakSeriNo.isEmpty() || !strEvrakTipNo.isEmpty())
                str += strEvrakSeriNo + " (" + strEvrakTipNo + ")";

              str += "<br>Tahsilat : " + etc_tools.FormatDouble(dblTahsilat, 2) + " TL";
              strRet += "<br><br>" + "<b><font size=\"3\" color=\"blue\">" + str + "</font>";

              if (!strStokTemp.isEmpty())
                strRet += "<br>" + etc_tools.convertDataToHtml(strStokTemp, 5, "Stok;Birim;Sevk;İade;Net", "l;l;r;r;r" , false);
            }
          }
        }
        // Closes the carrier's section.
        strRet += "<p>";
      }
    }

    DB_Local.close();
    // The collected body is wrapped between getHtmlBody(true) and getHtmlBody(false).
    strRet = etc_tools.getHtmlBody(true) + strRet + etc_tools.getHtmlBody(false);

    return strRet;
  }

  /**
   * Builds a totals table over all matching records. When the detail box is checked, it also
   * builds per-carrier tables with one row per date, sevkiyat number and stock, plus one row per
   * tahsilat record.
   */
  private String Sorgula()
  {
    String strRet = "";

    String strSQL;
    double dblSevk;
    double dblIade;
    double dblBayat;
    double dblBedelsiz;
    double dblTutar;
    double dblTahsilat;
    double dblToplamTutar;
    double dblCariTutar;
    int intStkOndalik;
    boolean blnDetay;

    if (spnSevkNo.getSelectedItemPosition() < 0)
      return "";

    int intSevkNo = spnSevkNo.getSelectedItemPosition() - 1;

    Cari tempCari = null;
    if (spnBayi.getSelectedItemPosition() > 0)
      tempCari = Cariler.get(spnBayi.getSelectedItemPosition() - 1);

    if (tempCari == null)
      tempCari = new Cari();

    DBLocal dbHlp = new DBLocal(ActRprSevkiyat.this);
    SQLiteDatabase DB_Local = dbHlp.getReadableDatabase();

    // No Kod filter is applied here, so islemler holds both stock records and CarHrk210 records,
    // and the loops below check the codes.
    strSQL = "(Tarih between " + etc_tools.DateToLong(dateBaslangic) + " and " + etc_tools.DateToLong(dateBitis) + ")";
    if (intSevkNo >= 0)
      strSQL += " and KayitTip='Sevkiyat" + intSevkNo + "'";
    else
      strSQL += " and KayitTip like 'Sevkiyat%'";
    if (tempCari.getID().longValue() != 0)
      strSQL += " and CariID=" + tempCari.getID();

    // The stock list holds only items that occur in the filtered records, ordered by Isim.
    StokList stoklar = new StokList(DB_Local, "ID in (select distinct StokID from Islem where " + strSQL + ")", "Isim");
    IslemList islemler = new IslemList(DB_Local, strSQL, "Tarih,KayitTip,Kod");

    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

    blnDetay = false;
    if (chkDetay.isChecked())
      blnDetay = true;

    dblTahsilat = 0d;
    dblToplamTutar = 0d;

    // Total tahsilat over every carrier in the filter.
    for (Islem islem : islemler.getList())
    {
      if (islem.getKod().equals("CarHrk210"))
        dblTahsilat += islem.getTutar();
    }

    String strStokTemp = "";

    // stok döngüsü
    for (Stok stokItem : stoklar.getList())
    {
      // Totals per stock over every carrier, date and sevkiyat number allowed by the filter.
      dblSevk = 0d;
      dblIade = 0d;
      dblBayat = 0d;
      dblBedelsiz = 0d;
      dblTutar = 0d;

      intStkOndalik = etc_tools.PrmStk_MiktarOndalikGetir(DB_Local, stokItem.getBirim(), 2);

      for (Islem islem : islemler.getList())
      {
        if (islem.getStokID().longValue() == stokItem.getID().longValue())
        {
          // One StkHrk410 row with Miktar2 10 and Tutar 100 plus one StkHrk420 row with Miktar2 2
          // and Tutar 20 give Sevk 10, İade 2 and Tutar 80. StkHrk430 adds to both Bayat and
          // Tutar, while StkHrk670 adds quantity to Bedelsiz but no amount.
          if (islem.getKod().equals("StkHrk410"))
          {
            dblSevk += islem.getMiktar2();
            dblTutar += islem.getTutar();
            // dblToplamTutar takes the same signed amounts for all stocks, so it equals the sum of
            // the Tutar column.
            dblToplamTutar += islem.getTutar();
          }
          if (islem.getKod().equals("StkHrk420"))
          {
            dblIade += islem.getMiktar2();
            dblTutar -= islem.getTutar();
            dblToplamTutar -= islem.getTutar();
          }

          if (islem.getKod().equals("StkHrk430"))
          {
            dblBayat += islem.getMiktar2();
            dblTutar += islem.getTutar();
            dblToplamTutar += islem.getTutar();
          }

          if (islem.getKod().equals("StkHrk670"))
          {
            dblBedelsiz += islem.getMiktar2();
          }
        }
      }
      // Each stock contributes seven fields, matching the 7 passed to convertDataToHtml below.
      strStokTemp += (strStokTemp.equals("") ? "" : ";") + stokItem.getIsim() + ";" + stokItem.getBirim() + ";";
      strStokTemp += etc_tools.FormatDouble(dblSevk, intStkOndalik) + ";" + etc_tools.FormatDouble(dblIade, intStkOndalik) + ";";
      strStokTemp += etc_tools.FormatDouble(dblBayat, intStkOndalik) + ";" + etc_tools.FormatDouble(dblBedelsiz, intStkOndalik) + ";";
      strStokTemp += etc_tools.FormatDouble(dblTutar, 2);
    }

    strRet += "<b><font size=\"5\" color=\"red\">Toplamlar</font>";
    strRet += "<br/><font size=\"3\" color=\"black\">Toplam Tutar : " + etc_tools.FormatDouble(dblToplamTutar, 2) + " TL</font>";
    strRet += "<br/><font size=\"3\" color=\"black\">Toplam Tahsilat : " + etc_tools.FormatDouble(dblTahsilat, 2) + " TL</font></b>";
    strRet += "<br/>" + etc_tools.convertDataToHtml(strStokTemp, 7, "Stok;Birim;Sevk;İade;Bayat;Bedelsiz;Tutar (TL)", "l;c;r;r;r;r;r", false);

    if (blnDetay == true)
    {
      int intTop;
      int intBas;

      // A single chosen number limits the detail loop to that number. "Hepsi" runs 0 through 10,
      // the same range the spinner offers with "Toplu" and "1".."10".
      if (intSevkNo >= 0)
      {
        intTop = intSevkNo;
        intBas = intSevkNo;
      } else
      {
        intTop = 10;
        intBas = 0;
      }

      // tarih listesi
      ArrayList<String> arrTarih = new ArrayList<String>();
      String strTemp;
      // Collects distinct dd.MM.yyyy days in the order of islemler, which is sorted by Tarih
      // first. Matching below compares these formatted day strings.
      for (Islem islem : islemler.getList())
      {
        strTemp = dateFormat.format(islem.getTarih());

        if (arrTarih.indexOf(strTemp) < 0)
          arrTarih.add(strTemp);
      }

      for (Cari cariItem : Cariler.getList())
      {
        strStokTemp = "";
        // Per-carrier totals restart for each carrier, and strStokTemp is reused here after the
        // totals table has already been written.
        dblCariTutar = 0d;
        dblTahsilat = 0d;

        // A tempCari ID of 0 means every carrier gets a section.
        if (cariItem.getID().longValue() == tempCari.getID().longValue() || tempCari.getID().longValue() == 0)
        {
          for (String strTarih : arrTarih)
          {
            for (int intEvrakNo = intBas; intEvrakNo <= intTop; intEvrakNo++)
            {

              // tahsilat toplam
              for (Islem islem : islemler.getList())
              {
                // Each tahsilat record becomes its own nine-field row with empty stock columns and
                // a negated amount, so a Tutar of 50 appears as -50 in the Tutar column.
                if (islem.getCariID().longValue() == cariItem.getID().longValue())
                  if (islem.getKod().equals("CarHrk210"))
                    if (islem.getKayitTip().equals("Sevkiyat" + intEvrakNo) && dateFormat.format(islem.getTarih()).equals(strTarih))
                    {
                      dblTahsilat += islem.getTutar();

                      strStokTemp += (strStokTemp.equals("") ? "" : ";") + strTarih + ";" + intEvrakNo + ";Tahsilat;;;;;;" + etc_tools.FormatDouble(islem.getTutar() * -1, 2);
                    }
              }

              for (Stok stokItem : stoklar.getList())
              {
                dblSevk = 0d;
                dblIade = 0d;
                dblBayat = 0d;
                dblBedelsiz = 0d;
                dblTutar = 0d;
                // blnDet records whether any record matched, so a stock whose amounts net to zero
                // still gets a row if it had movements.
                boolean blnDet;

                intStkOndalik = etc_tools.PrmStk_MiktarOndalikGetir(DB_Local, stokItem.getBirim(), 2);
                blnDet = false;

                for (Islem islem : islemler.getList())
                {
                  // Checking carrier and stock first skips most records before the date is
                  // formatted.
                  if (islem.getCariID().longValue() != cariItem.getID().longValue()) continue;
                  if (islem.getStokID().longValue() != stokItem.getID().longValue()) continue;

                  if (islem.getKayitTip().equals("Sevkiyat" + intEvrakNo) && dateFormat.format(islem.getTarih()).equals(strTarih))
                  {
                    if (islem.getKod().equals("StkHrk410"))
                    {
                      dblSevk += islem.getMiktar2();
                      dblTutar += islem.getTutar();
                      dblCariTutar += islem.getTutar();

                      blnDet = true;
                    }
                    if (islem.getKod().equals("StkHrk420"))
                    {
                      dblIade += islem.getMiktar2();
                      dblTutar -= islem.getTutar();
                      dblCariTutar -= islem.getTutar();

                      blnDet = true;
                    }

                    if (islem.getKod().equals("StkHrk430"))
                    {
                      dblBayat += islem.getMiktar2();
                      dblTutar += islem.getTutar();
                      dblCariTutar += islem.getTutar();

                      blnDet = true;
                    }

                    if (islem.getKod().equals("StkHrk670"))
                    {
                      dblBedelsiz += islem.getMiktar2();

                      blnDet = true;
                    }
                  }
                }

                if (blnDet == true)
                {
                  // Nine fields per row, matching the nine headers passed to convertDataToHtml.
                  strStokTemp += (strStokTemp.equals("") ? "" : ";") + strTarih + ";" + intEvrakNo + ";";
                  strStokTemp += stokItem.getIsim() + ";" + stokItem.getBirim() + ";";
                  strStokTemp += etc_tools.FormatDouble(dblSevk, intStkOndalik) + ";" + etc_tools.FormatDouble(dblIade, intStkOndalik) + ";";
                  strStokTemp += etc_tools.FormatDouble(dblBayat, intStkOndalik) + ";" + etc_tools.FormatDouble(dblBedelsiz, intStkOndalik) + ";";
                  strStokTemp += etc_tools.FormatDouble(dblTutar, 2);
                }
              }
            }
          }

          // A carrier section, balances included, is written only if it has at least one detail
          // row.
          if (!strStokTemp.equals(""))
          {
            // The balance at the start date and at the end date. Both are shown as absolute
            // values, a debit marked (B) and a credit (A), and a zero balance prints as a formatted 0.
            Double dblDevir = etc_tools.cari_durum_hesapla(DB_Local, cariItem, dateBaslangic, "");
            String strDevir = etc_tools.FormatDouble(0.0, 2);
            if (dblDevir > 0)
              strDevir = etc_tools.FormatDouble(dblDevir, 2) + " (B)";

            if (dblDevir < 0)
              strDevir = etc_tools.FormatDouble(dblDevir * -1, 2) + " (A)";

            Double dblBakiye = etc_tools.cari_durum_hesapla(DB_Local, cariItem, dateBitis, "");
            String strBakiye = etc_tools.FormatDouble(0.0, 2);
            if (dblBakiye > 0)
              strBakiye = etc_tools.FormatDouble(dblBakiye, 2) + " (B)";

            if (dblBakiye < 0)
              strBakiye = etc_tools.FormatDouble(dblBakiye * -1, 2) + " (A)";

            strRet += "<p>";
            strRet += "<b><font size=\"5\" color=\"red\">" + cariItem.getKisaUnvan() + "</font>";
            // The start and end balances share one line, start first.
            strRet += "<br><font size=\"3\" color=\"black\">Devir Bakiye    : " + strDevir + " - " + strBakiye + "</font>";
            strRet += "<br><font size=\"3\" color=\"black\">Toplam Tutar : " + etc_tools.FormatDouble(dblCariTutar, 2) + " TL</font>";
            strRet += "<br><font size=\"3\" color=\"black\">Toplam Tahsilat : " + etc_tools.FormatDouble(dblTahsilat, 2) + " TL</font></b>";

            strRet += "<br>" + etc_tools.convertDataToHtml(strStokTemp, 9, "Tarih;S.No;Stok;Birim;Sevk;İade;Bayat;Bedelsiz;Tutar (TL)", "l;c;l;c;r;r;r;r;r", false);
          }
        }
      }
    }

    DB_Local.close();
    // The collected body is wrapped between getHtmlBody(true) and getHtmlBody(false).
    strRet = etc_tools.getHtmlBody(true) + strRet + etc_tools.getHtmlBody(false);

    return strRet;
  }

}
