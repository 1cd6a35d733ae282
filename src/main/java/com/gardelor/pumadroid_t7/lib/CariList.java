/*
 * Holds an ordered list of Cari objects and fills it from the "Cari" table with a caller-supplied
 * filter and sort order. Load clears the list, then builds one Cari per returned row, copying each
 * column through the setters in cursor order. The remaining methods forward to the backing
 * ArrayList, and two of them look up an entry by its Kod with a linear scan that stops at the
 * first match.
 */
package com.gardelor.pumadroid_t7.lib;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CariList {

	private List<Cari> m_objList = null;
	
	/**
	 * Returns the backing list itself, so changes made by the caller show up in this object.
	 */
	public List<Cari> getList(){
		return m_objList;
	}
	
	
	public CariList(){
		m_objList = new ArrayList<Cari>();
	}
	
	/**
	 * p_SQLWhere and p_SQLOrder are bare clauses without WHERE or ORDER BY and go straight to
	 * DB.query.
	 */
	public CariList(SQLiteDatabase DB, String p_SQLWhere, String p_SQLOrder){
		m_objList = new ArrayList<Cari>();
		Load(DB, p_SQLWhere, p_SQLOrder);
	}
	
	
	/**
	 * Clears the list before querying, so calling it again replaces the previous contents rather
	 * than appending to them.
	 */
	public void Load(SQLiteDatabase DB, String p_SQLWhere, String p_SQLOrder) {
		
		//Listeyi temizle...
		m_objList.clear();
		
		//Sorguyu işlet...
    	Cursor c = DB.query("Cari", null, p_SQLWhere, null, "", "", p_SQLOrder);

    	//Listeyi doldur...
     	while (c.moveToNext() != false) {

     		//Nesne değişkenleri...
     		String strKod = c.getString(c.getColumnIndex("Kod"));
     		// The Kod constructor runs Init first, so the object starts from defaults before the
     		// column values below overwrite them.
     		Cari objCari = new Cari(strKod);

     		//Değerleri yerleştir...
     		objCari.setKisaUnvan(c.getString(c.getColumnIndex("KisaUnvan")));
     		objCari.setResmiUnvan(c.getString(c.getColumnIndex("ResmiUnvan")));
     		objCari.setVergiDairesi(c.getString(c.getColumnIndex("VergiDairesi")));
     		objCari.setVergiNo(c.getString(c.getColumnIndex("VergiNo")));
     		objCari.setTCKimlikNo(c.getString(c.getColumnIndex("TCKimlikNo")));
     		objCari.setAdres(c.getString(c.getColumnIndex("Adres")));
     		objCari.setTelefon(c.getString(c.getColumnIndex("Telefon")));
     		objCari.setFaks(c.getString(c.getColumnIndex("Faks")));
     		objCari.setGSM(c.getString(c.getColumnIndex("GSM")));
     		objCari.setEposta(c.getString(c.getColumnIndex("Eposta")));
     		objCari.setIsim(c.getString(c.getColumnIndex("Isim")));
     		objCari.setSoyad(c.getString(c.getColumnIndex("Soyad")));
     		objCari.setIlce(c.getString(c.getColumnIndex("Ilce")));
     		objCari.setIl(c.getString(c.getColumnIndex("Il")));
     		objCari.setPostaKodu(c.getString(c.getColumnIndex("PostaKodu")));
     		objCari.setUlkeKodu(c.getString(c.getColumnIndex("UlkeKodu")));
     		objCari.setKrediLimiti(c.getDouble(c.getColumnIndex("KrediLimiti")));
     		objCari.setRiskLimiti(c.getDouble(c.getColumnIndex("RiskLimiti")));
     		objCari.setToplamBorc(c.getDouble(c.getColumnIndex("ToplamBorc")));
     		objCari.setToplamAlacak(c.getDouble(c.getColumnIndex("ToplamAlacak")));
     		objCari.setBakiye(c.getDouble(c.getColumnIndex("Bakiye")));
     		objCari.setRiskBorc(c.getDouble(c.getColumnIndex("RiskBorc")));
     		objCari.setRiskAlacak(c.getDouble(c.getColumnIndex("RiskAlacak")));
     		objCari.setRiskBakiye(c.getDouble(c.getColumnIndex("RiskBakiye")));
     		objCari.setTip(c.getInt(c.getColumnIndex("Tip")));
     		objCari.setKDVSekli(c.getInt(c.getColumnIndex("KDVSekli")));
     		objCari.setVadeGun(c.getInt(c.getColumnIndex("VadeGun")));
     		objCari.setID(c.getLong(c.getColumnIndex("ID")));
     		objCari.setDurumZamani(etc_tools.LongToDate(c.getLong(c.getColumnIndex("DurumZamani"))));
     		// Flag columns become true for any nonzero integer, the same rule Cari.Load uses.
     		objCari.setAltCari(c.getInt(c.getColumnIndex("AltCari")) != 0);
     		objCari.setSiparis(c.getInt(c.getColumnIndex("Siparis"))!= 0);
     		
     		//Listeye ekle...
     		m_objList.add(objCari);
     		
     	}
     	
     	//Cursor'u kapat...
     	c.close();
		
	}
	
	
	public void clear(){
		m_objList.clear();
	}
	
	public void add(Cari objCari){
		m_objList.add(objCari);
	}
	
	public void add(int index, Cari objCari){
		m_objList.add(index, objCari);
	}
	
	public void remove(int index){
		m_objList.remove(index);
	}
	
	public void remove(Cari objCari){
		m_objList.remove(objCari);
	}
	
	public Cari get(int index){
		return m_objList.get(index);
	}
	
	/**
	 * Returns the first entry whose Kod equals p_Kod, or null when none does; duplicate codes
	 * after the first are never reached.
	 */
	public Cari get(String p_Kod){
		for(Cari objCari: m_objList){
			Boolean blnFound = objCari.getKod().equals(p_Kod);
			if(blnFound){
				return objCari;
			}
		}
		return null;
	}
	
	public int indexOf(Cari objCari){
		return m_objList.indexOf(objCari);
	}
	
	/**
	 * Returns the position of the first entry with a matching Kod, or -1 when none matches.
	 */
	public int indexOf(String p_Kod){
		for(Cari objCari: m_objList){
			Boolean blnFound = objCari.getKod().equals(p_Kod);
			if(blnFound){
				// indexOf searches from the start for the object just found, so it returns that
				// object's position in the list.
				return m_objList.indexOf(objCari);
			}
		}
		return -1;
	}
	
}
