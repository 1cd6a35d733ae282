package com.gardelor.pumadroid_t7.lib;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.gardelor.pumadroid_t7.R;
import com.gardelor.pumadroid_t7.adp.AdpListe;

import java.util.ArrayList;

/**
 * Shows a filterable customer list. After the dialog closes, SecimCari holds the chosen Cari and
 * SecimInd its position in the full list, or null and -1 if nothing was picked.
 */
public class DlgCariSecim extends Dialog {
	
	/**
	 * Dialogun ebeveynini bildirir
	 */
	private Context objContext = null;
	
	/**
	 * Geçici filtre değişkeni
	 */
	private String strFiltre = "";

	// Dialog ekran input alanlarının nesneleri
	private EditText txtFiltre = null;
	private ListView lsvCari = null;
	
	private CariList lstCari = null;
	/**
	 * Rebuilt on every filter change. Its order matches the adapter's rows, so a click position
	 * indexes it directly.
	 */
	private CariList lstFiltre = null;
	
	public int SecimInd = -1;
	public Cari SecimCari = null;

	// Kurucu metod
	public DlgCariSecim(final Context context, String strTitle, final CariList lst_Cari) {

		// Parent nesneye mesajı yolla
		super(context);

		// Başlık
		setTitle(strTitle);

		// Layout dosyasını kullan
		setContentView(R.layout.dlg_carisecim);

		objContext = context;
		lstCari = lst_Cari;
		
		txtFiltre = (EditText) findViewById(R.id.txtFiltre);
		lsvCari = (ListView) findViewById(R.id.lsvCari);
		
		lsvCari.requestFocus();

		// TxtFiltre Textbox'a event ekleyelim
		txtFiltre.addTextChangedListener(new TextWatcher() {

			// The filter and the compared fields both pass through etc_tools.TR2ENUpper, so
			// matching ignores case in the same form.
			public void afterTextChanged(Editable s) {
				// Filtreyi güncelle
				strFiltre = etc_tools.TR2ENUpper(s.toString());

				// Listeyi süz
				Listele();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});

		// Listeye event ekle
		lsvCari.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long l) {

				if (position < 0)
					return;

				SecimInd = -1;
				SecimCari = lstFiltre.get(position);
				
				// Seçim bulundu mu
				// -----------------
				
				if (SecimCari != null)
					SecimInd = lstCari.indexOf(SecimCari.getKod());	
				
				// Seçim yapıldı, dialogu kapat
				dismiss();
			}
		});

		// Listeyi yükle
		Listele();
	}

	// Listeyi süz
	// ------------
	public void Listele()
	{
		
		// Eğer bir liste göndermediyse
		if (lstCari == null)
				return;
				
		// Listeyi oluştur
		// ----------------							
		if (lstFiltre == null)
			lstFiltre = new CariList(); 
		else
			lstFiltre.clear();
		
		// Array yaratalım
		final ArrayList<String> lstIsim = new ArrayList<String>();
	
		
		// Filtreleme ayrı bir thread'de yapılır, sonuç beklenir
		// ------------------------------------
		
		Thread objThrd = new Thread() 
		{
			public void run() 
			{		
				// Şimdi listeyi dolaşalım
				for (Cari objCur : lstCari.getList()) {	
					
					if (CariEkle(objCur))
					{
						lstFiltre.add(objCur);
						lstIsim.add(objCur.getKisaUnvan().toString()); // Ekle
					}		
				}
			}
		};

	
		// Thread'i başlatalım
		objThrd.start();


		// Thread'deki işlemin bitmesini bekleyelim
        try { 
            // join blocks until filtering ends, so lstFiltre and lstIsim are complete before the
            // adapter is built. In effect this runs synchronously on the caller's thread.
            objThrd.join(); 
        } 
        catch (Exception e){ 
        	// If the wait is interrupted, no names are shown.
        	lstIsim.clear();
        }  				
		
		// Şimdi de bağlayalım
		lsvCari.setAdapter(new AdpListe(objContext, 0, lstIsim));
	}

	// Filter
	// ------
	public boolean CariEkle(Cari objCur)
	{
		// Filtre boş mu ?
		if (strFiltre.equals("")) 
			return true;
		else
		{	
			String strKod = etc_tools.TR2ENUpper(objCur.getKod());
			String strKisaUnvan = etc_tools.TR2ENUpper(objCur.getKisaUnvan());
			String strResmiUnvan = etc_tools.TR2ENUpper(objCur.getResmiUnvan());
	
			return strKod.indexOf(strFiltre) < 0 && strKisaUnvan.indexOf(strFiltre) < 0 && strResmiUnvan.indexOf(strFiltre) < 0 ? false : true;
		}
	}
	
}
