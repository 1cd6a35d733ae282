/*
 * Records expense payments for one shipment and lists the ones already entered. init_activity
 * reads the extras and splits every Masraf row into centres and expenses, each with a parallel
 * name list for its spinner. Tapping a list row loads that entry into the form, and SeciliIslemRef
 * then marks edit mode. Saving creates or updates a "CarHrk220" Islem, and deleting removes the
 * selected one. Both then reload the list and reset the form. The amount is entered only through
 * DlgNumeric and is kept in dblTutar.
 */
package com.gardelor.pumadroid_t7;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.gardelor.pumadroid_t7.lib.DBLocal;
import com.gardelor.pumadroid_t7.lib.DlgNumeric;
import com.gardelor.pumadroid_t7.lib.Guzergah;
import com.gardelor.pumadroid_t7.lib.Islem;
import com.gardelor.pumadroid_t7.lib.Masraf;
import com.gardelor.pumadroid_t7.lib.MasrafList;
import com.gardelor.pumadroid_t7.lib.etc_tools;

import java.util.ArrayList;
import java.util.Date;

public class ActSevkiyatMasraf extends Activity
{
	// Acilis parametreleri
    private Bundle bndPrm = null;
    
    /**
     * Parsed from a string extra; Long.parseLong throws NumberFormatException if the value is not
     * numeric.
     */
    private Long lngKullaniciID = 0L;
    private Date dateSevkiyat = new Date();
    /**
     * Written into each record as KayitTip "Sevkiyat" + number and passed to the adapter when
     * listing.
     */
    private Integer intSevkNo;
    
    // Nesneler
    private Double dblTutar = 0.0;
    /**
     * Filled in the same order as lstMerkez and lstMasraf, so a spinner position indexes these
     * lists directly.
     */
    private MasrafList Merkezler = new MasrafList();
    private MasrafList Masraflar = new MasrafList();
    /**
     * An empty string means a new entry; otherwise it is the reference of the record being edited
     * or deleted.
     */
    private String SeciliIslemRef = "";
    
    // Spinner listeleri icin diziler
    private ArrayList<String> lstMerkez = new ArrayList<String>();
    private ArrayList<String> lstMasraf = new ArrayList<String>();
        
	// Activity Item Nesneleri
    private Spinner spnMasMer = null;
    private Spinner spnMasraf = null;
	private EditText txtTutar = null;
	private EditText txtAciklama = null;
	private Button btnMasrafKaydet = null;
	private Button btnMasrafSil = null;
	private Button btnMasrafYeni = null;
	private ListView lstMasrafIslem = null;
    private AdpSevkiyatMasraf adp = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sevkiyat_masraf);
		bndPrm = getIntent().getExtras();
		
		spnMasMer = (Spinner) findViewById(R.id.spnMasMer);
		spnMasraf = (Spinner) findViewById(R.id.spnMasraf);
		
		txtTutar = (EditText) findViewById(R.id.txtTutar);
		txtAciklama = (EditText) findViewById(R.id.txtAciklama);
		
		btnMasrafKaydet = (Button) findViewById(R.id.btnMasrafKaydet);
		btnMasrafSil = (Button) findViewById(R.id.btnMasrafSil);
		btnMasrafYeni = (Button) findViewById(R.id.btnMasrafYeni);
		
		adp = new AdpSevkiyatMasraf(this);
		lstMasrafIslem = (ListView) findViewById(R.id.lstMasrafIslem);
		ViewGroup Header = (ViewGroup)getLayoutInflater().inflate(R.layout.hdr_sevkiyat_masraf, lstMasrafIslem, false);
		// The header is added before the adapter, so it takes list position 0 and the data rows
		// start at 1.
		lstMasrafIslem.addHeaderView(Header);
		lstMasrafIslem.setAdapter(adp);

		// Yukle
		init_activity();
		
		//========================================================
		
		lstMasrafIslem.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Subtracts one from the clicked position so that it matches the adapter's data index,
			// because the header holds position 0.
			@Override
			public void onItemClick(
					AdapterView<?> adapterView, View arg1,
					int position, long arg3) {
				// Baslik satiri listede ilk sirada oldugu icin bir eksiltilir
				MasrafGoster(adp.getItemData(position - 1));				
			}
		});
		
		txtTutar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				final DlgNumeric dlg = new DlgNumeric(ActSevkiyatMasraf.this, 2);
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {				
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Only a confirmed dialog changes the amount; the current dblTutar is
						// passed in with getNumber.
						if (dlg.m_blnOK)
						{
							// Girilen sayiyi al
							dblTutar = dlg.getNumber(dblTutar);
							// Ekranda goster
							txtTutar.setText(dlg.getNumberText(dblTutar));
						}					
					}
				});				
				dlg.setTitle("Tutar Girişi");
				dlg.show();
			}
		});
				
		btnMasrafKaydet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list reload and form reset run whether or not the save succeeded.
				MasrafKaydet(false);
				MasrafListele();
				MasrafGoster(null);
			}
		});
		
		btnMasrafSil.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hareketi sil
				MasrafKaydet(true);
				MasrafListele();
				MasrafGoster(null);
			}
		});
		
		btnMasrafYeni.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MasrafGoster(null);
			}
		});
	}

	////////////////////////////////////////////////////////////////////

	private void init_activity()
	{
		// Blocks direct typing so the amount can change only through the numeric dialog, which
		// keeps dblTutar and the shown text in step.
		txtTutar.setInputType(InputType.TYPE_NULL);
		txtTutar.setText(etc_tools.FormatDouble(0.0, 2));
		
		lngKullaniciID = Long.parseLong(bndPrm.getString("pda.kullanici_id"));
		dateSevkiyat = etc_tools.LongToDate(bndPrm.getLong("sevkiyat.tarih"));
		intSevkNo = bndPrm.getInt("sevkiyat.sevkno");
		
		DBLocal dbHelper = new DBLocal(this);
		SQLiteDatabase readable = dbHelper.getReadableDatabase();
		
		// Masraf merkezlerini ve masraflari oku		
		for (Masraf mmas : new MasrafList(readable, "", "Isim").getList())
		{
			// getMerkez decides the target: true rows go to the centre spinner and the rest to the
			// expense spinner.
			if (mmas.getMerkez())
			{
				Merkezler.add(mmas);
				lstMerkez.add(mmas.getIsim());
			}
			else
			{
				Masraflar.add(mmas);
				lstMasraf.add(mmas.getIsim());
			}
		}

		readable.close();
		
		// Liste bosmu
		if (lstMerkez.isEmpty() || lstMasraf.isEmpty()) finish();
		
		// Merkezleri spinner'a yukle
		ArrayAdapter<String> adpMasMer = new ArrayAdapter<String>(this, R.layout.spn_layout2, lstMerkez);
		spnMasMer.setAdapter(adpMasMer);
		spnMasMer.setSelection(0);
		
		// Masraflari spinner'a yukle
		ArrayAdapter<String> adpMasraf = new ArrayAdapter<String>(this, R.layout.spn_layout2, lstMasraf);
		spnMasraf.setAdapter(adpMasraf);
		spnMasraf.setSelection(0);

		// Lists existing entries first, then clears the form into new-entry mode.
		MasrafListele();
		MasrafGoster(null);
	}

	////////////////////////////////////////////////////////////////////

	private void MasrafListele()
	{
		// The adapter selects the entries by shipment date and shipment number.
		adp.LoadData(dateSevkiyat, intSevkNo);
	}
	
	private void MasrafGoster(Islem seciliislem)
	{
		// Clearing leaves both spinner selections unchanged; only the reference, amount and text
		// fields are reset.
		if (seciliislem == null)
		{
			SeciliIslemRef = "";
			dblTutar = 0.0;
			txtAciklama.setText("");
			txtTutar.setText(etc_tools.FormatDouble(0.0, 2));
		}
		else
		{
			SeciliIslemRef = seciliislem.getReferans();
			dblTutar = seciliislem.getTutar();
			txtAciklama.setText(seciliislem.getAciklama());
			txtTutar.setText(etc_tools.FormatDouble(seciliislem.getTutar(), 2));
			// Selects the spinner row whose ID matches the record; if none matches, the current
			// selection stays.
			for (int i = 0; i < Merkezler.getList().size(); i++)
				if (Merkezler.get(i).getID().equals(seciliislem.getMasrafMerkeziID())) spnMasMer.setSelection(i);
			for (int i = 0; i < Masraflar.getList().size(); i++)
				if (Masraflar.get(i).getID().equals(seciliislem.getMasrafID())) spnMasraf.setSelection(i);
		}
		
		// Secili islem yoksa silme ve yeni butonlari pasif
		boolean state = !SeciliIslemRef.equals("");
		// Delete and New act on a selected entry, so they are disabled while in new-entry mode.
		btnMasrafSil.setEnabled(state);
		btnMasrafYeni.setEnabled(state);
	}

	////////////////////////////////////////////////////////////////////
	
	private boolean MasrafKaydet(boolean sil_ise)
	{
		// Eger silme yapiyorsa ve secili bir hareket yoksa cik
		if (sil_ise)
		{
			// Deleting needs a selected record; the amount and spinners are not checked on this
			// path.
			if (SeciliIslemRef.equals("")) return false;
		}
		else
		{
			// Eger Merkez veya Masraf secilmemisse cik.
			if (spnMasMer.getSelectedItemPosition() < 0 || spnMasraf.getSelectedItemPosition() < 0)
			{
				return false;
			}		
			// Eger Girilen Tutar sifirdan buyuk degilse cik
			if (dblTutar <= 0) return false;
		}
		
		// Merkezi bul
		Masraf mMerkez = Merkezler.get(spnMasMer.getSelectedItemPosition());
		// This lookup also runs when deleting, so a missing centre stops a delete as well.
		if (mMerkez == null) return false;
		
		// Masrafi bul
		Masraf mMasraf = Masraflar.get(spnMasraf.getSelectedItemPosition());
		if (mMasraf == null) return false;
		
		DBLocal dbHelper = new DBLocal(this);
		SQLiteDatabase writable = dbHelper.getWritableDatabase();

		//===================================================
		
		// Guzergahi bul
		Guzergah guzergah = new Guzergah();
		// Loads the route from the extras; its ID, code and name are copied onto saved records.
		guzergah.Load(writable, "ID=" + Long.toString(bndPrm.getLong("sevkiyat.guzergahid")));
		
		//===================================================
		
		// Kaydedilecek hareket degiskeni
		Islem islem = null;

		// Silme yapiliyorsa hareketi sil
		if (sil_ise)
		{
			// Deletes by reference; the route and spinner values looked up above are not used on
			// this path.
			islem = new Islem(writable, SeciliIslemRef);
			islem.Delete(writable);
		}
		else
		{
			// Eger secili hareket yok ise yeni olustur
			if (SeciliIslemRef.equals(""))
			{
				// Referans no uret
				String strRef = etc_tools.GenerateReferans(writable, "Islem", "Referans");
				
				// Referans uretilebildiyse yeni islem olustur
				if (!strRef.equals(""))
				{
					// When reference generation returns an empty string, islem stays null and
					// nothing is saved.
					islem = new Islem(writable, strRef);
				}
			}
			else
			{
				islem = new Islem(writable, SeciliIslemRef);
			}
			
			// Referansi olan hareket kaydedilir
			if (islem != null && !islem.getReferans().equals(""))
			{
				// These fields are written for new and updated records alike, so editing an entry
				// overwrites all of them with the current form values.
				islem.setKod("CarHrk220");
				islem.setIsim("Ödeme");
				islem.setTarih(dateSevkiyat);
				
				// Gelen Masraf Merkezini Kaydet
				islem.setMasrafMerkeziID(mMerkez.getID());
				islem.setMasrafMerkeziKod(mMerkez.getKod());
				islem.setMasrafMerkeziIsim(mMerkez.getIsim());
				
				// Gelen Masrafi Kaydet
				islem.setMasrafID(mMasraf.getID());
				islem.setMasrafKod(mMasraf.getKod());
				islem.setMasrafIsim(mMasraf.getIsim());
				
				// The same amount goes into both Tutar and DTutar, and the side is fixed as
				// "Alacak".
				islem.setTutar(dblTutar);
				islem.setDTutar(dblTutar);
				islem.setBA("Alacak");
				islem.setAciklama(txtAciklama.getText().toString());
				islem.setKayitTip("Sevkiyat" + intSevkNo);
				islem.setKullaniciID(lngKullaniciID);
				
				// Calisilan Guzergah Kaydedilir
				islem.setGuzergahID(guzergah.getID());
				islem.setGuzergahKod(guzergah.getKod());
				islem.setGuzergahIsim(guzergah.getIsim());	
					
				islem.Save(writable);
			}
		}
		 
		//===================================================

		writable.close();
		
		// Returns true once the database step is reached, including when no record could be
		// created.
		return true;
	}
}
