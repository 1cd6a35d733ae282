/*
 * Stamps or clears a document type, serial number and counter serial number on the local
 * stock-movement records of one shipment and one customer, both taken from the launching intent's
 * extras. onCreate wires the two buttons and the serial field. init_activity then reads the
 * extras, fills the spinner, loads SeciliCari and opens the serial dialog at once. Both buttons go
 * through evrak_kaydet, and the activity returns RESULT_OK and finishes only when that call
 * reports true.
 */
package com.gardelor.pumadroid_t7;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.gardelor.pumadroid_t7.lib.Cari;
import com.gardelor.pumadroid_t7.lib.DBLocal;
import com.gardelor.pumadroid_t7.lib.DlgEvrakSNo;
import com.gardelor.pumadroid_t7.lib.Islem;
import com.gardelor.pumadroid_t7.lib.IslemList;
import com.gardelor.pumadroid_t7.lib.etc_tools;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ActSevkiyatIrsFatKes extends Activity
{
    // Acilis parametreleri
    private Bundle bndPrm = null;
	
	// Nesneler
    private Cari SeciliCari = new Cari(); 
    /**
     * Backs the type spinner; each position maps to a type code in both the serial click handler
     * and evrak_kaydet, so the two mappings must stay in step.
     */
    private ArrayList<String> lstEvrakTip = new ArrayList<String>();
    private Date dateSevkiyat = new Date();
    /**
     * Becomes part of the KayitTip filter, so 5 matches records with KayitTip 'Sevkiyat5'.
     */
    private Integer intSevkNo = 0;
	    
	// Activity Item Nesneleri
	private Spinner spnEvrakTip = null;
	private EditText txtEvrakSeriNo = null;
	private EditText txtKarsiEvrakSeriNo = null;
	private Button btnEvrakKaydet = null;
	private Button btnEvrakSil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sevkiyat_irsfatkes);
		bndPrm = getIntent().getExtras();
		
		spnEvrakTip = (Spinner) findViewById(R.id.spnEvrakTip);
		
		txtEvrakSeriNo = (EditText) findViewById(R.id.txtEvrakSeriNo);
		txtKarsiEvrakSeriNo = (EditText) findViewById(R.id.txtKarsiEvrakSeriNo);
		
		btnEvrakKaydet = (Button) findViewById(R.id.btnEvrakKaydet);
		btnEvrakSil = (Button) findViewById(R.id.btnEvrakSil);

		//========================================================

		btnEvrakKaydet.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// false means assign; on a false result the screen stays open so the user can
				// correct the input.
				if (evrak_kaydet(false)) {
					setResult(RESULT_OK, getIntent());
					finish();
				}
			}
		});

		btnEvrakSil.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// true means clear the document fields instead of assigning them.
				if (evrak_kaydet(true)) {
					setResult(RESULT_OK, getIntent());
					finish();
				}
			}
		});
		
		txtEvrakSeriNo.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Evrak Tip Secilmeli
				if (spnEvrakTip.getSelectedItemPosition() < 0) return;
				
				// Evrak Tipini Bul
				String strEvrakTip = "";
				// Position 0 gives "Irsaliye620" and position 1 gives "Fatura620"; the dialog
				// receives this code, so any other position opens it with an empty type.
				if (spnEvrakTip.getSelectedItemPosition() == 0) { strEvrakTip = "Irsaliye620"; }
				if (spnEvrakTip.getSelectedItemPosition() == 1) { strEvrakTip = "Fatura620"; }
				
				final DlgEvrakSNo dlg = new DlgEvrakSNo(ActSevkiyatIrsFatKes.this, strEvrakTip);
				
				// Acilan dialog kapandiginda olusacak davranisi belirt
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					public void onDismiss(DialogInterface dialog) {
						// Only an accepted dialog writes the field; a cancelled one leaves the
						// previous serial as it was.
						if (dlg.Tamam()) {							
							// Evrak seri no secildi mi?
							txtEvrakSeriNo.setText(dlg.EvrakSNo());
						}						
					}
				});
				
				dlg.show();
			}
		});
				
		init_activity();
	}
	
	////////////////////////////////////////////////////////////////////
	
	private void init_activity()
	{
		// Evrak Seri No alanini direkt el ile duzenlenmesin
		txtEvrakSeriNo.setInputType(InputType.TYPE_NULL);
		
		// The shipment date and number read here both feed the record filter in evrak_kaydet.
		dateSevkiyat = etc_tools.LongToDate(bndPrm.getLong("sevkiyat.tarih"));
		intSevkNo = bndPrm.getInt("sevkiyat.sevkno");
		
		lstEvrakTip.clear();
		lstEvrakTip.add("İrsaliye");
		ArrayAdapter<String> adpEvrakTip = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, lstEvrakTip);
		spnEvrakTip.setAdapter(adpEvrakTip);
		spnEvrakTip.setSelection(0);
		
		txtEvrakSeriNo.setText(bndPrm.getString("sevkiyat.evraksno"));
		txtKarsiEvrakSeriNo.setText(bndPrm.getString("sevkiyat.karsievraksno"));
		
		// Cari Bilgisini Al
		DBLocal dbHelper = new DBLocal(this);
		SQLiteDatabase readable = dbHelper.getReadableDatabase();
		// evrak_kaydet refuses to work while this customer's ID is 0.
		SeciliCari.Load(readable, "ID=" + bndPrm.getLong("sevkiyat.bayiid"));
		readable.close();
		
		// Opens the serial dialog at once; it must run after setSelection(0), because the click
		// handler returns early when no spinner position is selected.
		txtEvrakSeriNo.performClick();
	}

	////////////////////////////////////////////////////////////////////
	
	private boolean evrak_kaydet(boolean sil_ise)
	{
		// Secilen Evrak
		String strEvrakTip = "";
		String strEvrakSeriNo = txtEvrakSeriNo.getText().toString();
		String strKarsiEvrakSeriNo = txtKarsiEvrakSeriNo.getText().toString();
		
		// Cari secilmemisse
		if (SeciliCari.getID().equals(0L)) return false;
		
		if (sil_ise == false)
		{	
			// Seri No duzgun mu?
			if (etc_tools.RegExMatch(strEvrakSeriNo, "[A-Z ]{3}[0-9]{9}").equals(false)) return false;
			// Together with the pattern, requires exactly three letters or spaces followed by nine
			// digits, e.g. "ABC000000123".
			if (strEvrakSeriNo.length() != 12) return false;
			
			// Harf kisminin arkasina sevkiyat yili eklenir
			Calendar mCal = Calendar.getInstance();
            mCal.setTime(dateSevkiyat);            
			DecimalFormat frmYil = new DecimalFormat("0000");
            // The shipment year, padded to four digits, goes between the prefix and the digits, so
            // "ABC000000123" becomes "ABC" + year + "000000123", 16 characters long.
            strEvrakSeriNo = strEvrakSeriNo.substring(0, 3) + frmYil.format(mCal.get(Calendar.YEAR)) + strEvrakSeriNo.substring(3);

			// Secilen Evrak
			if (spnEvrakTip.getSelectedItemPosition() == 0) { strEvrakTip = "Irsaliye620"; }
			if (spnEvrakTip.getSelectedItemPosition() == 1) { strEvrakTip = "Fatura620"; }
			
			// Evrak Tipi bos mu
	    	if (strEvrakTip.equals("")) return false;
		}
    	
    	// Evrakta Kullanilana Islemler
    	DBLocal dbHelper = new DBLocal(this);
		SQLiteDatabase readable = dbHelper.getReadableDatabase();
		String strFiltre;
		
		// Evrakta Kullanilanlar
		strFiltre = "(Kod='StkHrk410' or Kod='StkHrk420')"  
				+ " and KayitTip='Sevkiyat" + intSevkNo + "'"
		        + " and Tarih=" + etc_tools.DateToLong(dateSevkiyat)
		        + " and CariID=" + SeciliCari.getID();
		
		// Ekleme asamasinda, sistemde bu evrak numarasi baska islemde kullanilmis mi?
		if (sil_ise == false)
		{
			// Finds records outside this shipment/customer set that already carry the same type
			// and full 16-character serial; any hit blocks the save.
			String strKontrolFiltre = "EvrakTip='" + strEvrakTip + "' and EvrakSeriNo='" + strEvrakSeriNo + "' and not (" + strFiltre + ")";
			IslemList mLst = new IslemList(readable, strKontrolFiltre, "");
			if (mLst.getList().size() > 0)
			{
				// Closes the handle before the early return so that this path also releases it.
				readable.close();
				Toast.makeText(this, "Seri numarası kullanılıyor!..", Toast.LENGTH_LONG).show();
				return false;
			}
		}
		
		// Evrak olusturulacak stok hareketlerini bul
        IslemList mLst2 = new IslemList(readable, strFiltre, "");

		// Butun stok hareketlerin seri numarasina bu degeri ver
    	for (Islem evrak_islemi : mLst2.getList())
    	{
    		// Entegrasyon islemleri degismesin
    		if (evrak_islemi.getEntegrasyon().equals(false))
    		{
	    		if (sil_ise == true)
	    		{
	    			// Clearing resets the document date to the record's own KayitZamani and blanks
	    			// the type and both serials.
	    			evrak_islemi.setEvrakTarih(evrak_islemi.getKayitZamani());
	    			evrak_islemi.setEvrakTip("");
	    			evrak_islemi.setEvrakSeriNo("");
	    			evrak_islemi.setKarsiEvrakSeriNo("");
	    		}
	    		else
	    		{
	    			evrak_islemi.setEvrakTarih(dateSevkiyat);	    			
					evrak_islemi.setEvrakTip(strEvrakTip);
					evrak_islemi.setEvrakSeriNo(strEvrakSeriNo);		
					evrak_islemi.setKarsiEvrakSeriNo(strKarsiEvrakSeriNo);		
	    		}
	    		// Veriyi kaydet
	    		evrak_islemi.Save(readable);
    		}
    	}
		
		// The same handle that was opened for reading is also passed to each Save call above, so
		// it is closed only after every record has been written.
		readable.close();
	
		return true;
	}
}
