/*
 * Lists the shipment records saved in the local Log table for one day as text blocks, and lets the
 * user change the stored "log.pwd" value that the login screen checks for its hidden control
 * entry. onCreate binds the views and calls init_activity, which sets the date field to today and
 * fills both spinners. After that, every change of date, route or shipment number calls liste(),
 * which queries the table again and rebuilds the whole list. dteTarih is the state shared between
 * the date dialog and liste(), and it must be set before either of them runs.
 */
package com.gardelor.pumadroid_t7;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.gardelor.pumadroid_t7.lib.DBLocal;
import com.gardelor.pumadroid_t7.lib.Log;
import com.gardelor.pumadroid_t7.lib.LogList;
import com.gardelor.pumadroid_t7.lib.Parametre;
import com.gardelor.pumadroid_t7.lib.etc_tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**---------------------------------------------------
 * Telefondaki yapılan işlemleri (bazı kritik) gösterir. 
 *----------------------------------------------------
*/
public class ActKontrol extends Activity {

	// Seçili olanlar ve kullanıcı seçenekleri için.
	private Date dteTarih;
	/**
	 * Holds the distinct route codes found in Sevkiyat log rows and backs spnGuzergah; liste()
	 * reads the selected entry as the route filter.
	 */
	private ArrayList<String> lstGuzergahKod = new ArrayList<String>();
	/**
	 * Holds "Toplu" at index 0 and then "1" to "10". liste() uses the spinner position itself as
	 * the SevkNo filter, so "Toplu" gives SevkNo=0 and "3", at position 3, gives SevkNo=3.
	 */
	private ArrayList<String> lstSevkNo = new ArrayList<String>();
	
	// Ekranda bulunan araçlara bağlanıyoruz.
	private EditText txtTarih = null;
	private Spinner spnSevkNo = null;
	private Spinner spnGuzergah = null;
	private Button btnKontrolSifre = null;
	private ListView lstKontrol = null;
	
	/**
	 * init_activity runs before the listeners are attached, because liste() needs dteTarih and
	 * both spinner adapters to be in place.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Bu Activty mizin ana kabuğunu yaratıyoruz.
		super.onCreate(savedInstanceState);

		// Activity mizin görünümünü yüklüyoruz.
		setContentView(R.layout.act_kontrol);

		// Layout objelerimizi bağlıyoruz.
		txtTarih = (EditText)findViewById(R.id.txtTarih);
		spnSevkNo = (Spinner)findViewById(R.id.spnSevkNo);
		spnGuzergah = (Spinner)findViewById(R.id.spnGuzergah);
		btnKontrolSifre = (Button)findViewById(R.id.btnKontrolSifre);
		lstKontrol = (ListView)findViewById(R.id.lstKontrol);

		// Activty için yaptığımız işleri başlatıyoruz.
		init_activity();

		// ----------------------------------------------------------------------------------------
		// Tarihe tıklayınca açılacak dialoğa bağlıyoruz.
		// ----------------------------------------------------------------------------------------
		txtTarih.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
	            // dialog ilk çağrıldığında ekranda olacak tarihi uygun hale getir.
				Calendar cal = Calendar.getInstance();
	            // The dialog opens on the day that is currently chosen; init_activity has already
	            // set dteTarih, so it is not null here.
	            cal.setTime(dteTarih);
	            int yil = cal.get(Calendar.YEAR);
	            // Calendar.MONTH is zero-based, and DatePickerDialog takes the same zero-based
	            // month, so the value is passed on unchanged.
	            int ay = cal.get(Calendar.MONTH);
	            int gun = cal.get(Calendar.DAY_OF_MONTH);

	            // dialog'a event takip edicisini bağlayalım ve gösterelim.
	            DatePickerDialog dtpDialog = new DatePickerDialog(ActKontrol.this, new DatePickerDialog.OnDateSetListener() {
	            	@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	                    // Hours, minutes and seconds are zeroed in the same way as in
	                    // init_activity, so a picked day yields the same kind of date value as the
	                    // starting one.
	                    Calendar calNow = Calendar.getInstance(); calNow.set(year, monthOfYear, dayOfMonth, 0, 0,0);
	                    
	                    dteTarih = calNow.getTime();
	                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
	                    txtTarih.setText(sdf.format(dteTarih));
	                    
	                    // The list is rebuilt right away for the new day; the spinner filters stay
	                    // as they were.
	                    liste();
	                }
	            }, yil, ay, gun);
	            dtpDialog.show();
			}
		});

		// ----------------------------------------------------------------------------------------
		// Spinnerlara yazılması gereken eventler...
		// ----------------------------------------------------------------------------------------
        spnGuzergah.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Any route change reloads the list with the current date and shipment number.
				liste();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				// With nothing selected, the position is -1 and liste() filters on an empty route
				// code.
				liste();
			}
		});
		
        spnSevkNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// A new shipment number reloads the list; position 0 ("Toplu") filters on
				// SevkNo=0.
				liste();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				liste();
			}
		});
        
		// ----------------------------------------------------------------------------------------
		// kontrol sifre değiştirme event' i...
		// ----------------------------------------------------------------------------------------
        btnKontrolSifre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dialog için bir adet EditText objesi yaratıyoruz.
				final EditText edtSifre = new EditText(ActKontrol.this);
				// Sadece bir satır ve maskeli olsun :)
				edtSifre.setMaxLines(1);
				// The password variation masks the typed characters in the dialog.
				edtSifre.setInputType(InputType.TYPE_CLASS_TEXT | 
						InputType.TYPE_TEXT_VARIATION_PASSWORD);
				
				// Basılan butona ait dialog ekran duzenlemesi.
				AlertDialog.Builder bld = new AlertDialog.Builder(ActKontrol.this);
				bld.setTitle("Yeni Şifre");
				bld.setView(edtSifre);
				
				// Tamam denirse girilen şifre kaydedilir.
				bld.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dlg, int whichButton) {
						// Kullanıcıdan alınan degeri al.
						String strSifre = edtSifre.getText().toString();

						// Boş şifre kaydedilmez.
						if (strSifre.trim().isEmpty()) return;
						
						// Database nesnemizi yaratalım.
						SQLiteDatabase dbLocal = (new DBLocal(ActKontrol.this)).getWritableDatabase();
						
						// Parametreyi yaratalım...
						Parametre prmLogKullanici = new Parametre(dbLocal, "log.pwd");
						// The typed text becomes the value of the "log.pwd" parameter. Blank or
						// all-space input returned earlier, so an empty value is never written
						// from here.
						prmLogKullanici.setDeger(strSifre);
						prmLogKullanici.Save(dbLocal);
	
						// Database işini bitirdik.
						dbLocal.close();
					}
				});
				
				// A null listener means "Kapat" only closes the dialog.
				bld.setNegativeButton("Kapat", null);
				
				bld.show();
			}
		});

	}
	
	/**
	 * Sets the date field to today's midnight, offers shipment numbers "Toplu" and 1 to 10, and
	 * loads the route codes from the log table.
	 */
	private void init_activity(){
		// Tarih alanında klavye açılmasın, tarih dialog ile seçilir.
		txtTarih.setInputType(InputType.TYPE_NULL);
		// Ekranda hangi formatta kullanıcı tarih görecek..
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
		// Bugünün tarihi, saat sıfırlanmış.
		Calendar cal = Calendar.getInstance();
		// Rebuilds today's date with the time fields zeroed, so only the day part goes into the
		// IslemTarih filter.
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0,0);
		dteTarih = cal.getTime();
		txtTarih.setText(sdf.format(cal.getTime()));

		// Sevk numarası seçenekleri
		lstSevkNo.clear();
		lstSevkNo.add("Toplu");
		for(int i=1; i<=10; i++) lstSevkNo.add(Integer.toString(i));
		ArrayAdapter<String> adpSevkNo = new ArrayAdapter<String>(this, R.layout.spn_layout,lstSevkNo);
		spnSevkNo.setAdapter(adpSevkNo);
		// Position 1 starts the screen on shipment number 1 instead of "Toplu".
		spnSevkNo.setSelection(1);

		// Log kayıtlarındaki güzergah kodları
		lstGuzergahKod.clear();
		SQLiteDatabase dbLocal = (new DBLocal(this)).getReadableDatabase();
		// DISTINCT and ORDER BY give each route code once, in sorted order. LIKE 'Sevkiyat%'
		// matches every KayitTip that begins with Sevkiyat.
		Cursor cur = dbLocal.rawQuery("select distinct GuzergahKod from Log where KayitTip like 'Sevkiyat%' order by GuzergahKod", null);
		while(cur.moveToNext()){
			lstGuzergahKod.add(cur.getString(0));
		}
		cur.close();
		dbLocal.close();
		ArrayAdapter<String> adpGuzergahKod = new ArrayAdapter<String>(this, R.layout.spn_layout,lstGuzergahKod);
		spnGuzergah.setAdapter(adpGuzergahKod);
		// When no route exists, the spinner stays empty and liste() falls back to an empty route
		// code.
		if(!lstGuzergahKod.isEmpty()) spnGuzergah.setSelection(0);
	}
	
	private void liste(){
		// The route code is later put into the SQL text with each single quote doubled, so a code
		// such as O'K becomes 'O''K' inside the literal.
		String strGuzergahKod = (spnGuzergah.getSelectedItemPosition() >= 0 ? spnGuzergah.getSelectedItem().toString(): "");
		// The position is used directly as the SevkNo value; see lstSevkNo.
		int intSevkNo = spnSevkNo.getSelectedItemPosition();
		
		// Sevkiyat kayıtlarını seçili tarihe göre süzüyoruz.
		String strWhere = "KayitTip like 'Sevkiyat%' and IslemTarih=" + etc_tools.DateToLong(dteTarih);
		
		// Buradan devam edip tüm filtreleri koyuyoruz.
		strWhere += " and GuzergahKod='" + strGuzergahKod.replace("'", "''") + "' and SevkNo=" + intSevkNo;
		
		SQLiteDatabase dblocal = (new DBLocal(this)).getReadableDatabase();
		// Rows come back ordered by KayitZaman, StokKod and IslemKod. This order sets the order of
		// the headers and of the lines inside each group.
		LogList lstLog = new LogList(dblocal, strWhere, "KayitZaman,StokKod,IslemKod");
		// Ekranda hangi formatta kullanıcı tarih görecek..
		SimpleDateFormat sdfTarihSaat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());

		// Kayıt durum isimleri.
		ArrayList<String> lstKayitDurum = new ArrayList<>(Arrays.asList(new String[]{ "Yeni", "Düzeltme", "Silme"}));

		// Sıralı bölüm başlıkları için
		ArrayList<String> lstBaslik = new ArrayList<>();
		// Distinct account codes, sorted before output; an empty code is kept and groups the
		// records that have no account.
		ArrayList<String> lstCari = new ArrayList<>();
		// One string per header: the header, its lines and a trailing blank line.
		ArrayList<String> lstListe = new ArrayList<>();

		// Birim ondalık değerleri için
		HashMap<String, Integer> hmpBirim = new HashMap<>();

		// Önce başlık ve cari bilgilerini çıkaralım...
		for(Log log: lstLog.getList()){
			// The header key has minute precision, so records saved at 09:15:10 and 09:15:50 fall
			// under the same "dd.MM.yyyy 09:15" header.
			String key1 = sdfTarihSaat.format(log.getKayitZaman());
			// indexOf keeps the headers unique and in first-seen order, which is chronological
			// because the rows are sorted by KayitZaman.
			if(lstBaslik.indexOf(key1) < 0) lstBaslik.add(key1);
			
			String key2 = log.getCariKod();
			if(lstCari.indexOf(key2) < 0) lstCari.add(key2);

			// Bu arada bir de birimlerin ondalıkları var mı ?
			if(!log.getBirim().isEmpty()){
				String key3 = log.getBirim();
				// Each distinct unit is looked up only once, while the database is still open. The
				// lookup is passed 2, the same default used later for units that have no entry.
				if(!hmpBirim.containsKey(key3))
					hmpBirim.put(key3, etc_tools.PrmStk_MiktarOndalikGetir(dblocal,log.getBirim(),2));
			}
		}
		
		// Database işini bitmişti ...
		dblocal.close();
				
		// Cari listesini sıralayalım.
		Collections.sort(lstCari);

		// Şimdi artık açıklamaları almak zamanı...
		for(String baslik: lstBaslik){
			// The text for one header collects every account group that has records in that
			// minute.
			String aciklama = "";
			
			for(String cari: lstCari){
				// Stays true until the first matching record writes this account's title line, so
				// each account gets one title per header.
				boolean blnCariGirdi = true;
				
				// Every record is scanned for each header and account pair, so the cost grows with
				// headers × accounts × records.
				for(Log log: lstLog.getList()){
					if(baslik.equals(sdfTarihSaat.format(log.getKayitZaman())) && cari.equals(log.getCariKod())){
						if(blnCariGirdi){
							// An account with no code takes its title from the first matching
							// record's operation name.
							if(cari.isEmpty()) aciklama += " * " + log.getIslemIsim() + "\n";
							else aciklama += " * " + cari + "\n";
							blnCariGirdi = false;
						}
						
						// A CarHrk line shows the operation name only under a coded account,
						// because an uncoded account already shows it in the title. It then adds
						// the expense code if there is one, the amount with 2 decimals in TL, and
						// the status.
						if(log.getIslemKod().startsWith("CarHrk")){
							aciklama += "    > ";
							if(!cari.isEmpty()) aciklama+= log.getIslemIsim() + " ";
							if(!log.getMasrafKod().isEmpty()) aciklama+= log.getMasrafKod() + " ";
							aciklama+= etc_tools.FormatDouble(log.getTutar(), 2) + " TL";
							// KayitDurum indexes the status names: 0 Yeni, 1 Düzeltme, 2 Silme.
							// Any other value throws IndexOutOfBoundsException.
							aciklama+= " (" + lstKayitDurum.get(log.getKayitDurum()) + ")" + "\n";
						}
	
						// A StkHrk line shows the quantity with the unit's decimals, the unit, the
						// stock code and the amount. A record with neither prefix can still add
						// its account title but adds no detail line.
						if(log.getIslemKod().startsWith("StkHrk")){
	
							// An empty unit is not in hmpBirim; it takes the same default of 2 decimals.
							int intOndalik = hmpBirim.containsKey(log.getBirim()) ? hmpBirim.get(log.getBirim()) : 2;
							
							aciklama += "    > ";
							if(!cari.isEmpty()) aciklama+= log.getIslemIsim() + " ";
							aciklama+= etc_tools.FormatDouble(log.getMiktar(), intOndalik);
							aciklama+= " " + log.getBirim() + " " + log.getStokKod() + " ";
							aciklama+= etc_tools.FormatDouble(log.getTutar(), 2) + " TL";
							aciklama+= " (" + lstKayitDurum.get(log.getKayitDurum())  + ")" + "\n";
						}
					}
				}
			}

			// A header is added to the list only if some text was built for it.
			if(!aciklama.isEmpty()){
				lstListe.add(baslik + "\n" + aciklama + "\n");
			}
		}
		
		// Listeyi yükleyip gösterelim.
		ArrayAdapter<String> adpKontrol = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lstListe);
		// A new adapter replaces the old one on every call, so the screen always shows only the
		// latest query.
		lstKontrol.setAdapter(adpKontrol);			
	}
}
