package com.gardelor.pumadroid_t7;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.gardelor.pumadroid_t7.lib.etc_tools;

import java.util.Date;

public class AdpSevkiyatMasraf extends ArrayAdapter<Islem>
{
    //region Sevkiyat masraflarını saklamak için temel data alanı
    private static IslemList m_lstData = new IslemList();
    //endregion

    //region Alanlar
    private Context m_objContext = null; // Aktif context
    //endregion

    //region Fonksiyonlar
    /**
     * Ctor
     * @param context Aktif context
     */
    public AdpSevkiyatMasraf(Context context)
    {
        // The static list is shared by all instances, and its inner list backs this adapter, so
        // LoadData fills what is displayed.
        super(context, 0, m_lstData.getList());

        m_objContext = context;
    }

    /**
     * Dataları yükler
     *
     * @param dtmTarih Tarih
     * @param intSevkNo Sevk no
     */
    public void LoadData(final Date dtmTarih, final int intSevkNo)
    {
        m_lstData.clear();
        notifyDataSetChanged();

        // The worker loads into its own list; the rows reach the adapter on the UI thread.
        final IslemList lstData = new IslemList();

        // Bekleme formu
        final ProgressDialog dlgPD = ProgressDialog.show(m_objContext, "Sevkiyat Masrafları", "Lütfen bekleyiniz..", true);
        // The user cannot cancel the dialog, so only the worker thread dismisses it, and only
        // after the load has finished.
        dlgPD.setCancelable(false);

        // The dismiss listener is delivered on the thread that created the dialog, so the adapter
        // is filled and refreshed there rather than from the worker thread.
        dlgPD.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                m_lstData.getList().addAll(lstData.getList());
                notifyDataSetChanged();
            }
        });

        // Thread başlat
        Thread objThread = new Thread(){
            @Override
            public void run() {
                // Temel değişkenler
                SQLiteDatabase objLocalDB = (new DBLocal(m_objContext)).getReadableDatabase();

                // Sorgu cümlesi oluştur
                String strWhere = "Kod='CarHrk220' and Tarih=" + etc_tools.DateToLong(dtmTarih) + " and KayitTip='Sevkiyat" + intSevkNo +
                        "' and MasrafMerkeziID>0 and MasrafID>0";

                // The filter keeps code CarHrk220 and the given day as a long from DateToLong.
                // KayitTip is built from the sevk no, so 7 gives 'Sevkiyat7'. Only rows with both
                // a cost centre and a cost ID above 0 are kept, sorted by cost centre name, then
                // cost name.
                lstData.Load(objLocalDB, strWhere, "MasrafMerkeziIsim,MasrafIsim");

                // Kapat...
                objLocalDB.close();

                // Dismissing last triggers the refresh, after the database has been closed.
                dlgPD.dismiss();
            }
        };
        objThread.start();
    }

    /**
     * Belirtilen indexteki elemanı dönderir
     *
     * @param intIndex Index
     * @return Eleman, index geçersizse null
     */
    public Islem getItemData(int intIndex) {
        // A negative or past-the-end index returns null.
        if ((intIndex >= 0) && (intIndex < m_lstData.getList().size())) {
            return m_lstData.get(intIndex);
        } else {
            return null;
        }
    }
    //endregion

    //region Override get view
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View objRow = convertView;

        if (objRow == null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            objRow = inflater.inflate(R.layout.row_sevkiyat_masraf, null);
        }

        // Index hazırla
        final int intIndex = position;

        // Şu anki item
        Islem itmData = getItemData(intIndex);

        // Textlerin referanslarını al
        TextView txtMasMer = objRow.findViewById(R.id.lblSMMasMer);
        TextView txtMasraf = objRow.findViewById(R.id.lblSMMasraf);
        TextView txtTutar = objRow.findViewById(R.id.lblSMTutar);

        // Arkaplan rengini ayarla
        int intRenk = Color.parseColor("#EEEEFF"); // Tek sıralar için

        // Odd positions get green and even positions blue, matching the other row adapters.
        if ((intIndex % 2) != 0) {
            // Çift ise açık yeşil boyama
            intRenk = Color.parseColor("#EEFBEE");
        }

        // Textler için arka plan rengini uygula
        txtMasMer.setBackgroundColor(intRenk);
        txtMasraf.setBackgroundColor(intRenk);
        txtTutar.setBackgroundColor(intRenk);

        // Verileri göster
        txtMasMer.setText(itmData.getMasrafMerkeziIsim());
        txtMasraf.setText(itmData.getMasrafIsim());
        txtTutar.setText(etc_tools.FormatDouble(itmData.getTutar(), 2));

        return objRow;
    }
    //endregion
}
