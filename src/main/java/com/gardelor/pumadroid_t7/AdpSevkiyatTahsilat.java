package com.gardelor.pumadroid_t7;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gardelor.pumadroid_t7.lib.DlgEvrakSNo;
import com.gardelor.pumadroid_t7.lib.DlgNumeric;
import com.gardelor.pumadroid_t7.lib.etc_tools;

import java.util.ArrayList;

public class AdpSevkiyatTahsilat extends ArrayAdapter<DatSevkiyatTahsilat>
{
    //region Alanlar
    private Context m_objContext = null; // Aktif context
    private ArrayList<DatSevkiyatTahsilat> m_lstData = new ArrayList<>(); // Aktif liste
    private boolean m_blnMakbuzSNo = false; // Makbuz seri no atama
    /**
     * -1 means no particular row. It is set to the edited row just before notifyDataSetChanged and
     * reset in every getView, so the listener receives a real index only for edits made through
     * this adapter's dialogs.
     */
    private int m_intPos = -1; // Change listener için adapterin kendisinde değiştirdiği pozisyon
    //endregion

    //region Event tanımları
    // Veri değişikliği event'i
    public interface AdpSevkiyatTahsilatListener
    {
        void onDataChanged(int intPos); // Değişen index gönderilir
    }
    private AdpSevkiyatTahsilatListener m_objListener = null;
    //endregion

    //region Constructor
    /**
     * Ctor - Listeyi dışarıdan alarak çalışan adapterdır.
     * @param context Aktif context
     * @param data Liste
     */
    public AdpSevkiyatTahsilat(Context context, ArrayList<DatSevkiyatTahsilat> data)
    {
        // The caller's list is used directly, so edits here change the caller's objects, and the
        // caller's later changes to the list show here.
        super(context, 0, data);
        m_blnMakbuzSNo = false;
        m_objContext = context;
        m_lstData = data; // Listeyi al
    }
    //endregion

    //region Fonksiyonlar
    /**
     * Makbuz seri numarası atanabilir mi ?
     * @param blnMakbuzSNo True = Atanabilir
     */
    public void setMakbuzSNo(boolean blnMakbuzSNo)
    {
        m_blnMakbuzSNo = blnMakbuzSNo;
    }

    /**
     * Event için listener ayarlar
     * @param objListener Listener
     */
    public void setAdpSevkiyatTahsilatListener(AdpSevkiyatTahsilatListener objListener)
    {
        m_objListener = objListener;
    }

    /**
     * Toplam Tahsilat tutarını hesaplar
     * @return Tutar
     */
    public double getToplamTutar()
    {
        // An empty list gives 0.
        double dblToplam = 0d;

        for (DatSevkiyatTahsilat objTahsilat : m_lstData)
        {
            dblToplam += objTahsilat.getTutar();
        }

        return dblToplam;
    }
    //endregion

    //region Dataset içindeki herhangi bir değişiklikte bu event çağrılır
    @Override
    public void notifyDataSetChanged()
    {
        // The base refresh runs before the listener is told. Notifications coming from anywhere
        // else normally carry -1.
        super.notifyDataSetChanged();

        if(m_objListener != null)
        {
            // Değişikliğin yapıldığı indexi listener'a ilet
            m_objListener.onDataChanged(m_intPos);
        }
    }
    //endregion

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent)
    {
        View objRow = convertView;

        if (objRow == null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            objRow = inflater.inflate(R.layout.row_sevkiyat_tahsilat, null);
        }

        // Textlerin referanslarını al
        TextView txtCariKisaUnvan = objRow.findViewById(R.id.lblSTCariKisaUnvan);
        TextView txtCariBakiye = objRow.findViewById(R.id.lblSTCariBakiye);
        TextView txtMakbuzSNo = objRow.findViewById(R.id.lblSTMakbuzSNo);
        TextView txtTahsilat = objRow.findViewById(R.id.lblSTTahsilat);

        // Arkaplan rengini ayarla
        int intRenk = Color.parseColor("#EEEEFF"); // Tek sıralar için

        if ((pos % 2) != 0) {
            // Çift ise açık yeşil boyama
            intRenk = Color.parseColor("#EEFBEE");
        }

        // Textler için arka plan rengini uygula
        txtCariKisaUnvan.setBackgroundColor(intRenk);
        txtCariBakiye.setBackgroundColor(intRenk);
        txtMakbuzSNo.setBackgroundColor(intRenk);
        txtTahsilat.setBackgroundColor(intRenk);

        // Değişiklik için bu pozisyonu resetle
        m_intPos = -1;

        // Şu anki data
        final DatSevkiyatTahsilat dat = m_lstData.get(pos);

        // Verileri ekrana işle
        txtCariKisaUnvan.setText(dat.getCariKisaUnvan());
        txtCariBakiye.setText(dat.getBakiyeYazi());
        txtMakbuzSNo.setText(dat.getMakbuzSeriNo());
        txtTahsilat.setText(etc_tools.FormatDouble(dat.getTutar(), 2));

        // Makbuz Seri No için click event'i
        txtMakbuzSNo.setOnClickListener(new View.OnClickListener() {
            // Listeners are reassigned on every bind, so a recycled row always acts on the item
            // captured as dat for this position.
            @Override
            public void onClick(View v)
            {
                // Entegre olmuş veride değişiklik yapamayız
                if(dat.getEntegre()) return; // Çık !...

                // Makbuz seri no girilebilir mi ?
                if(!m_blnMakbuzSNo) return;

                // Numara girme formunu başlat
                final DlgEvrakSNo dlg = new DlgEvrakSNo(m_objContext, "Makbuz");

                // Entegre rows never open this dialog, and neither does any adapter without
                // setMakbuzSNo(true). Only OK stores the number, and the change is reported with
                // this row's index.
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        // OK Tuşuna basılmış mı ?
                        if(dlg.Tamam())
                        {
                            // Seri numarası ata, pozisyonu bildir
                            dat.setMakbuzSeriNo(dlg.EvrakSNo());
                            m_intPos = pos;
                            notifyDataSetChanged();
                        }
                    }
                });

                // Formu göster...
                dlg.show();
            }
        });

        // Tahsilat tutarı için click event'i
        txtTahsilat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Entegre olmuş veride değişiklik yapamayız
                if(dat.getEntegre()) return; // Çık !...

                // Numaric key board çalıştır
                final DlgNumeric dlg = new DlgNumeric(m_objContext, 2);

                // The keypad is opened with 2 decimals for amounts. The listener fires only when
                // the amount actually differs, by exact double comparison, so re-entering the same
                // value sends no event.
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        // OK Tuşuna basılmış mı ?
                        if(dlg.m_blnOK)
                        {
                            // Miktarı al
                            double dblTutar = dlg.getNumber(0d);

                            // Değişiklik oldu mu ?
                            if (dblTutar != dat.getTutar())
                            {
                                // Değişiklik oldu, sonucu ata ve pozisyonu listener'a bildir
                                dat.setTutar(dblTutar);

                                // Tutar 0 ise makbuz seri numarasını da temizle
                                if (dblTutar <= 0)
                                {
                                    // An amount of zero or less drops the receipt serial number as
                                    // well.
                                    dat.setMakbuzSeriNo("");
                                }

                                m_intPos = pos;
                                notifyDataSetChanged();
                            }
                        }
                    }
                });

                // Formu göster...
                dlg.show();
            }
        });

        return objRow;
    }
}
