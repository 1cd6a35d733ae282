/*
 * Shows a dialog tied to one object, given by a type string and a numeric ID, that either saves
 * the device's current position for that object or opens a Google Maps route from the current
 * position to the saved one. The constructor loads any saved Konum for source "GoogleMaps" and
 * this object, and enables the go button only when one was found. Both buttons call KonumAl, which
 * requests one location fix and waits in a nested Looper.loop until the listener throws, so the
 * fix is in m_objKonum when it returns.
 */
package com.gardelor.pumadroid_t7.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.gardelor.pumadroid_t7.R;

public class DlgKonum extends Dialog 
{
	private Context m_objContext = null;
	
	/**
	 * Source tag that is written into each new Konum and used in the lookup filter, so only
	 * positions saved by this dialog are found.
	 */
	private String m_strKaynak = "GoogleMaps";
	private String m_strNesneTip = "";
	private long m_lngNesneID = 0;
	/**
	 * Fix from the latest KonumAl call, reset to null before each request so that a missing fix
	 * reads as null.
	 */
	private Konum m_objKonum = null;
	/**
	 * Saved position loaded once in the constructor; it stays null when no row matches, which
	 * keeps the go button disabled.
	 */
	private Konum m_objKonumKayit = null;
	private Button m_btnKonumGit = null;
	private Button m_btnKonumKayit = null;

	public DlgKonum(Context context, String title, String nesne_tip, long nesne_id)
	{
		super(context);
		
        setContentView(R.layout.dlg_konum);
        setTitle(title);
        
		m_objContext = context;
		m_objKonum = null;
		m_objKonumKayit = null;
		m_strNesneTip = nesne_tip;
		m_lngNesneID = nesne_id;
		
		// Kontrolleri bul
        m_btnKonumGit = (Button) findViewById(R.id.btnKonumGit);
        m_btnKonumKayit = (Button) findViewById(R.id.btnKonumKayit);
		
        // Veritabanina baglan
    	DBLocal mObjDBLocal = new DBLocal(m_objContext);
    	SQLiteDatabase mObjDB = mObjDBLocal.getReadableDatabase();
    	
        // Kayitli konumu yukle
    	String strNesneTip = (m_strNesneTip == null ? null : m_strNesneTip.replace("'", "''"));
    	KonumList lKonumlar = new KonumList(mObjDB, "Kaynak='" + m_strKaynak + "' and NesneTip='" + strNesneTip + "' and NesneID=" + m_lngNesneID, "");
    	// When several rows match, only the first is kept.
    	if (!lKonumlar.getList().isEmpty())
    		m_objKonumKayit = lKonumlar.get(0);
        
        // VT Kapat
        mObjDB.close();
        
        // GPS Butonlarini ayarla
        m_btnKonumGit.setEnabled(m_objKonumKayit != null);
        
        // Nesnelere Event'lerini dola
        m_btnKonumGit.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) {
	        	KonumGit();
			}
		});
        m_btnKonumKayit.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) {
		    	KonumKayit();
			}
		});
	}
	
  	// Location Listener Event
	private LocationListener m_objLL = new LocationListener()
	{
    	@Override
    	public void onLocationChanged(Location location) 
    	{
    		// Cleared first so that a null location leaves no stale fix behind.
    		m_objKonum = null;
    		
    		if (location == null)
    			throw new RuntimeException();
			// The new Konum carries the same source, type and ID as the lookup, so KonumKayit
			// saves it under this object.
			m_objKonum = new Konum(m_strKaynak, m_strNesneTip, m_lngNesneID);
			m_objKonum.setEnlem(location.getLatitude());
			m_objKonum.setBoylam(location.getLongitude());
			// Throwing is the normal exit: the exception unwinds out of Looper.loop in KonumAl,
			// whose empty catch ends the wait with m_objKonum filled in.
			throw new RuntimeException();
    	}
 
    	@Override
    	public void onStatusChanged(String provider, int status, Bundle extras) {}
 
    	@Override
    	public void onProviderEnabled(String provider) {}
 
    	@Override
    	public void onProviderDisabled(String provider) {}
	};
	
	// GPS Konum degeri al
	private void KonumAl()
	{
    	// Ensures callers see null if the wait ends without a fix.
    	m_objKonum = null;
    	
		// Konum alma kriterlerini belirle.
		Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);              // En iyi konum sensorunu sec
        criteria.setPowerRequirement(Criteria.POWER_LOW);          // Dusuk enerji tuketimi
        criteria.setAltitudeRequired(false);                       // Rakim istemiyoruz...
        criteria.setBearingRequired(false);                        // Yonelim istemiyoruz...
        criteria.setSpeedRequired(false);                          // Hiz istemiyoruz...
        criteria.setCostAllowed(true);                             // Ucretli konum saglayicilari kullanilabilir...
        criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);							// Yatayda yuksek hassasiyet...
        criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);							// Dikeyde yuksek hassasiyet...
        
		// Konum dinleyicisinin hazirliliklari
    	LocationManager mLM = (LocationManager) m_objContext.getSystemService(Context.LOCATION_SERVICE);
    	
    	// Tek seferlik konum istegi
    	mLM.requestSingleUpdate(criteria, m_objLL, null);
    	
    	// Konum gelene kadar bekle...
    	try {
			// Runs the calling thread's message queue so the fix is delivered while this method
			// waits. The loop does not return on its own and ends only when onLocationChanged
			// throws.
			Looper.loop();
		}
		catch (RuntimeException localRE) 
		{ }
	}
	
	// Butonlarin Event'leri
	private void KonumGit()
	{
		// With no saved target there is nothing to route to, so no fix is requested.
		if (m_objKonumKayit == null)
			return;
		
        // Anlik konumu al
		KonumAl();
		
		if (m_objKonum == null)
			return;

		// If the current fix equals the saved point, no route is opened and the dialog stays open.
		if ((m_objKonum.getEnlem().equals(m_objKonumKayit.getEnlem())) &&
				(m_objKonum.getBoylam().equals(m_objKonumKayit.getBoylam())))
			return;
		
		// Builds a route URL from the fix to the saved point, e.g. current 41.0,29.0 and saved
		// 41.1,29.1 give saddr=41.0,29.0&daddr=41.1,29.1.
		String mURL = "http://maps.google.com/maps?saddr=" + m_objKonum.getEnlem().toString() + "," + m_objKonum.getBoylam().toString();
		mURL += "&daddr=" + m_objKonumKayit.getEnlem().toString() + "," + m_objKonumKayit.getBoylam().toString();
	    m_objContext.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(mURL)));
	    
	    dismiss();
	}
	private void KonumKayit()
	{
        // Anlik konumu al
		KonumAl();
		
		if (m_objKonum == null)
			return;
		
        // Veritabanina baglan
    	DBLocal mObjDBLocal = new DBLocal(m_objContext);
    	SQLiteDatabase mObjDB = mObjDBLocal.getWritableDatabase();
    	
    	m_objKonum.setEntegrasyon(false);
		// Writes the fresh fix, keyed by source, type and ID, through a writable connection that
		// is closed right after.
		m_objKonum.Save(mObjDB);
        
        // VT Kapat
        mObjDB.close();
        
	    dismiss();
	}
}
