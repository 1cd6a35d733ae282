package com.gardelor.pumadroid_t7;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.gardelor.pumadroid_t7.lib.DBLocal;
import com.gardelor.pumadroid_t7.lib.Depo;
import com.gardelor.pumadroid_t7.lib.DepoList;
import com.gardelor.pumadroid_t7.lib.etc_tools;

import java.util.ArrayList;
import java.util.Date;

/**---------------------------------------------------
 * Android araca sevk ekran akışını yöneten sınıftır.
 *----------------------------------------------------
*/
public class ActAracSevk extends Activity {
	
	// Ana menü Bundle parametreleri
	private Bundle bndPrm = null;
	
	// Depo listesi ve seçili depo
	private DepoList Depolar = new DepoList();
	private Depo SeciliDepo = new Depo();
	private Date dateSevkiyat;
	private Integer intSevkNo = 0;
	
	// Bunlar dışarıdan parametrelerden gelecektir.
	private Long lngKullaniciID = 0l;

	// Spinner'da göstermek için depo isimleri.
	private ArrayList<String> lstDepoIsim = new ArrayList<>();

	// Layout objelerine bağlantılar.
	private Spinner spnDepo = null;
	private Button btnYukle = null;
	private ExpandableListView lstKalem = null;

	// Adaptörde kayıt yapıldığını işaretler.
	private boolean blnKayitVar = false;
	
	// Sevk kalemlerini gösteren adaptör.
	private AdpAracSevk adp = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Bu Activty mizin ana kabuğunu yaratıyoruz.
		super.onCreate(savedInstanceState);

		// Activity mizin görünümünü yüklüyoruz.
		setContentView(R.layout.act_arac_sevk);

		// Activity parametrelerini alıyoruz.
		bndPrm = getIntent().getExtras();

		// Layout objelerimizi bağlıyoruz.
		spnDepo = (Spinner)findViewById(R.id.spnDepo);
		btnYukle = (Button)findViewById(R.id.btnYukle);
		lstKalem = (ExpandableListView)findViewById(R.id.lstKalem);

		// Header'ı ekleyip adaptörü yaratalım
		ViewGroup hdr = (ViewGroup) getLayoutInflater().inflate(R. layout.hdr_arac_sevk, lstKalem, false);
		lstKalem.addHeaderView(hdr);
		adp = new AdpAracSevk(ActAracSevk.this);
		lstKalem.setAdapter(adp);
		
		// Activty için yaptığımız işleri başlatıyoruz.
		init_activity();

		// Adaptörden kayıt olayını yakalıyoruz.
		adp.setAdpAracSevkListener(new AdpAracSevk.AdpAracSevkListener() {
			@Override
			public void onKayit() {
				// Giriş yapıldığı işareti
				blnKayitVar = true;
			}
		});
		
		// Depo seçilince seçili depoyu alıp adaptörü yeniden yüklüyoruz.
		spnDepo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				SeciliDepo = Depolar.get(spnDepo.getSelectedItemPosition());
				adp.LoadData(dateSevkiyat, null, 0, lngKullaniciID);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				SeciliDepo = new Depo();
				adp.LoadData(dateSevkiyat, null, 0, lngKullaniciID);
			}
		});
		
		// Bu event ile içerik yüklüyoruz....
		btnYukle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adp.LoadData(dateSevkiyat, SeciliDepo, intSevkNo, lngKullaniciID);
			}
		});

	}
	
	/**---------------------------------------------------
	 * Parametreleri okur ve depo listesini Spinner'a yükler.
	 *----------------------------------------------------
	*/
	private void init_activity() {
		// Parametrelerden gelmesini beklediklerimiz..
		dateSevkiyat = etc_tools.LongToDate(bndPrm.getLong("sevkiyat.tarih"));
		intSevkNo = bndPrm.getInt("sevkiyat.sevkno");
		lngKullaniciID = Long.parseLong(bndPrm.getString("pda.kullanici_id"));

		// Depo listesini temizliyoruz.
		Depolar.clear();
		lstDepoIsim.clear();

		// Kayıtları okuyalım.
		SQLiteDatabase db = new DBLocal(this).getReadableDatabase();

		// DB den gerekli içerikleri okuyalım.
		Depolar.Load(db, "(Tip=15 or Tip=20) " +
				"and ID in (select Deger from Parametre where Kod like 'str.depo%id')" , "Isim");

		// Depo isimlerini listeye atalım
		for (Depo stk : Depolar.getList()) lstDepoIsim.add(stk.getIsim());

		// Veritabanını kapatıyoruz.
		db.close();

		// Depo isimlerini Spinner'a bağlıyoruz.
		ArrayAdapter adp = new ArrayAdapter<String>(this, R.layout.spn_layout2, lstDepoIsim);
		spnDepo.setAdapter(adp);
	}
}
