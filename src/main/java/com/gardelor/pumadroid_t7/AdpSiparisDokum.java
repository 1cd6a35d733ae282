/*
 * Loads the order lines for one customer, order type, depot, order date and delivery day from the
 * local SQLite database and shows them in an expandable list grouped by stock group name. LoadData
 * clears the shared group list and line map, then fills fresh collections on a background thread
 * and swaps them in when the progress dialog is dismissed. Group rows show the group name. Child
 * rows show stock name, quantity with unit, delivery time, note and selected criteria. The group
 * list and line map are static, so every instance of this adapter reads and clears the same pair.
 */
package com.gardelor.pumadroid_t7;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.gardelor.pumadroid_t7.lib.Cari;
import com.gardelor.pumadroid_t7.lib.DBLocal;
import com.gardelor.pumadroid_t7.lib.Islem;
import com.gardelor.pumadroid_t7.lib.IslemBilgi;
import com.gardelor.pumadroid_t7.lib.IslemBilgiList;
import com.gardelor.pumadroid_t7.lib.IslemList;
import com.gardelor.pumadroid_t7.lib.Stok;
import com.gardelor.pumadroid_t7.lib.StokBirimList;
import com.gardelor.pumadroid_t7.lib.StokKriter;
import com.gardelor.pumadroid_t7.lib.StokKriterList;
import com.gardelor.pumadroid_t7.lib.etc_tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdpSiparisDokum extends BaseExpandableListAdapter
{
    // İlgili stokların grup isimlerini tutuyoruz.
    private static List<String> m_lstStokGurup = new ArrayList<String>();

    // Kalemleri tutuyoruz.
    private static Map<String, List<DatSiparis>> m_mapKalem = new HashMap<String, List<DatSiparis>>();


    private Context m_objContext = null;
    private SimpleDateFormat m_sdfSaat;
  
    public AdpSiparisDokum(Context context)
    {
        super();

        // Formats the delivery time of each child row as hours and minutes; it is built once and
        // reused by getChildView.
        m_sdfSaat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        this.m_objContext = context;
    }

    // Gerekli verileri veritabanından yükler.
    public void LoadData(final String siparisTip, final long lngCariID, final long lngDepoID, final Date dtmSiparis, final Date dtmTeslim)
    {

        // Because both fields are static, clearing them also empties the data of any other
        // instance of this adapter.
        m_lstStokGurup.clear();
        m_mapKalem.clear();

        final String strSiparisTip = siparisTip.toString();

        // The emptied list shows while loading. The loader fills its own collections, which
        // replace the shared ones on the UI thread.
        notifyDataSetChanged();
        final List<String> lstStokGurup = new ArrayList<String>();
        final Map<String, List<DatSiparis>> mapKalem = new HashMap<String, List<DatSiparis>>();

        // Bekletme penceresi açalım
        final ProgressDialog dlgPD = ProgressDialog.show(m_objContext, "Sipariş Döküm", "Yükleniyor..");
        // Not cancelable, so the dialog closes only through the dismiss call at the end of the
        // loader thread, which runs the swap below.
        dlgPD.setCancelable(false);

        dlgPD.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Yükleme bitti. Listeyi yenileyelim
                m_lstStokGurup = lstStokGurup;
                // Both references are swapped before the refresh so the view methods see group
                // names and lists that belong together.
                m_mapKalem = mapKalem;
                notifyDataSetChanged();
            }
        });


        Thread t = new Thread()
        {
            @Override
            public void run()
            {
                // The loader opens its own readable connection and closes it before dismissing the
                // dialog.
                SQLiteDatabase myDb = new DBLocal(m_objContext).getReadableDatabase();

                // Cari bilgisini yükle
                Cari objCari = new Cari();
                objCari.Load(myDb, "ID="+ lngCariID);

                // Elimizdeki filtre ile Islem nesneleri alıyoruz.
                String strSQL = "Kod='"+ strSiparisTip.replace("'", "''") +"' and KayitTip like 'Siparis%' and CariID="+ lngCariID +" and cast(Tarih as text) like '"+ etc_tools.DateToLong(dtmTeslim).toString().substring(0,8) +"%'";

                // Together with the type, customer and delivery-day conditions, this limits rows
                // to one order date and one depot; the delivery day matches any Tarih whose text
                // starts with the first eight characters of DateToLong of the delivery date, and
                // single quotes in the type are doubled to keep the SQL literal intact.
                strSQL = strSQL + " and EvrakTarih="+ etc_tools.DateToLong(dtmSiparis) +" and DepoID="+ lngDepoID;

                // Each returned record becomes one child row, and its StokGurupIsim decides the
                // group.
                IslemList lstIslem = new IslemList(myDb, strSQL, "StokGurupIsim");

                // Verileri oluşturalım
                for(Islem objIslem : lstIslem.getList())
                {
                    // The stock is looked up by the record's stock code; its unit list supplies
                    // the unit object passed to DatSiparis below.
                    Stok objStok = new Stok(myDb, objIslem.getStokKod());

                    // Stok ile ilgili birim listesi yükleniyor.
                    StokBirimList lstSB = etc_tools.stok_birimler(myDb, objStok);


                    // Girilmiş miktar ondalık değerlerini alalım
                    int intOndalik1 = etc_tools.PrmStk_MiktarOndalikGetir(myDb, objIslem.getBirim1(), 2);
                    // Decimal counts for the record's two units; the row uses the first when it
                    // formats Miktar1.
                    int intOndalik2 = etc_tools.PrmStk_MiktarOndalikGetir(myDb, objIslem.getBirim2(), 2);

                    // Each group name is added once, in the order first met, so a name seen in
                    // records 1 and 5 yields one group.
                    if(lstStokGurup.indexOf(objIslem.getStokGurupIsim()) < 0)
                    {
                        lstStokGurup.add(objIslem.getStokGurupIsim());
                    }

                    // Dizi kaydı yoksa ekleyelim
                    if(!mapKalem.containsKey(objIslem.getStokGurupIsim()))
                    {
                        // Created together with the group name above, which keeps the rule that
                        // every name in lstStokGurup has a list in mapKalem.
                        mapKalem.put(objIslem.getStokGurupIsim(), new ArrayList<DatSiparis>());
                    }

                    // Siparişi oluştur
                    DatSiparis objSiparis = new DatSiparis(objCari, objStok, lstSB.get(objStok.getKod(), objIslem.getBirim1()), objIslem.getTarih());
                    // The unit is the entry in the stock's units that matches Birim1, and the
                    // record's Tarih becomes the delivery time shown in the row.
                    objSiparis.setOndalik1(intOndalik1);
                    objSiparis.setOndalik2(intOndalik2);
                    objSiparis.setRef(objIslem.getReferans());
                    objSiparis.setEntegre(objIslem.getEntegrasyon());
                    objSiparis.setMiktar1(objIslem.getMiktar1());
                    objSiparis.setFiyat(objIslem.getFiyat());
                    objSiparis.setHesapBirim2(objIslem.getHesapBirim2());
                    objSiparis.setAciklama(objIslem.getAciklama());

                    // Stoğa ait kriterler
                    StokKriterList lstSK = new StokKriterList(myDb, "StokID="+ objStok.getID(), "GurupNo,KriterNo");

                    // İşleme ait kriterler
                    IslemBilgiList lstIB = new IslemBilgiList(myDb, "IslemReferans='"+ String.valueOf(objIslem.getReferans()).replace("'", "''") +"' and BilgiTip='StokKriter'", "BilgiNo");

                    // Seçili durumları işleyelim
                    for(StokKriter objStokKriter : lstSK.getList())
                    {
                        // A criterion is selected when any of the record's StokKriter info values
                        // equals its text. Every criterion of the stock is set, true or false:
                        // criteria A, B and C with info values {B} set A false, B true and C
                        // false.
                        boolean blnSecili = false;

                        for(IslemBilgi objIslemKriter : lstIB.getList())
                        {
                            if(objIslemKriter.getBilgiDeger().equals(objStokKriter.getKriter()))
                            {
                                blnSecili = true;
                            }
                        }

                        objSiparis.setKriter(objStokKriter.getKriter(), blnSecili);
                    }

                    // The list exists because it was created earlier in this iteration if it was
                    // missing.
                    mapKalem.get(objIslem.getStokGurupIsim()).add(objSiparis);
                }

                // Closed before dismiss, so the connection is released before the UI refresh runs.
                myDb.close();

                // Beklemeyi sonlandıralım. Listener tetiklenecek..
                dlgPD.dismiss();
            }
        };

        // Thread'i ateşle
        t.start();

    }

    /*
  	 * (non-Javadoc)
  	 * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean, android.view.View, android.view.ViewGroup)
  	 */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // Reuses the recycled group row when one is given and inflates one only when it is not.
        if(convertView == null)
        {
            LayoutInflater infalInflater = (LayoutInflater) this.m_objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.grp_stokgurup, null);
        }

        TextView tvStokGurup = convertView.findViewById(R.id.lblStokGurup);
        // groupPosition indexes m_lstStokGurup directly, so it must stay below getGroupCount.
        tvStokGurup.setText(m_lstStokGurup.get(groupPosition));

        return convertView;
    }

    /*
	 * (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean, android.view.View, android.view.ViewGroup)
	 */
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        if(convertView == null)
        {
            LayoutInflater infalInflater = (LayoutInflater) this.m_objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.row_siparisdokum, null);
        }

        TextView tvSDStok = convertView.findViewById(R.id.lblStok);
        TextView tvSDMiktar = convertView.findViewById(R.id.lblMiktar);
        TextView tvSDTeslimZamani = convertView.findViewById(R.id.lblTeslimZamani);
        TextView tvSDAciklama = convertView.findViewById(R.id.lblAciklama);
        TextView tvSDKriterler = convertView.findViewById(R.id.lblKriter);

        // Pozisyon renklendirme
        int intBackColor = Color.parseColor("#EEEEFF");
        // Even positions get one background and odd positions the other: children 0 and 2 share a
        // color and child 1 differs. Counting restarts in each group.
        if(childPosition % 2 != 0)
        {
            intBackColor = Color.parseColor("#EEFBEE");
        }
        convertView.setBackgroundColor(intBackColor);


        // Siparişi alalım
        final DatSiparis objSiparis = (DatSiparis) getChild(groupPosition, childPosition);

        // Bilgileri yerleştirelim
        tvSDStok.setText(objSiparis.getStok().getIsim());
        // Shows Miktar1 formatted to the first unit's decimal count, followed by a space and the
        // unit name.
        tvSDMiktar.setText(etc_tools.FormatDouble(objSiparis.getMiktar1(), objSiparis.getOndalik1()) +" "+ objSiparis.getBirim().getBirim());
        tvSDTeslimZamani.setText("Saat "+ m_sdfSaat.format(objSiparis.getTeslimZamani()));
        tvSDAciklama.setText("Açıklama : "+ objSiparis.getAciklama());

        // Kriter listesi
        String strKList = "";
        // Joins the selected criteria with commas, so A and C give "Kriterler : A, C"; with none,
        // only the label remains.
        for(String strKriter : objSiparis.getSeciliKriterListe())
        {

            // Önceki varsa araya virgül ekleyelim
            if(!strKList.equals(""))
            {
                strKList = strKList + ", ";
            }

            strKList = strKList + strKriter.toString();
        }
        tvSDKriterler.setText("Kriterler : " + strKList);

        return convertView;
    }

    /**
     * Bulunulan gruptaki çocuk kayıt sayısını bildirir.
     * @param groupPosition Grup indisi
     * @return Çocukların sayısı.
     */
    @Override
    public int getChildrenCount(int groupPosition)
    {
        // Group ıd ile çocuğun objesini yakala
        String strStokGurup = m_lstStokGurup.get(groupPosition);

        // Relies on a list existing for every group name; LoadData creates the name and its list
        // together.
        return m_mapKalem.get(strStokGurup).size();
    }

    /*
 	 * (non-Javadoc)
 	 * @see android.widget.ExpandableListAdapter#getGroup(int)
 	 */
    @Override
    public Object getGroup(int groupPosition)
    {
        return m_lstStokGurup.get(groupPosition);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getChild(int, int)
     */
    @Override
    public Object getChild(int groupPosition, int childPosition)
    {

        // Group ıd ile çocuğun objesini yakala
        String strStokGurup = m_lstStokGurup.get(groupPosition);

        return m_mapKalem.get(strStokGurup).get(childPosition);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroupId(int)
     */
    @Override
    public long getGroupId(int groupPosition)
    {
        // The group ID is the position itself, so it changes when groups change order.
        return groupPosition;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getChildId(int, int)
     */
    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Önceki gruplardaki çocuk sayısı + gruptaki sıra
        long X = 0;

        for(int i = 0; i < groupPosition; i++)
        {
            // Adds the sizes of all earlier groups. With groups of 3 and 2 children, child 0 of
            // group 1 gets 3 + 1 = 4, so IDs run from 1 without gaps across groups.
            X = X + m_mapKalem.get(m_lstStokGurup.get(i)).size();
        }

        return X + (childPosition + 1);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.BaseExpandableListAdapter#hasStableIds()
     */
    @Override
    public boolean hasStableIds()
    {
        // IDs are positional, so they are reported as unstable across data changes.
        return false;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Rows only display data and cannot be selected.
        return false;
    }

    @Override
    public int getGroupCount()
    {
        // Zero until the loader's collections are swapped in.
        return m_lstStokGurup.size();
    }

}
