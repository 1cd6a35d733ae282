/*
 * Loads parameter values into a key/value table under the keys FirmaUnvan, FirmaVKN, AracPlaka,
 * Surucu and SurucuTCKN, and answers lookups by key, returning an empty string for unknown keys.
 */
package com.gardelor.pumadroid_t7.lib;

import android.database.sqlite.SQLiteDatabase;

import java.util.Hashtable;

public class FirmaBilgi
{
	// key, value olan Map veri tutar
	private Hashtable<String, String> m_mapBilgi = new Hashtable<String, String>();

	public static FirmaBilgi common = null;
	
	public FirmaBilgi(SQLiteDatabase db)
	{
		m_mapBilgi.clear();
		// Without a database the table stays empty and every lookup returns an empty string.
		if (db == null) return;

		// Firma Ünvan (pda.firma_unvan_)
		ParametreList plist = new ParametreList(db, "Kod like 'pda.firma_unvan_%'", "Kod");
		String strFirmaUnvan = "";
		for (Parametre item : plist.getList()) strFirmaUnvan += item.getDeger();
		m_mapBilgi.put("FirmaUnvan", strFirmaUnvan);

		m_mapBilgi.put("FirmaVKN", new Parametre(db, "pda.firma_vkn").getDeger());
		m_mapBilgi.put("AracPlaka", new Parametre(db, "pda.depo_kod").getDeger());
		m_mapBilgi.put("Surucu", new Parametre(db, "pda.cari_kisaunvan").getDeger());	
		m_mapBilgi.put("SurucuTCKN", new Parametre(db, "pda.cari_tckn").getDeger());	
	}
	
	public String Bilgi(String strBilgi)
	{
		if (m_mapBilgi.containsKey(strBilgi)) return m_mapBilgi.get(strBilgi).toString();
		return "";
	}
}
