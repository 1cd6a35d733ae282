package com.gardelor.pumadroid_t7;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.gardelor.pumadroid_t7.lib.DlgNumeric;
import com.gardelor.pumadroid_t7.lib.etc_tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AdpSiparis extends ArrayAdapter<DatSiparis>
{
    // Siparişleri saklamak için temel data alanı
    private static ArrayList<DatSiparis> m_lstData = new ArrayList<>();

    // Alanlar
    private Context m_objContext = null; // Aktif context
    /**
     * This map goes from stock group to its orders. Rows of the current group are copied into the
     * static m_lstData in the same order, so one position indexes both lists. Inserts and removals
     * must hit both lists at the same index to keep them aligned.
     */
    private Map<String, ArrayList<DatSiparis>> m_mapData = new HashMap<>(); // Stok gruplarına göre siparişleri tutan map
    /**
     * This list is supplied by the caller. Refs of previously saved orders removed here are
     * appended to it.
     */
    private ArrayList<String> m_lstSilinenRef = new ArrayList<>(); // Silinen ara ref kayıtları
    /**
     * Delivery times are shown in 24-hour HH:mm.
     */
    private SimpleDateFormat m_sdfSaat = new SimpleDateFormat("HH:mm", Locale.getDefault()); // Saat format
    private String m_strStokGurup = ""; // Şu anki stok gurup

    //region Constructor - Liste ve aktif context alır
    public AdpSiparis(Context context, Map<String, ArrayList<DatSiparis>> mapSiparis, ArrayList<String> lstSilinenRef)
    {
        // The static list is shared by all instances and backs this adapter. setStokGurup refills
        // it.
        super(context, 0, m_lstData);

        m_objContext = context;
        m_mapData = mapSiparis;
        m_lstSilinenRef = lstSilinenRef;
    }
    //endregion

    //region Şu anki stok grubu ayarla - Adapter'in ana event'i
    public void setStokGurup(String strStokGurup)
    {
        // Aktif stok grubunu ayarla
        m_strStokGurup = strStokGurup;

        // Datayı temizle
        m_lstData.clear();

        // Data var mı
        if(m_mapData.containsKey(strStokGurup))
        {
            // Üst data veriyi kopyala
            for (DatSiparis objSiparis : m_mapData.get(strStokGurup))
            {
                // Only references are added, so each row is the same object as its entry in the
                // map. A group missing from the map leaves the list empty.
                m_lstData.add(objSiparis);
            }
        }

        // Listeyi tazele
        notifyDataSetChanged();
    }
    //endregion

    //region Override get view - Adapter'in ana event'i
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View objRow = convertView;

        if (objRow == null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            objRow = inflater.inflate(R.layout.row_siparis, null);
        }

        // Arkaplan rengini ayarla
        int intRenk = Color.parseColor("#EEEEFF"); // Tek sıralar için

        if ((position % 2) != 0)
        {
            // Çift ise açık yeşil boyama
            intRenk = Color.parseColor("#EEFBEE");
        }

        // Arka plan rengini uygula
        objRow.setBackgroundColor(intRenk);

        // Kontrolleri çağır
        TextView txtStok = objRow.findViewById(R.id.lblStok);
        TextView lblMiktar = objRow.findViewById(R.id.lblMiktar);
        TextView lblTeslimZamani = objRow.findViewById(R.id.lblTeslimZamani);
        TextView lblAciklama = objRow.findViewById(R.id.lblAciklama);
        GridView grdKriter = objRow.findViewById(R.id.grdKriter);
        Button btnEkle = objRow.findViewById(R.id.btnEkle);
        Button btnCikar = objRow.findViewById(R.id.btnCikar);

        // Rengini ayarla
        txtStok.setTextColor(Color.parseColor("#9E6E6E"));

        // Şu anki sipariş
        final DatSiparis objSiparis = m_lstData.get(position);

        // Enable/disable
        txtStok.setEnabled(!objSiparis.getEntegre());
        // Enabled state is set on every bind because rows are recycled. Entegre orders are
        // read-only.
        lblMiktar.setEnabled(!objSiparis.getEntegre());
        lblTeslimZamani.setEnabled(!objSiparis.getEntegre());
        lblAciklama.setEnabled(!objSiparis.getEntegre());
        grdKriter.setEnabled(!objSiparis.getEntegre());
        btnEkle.setEnabled(!objSiparis.getEntegre());
        btnCikar.setEnabled(!objSiparis.getEntegre());

        // İlk kaydı öğren
        int intIlk = -1;

        // This finds the first row with the same stock ID and unit. Later rows of that pair get a
        // "> " prefix as extra lines of the same item. For example, if rows 2, 3 and 4 share stock
        // and unit, row 2 shows the plain name and rows 3 and 4 show "> name".
        for (DatSiparis objS : m_lstData)
        {
            // IDs are unboxed with longValue because == on boxed values compares references.
            if((objS.getStok().getID().longValue() == objSiparis.getStok().getID().longValue()) && (objS.getBirim().getBirim().equals(objSiparis.getBirim().getBirim())))
            {
                // Sadece ilk değeri al
                if(intIlk < 0)
                {
                    intIlk = m_lstData.indexOf(objS);
                }
            }
        }

        // İsmi ayarla...
        if(position > intIlk)
        {
            txtStok.setText("> " + objSiparis.getStok().getIsim());
        }
        else
        {
            txtStok.setText(objSiparis.getStok().getIsim());
        }

        // Gerisi...
        lblMiktar.setText(etc_tools.FormatDouble(objSiparis.getMiktar1(), objSiparis.getOndalik1()) + " " + objSiparis.getBirim().getBirim());
        lblTeslimZamani.setText("Saat " + m_sdfSaat.format(objSiparis.getTeslimZamani()));
        lblAciklama.setText("Açıklama : " + objSiparis.getAciklama());

        // Kriter dizayn
        // Kaç tane satır olması gerektiğini hesapla
        // getNumColumns() is AUTO_FIT (-1) until the grid was first laid out (a newly inflated row),
        // so then row_siparis's fixed numColumns, 3, is used.
        int intSatirSayisi = (int) Math.ceil(objSiparis.getKriterListe().size() / (double) (grdKriter.getNumColumns() > 0 ? grdKriter.getNumColumns() : 3));
        // GridView yüksekliğini satır sayısına göre belirle
        ViewGroup.LayoutParams layoutParams = grdKriter.getLayoutParams();
        // Grid height in pixels is made to fit every criteria row. For example, 5 criteria in 3
        // columns gives ceil(5/3) = 2 rows, so 120 px.
        layoutParams.height = intSatirSayisi * 60;
        grdKriter.setLayoutParams(layoutParams);

        // Adapter kur
        final AdpSecim adpKriter = new AdpSecim(m_objContext, objSiparis.getKriterSecimListe(), 10);
        adpKriter.setAktif(!objSiparis.getEntegre());
        grdKriter.setAdapter(adpKriter);
        // A criterion change is written to the map entry at this row's position.
        adpKriter.setAdpSecimListener(new AdpSecim.AdpSecimListener() {
            @Override
            public void onChanged(String strKey , boolean blnValue)
            {
                // Seçimi ata
                m_mapData.get(m_strStokGurup).get(position).setKriter(strKey, blnValue);
            }
        });

        // This adds a line for the same customer, stock, unit and delivery time directly below
        // this row, so it shows with the "> " prefix. The decimal settings and the price are copied,
        // the criteria keys are copied but all left unselected, and the quantity is not copied.
        btnEkle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yeni sipariş oluştur
                DatSiparis objYeni = new DatSiparis(objSiparis.getCari(), objSiparis.getStok(), objSiparis.getBirim(), objSiparis.getTeslimZamani());

                // Ondalıkları ata
                objYeni.setOndalik1(objSiparis.getOndalik1());
                objYeni.setOndalik2(objSiparis.getOndalik2());
                objYeni.setFiyat(objSiparis.getFiyat());
                objYeni.setHesapBirim2(objSiparis.getHesapBirim2());

                // Kriterleri ata
                for (String strKriter : objSiparis.getKriterSecimListe().keySet())
                {
                    objYeni.setKriter(strKriter, false);
                }

                // Listeye ekle
                m_lstData.add(position + 1, objYeni);
                // Using the same index in both lists keeps them aligned. The refresh rebinds the
                // rows, so the positions captured by the listeners are renewed.
                m_mapData.get(m_strStokGurup).add(position + 1, objYeni);

                // Listeyi tazele
                notifyDataSetChanged();
            }
        });

        btnCikar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int intCount = 0;

                // Kaç tane aynı kayıt var ?
                for (DatSiparis obj : m_lstData)
                {
                    if((obj.getStok().getID().longValue() == objSiparis.getStok().getID().longValue()) &&
                            (obj.getBirim().getBirim().equals(objSiparis.getBirim().getBirim())))
                    {
                        intCount++;
                    }
                }

                // The last line of a stock and unit pair is never removed. Only its quantity is
                // zeroed.
                boolean blnSil = intCount > 1;

                // A non-empty Ref marks an order that was already saved, so its Ref is recorded as
                // deleted before the row is dropped from both lists at the same index.
                if(blnSil)
                {
                    // Ref'i boş olmayan siparişin Ref'ini yakala !
                    if(!objSiparis.getRef().equals(""))
                    {
                        // Sipariş daha önce kayıt edilmiş, silinen listeye al
                        m_lstSilinenRef.add(objSiparis.getRef().toString());
                    }

                    // Datalardaki kaydı sil
                    m_lstData.remove(position);
                    m_mapData.get(m_strStokGurup).remove(position);
                    // Listeyi tazele
                    notifyDataSetChanged();
                }
                else
                {
                    // Miktarı sıfırla
                    objSiparis.setMiktar1(0d);
                    // There is no refresh here, so only this row's label is redrawn.
                    m_mapData.get(m_strStokGurup).get(position).setMiktar1(0d);
                    // Ekranda tazele
                    lblMiktar.setText(etc_tools.FormatDouble(0d, objSiparis.getOndalik1()) + " " + objSiparis.getBirim().getBirim());
                }
            }
        });

        lblMiktar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entegre olmuş veride değişiklik yapamayız
                if(objSiparis.getEntegre()) return; // Çık !...

                // Numaric key board çalıştır
                final DlgNumeric dlg = new DlgNumeric(m_objContext, objSiparis.getOndalik1(), false);

                dlg.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // OK Tuşuna basılmış mı ?
                        if(dlg.m_blnOK)
                        {
                            // Miktarı al
                            double dblMiktar = dlg.getNumber(objSiparis.getMiktar1());
                            // Terminalde negatif giriş olmaz !
                            if(dblMiktar < 0) dblMiktar = 0;
                            objSiparis.setMiktar1(dblMiktar);
                            m_mapData.get(m_strStokGurup).get(position).setMiktar1(dblMiktar);
                            // Ekranda tazele
                            lblMiktar.setText(etc_tools.FormatDouble(objSiparis.getMiktar1(), objSiparis.getOndalik1()) + " " +
                                    objSiparis.getBirim().getBirim());
                        }
                    }
                });

                // Formda stok başlığı göster
                dlg.setTitle(m_lstData.get(position).getStok().getIsim());
                // Formu göster...
                dlg.show();
            }
        });

        lblTeslimZamani.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();

                // Only the hour and minute are replaced, so the date part of the delivery time is
                // kept. The picker uses the 24-hour format.
                cal.setTime(objSiparis.getTeslimZamani());

                int intSaat = cal.get(Calendar.HOUR_OF_DAY);
                int intDakika = cal.get(Calendar.MINUTE);

                // Saat seçim formu
                TimePickerDialog tpdSaat = new TimePickerDialog(m_objContext, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int Saat, int Dakika) {
                        cal.set(Calendar.HOUR_OF_DAY, Saat);
                        cal.set(Calendar.MINUTE, Dakika);

                        // Seçilen saati ayarla
                        objSiparis.setTeslimZamani(cal.getTime());
                        m_mapData.get(m_strStokGurup).get(position).setTeslimZamani(cal.getTime());
                        // Ekranda tazele
                        lblTeslimZamani.setText("Saat " + m_sdfSaat.format(objSiparis.getTeslimZamani()));
                    }
                }, intSaat, intDakika, true);

                tpdSaat.show();
            }
        });

        lblAciklama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Data giriş form...
                final EditText edtInput = new EditText(m_objContext);
                InputFilter[] FilterArray = new InputFilter[1];
                // The description is limited to 50 characters.
                FilterArray[0] = new InputFilter.LengthFilter(50);
                edtInput.setFilters(FilterArray);
                // Geçerli değer
                edtInput.setText(m_lstData.get(position).getAciklama());

                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(m_objContext);
                builder.setTitle("Açıklama");
                builder.setView(edtInput);
                builder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Açıklamayı ata
                        objSiparis.setAciklama(edtInput.getText().toString());
                        m_mapData.get(m_strStokGurup).get(position).setAciklama(edtInput.getText().toString());
                        // Ekranda tazele
                        lblAciklama.setText("Açıklama : " + objSiparis.getAciklama());
                    }
                });

                // Formu göster...
                builder.show();
            }
        });

        return objRow;
    }
    //endregion
}
