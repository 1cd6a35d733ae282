/*
 * Shows every stock, grouped by stock group name, with four transfer amounts for one date and
 * depot: fresh in, fresh out, stale in and stale out. A background thread sums the matching
 * StokTransfer records per stock into fresh collections, and these replace the static ones when
 * the progress dialog is dismissed. Tapping an amount opens a numeric dialog. A changed value goes
 * to Kaydet, which deletes that stock's records and writes one record per positive amount, then
 * notifies the listener. When any loaded record is integrated, editing is turned off for every
 * row.
 */
package com.gardelor.pumadroid_t7;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.gardelor.pumadroid_t7.lib.DBLocal;
import com.gardelor.pumadroid_t7.lib.Depo;
import com.gardelor.pumadroid_t7.lib.DlgNumeric;
import com.gardelor.pumadroid_t7.lib.Islem;
import com.gardelor.pumadroid_t7.lib.IslemList;
import com.gardelor.pumadroid_t7.lib.Stok;
import com.gardelor.pumadroid_t7.lib.StokList;
import com.gardelor.pumadroid_t7.lib.etc_tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdpStokTransfer extends BaseExpandableListAdapter
{
    // İlgili stokların grup isimlerini tutuyoruz.
    private static List<String> m_lstStokGurup = new ArrayList<String>();

    // Kalemleri tutuyoruz.
    private static Map<String, List<DatStokTransfer>> m_mapKalem = new HashMap<String, List<DatStokTransfer>>();

    private Context m_objContext = null;
    /**
     * Date and depot of the loaded view. Kaydet and IslemOlustur reuse them, so LoadData must have
     * run with valid values before any save.
     */
    private Date m_dtmTarihSaat = null;
    /**
     * Set by the loader when any record of any stock is integrated; getChildView then turns off
     * editing for all rows, not only for that stock.
     */
    private boolean m_blnEntegrasyon = false; // Girilmiş kayıt varsa düzenlemeye izin verilmiyor
    /**
     * Written to every record that IslemOlustur creates.
     */
    private long m_lngKullaniciID = 0;
    private Depo m_objDepo = null;

    /**
     * Optional; Kaydet calls it after each save when it is set.
     */
    private AdpStokTransferListener m_objListener = null;

    public AdpStokTransfer(Context context)
    {
        super();
        this.m_objContext = context;
    }

    /**
     * Replaces any previous listener; passing null turns notifications off.
     */
    public void setAdpStokTransferListener(AdpStokTransferListener objListener)
    {
        this.m_objListener = objListener;
    }

    // Gerekli verileri veritabanından yükler.
    public void LoadData(final Date dtmTarihSaat, final Depo objDepo, final long lngKullaniciID)
    {
        // Cleared before validation, so an invalid call still shows an empty list.
        m_lstStokGurup.clear();
        m_mapKalem.clear();

        // Tarih saat bilgisi
        m_dtmTarihSaat = dtmTarihSaat;

        m_objDepo = objDepo;
        // Reset here; the loader sets it again if it finds an integrated record.
        m_blnEntegrasyon = false;

        m_lngKullaniciID = lngKullaniciID;

        // Listeyi yenileyelim ve cıkalım.
        if(dtmTarihSaat == null || objDepo == null)
        {
            // A missing date or depot refreshes to the empty lists and skips loading.
            this.notifyDataSetChanged();
            return;
        }

        if(objDepo.getID() <= 0)
        {
            // A depot ID of zero or below is treated the same as having no depot.
            this.notifyDataSetChanged();
            return;
        }

        // The emptied list shows while loading. The loader fills its own collections, which
        // replace the shared ones on the UI thread.
        this.notifyDataSetChanged();
        final List<String> lstStokGurup = new ArrayList<String>();
        final Map<String, List<DatStokTransfer>> mapKalem = new HashMap<String, List<DatStokTransfer>>();

        // Bekletme penceresi açalım
        final ProgressDialog dlgPD = ProgressDialog.show(m_objContext, "Stok Transfer", "Yükleniyor..");
        // Not cancelable, so it closes only through dismiss at the end of the loader, which runs
        // the swap.
        dlgPD.setCancelable(false);

        dlgPD.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Yükleme bitti. Listeyi yenileyelim
                m_lstStokGurup = lstStokGurup;
                // Both references are swapped before the refresh so group names and lists match
                // when the view methods read them.
                m_mapKalem = mapKalem;
                notifyDataSetChanged();
            }
        });


        Thread t = new Thread()
        {
            @Override
            public void run()
            {
                // The loader opens its own readable connection and closes it before the dialog is
                // dismissed.
                SQLiteDatabase myDb = new DBLocal(m_objContext).getReadableDatabase();

                // Önce stokların gurup isimlerini çekelim
                Cursor objC = myDb.query(true, "Stok",
                        new String[] { "GurupIsim" },
                        "",
                        null,
                        "",
                        "",
                        "GurupIsim",
                        "");

                // Distinct GurupIsim values from Stok, ordered by name, become the groups: stocks
                // in groups B, A and B give [A, B].
                while(objC.moveToNext())
                {
                    lstStokGurup.add(objC.getString(0));
                }

                // The cursor is closed before the per-group queries reuse the connection.
                objC.close();

                // Verileri oluşturalım
                StokList lstStok = new StokList();

                // Gurupları dolaş
                for(String strGurup : lstStokGurup)
                {
                    // Veri listesini oluştur
                    List<DatStokTransfer> lstStokTransfer = new ArrayList<DatStokTransfer>();

                    // Gruptaki stokları yükle
                    lstStok.Load(myDb, "GurupIsim='" + String.valueOf(strGurup).replace("'", "''") + "'", "Isim");

                    // Bu grupta yer alan stokları ekle
                    for(Stok objStok : lstStok.getList())
                    {
                        // Hesap birim ondalık sayısını
                        int intOndalik = etc_tools.PrmStk_MiktarOndalikGetir(myDb, objStok.getBirim(), 2);

                        // Transfer kayıtlarını bulalım (ilgili kalem, tarih, depo, kaydın olduğu yerdeki tüm stoklar)
                        String strSQL = "KayitTip='StokTransfer' and Tarih=" + etc_tools.DateToLong(m_dtmTarihSaat) + " and DepoID=" + m_objDepo.getID() + " and StokID=" + objStok.getID();
                        // Selects StokTransfer records for this exact date-time, depot and stock,
                        // matching Tarih by equality; Kaydet rebuilds the same filter to find the
                        // records it deletes.
                        IslemList lstIslem = new IslemList(myDb, strSQL, "");

                        // Toplam miktarlrı
                        double dblTTG = 0;
                        // Four running totals of Miktar2: fresh in, fresh out, stale in and stale
                        // out.
                        double dblTTC = 0;
                        double dblBTG = 0;
                        double dblBTC = 0;
                        // Per-stock integration flag, unlike m_blnEntegrasyon, which covers the
                        // whole load.
                        boolean blnIntegration = false;

                        // Elimizdeki kayıtları işleyelim
                        for(Islem objIslem : lstIslem.getList())
                        {
                            // Bu işlemin entegrasyonu var mı?
                            if(objIslem.getEntegrasyon())
                            {
                                // Written from the loader thread before the swap; once the list
                                // refreshes, it affects every row.
                                m_blnEntegrasyon = true;
                                blnIntegration = true;
                            }

                            // Gelen miktarları yükleyelim
                            if(objIslem.getGC().equals("Giris") && objIslem.getBayatStok() == false)
                            {
                                // Records are sorted by GC and BayatStok. Giris records of 5 and 3
                                // that are not stale give a fresh-in total of 8, and a GC other
                                // than Giris or Cikis is counted nowhere.
                                dblTTG = dblTTG + objIslem.getMiktar2();
                            }

                            // Giden miktarları yükleyelim
                            if(objIslem.getGC().equals("Cikis") && objIslem.getBayatStok() == false)
                            {
                                dblTTC = dblTTC + objIslem.getMiktar2();
                            }

                            // Bayat gelen miktarları yükleyelim
                            if(objIslem.getGC().equals("Giris") && objIslem.getBayatStok() == true)
                            {
                                dblBTG = dblBTG + objIslem.getMiktar2();
                            }

                            // Bayat giden miktarları yükleyelim
                            if(objIslem.getGC().equals("Cikis") && objIslem.getBayatStok() == true)
                            {
                                dblBTC = dblBTC + objIslem.getMiktar2();
                            }

                        } // for

                        // Nesneyi oluştur
                        DatStokTransfer objST = new DatStokTransfer(objStok, intOndalik);

                        // Entegrasyon varsa işaretleyelim
                        objST.setEntegre(blnIntegration);

                        // Miktarları yerleştirelim
                        objST.setMiktar(true, true, dblTTG);
                        // The first flag picks fresh (true) or stale and the second picks in
                        // (true) or out, the same order in which IslemOlustur takes them.
                        objST.setMiktar(true, false, dblTTC);
                        objST.setMiktar(false, true, dblBTG);
                        objST.setMiktar(false, false, dblBTC);

                        // Listeye ekleyelim
                        lstStokTransfer.add(objST);

                    }

                    // Stok gurubu listesini yerleştirelim
                    mapKalem.put(strGurup, lstStokTransfer);

                }

                // Closed before dismiss so the connection is released before the refresh.
                myDb.close();

                // Beklemeyi sonlandıralım. Listener tetiklenecek..
                dlgPD.dismiss();
            }
        };

        // Thread'i ateşle
        t.start();
    }

    // Stok transfer
    private void Kaydet(DatStokTransfer objST)
    {
        // Called from the numeric dialog's dismiss handler in getChildView, with a writable
        // connection.
        SQLiteDatabase myDb = new DBLocal(m_objContext).getWritableDatabase();

        // O kalem için ilgili işlemleri komple silip yeniden yazıyoruz.
        // Transfer kayıtlarını bulalım (ilgili kalem, tarih, depo, kaydın olduğu yerdeki tüm stoklar)
        String strSQL = "KayitTip='StokTransfer' and Tarih=" + etc_tools.DateToLong(m_dtmTarihSaat) + " and DepoID=" + m_objDepo.getID() + " and StokID=" + objST.getStok().getID();
        // Uses the same filter as the loader, so the rows deleted are exactly those summed into
        // this stock's totals.
        IslemList lstIslem = new IslemList(myDb, strSQL, "");

        for(Islem objIslem : lstIslem.getList())
        {
            // Existing records are removed first and the totals are written back as new records,
            // so repeated saves do not pile up rows.
            objIslem.Delete(myDb);
        }

        // Miktarlar
        double dblTTG = objST.getMiktar(true, true);
        double dblTTC = objST.getMiktar(true, false);
        double dblBTG = objST.getMiktar(false, true);
        double dblBTC = objST.getMiktar(false, false);

        // Taze Gelen
        if(dblTTG > 0)
        {
            // Fresh in of 10 with the other amounts at 0 writes one Giris record with BayatStok
            // false and both quantities set to 10.
            IslemOlustur(myDb, objST.getStok(), true, true, dblTTG);
        }

        // Taze Giden
        if(dblTTC > 0)
        {
            IslemOlustur(myDb, objST.getStok(), true, false, dblTTC);
        }

        // Bayat Gelen
        if(dblBTG > 0)
        {
            IslemOlustur(myDb, objST.getStok(), false, true, dblBTG);
        }

        // Bayat Giden
        if(dblBTC > 0)
        {
            IslemOlustur(myDb, objST.getStok(), false, false, dblBTC);
        }

        // Closed before the listener runs.
        myDb.close();

        // Listener varsa tetikle
        if(m_objListener != null)
        {
            // Tells the owner a save happened; the caller in getChildView refreshes the list
            // itself.
            m_objListener.onKayit();
        }
    }

    /**
     * Writes one StokTransfer record for a stock and one category, using the stored date, depot
     * and user; blnTaze false marks the record stale, and blnGelen picks Giris or Cikis.
     */
    private void IslemOlustur(SQLiteDatabase sqlDB, Stok objStok, boolean blnTaze, boolean blnGelen, double dblMiktar)
    {
        // İşlem için benzersiz bir stringe ihtiyacımız var
        final String strRetVal = etc_tools.GenerateReferans(sqlDB, "Islem", "Referans");

        // Without a generated reference, nothing is written and the method returns without telling
        // the caller.
        if (strRetVal.equals("")) return;

        // O halde işlemi oluşturalım.
        Islem objIslem = new Islem(sqlDB, strRetVal);;

        // Temel ayarlar
        objIslem.setKod("StkHrk690");
        objIslem.setIsim("Transfer");
        // Tarih gets the full stored date-time, which the loader later matches by equality.
        objIslem.setTarih(m_dtmTarihSaat);

        // Depo Bilgileri
        objIslem.setDepoID(m_objDepo.getID());
        objIslem.setDepoKod(m_objDepo.getKod());
        objIslem.setDepoIsim(m_objDepo.getIsim());

        // Stok bilgileri
        objIslem.setStokGurupID(objStok.getGurupID());
        objIslem.setStokGurupKod(objStok.getGurupKod());
        objIslem.setStokGurupIsim(objStok.getGurupIsim());

        objIslem.setStokID(objStok.getID());
        objIslem.setStokKod(objStok.getKod());
        objIslem.setStokIsim(objStok.getIsim());

        // Rakam ve miktar bilgisi
        objIslem.setGC(blnGelen ? "Giris" : "Cikis");
        objIslem.setBayatStok(!blnTaze); // Taze ise bayat stok FALSE olmalı
        // Both quantity pairs use the same amount and the stock's own unit, so Miktar2, which the
        // loader sums, equals the entered value.
        objIslem.setMiktar1(dblMiktar);
        objIslem.setBirim1(objStok.getBirim());
        objIslem.setMiktar2(dblMiktar);
        objIslem.setBirim2(objStok.getBirim());

        // Kayıt tipi
        objIslem.setKayitTip("StokTransfer");

        // Kullanıcı ID
        objIslem.setKullaniciID(this.m_lngKullaniciID);

        // Kaydedelim
        objIslem.Save(sqlDB);

    }

    /*
  	 * (non-Javadoc)
  	 * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean, android.view.View, android.view.ViewGroup)
  	 */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // Inflates the group row only when no recycled view is given.
        if(convertView == null)
        {
            LayoutInflater infalInflater = (LayoutInflater) this.m_objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.grp_stokgurup, null);
        }

        TextView tvStokGurup = convertView.findViewById(R.id.lblStokGurup);
        // groupPosition indexes m_lstStokGurup directly.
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
            convertView = infalInflater.inflate(R.layout.row_stok_transfer, null);
        }

        final TextView lblSTUrunKod = convertView.findViewById(R.id.lblSTUrunKod);
        final TextView lblSTBirim = convertView.findViewById(R.id.lblSTBirim);
        final TextView lblSTTG = convertView.findViewById(R.id.lblSTTG);
        final TextView lblSTTC = convertView.findViewById(R.id.lblSTTC);
        final TextView lblSTBG = convertView.findViewById(R.id.lblSTBG);
        final TextView lblSTBC = convertView.findViewById(R.id.lblSTBC);

        // Pozisyon renklendirme
        int intBackColor = Color.parseColor("#EEEEFF");
        // Even children get one background and odd children the other; only the six labels are
        // colored, not the row itself.
        if(childPosition % 2 != 0)
        {
            intBackColor = Color.parseColor("#EEFBEE");
        }

        lblSTUrunKod.setBackgroundColor(intBackColor);
        lblSTBirim.setBackgroundColor(intBackColor);
        lblSTTG.setBackgroundColor(intBackColor);
        lblSTTC.setBackgroundColor(intBackColor);
        lblSTBG.setBackgroundColor(intBackColor);
        lblSTBC.setBackgroundColor(intBackColor);

        // Kaydı alalım
        final DatStokTransfer dat = (DatStokTransfer) getChild(groupPosition, childPosition);

        // Verileri yükleyelim
        lblSTUrunKod.setText(dat.getStok().getKod());
        // The stock's code and unit, then the four totals, each formatted to the row's decimal
        // count.
        lblSTBirim.setText(dat.getStok().getBirim());
        lblSTTG.setText(etc_tools.FormatDouble(dat.getMiktar(true, true), dat.getOndalik()));
        lblSTTC.setText(etc_tools.FormatDouble(dat.getMiktar(true, false), dat.getOndalik()));
        lblSTBG.setText(etc_tools.FormatDouble(dat.getMiktar(false, true), dat.getOndalik()));
        lblSTBC.setText(etc_tools.FormatDouble(dat.getMiktar(false, false), dat.getOndalik()));

        // One listener serves all four amount labels and tells them apart by the resource entry
        // name of the clicked view, so the layout IDs must keep these names.
        View.OnClickListener objListener = new View.OnClickListener()
        {
            @Override
            public void onClick(final View v) {

                // Tapping the fresh-out label gives lblSTTC, which picks both the dialog title and
                // the amount to change.
                final String strLblName = m_objContext.getResources().getResourceEntryName(v.getId());

                final DlgNumeric objDN = new DlgNumeric(m_objContext, dat.getOndalik(), false);

                objDN.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        // The value is applied only when the dialog reports OK.
                        if(objDN.m_blnOK)
                        {
                            double dblNewNumber = objDN.getNumber(0d);
                            boolean blnMiktarDegisti = false;

                            // Taze Gelen
                            if(strLblName.equals("lblSTTG"))
                            {
                                // Compared with the current amount, so an unchanged entry causes
                                // no save.
                                if(dat.getMiktar(true, true) != dblNewNumber)
                                {
                                    dat.setMiktar(true, true, dblNewNumber);
                                    blnMiktarDegisti = true;
                                }

                            }

                            // Taze Giden
                            if(strLblName.equals("lblSTTC"))
                            {
                                if(dat.getMiktar(true, false) != dblNewNumber)
                                {
                                    dat.setMiktar(true, false, dblNewNumber);
                                    blnMiktarDegisti = true;
                                }
                            }

                            // Bayat Gelen
                            if(strLblName.equals("lblSTBG"))
                            {
                                if(dat.getMiktar(false, true) != dblNewNumber)
                                {
                                    dat.setMiktar(false, true, dblNewNumber);
                                    blnMiktarDegisti = true;
                                }
                            }

                            // Bayat Giden
                            if(strLblName.equals("lblSTBC"))
                            {
                                if(dat.getMiktar(false, false) != dblNewNumber)
                                {
                                    dat.setMiktar(false, false, dblNewNumber);
                                    blnMiktarDegisti = true;
                                }

                            }

                            // Eğer bir şey değiştiyse
                            if(blnMiktarDegisti)
                            {
                                // Değeri kaydedelim ve listeyi yeniden sunalım
                                Kaydet(dat);
                                // dat is the same object held in m_mapKalem, so the refresh shows
                                // the new value without a reload.
                                notifyDataSetChanged();
                            }

                        }

                    }
                });

                // Başlık başı
                if(strLblName.equals("lblSTTG"))
                {
                    // The title follows the tapped label: fresh in, fresh out, stale in or stale
                    // out.
                    objDN.setTitle("Taze Giriş");
                }

                if(strLblName.equals("lblSTTC"))
                {
                    objDN.setTitle("Taze Çıkış");
                }

                if(strLblName.equals("lblSTBG"))
                {
                    objDN.setTitle("Bayat Giriş");
                }

                if(strLblName.equals("lblSTBC"))
                {
                    objDN.setTitle("Bayat Çıkış");
                }

                // The dismiss handler above runs however the dialog closes, but only an OK close
                // changes anything.
                objDN.show();

            }
        };

        // Entegrasyon varsa düzenlemeye izin yok; yeniden kullanılan view'dan kalan listener'ları temizleyelim
        if(m_blnEntegrasyon || dat.getEntegre())
        {
            lblSTTG.setOnClickListener(null);
            lblSTTC.setOnClickListener(null);
            lblSTBG.setOnClickListener(null);
            lblSTBC.setOnClickListener(null);
            return convertView;
        }

        // Click listener
        lblSTTG.setOnClickListener(objListener);
        lblSTTC.setOnClickListener(objListener);
        lblSTBG.setOnClickListener(objListener);
        lblSTBC.setOnClickListener(objListener);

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

        // Every group has a list, possibly empty, because the loader puts one in for each name.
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

        // Returns the same DatStokTransfer held in the map, so edits on it change the stored data.
        return m_mapKalem.get(strStokGurup).get(childPosition);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroupId(int)
     */
    @Override
    public long getGroupId(int groupPosition)
    {
        // The group ID is the ID of the group's first stock, read through getChild with child 0.
        DatStokTransfer dat = (DatStokTransfer) getChild(groupPosition, 0);

        return dat.getStok().getID();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getChildId(int, int)
     */
    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        DatStokTransfer dat = (DatStokTransfer) getChild(groupPosition, childPosition);

        // The stock's ID; each stock has one GurupIsim, so it appears in only one group.
        return dat.getStok().getID();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.BaseExpandableListAdapter#hasStableIds()
     */
    @Override
    public boolean hasStableIds()
    {
        // Returns false, so the list does not rely on these IDs across data changes.
        return false;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Rows are not selectable; editing goes through the label click listeners.
        return false;
    }

    @Override
    public int getGroupCount()
    {
        // Zero until the loader's group list is swapped in, and also after a LoadData call with
        // invalid input.
        return m_lstStokGurup.size();
    }

    // Dışarıdan tetiklenecek olayları bu arayüz ile iletelim
    public interface AdpStokTransferListener
    {
        // Kayıt olduğunda
        void onKayit();
    }

}
